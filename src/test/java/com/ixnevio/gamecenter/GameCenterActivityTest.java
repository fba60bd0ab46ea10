/*
 * Drives GameCenterActivity through UnityBridge, one test per call the game's scripts make,
 * against an HTTP server that GameServers starts over a fresh copy of stubs/server/data. Tests
 * change what the server answers by rewriting files under data, count the requests it records in
 * GameServers.requests, and read results back from the log tags sendMessageToUnityPlayer and
 * UCGameSDK, from the dialogs and toasts Robolectric's shadows saw, and from System.out, which
 * each test tees into out. Setup and teardown reset shared static state, the request list, the
 * progress dialog and the DatabaseManager singleton, so the tests do not depend on their order.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.UnityBridge.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import cn.uc.gamesdk.UCGameSDK;

import com.ixnevio.football.uc.R;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.utl.ProgressDialogUtl;
import com.sun.net.httpserver.HttpServer;

import gameservers.GameServers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job that the game's scripts call on GameCenterActivity, against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {

	/**
	 * A fresh folder per test, deleted afterwards, so one test's edits to the served files never
	 * reach another test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File data;
	private HttpServer servers;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The real standard output, restored in stopServers and also fed every byte printed during a
	 * test.
	 */
	private final PrintStream stdout = System.out;

	@Before
	public void startServers() throws Exception {
		data = temp.newFolder("data");
		// Relative to the working directory, so the tests must run where stubs/server/data exists.
		Path from = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = data.toPath().resolve(from.relativize(file).toString());
				// The walk visits a folder before its files, and Files.copy of a folder makes an
				// empty one, so each target folder exists before its files arrive; the root maps
				// to data itself, which already is a folder and is skipped.
				if (!Files.isDirectory(to)) {
					Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// Port 0 lets the system pick a free port; the chosen one is read back from the server's
		// address.
		servers = GameServers.start(data, 0);
		// Passes the chosen port on through the http.proxyPort property, which URL connections
		// read when a proxy host is set.
		System.setProperty("http.proxyPort", String.valueOf(servers.getAddress().getPort()));
		// requests is static and outlives each server, so it is cleared to count only this test's
		// requests.
		GameServers.requests.clear();
		// Static progress state left by an earlier test is dropped before this test checks
		// dialogs.
		ProgressDialogUtl.dismiss();
		// Each chunk goes both into out, which tests search, and to the real output; the true flag
		// flushes on every println.
		System.setOut(new PrintStream(out, true) {
			@Override
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				stdout.write(b, off, len);
			}
		});
	}

	@After
	public void stopServers() {
		System.setOut(stdout);
		servers.stop(0);
		// Each test has an application of its own, so the database singleton starts anew.
		DatabaseManager db = ReflectionHelpers.getStaticField(DatabaseManager.class, "db");
		// Null when the test never opened the database.
		if (db != null) {
			db.close();
			ReflectionHelpers.setStaticField(DatabaseManager.class, "db", null);
		}
	}

	private void write(String path, String text) throws Exception {
		// path is relative to data and starts with the host folder, as in
		// gm.example/api/serverlist.php.
		Files.write(new File(data, path).toPath(), text.getBytes("UTF-8"));
	}

	private long requests(String url) {
		return GameServers.requests.stream().filter(r -> r.contains(url)).count();
	}

	private static void click(UnityBridge unity, AlertDialog dialog, int which) {
		// Settling afterwards lets the threads and queued messages the button starts finish before
		// the next assertion.
		dialog.getButton(which).performClick();
		unity.settle();
	}

	@Test
	public void launchClosesInitDialogAndReportsDevice() {
		ActivityController<GameCenterActivity> launch = Robolectric.buildActivity(GameCenterActivity.class);
		// A subscriber id with a space and an ampersand shows whether the report encodes its query
		// values.
		shadowOf(launch.get().getSystemService(TelephonyManager.class)).setSubscriberId("460 01&7");
		// Building the bridge launches the activity and settles, so the start-up work is done
		// before the checks.
		new UnityBridge(launch);
		Dialog init = ShadowDialog.getShownDialogs().get(0);
		assertTrue(init instanceof ProgressDialog);
		// The start-up progress dialog was shown and has been closed again.
		assertFalse(init.isShowing());
		assertEquals(1, GameServers.requests.size());
		// Form encoding turns "460 01&7" into 460+01%267: the space becomes + and & becomes %26,
		// so the id cannot split the query.
		assertTrue(GameServers.requests.get(0).matches("POST http://gm.example/index.php\\?r=api/loginSystem&.*&SubscriberId=460\\+01%267&Platform=uc"));
	}

	@Test
	public void getServerListUpdatesResourcesThenSendsServers() throws Exception {
		// With storage mounted the resources go under external storage, which the resroot check
		// below relies on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityBridge unity = new UnityBridge();
		unity.call("getServerList");

		// The request carries the platform and the installed version, 1.0.0.
		assertEquals(1, requests("POST http://gm.example/api/serverlist.php?platform=uc&ver=1.0.0"));
		JSONObject sent = new JSONObject(body("get_server_list_sucess"));
		assertEquals(2, sent.getJSONArray("servers").length());
		File root = new File(sent.getString("resroot"));
		// The resource root is external storage, then examplesoft, then the package name.
		assertEquals(Environment.getExternalStorageDirectory() + "/examplesoft/com.ixnevio.football.uc", root.getPath());
		// teams.txt comes from the bundled assets only; players.txt is replaced and matches.txt is new.
		assertEquals(0, requests("conf/teams.txt"));
		assertEquals("Beijing|Shanghai|Guangzhou\n", new String(Files.readAllBytes(new File(root, "conf/teams.txt").toPath())));
		assertTrue(new String(Files.readAllBytes(new File(root, "conf/players.txt").toPath())).contains("Wang Lei"));
		assertTrue(new File(root, "conf/matches.txt").isFile());
		// The database holds a hash row for each file checked, including teams.txt, which was
		// never downloaded.
		DatabaseManager db = DatabaseManager.getInstance(unity.activity);
		assertEquals("e8e4068b4a26507269ce3f9035fe3265", db.SelectHash("conf/teams.txt"));
		assertEquals("0831579c6b6056859e02d642bf9d79a6", db.SelectHash("conf/players.txt"));
		assertEquals("1d5961fef6055fe61b140fafaab8792e", db.SelectHash("conf/matches.txt"));
		// Asked again, nothing needs downloading and no dialog is left up.
		unity.call("getServerList");
		// Still one download of players.txt after the second call, so matching hashes skip the
		// download.
		assertEquals(1, requests("conf/players.txt"));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void badServerListAnswerFailsAndRetries() throws Exception {
		// An HTML page where the server list is expected makes the answer unreadable.
		write("gm.example/api/serverlist.php", "<html>busy</html>");
		UnityBridge unity = new UnityBridge();
		unity.call("getServerList");
		// The first message sent to Unity reports the failure.
		assertTrue(ShadowLog.getLogsForTag("sendMessageToUnityPlayer").get(0).msg.contains("get_server_list_failed"));
		// The wake lock taken for the request is released on failure too.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接失败，请重试？", shadowOf(retry).getMessage());
		// The positive button asks for the list again, giving a second request.
		click(unity, retry, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, requests("gm.example/api/serverlist.php"));
	}

	@Test
	public void newerVersionDownloadsAppAndRefusesUnsignedFile() throws Exception {
		String list = new String(Files.readAllBytes(new File(data, "gm.example/api/serverlist.php").toPath()));
		// Versions compare by number: the installed 1.0.10 is newer than 1.0.9.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.ixnevio.football.uc").versionName = "1.0.10";
		// As text, "1.0.9" would sort after "1.0.10" because '9' > '1'; by number 9 < 10, so no
		// update is offered and the list is sent.
		write("gm.example/api/serverlist.php", list.replace("1.0.0|2", "1.0.9|2"));
		// The served file is plain text, not an apk.
		write("dl.example/app/godness/android/football_uc.apk", "not an apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityBridge unity = new UnityBridge();
		unity.call("getServerList");
		assertTrue(body("get_server_list_sucess") != null);

		// 1.1.0 is above 1.0.10 at the second number, 1 > 0, so this time an update is offered.
		write("gm.example/api/serverlist.php", list.replace("1.0.0|2", "1.1.0|2"));
		unity.call("getServerList");
		// The wake lock is released while the update dialog waits.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本:1.1.0", shadowOf(update).getTitle());
		// The positive button downloads the apk once from dl.example.
		click(unity, update, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, requests("GET http://dl.example/app/godness/android/football_uc.apk"));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// The text file is not accepted as the new version, so the failure dialog appears.
		assertEquals("下载新版本失败！", shadowOf(failed).getMessage());
		// The negative button of the failure dialog starts an activity whose data is the apk URL.
		click(unity, failed, DialogInterface.BUTTON_NEGATIVE);
		Intent manual = shadowOf(unity.activity).getNextStartedActivity();
		assertEquals("http://dl.example/app/godness/android/football_uc.apk", manual.getDataString());
	}

	@Test
	public void missingResourceFileAsksToContinueWithServerList() throws Exception {
		// Removing one resource file from the download folder makes its download fail.
		new File(data, "dl.example/app/godness/android/2/conf/matches.txt").delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityBridge unity = new UnityBridge();
		unity.call("getServerList");
		// No server list reaches Unity while a resource is missing.
		assertNull(body("get_server_list_sucess"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接错误？确认继续？", shadowOf(error).getMessage());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Continuing asks for the server list again, a second request.
		click(unity, error, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, requests("gm.example/api/serverlist.php"));
	}

	@Test
	public void loginReachesGameCentreThenGoodsAndPlatform() throws Exception {
		UnityBridge unity = new UnityBridge();
		unity.call("getServerList");
		// login takes the server id as text; "2" selects the s2 game centre.
		unity.call("login", "2");
		// The game centre is asked with the session id that UCGameSDK's login produced.
		assertEquals(1, requests("POST http://gm.example/center/s2/login.php?sessionid=" + UCGameSDK.defaultSDK().getSid()));
		JSONObject auth = new JSONObject(body("auth_sucess"));
		// The login URL carries the user id from the game centre, the OS name and the Android
		// release.
		assertEquals("http://s2.gm.example/game/login.php?uid=10002&OS=Android&version=" + android.os.Build.VERSION.RELEASE, auth.getString("loginurl"));
		assertEquals("http://s2.gm.example/game/", auth.getString("game_base_url"));
		assertEquals("1", auth.getString("pushtoken"));
		assertEquals("10002", auth.getString("userid"));

		unity.call("getGoodsList");
		// The goods list holds two items.
		assertEquals(2, new org.json.JSONArray(body("pay_goods_list")).length());
		unity.call("getPlatform");
		assertEquals("uc", body("get_platform_success"));
		unity.call("getPlatformUserId");
		assertEquals("uc_20002", body("get_platform_userid_success"));

		// loginEx takes two arguments; with "1" and "0" the user is 10001 from server 1's game
		// centre.
		unity.call("loginEx", "1", "0");
		assertEquals("10001", new JSONObject(body("auth_sucess")).getString("userid"));
	}

	@Test
	public void badGameCentreAnswerFailsLogin() throws Exception {
		// A plain error text as the game centre's answer.
		write("gm.example/center/s1/login.php", "error");
		UnityBridge unity = new UnityBridge();
		unity.call("getServerList");
		unity.call("login", "1");
		// Failure is sent with an empty body, and no success is sent.
		assertEquals("", body("auth_failed"));
		assertNull(body("auth_sucess"));
	}

	@Test
	public void logoutReachesListenerAndLoginStatusIsSent() throws Exception {
		UnityBridge unity = new UnityBridge();
		// Logout reaches the listener the activity gave UCGameSDK, which logs the notice under the
		// UCGameSDK tag.
		unity.call("loginout");
		assertTrue(ShadowLog.getLogsForTag("UCGameSDK").stream().anyMatch(l -> l.msg.startsWith("游戏接收到用户退出通知")));
		unity.call("isLogin");
		// The status is sent as the text false after logout.
		assertEquals("false", body("auth_status"));
	}

	@Test
	public void buyNeedsGoodsThenPaysTheGoodsAmount() throws Exception {
		UnityBridge unity = new UnityBridge();
		unity.call("buy", "1");
		// Without a goods list, buy shows a notice instead of paying.
		assertEquals("没有商品列表信息,请先获取商品列表", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No pay call reached UCGameSDK.
		assertFalse(ShadowLog.getLogsForTag("UCGameSDK").stream().anyMatch(l -> l.msg.startsWith("pay")));

		unity.call("getServerList");
		unity.call("login", "2");
		unity.call("buy", "2");
		// customInfo is the server id, a bar and the goods id: server 2 with goods 2 gives "2|2",
		// and 30.0 is that goods' amount.
		assertTrue(ShadowLog.getLogsForTag("UCGameSDK").stream().anyMatch(l -> l.msg.equals("pay amount=30.0 serverId=3052 customInfo=2|2")));
		// UCGameSDK answers unpaid by default, so no order line is printed.
		assertFalse(out.toString().contains(",30.0,"));
		unity.call("buy", "9");
		// Goods 9 is not in the list.
		assertEquals("没有该商品信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Two calls from the game's thread before the UI thread runs either.
		Thread game = new Thread(() -> {
			unity.activity.buy("1");
			unity.activity.buy("2");
		});
		game.start();
		// join waits only for the game thread; settle then runs what the two calls left on the
		// main looper.
		game.join();
		unity.settle();
		// The payment for goods 1, "2|1" at 6.0, reaches UCGameSDK although two buys were waiting.
		assertTrue(ShadowLog.getLogsForTag("UCGameSDK").stream().anyMatch(l -> l.msg.equals("pay amount=6.0 serverId=3052 customInfo=2|1")));
		try {
			// UCGameSDK is a singleton, so the paid answer is undone in finally to keep it from
			// other tests.
			UCGameSDK.defaultSDK().setPaid(3, "card");
			unity.call("buy", "1");
			// A paid order prints a line with the 36-character order id, the amount, the pay way
			// and its name.
			assertTrue(out.toString().matches("(?s).*[0-9a-f-]{36},6\\.0,3,card.*"));
		} finally {
			UCGameSDK.defaultSDK().setPaid(0, null);
		}
	}

	@Test
	public void showWebPageStampsUrlAndKeepsLinksInside() throws Exception {
		UnityBridge unity = new UnityBridge();
		unity.call("showWebPage", "http://s1.gm.example/notice", "1");
		assertTrue(unity.activity.dialog.isShowing());
		// A timestamp t is appended with ? when the URL has no query.
		assertTrue(shadowOf(unity.activity.mWebView).getLastLoadedUrl().matches("http://s1.gm.example/notice\\?t=\\d+"));
		unity.call("showWebPage", "http://s1.gm.example/notice?id=3", "1");
		// With a query already present the timestamp is appended with & instead.
		assertTrue(shadowOf(unity.activity.mWebView).getLastLoadedUrl().matches("http://s1.gm.example/notice\\?id=3&t=\\d+"));

		// A link clicked in the page loads in the same WebView.
		shadowOf(unity.activity.mWebView).getWebViewClient().shouldOverrideUrlLoading(unity.activity.mWebView, "http://s1.gm.example/rules");
		assertEquals("http://s1.gm.example/rules", shadowOf(unity.activity.mWebView).getLastLoadedUrl());
		// The exit image closes the page dialog.
		unity.activity.dialog.findViewById(R.id.ixnevio_image_exit).performClick();
		assertFalse(unity.activity.dialog.isShowing());
	}

	@Test
	public void contactDialogSubmitsFeedbackAndCloses() throws Exception {
		UnityBridge unity = new UnityBridge();
		unity.call("getServerList");
		unity.call("login", "2");
		unity.call("_extends", "1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// _extends with "1" opens the customer dialog.
		assertTrue(dialog instanceof CustomerDialog && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.custor_contact)).setText("qq 12345");
		dialog.findViewById(R.id.custor_tijiao).performClick();
		unity.settle();
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The content "(2)_qq 12345_uc_20002" is sent as %282%29_qq+12345_uc_20002: the brackets
		// become %28 and %29 and the space becomes +.
		assertEquals(1, requests("POST http://gm.example/index.php?r=api/feedback&content=%282%29_qq+12345_uc_20002"));

		unity.call("contactCP");
		dialog = ShadowDialog.getLatestDialog();
		// The contact dialog closes from its exit button.
		dialog.findViewById(R.id.ixnevio_contom_exitButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void gameRoleGoesToSdkAndShareIsPrinted() throws Exception {
		UnityBridge unity = new UnityBridge();
		// Arguments are role id, name, level, zone id and zone name, all as text.
		unity.call("GameRole", "r7", "Kai", "12", "3", "Zone 3");
		String role = ShadowLog.getLogsForTag("UCGameSDK").stream().filter(l -> l.msg.startsWith("submitExtendData loginGameRole "))
				.findFirst().get().msg.substring(31);
		// The zone id is sent as the number 3, while the level stays the text "12".
		assertEquals("{\"roleId\":\"r7\",\"roleName\":\"Kai\",\"roleLevel\":\"12\",\"zoneId\":3,\"zoneName\":\"Zone 3\"}", role);
		unity.call("share", "Goal!", "0");
		// share prints its message to standard output.
		assertTrue(out.toString().contains("message:Goal!"));
	}
}
