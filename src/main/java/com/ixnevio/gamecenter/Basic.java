/*
 * Base Unity activity that links a platform subclass to the Unity game and prepares its resources
 * before login. serverList fetches the server list and version info, then checks the app version
 * with compareVersion. If the app is too old it runs the APK update path (verError,
 * downloadPackage, isSignedLikeThisApp). Otherwise it runs the resource update path: updateVer
 * calls copyData to seed from assets, then DownURLData to diff against the server's list and
 * download changes. Only after that does Unity get the server list. State passes between steps
 * through shared fields (resVer, fileSDRootPath, mServerList, the wake lock), and every result
 * reaches Unity through sendMessageToUnityPlayer as a head/body JSON string.
 */
package com.ixnevio.gamecenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.ixnevio.football.uc.R;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.ProgressDialogUtl;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;
import com.ixnevio.sdk.utils.BaseHelper;
import com.ixnevio.sdk.utils.DialogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the platform-specific login, purchase, login-status and social calls; this
 * class handles the network and file work around them.
 */
@SuppressLint("NewApi")
public abstract class Basic extends UnityPlayerActivity {

	
	private static final String TAG = "Basic";
	/**
	 * Root directory for unpacked resources, assigned in updateVer from external storage plus the
	 * package name; sent to Unity as "resroot" with a trailing slash.
	 */
	public static String fileSDRootPath;
	String SDPath;
	/**
	 * isDebugMode compares this with DEBUG, so while it is "release" debug mode is off, the login
	 * report in onCreate is sent and Unity messages are delivered.
	 */
	public final String CMODE = "release";
	public final String DEBUG = "debug";
	public final String RELEASE = "release";
	/**
	 * Sent as the Platform parameter in onCreate, as "platform" in getAppInfo, and as the body of
	 * platform().
	 */
	protected final String PLATFORM = "uc";

	protected String mPlatformUserId;
	protected String mGameUserId;
	protected String mGameUserName;
	protected String mPlatformUserName;
	/**
	 * Filled by LoginServer from the goods_list string; getShopPropsList calls toString on it, so
	 * a successful login must come first.
	 */
	protected JSONArray mProductList;
	protected JSONArray mServerList = null;
	protected String mCurrentServerUrl = "";
	public String mCurrentServerId;
	protected String mServerListUrl = "";
	/**
	 * Never reassigned in the shown code, so the resource update in serverList always runs when a
	 * resource version is present.
	 */
	private Boolean mCheckUpdate = true;
	protected String helpStr1 = "", helpStr2 = "", helpStr3 = "", helpStr4 = "";
	protected String mPaycallbackUrl = "";

	/**
	 * Holds the app-version part of the server's "version" field; resVer holds the part after '|'.
	 * For example, "1.2.0|37" gives "1.2.0" and "37".
	 */
	protected String mVersionName = "";
	private String mVerNotice = "";
	protected String mVersionDownload = "";
	protected String mAppUrl = "";

	protected final String OS = "Android";
	protected final String version = Build.VERSION.RELEASE;

	public final int UPDATE_VERSION = 0;

	/**
	 * Acquired at the start of serverList and released on every exit path of its callback and on
	 * the NameNotFoundException branch.
	 */
	PowerManager.WakeLock m_wklk;

	protected abstract void accountLogin(String accountinfo);

	protected abstract void quickLogin(String extra);

	protected abstract void loginChange();

	protected abstract void buyCommodityById(String purchaseInfo);

	protected abstract void checkLoginStatus();

	protected abstract void showSocial();

	private HandlerThread mSDKSetupThread;
	/**
	 * Set at the end of onCreate; DatabaseManager and ProgressDialogUtl in the update methods use
	 * it.
	 */
	protected Context ctx;
	protected String domainUrl;
	/**
	 * Resource version taken from the server list; DownURLData appends it to fileUrlPath to form
	 * the download directory.
	 */
	private String resVer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each telephony value goes through String.valueOf before URL-encoding, so a missing id is
		// sent as the text "null" rather than failing.
		if (!isDebugMode()) {
			//上报登录信息
			TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String deviceId = "&DeviceId="+URLEncoder.encode(String.valueOf(tm.getDeviceId()));
			String deviceSoft = "&DeviceSoftwareVersion="+URLEncoder.encode(String.valueOf(tm.getDeviceSoftwareVersion()));
			// 获取当前手机的联网类型  
			String networkType = "&NetworkType="+tm.getNetworkType();
			String phoneType = "&PhoneType="+tm.getPhoneType(); 
			// 返回唯一的用户ID;就是这张卡的编号神马的  
			String subscriberId = "&SubscriberId="+URLEncoder.encode(String.valueOf(tm.getSubscriberId()));
			// The report is fire-and-forget: the callback ignores the reply.
			HttpConnect c = new HttpConnect();
			String url = "http://gm.example/index.php?r=api/loginSystem";
			url +=deviceId+deviceSoft+networkType+phoneType+subscriberId+"&Platform="+PLATFORM;
			c.post(url, new CallBack() {
				@Override
				public void callBack(String msg) {
					
				}
			});
		}
		// Assigned after super.onCreate; the update code must not run before this point, because
		// it needs ctx.
		ctx = this;
	}
	
	protected void serverList() {
		 
		 // The dim wake lock keeps the screen on while the list, resources and possible downloads
		 // are fetched.
		 PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
		 m_wklk.acquire();
		// This progress dialog is dismissed as the first step of the HTTP callback, whatever the
		// outcome.
		DialogManager.showProgress(this, "", "加载服务器列表", true, false);
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);  
			final String versionName = pi.versionName;  
			// The base URL comes from the SERVER_LIST meta-data entry in the manifest.
			mServerListUrl = appInfo.metaData.getString("SERVER_LIST");
			if (mServerListUrl.indexOf("?") > 0) {
				mServerListUrl += "&ver=";
			} else {
				mServerListUrl += "?ver=";
			}
			mServerListUrl += URLEncoder.encode(versionName);
			System.out.println("mServerListUrl:" + mServerListUrl);
			HttpConnect c = new HttpConnect();
			c.post(mServerListUrl, new CallBack() {

				@Override
				public void callBack(String msg) {
					DialogManager.dismiss();
					try {
						// The reply must contain data, domain_url, version, app_url and
						// update_notice. A missing key throws and lands in the retry branch below.
						JSONObject jsonObj = new JSONObject(msg);
						BaseHelper.log("mServerListUrl", jsonObj.toString());
						mServerList = jsonObj.getJSONArray("data");
						domainUrl = jsonObj.getString("domain_url");
						mVersionName = jsonObj.getString("version");
						// split takes a regex, so '|' is escaped. With no '|', resVer keeps its
						// previous value, which is null on first use.
						String[] vername = mVersionName.split("\\|");
						if(vername.length > 1){
							resVer = vername[1];
						}
						mVersionName = vername[0];
						mAppUrl = jsonObj.getString("app_url");
						mVerNotice = jsonObj.getString("update_notice");
						BaseHelper.log("服务器列表 mServerList: ", mServerList.toString());
						// If the installed version is lower than the server's, a non-cancelable
						// update dialog opens on the UI thread and Unity gets no success message.
						// For example, installed "1.0.9" against "1.0.10" compares to a negative
						// value.
						if (mVersionName == null || compareVersion(versionName, mVersionName) < 0) {
							m_wklk.release();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									verError(mVersionName);
								}
							});
							return;
						}
						// updateVer returns false when external storage is missing or a resource
						// download fails; the flow then stops without notifying Unity.
						if (mCheckUpdate && resVer != null && !updateVer(resVer)) {
							m_wklk.release();
							return;
						}

					} catch (Exception e) {
						e.printStackTrace();
						m_wklk.release();
						BaseHelper.log(TAG, "获取服务器列表异常");
						sendMessageToUnityPlayer("get_server_list_failed",
								null);
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(Basic.this);
								builder.setMessage("网络连接失败，请重试？");
								builder.setTitle("提示");
								builder.setPositiveButton("重试", new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										serverList();
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
								        dialog.dismiss();
								        finish();
								    }
								});
								builder.create().show();

								
							}
						});
						return;
					}
					// The success payload has the form {"resroot": "<fileSDRootPath>/", "servers":
					// [...]}.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("resroot", fileSDRootPath+"/");
						jsonObject.put("servers", mServerList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					m_wklk.release();
					sendMessageToUnityPlayer("get_server_list_sucess",
							jsonObject.toString());
				}
			});

		} catch (PackageManager.NameNotFoundException e) {
			m_wklk.release();
			sendMessageToUnityPlayer("get_server_list_failed", "获取服务器列表地址错误");
			e.printStackTrace();
			DialogManager.dismiss();
		}

	}

	/** 按数字逐段比较版本号, 如 1.0.10 > 1.0.9 */
	private static int compareVersion(String a, String b) {
		// Segments that are both all digits compare as longs; other segments compare
		// lexicographically. If all shared segments are equal, the longer version wins. Examples:
		// "1.0.10" vs "1.0.9" gives positive (10 > 9), and "1.0" vs "1.0.1" gives -1. A digit run
		// too long for a long throws NumberFormatException, which serverList catches as a failure.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length && i < y.length; i++) {
			int d = x[i].matches("\\d+") && y[i].matches("\\d+") ? Long.valueOf(x[i]).compareTo(Long.valueOf(y[i])) : x[i].compareTo(y[i]);
			if (d != 0) {
				return d;
			}
		}
		return x.length - y.length;
	}

	/**
	 * The reply's "data" object supplies the user ids, pay callback, product list and URLs. Unity
	 * receives auth_sucess with loginurl plus OS and Android release appended, and a fixed
	 * pushtoken of "1". Only JSON errors are caught; they produce auth_failed with an empty body.
	 */
	protected void LoginServer(String url) {
		DialogManager.showProgress(this, "", "正在登录....", true, false);
		HttpConnect conn = new HttpConnect();
		Log.i("登录Examplesoft :",url);
		conn.post(url, new CallBack() {

			@Override
			public void callBack(String msg) {
				DialogManager.dismiss();
				try {
					System.out.println("centerurl:" + msg);
					JSONObject json = new JSONObject(msg);
					BaseHelper.log("centerurl", json.toString());
					JSONObject data = json.getJSONObject("data");
					mGameUserId = data.getString("userid");
					mGameUserName = data.getString("nickname");
					mPlatformUserId = data.getString("plateform_userid");
					mPaycallbackUrl = data.getString("paycallback");
					String goods_list = data.getString("goods_list");
					// goods_list arrives as a JSON string that holds an array, so it is parsed a
					// second time here.
					mProductList = new JSONArray(goods_list);
					String loginurl = data.getString("loginurl");
					String game_base_url = data.getString("game_base_url");
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("loginurl", loginurl + "&OS="+OS+"&version="+
							version);
					jsonObj.put("game_base_url",game_base_url);
					jsonObj.put("pushtoken", "1");
					jsonObj.put("userid", mGameUserId);
					sendMessageToUnityPlayer("auth_sucess", jsonObj.toString());


				} catch (JSONException e) {
					BaseHelper.log(TAG,"登录Examplesoft服务器异常");
					sendMessageToUnityPlayer("auth_failed", "");
				}

			}
		});

	}

	/**
	 * Any failure, including a missing package or resource, is swallowed and Unity receives
	 * nothing.
	 */
	protected void getAppInfo() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			JSONObject json = new JSONObject();
			json.put("appName", getResources().getString(R.string.app_name));
			json.put("appId", getPackageName());
			json.put("version", info.versionName);
			json.put("platform", PLATFORM);
			json.put("platformUser", mPlatformUserId);
			sendMessageToUnityPlayer("get_app_info", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps every message as {"head": head, "body": msg}. A null msg makes org.json's put drop the
	 * body key instead of storing null.
	 */
	protected void sendMessageToUnityPlayer(String head, String msg) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("head", head);
			jsonObj.put("body", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("sendMessageToUnityPlayer", jsonObj.toString());
		// Unity's GameObject "AndroidSDKManager" receives the string through its OnGetMessage
		// method. In debug mode the message is only logged.
		if (!isDebugMode()) {
			UnityPlayer.UnitySendMessage("AndroidSDKManager", "OnGetMessage",
					jsonObj.toString());
		}
	}

	/**
	 * Linear search that returns the first element whose keyWord value equals value, or null for
	 * an empty array or no match. getString throws if an element lacks the key.
	 */
	protected JSONObject getJSONObjectByJSONArray(String keyWord, String value,
			JSONArray arr) throws JSONException {
		JSONObject jsonObj = null;
		String itemValue = "";
		for (int i = 0; i < arr.length(); i++) {
			jsonObj = arr.getJSONObject(i);
			itemValue = jsonObj.getString(keyWord);
			if (itemValue.equals(value)) {
				return jsonObj;
			}
		}
		return null;

	}

	protected void platform() {
		sendMessageToUnityPlayer("get_platform_success", PLATFORM);
	}
	
	protected void platformUserId() {
		sendMessageToUnityPlayer("get_platform_userid_success", mPlatformUserId);
	}

	/**
	 * Compares two constants, so this returns false while CMODE is "release".
	 */
	protected Boolean isDebugMode() {
		return DEBUG.equals(CMODE);
	}


	protected void getShopPropsList() {
		sendMessageToUnityPlayer("pay_goods_list", mProductList.toString());
	}

	/**
	 * Used as the manual-update fallback: it opens mAppUrl with whatever app handles ACTION_VIEW.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	/**
	 * The dialog cannot be dismissed. "Update" starts the APK download; "Exit" ends the process
	 * with System.exit.
	 */
	protected void verError(String ver) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(mVerNotice);
		ab.setTitle("发现新版本:" + ver);
		ab.setCancelable(false);
		ab.setPositiveButton("更新",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadPackage();
					}
				});
		ab.setNegativeButton("退出",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
		ab.show();
	}

	/**
	 * Offers the system settings screen, or ends the process.
	 */
	private void netError() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("网络未连接,请设置网络");
		ab.setPositiveButton("设置",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivityForResult(intent, 0);
					}
				});
		ab.setNegativeButton("退出",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
		ab.show();
	}

	/**
	 * Runs on the thread that created the activity and shows the same update-or-exit choice as
	 * verError for UPDATE_VERSION messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_VERSION:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Basic.this);
				builder.setTitle("发现新版本：" + mVersionName);
				builder.setMessage(downNotice).setCancelable(false);
				builder.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloadPackage();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
						}).show();
				break;
			}
		}
	};

	boolean isUpdata = false;

	private ProgressDialog progressDialog;

	/**
	 * Read buffer size for the APK download: 4096 bytes per chunk.
	 */
	private int downBufferLength = 1024 * 4;

	/**
	 * Shared between the UI thread and the download thread. The cancel button clears it, and the
	 * download loop checks it before each read.
	 */
	private Boolean updating = false;
	private float fileBytesLoaded = 0, fileBytesTotal = 0;
	/**
	 * The APK is saved as downPath + updateFileName on external storage; the worker creates this
	 * directory if needed.
	 */
	private String downPath = Environment.getExternalStorageDirectory()
			.getPath() + "/_pvz/";
	private String updateFileName = "update.apk";

	/**
	 * Base URL for resource downloads; resVer and then each file name are appended to it.
	 */
	private final String fileUrlPath = "http://dl.example/app/godness/android/";
	/**
	 * Assets folder that holds the bundled list.settings and the resource files copied by
	 * copyData.
	 */
	private String superFileName = "StreamingAssets";

	private String downNotice;
	public void downloadPackage() {

		// Guard so that a second tap, such as a retry while a download runs, does not start
		// another worker.
		if (!updating) {

			final ProgressDialog mypDialog = new ProgressDialog(this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mypDialog.setTitle("正在更新");
			mypDialog.setProgress(0);
			mypDialog.setCanceledOnTouchOutside(false);
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(true);
			// Cancel only clears the flag. The worker notices it on its next loop pass and posts
			// message 5.
			mypDialog.setButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					updating = false;
					mypDialog.hide();
				}
			});
			mypDialog.show();

			// Created on the calling thread, the UI thread when reached from a dialog click, so
			// the worker's progress and result messages update the dialog there.
			Handler updateHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {

					case 2: // 更新进度条
						// Percent from float byte counts. For example, 2048 of 8192 gives 0.25 ×
						// 10000 = 2500, then 2500 / 100 = 25.
						int p = (int) ((fileBytesLoaded / fileBytesTotal) * 10000) / 100;
						mypDialog.setProgress(p);
						break;
					// Failure offers a full retry of downloadPackage, or opening mAppUrl in a
					// browser.
					case 3: // 下载失败
						updating = false;
						mypDialog.hide();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder ab = new AlertDialog.Builder(Basic.this);
								ab.setMessage("下载新版本失败！");
								ab.setPositiveButton("重试", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										downloadPackage();
									}
								});
								ab.setNegativeButton("手动更新", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										openUrl(mAppUrl);
									}
								});
								ab.show();
							}		  
						});
						
						break;
					case 4: // 下载完毕
						updating = false;
						mypDialog.hide();
						// 开始安装
						File file = new File(downPath + updateFileName);
						// The downloaded APK is installed only if its signatures match the running
						// app's; a mismatch is handled as a download failure.
						if (!isSignedLikeThisApp(file)) {
							sendEmptyMessage(3);
							break;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + file.toString()),
								"application/vnd.android.package-archive");
						startActivity(intent);
						break;
					case 5: // 取消下载

						updating = false;
						mypDialog.hide();
						break;
					}
				}
			};

			// Set before the thread starts so the guard above already blocks a new download; the
			// counters are reset so progress starts at zero.
			updating = true;
			fileBytesLoaded = 0;
			fileBytesTotal = 0;
			new Thread() {
				public void run() {
					Boolean err = false;
					try {
						URL url = new URL(mAppUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						// Content-Length from the response is the divisor for the progress
						// percentage.
						fileBytesTotal = conn.getContentLength();
						InputStream is = conn.getInputStream();
						File apkDir = new File(downPath);
						if (!apkDir.exists()) {
							apkDir.mkdir();
						}
						if (!apkDir.exists()) {
							updateHandler.sendEmptyMessage(3);
							return;
						}
						if (!apkDir.exists()) {
							apkDir.mkdir();
						}
						if (!apkDir.exists()) {
							updateHandler.sendMessage(updateHandler
									.obtainMessage(3));
							return;
						}
						// Any earlier update.apk is deleted so the new download never appends to
						// old bytes.
						File apkFile = new File(downPath + updateFileName);
						if (apkFile.exists()) {
						    apkFile.delete();
						}
						apkFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(apkFile);
						int numread = -1;
						int count = 0;
						byte buf[] = new byte[downBufferLength];
						// Posts a progress message after every read. A read returning end of
						// stream (-1) or zero bytes posts the completion message 4 and stops.
						while (updating) {
							numread = is.read(buf);
							count += numread;
							fileBytesLoaded = count;
							updateHandler.sendMessage(updateHandler
									.obtainMessage(2));
							if (numread <= 0) {
								updateHandler.sendEmptyMessage(4);
								break;
							}
							fos.write(buf, 0, numread);
						}
						// Reached when the user cancelled: the loop exited with the flag cleared,
						// so message 5 hides the dialog.
						if (!updating) { // 更新被取消
							updateHandler.sendEmptyMessage(5);
						}
						fos.close();
						is.close();

					} catch (MalformedURLException e) {
						e.printStackTrace();
						err = true;
					} catch (IOException e) {
						e.printStackTrace();
						err = true;
					}
					// Malformed URLs and I/O errors both end in message 3, the failure dialog.
					if (err) {
						updateHandler.sendEmptyMessage(3);
					}
				}
			}.start();
		}

	}// end of downloadPackage()

	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		// An unreadable or unsigned archive yields no signatures and is rejected.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same count and order, and each Signature compares by its
			// bytes.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns false without mounted external storage, which stops serverList. Otherwise the result
	 * of DownURLData is returned. For example, with ver.txt holding "36" and the server giving
	 * "37", assets are recopied, "37" is saved, and then the server list is diffed.
	 */
	private boolean updateVer(String ver) {
		System.out.println("version name:"+ver);
		boolean isSuccessUpdate = false;
		boolean hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!hasSD) {
			// 没有SD卡
			UpdateAppUtl.networkError(this, "没有SD卡，请安装sd卡", null);
		} else {
			// 判断本地数据
			// 分别判断各个文件, 文件夹是否存在 -- 是: 做数据库处理 -- 下载
			SDPath = Environment.getExternalStorageDirectory().getPath();
		    fileSDRootPath = SDPath+"/examplesoft/"+getPackageName();
			File file = new File(fileSDRootPath);
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
			String verFilePath = fileSDRootPath + "/ver.txt";
			String saveVer = UpdateAppUtl.readSaveVer(verFilePath);
			// ver.txt is rewritten only after copyData succeeds, so a failed copy is retried on
			// the next launch.
			if (!ver.equals(saveVer)) {
				// 版本号不同:拷贝apk目录下的所有文件
				isSuccessUpdate = copyData();
				if (isSuccessUpdate) {
					UpdateAppUtl.writeSaveVer(verFilePath, ver);
				}
			} else {
				System.out.println("ver == saveVer");
			}
			// 进行本地比较
			// 在进行网络请求下载更新
			isSuccessUpdate = DownURLData();
		}

		return isSuccessUpdate;
	}

	/**
	 * Downloads list.settings for resVer to URL/setting.txt. Each line holds '|'-separated fields:
	 * [1] hash, [2] relative file name, [3] size in bytes. Changed or missing files are written to
	 * URL/update.txt, then downloaded and recorded in the database.
	 */
	private boolean DownURLData() {
		
		String urlRoot = fileUrlPath + resVer;
		String settingUrl = urlRoot + "/list.settings";
		String settingPath = fileSDRootPath + "/URL/setting.txt";
		String updatePath = fileSDRootPath + "/URL/update.txt";
		System.out.println(settingPath);
		System.out.println(settingUrl);
		boolean downSuccess = false;
		try {
			
			// A failed list download leaves downSuccess false and the method returns true, so the
			// game continues with its local files.
			downSuccess = UpdateAppUtl.downfile(this, settingUrl, settingPath);
			
		} catch (Exception e1) {
			
		}
		try {
			if (downSuccess) {
				// 下载成功
				System.out.println("setting path down success");
				runOnUiThread(new Runnable() {
							public void run() {
								ProgressDialogUtl.showProgress(ctx, "正在检测更新....", true);
						}});
				// 提示 检测更新
				// 判断本地文件的hash和服务器端的hash
				// 得到本地存储的URL下的list.setting
				InputStreamReader r = new InputStreamReader(
						new FileInputStream(new File(settingPath)), "UTF-8");
				BufferedReader br = new BufferedReader(r);

				DatabaseManager db = DatabaseManager.getInstance(ctx);

				// 将需要的文件生成名单
				String l;
				String totalcontext = "";
				File file = new File(updatePath);
				if (file.isFile() && file.exists()) {
					file.delete();
				}
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				// The first blank line ends the list.
				while ((l = br.readLine()) != null) {

					if ("".equals(l.trim())) {
						break;
					}

					String[] context = l.split("\\|");

					String hash = context[1];
					String fileName = context[2];
					String filePath = fileSDRootPath + "/" + fileName;

					// 判断本地文件是否存在
					// 不存在,写入到更新列表文件

					if (new File(filePath).exists()) {
						// 存在:判断Hash值是否相同

						String dbHash = db.SelectHash(fileName);
						if (dbHash == null || "".equals(dbHash.trim())) {
							Log.d("file", fileName);
						}
						if (hash.equals(dbHash)) {
							System.out.println(fileName + "===");
							continue;
						}
						// The database row is removed before the download. If the download is
						// interrupted, no matching hash remains, so the file is queued again next
						// time.
						fileName =  fileName.replaceAll("\r|\n", "");
						db.delete(fileName);
					} else {
						fileName = fileName.replaceAll("\r|\n", "");
						db.delete(fileName);
					}
					
					totalcontext = totalcontext + l + "\n";
				}
				br.close();
				UpdateAppUtl.writeSaveUpdata(updatePath, totalcontext);
			} else {
				// 未连接网络
				return true;
			}
			runOnUiThread(new Runnable() {
						public void run() {
							ProgressDialogUtl.dismiss();
					}});
			// 进行文件下载
			DatabaseManager db = DatabaseManager.getInstance(ctx);
			InputStreamReader in = new InputStreamReader(
					new FileInputStream(new File(updatePath)), "UTF-8");
			BufferedReader buff = new BufferedReader(in);
			String l;
			
		
			// First pass over update.txt: sums the size field to get the total bytes for the
			// percentage. A blank line or the text "null" ends it.
			long totalSize = 0;
			while ((l = buff.readLine()) != null) {
				if("null".equals(l) || "".equals(l.trim())) {
					break;
				}
				String size = l.split("\\|")[3];
				long s = Long.valueOf(size);
				totalSize += s;
			}
			buff.close();
			
			// Zero total means nothing changed, so no download dialog appears.
			if(totalSize != 0)
			{
				runOnUiThread(new Runnable() {
							public void run() {
								ProgressDialogUtl.showProgress(ctx, "更新中....", true);
						}});
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(new File(updatePath)), "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(read);
				String line;
				long size = 0;
				int per = 0;
				while ((line = bufferedReader.readLine()) != null) {
					if ("".equals(line.trim())) {
						break;
					}
					String[] context = line.split("\\|");
					String hash = context[1];
					String fileName = context[2];
					String filePath = fileSDRootPath + "/" + fileName;
					String urlPath = urlRoot + "/" + fileName;
					int byteRead = 0;
					try {
						
							// The old copy is removed, or missing parent directories are created.
							// If they cannot be created, false stops the serverList flow.
							File destFile = new File(filePath);
							if (destFile.exists()) {
								// 当文件存在时，删除文件
								new File(filePath).delete();
							} else {
								// 如果不存在，则可能目录不存在
								if (!destFile.getParentFile().exists()) {
									if (!destFile.getParentFile().mkdirs()) {
										return false;
									}
								}
							}
							
							URL url = new URL(urlPath);
							System.out.println(urlPath);
							InputStream inStream = url.openConnection()
									.getInputStream();
							OutputStream fs = new FileOutputStream(filePath);
							byte[] buffer = new byte[4096];
							while ((byteRead = inStream.read(buffer)) != -1) {

								fs.write(buffer, 0, byteRead);
								size += byteRead;
								// Percent of bytes across all queued files, for example 50000 of
								// 200000 gives 25. The dialog is updated only when the integer
								// percent changes.
								int p = (int)(100 * size / totalSize );
								int fp= p;
								if(p != per) 
								{
									per = p;
									runOnUiThread(new Runnable() {
												public void run() {
													ProgressDialogUtl.setMessage(fp + "%");
											}});
								}										
							}
							fs.close();
							inStream.close();
						} catch (Exception e) {
							runOnUiThread(new Runnable() {	
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(Basic.this);
								builder.setMessage("网络连接错误？确认继续？");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										isUpdata = false;
										ProgressDialogUtl.dismiss();
										serverList();
									}
								});
								builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
								        dialog.dismiss();
									    finish();
								        
								    }
								});
								AlertDialog dialog = builder.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}	
						});
								return false;
							}

							// Recorded with v = 1 only after the file has been fully written.
							ContentValues contentValues = new ContentValues();
							contentValues.put("file", fileName);
							contentValues.put("hash", hash);
							contentValues.put("v", 1);
							db.insert(contentValues);					
				}
				bufferedReader.close();
				runOnUiThread(new Runnable() {
						public void run() {
							ProgressDialogUtl.dismiss();
					}});
			} 
		} catch (Exception e) {
				
		}
		return true;
	}

	/**
	 * Seeds the resource directory from the bundled assets. It clears all stored hashes, reads
	 * list.settings twice (once to count lines, once to copy files), and records each file's hash
	 * with v = 0. Any exception returns false.
	 */
	private boolean copyData() {
		System.out.println("copyData");
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		db.deleteAll();
		try {
			InputStream in2 = getResources().getAssets().open(
					superFileName + "/list.settings");
			if (in2 != null) {
				System.out.println("setting inputstream ! = null");
				// 读取需要操作的文件总数
				String encoding = "UTF-8";
				// Starts at 1, so total is the line count plus one. With 3 lines t = 4, and the
				// progress dialog closes after the third file, when i reaches 4.
				int total = 1;
				InputStreamReader r = new InputStreamReader(in2, encoding);
				BufferedReader br = new BufferedReader(r);
				String l;
				while ((l = br.readLine()) != null) {
					total++;
				}
				br.close();
				final int t = total;
				runOnUiThread(new Runnable() {
					public void run() {
						ProgressDialogUtl.showProgress(ctx, "第一次启动较慢，请耐心等待（不消耗流量）\n", t, true);
				}});
				// 将需要的文件生成名单
				InputStream in = getResources().getAssets().open(
						superFileName + "/list.settings");
				InputStreamReader read = new InputStreamReader(in, encoding);
				BufferedReader bufferedReader = new BufferedReader(read);
				String line = null;
				int i = 1;
				while ((line = bufferedReader.readLine()) != null) {
					if ("".equals(line.trim())) {
						break;
					}
					String[] context = line.split("\\|");
					String hash = context[1];
					String fileName = context[2];

					InputStream srcin = getResources().getAssets().open(
							superFileName + "/" + fileName);
					
					String desFileName = fileSDRootPath + "/" + fileName;

					
					// Each asset listed in list.settings is copied to the same relative path under
					// fileSDRootPath.
					UpdateAppUtl.copyFile(srcin, desFileName, true);
					i++;
					ContentValues contentValues = new ContentValues();
					contentValues.put("file", fileName);
					contentValues.put("hash", hash);
					contentValues.put("v", 0);
					db.insert(contentValues);
					final int position = i;
					runOnUiThread(new Runnable() {
						public void run() {
							if(position >= t) 
							{
								ProgressDialogUtl.dismiss();		
							} else {
								ProgressDialogUtl.setMessage(position);
							}
						}});
				}
				bufferedReader.close();
			} else {
				System.out.println("setting inputstream  == null");
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
