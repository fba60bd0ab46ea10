/*
 * Connects the game activity to the UC game SDK. onCreate stores the instance in a static field,
 * initializes the SDK, and builds a full-height dialog that holds a JavaScript-enabled WebView.
 * Login goes through accountLogin, which records the chosen server id and opens the SDK login. On
 * success, the login callback shows the floating button, looks up that server's center URL in
 * mServerList and passes a URL carrying the URL-encoded session id to LoginServer. Purchases need
 * mProductList to be loaded first. The static instance must be set before ucSdkInit runs, because
 * initSDK receives it.
 */
package com.ixnevio.gamecenter;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.ixnevio.football.uc.R;
import com.ixnevio.sdk.utils.BaseHelper;
import com.ixnevio.sdk.utils.DialogManager;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseMainActivity extends Basic {
	public final static String RedirectUrl="http://www.immomo.com";
	private static final String TAG = "BaseMainActivity";
	protected static final int MSG_GOTODEMO = 1000;
	
	/**
	 * These fixed ids go into GameParamInfo during SDK init, and serverId is also set on each
	 * PaymentInfo built in buyCommodityById.
	 */
	private final static int cpid = 22502;
	private final static int gameid = 540239;
	private final static int serverId = 3052;

	/**
	 * Assigned in onCreate before init, so initSDK and CustomerDialog reach the activity through
	 * it; it holds the most recently created instance.
	 */
	public static BaseMainActivity baseMainActivity;
	private String uid = "";
	boolean supportSDK=false;
	private final static boolean debugMode = false; //debug模式
	
    boolean installed = false;
    
    private int retryCount = 2;
	/**
	 * Runs the SDK init first and then builds the web dialog. Back cannot dismiss the dialog; only
	 * the exit image cancels it. showWeb depends on mWebView and dialog being assigned here.
	 */
	private void init() 
	{
		BaseHelper.log(TAG, this.getResources().getString(R.string.app_name));
		
		ucSdkInit();
		dialog = new Dialog(this,R.style.FullHeightDialog);
		dialog.setContentView(R.layout.ixnevio_web_view);
		dialog.setCancelable(false);
		dialog.findViewById(R.id.ixnevio_image_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		mWebView = dialog.findViewById(R.id.ixnevio_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
	}

	

	private void ucSdkInit() {

		// 显示初始化对话框
		final ProgressDialog dialog = ProgressDialog.show(this, "", "正在初始化", true);
		dialog.setCancelable(false);
		// 创建初始化需要的参数对象
		GameParamInfo gpi = new GameParamInfo();
		try
		{	
			// The logout listener is registered before initSDK, and a null-listener exception from
			// this call is ignored.
			UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>(){
				@Override
				public void callback(int statuscode, String msg) {
				    String logoutMessage = "游戏接收到用户退出通知。" + msg + statuscode; 

					Log.e("UCGameSDK", logoutMessage);
				}});
		}
		catch(UCCallbackListenerNullException e)
		{
		}
		try {
			// 设置CP id
			gpi.setCpId(cpid);
			// 设置游戏id
			gpi.setGameId(gameid);
			// 设置服务器id
			gpi.setServerId(serverId);
			FeatureSwitch fs = new FeatureSwitch(true, false);
			gpi.setFeatureSwitch(fs);
			//设置sdk偏好的登录画面方向
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			// 选择登录进入sdk的界面UI：小部件界面
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			
			// 调用 initSDK 进行初始化操作,初始化结果将在回调callback()里返回
			UCGameSDK.defaultSDK().initSDK(baseMainActivity,
					UCLogLevel.DEBUG, debugMode, gpi,
					new UCCallbackListener<String>() 
					{
						// 初始化结果将在此回调里返回
						public void callback(int code, String msg)  {
							System.out.println("初始化回调");
							// 关闭初始化对话框
							dialog.dismiss();
							Log.e("UCGameSDK", "UCGameSDK初始化接口返回数据" + " msg:"
									+ msg + "," + "code:" + code + ",debug:"
									+ debugMode + "\n");
							// Code 0 and -100 are only printed, and any other code does nothing
							// beyond the log line above.
							switch (code) {
							case 0:
								System.out.println("UCGameSDKStatusCode.SUCCESS");
								break;
							case -100:
								System.out.println("UCGameSDKStatusCode.INIT_FAIL");
								break;
								
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when the top activity of the first reported task belongs to this app's package
	 * or to one other fixed package. Returns false when no task is reported.
	 */
	protected static boolean isTopActivity(Context con) 
	{ 
        
	    boolean isTop = false; 
	    ActivityManager activityManager    =    (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE); 
	    String packageName=con.getApplicationInfo().packageName; 
	    List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1); 
	    if (tasksInfo.size() > 0) 
	    {

	        System.out.println("--"+packageName+"-------------包名-----------"+tasksInfo.get(0).topActivity.
	                getPackageName());
	      //应用程序位于堆栈的顶层 
	        if((packageName.equals(tasksInfo.get(0).topActivity.getPackageName())))
	        { 
	            isTop = true;   
	        } 
	        else if("com.immomo.momo".equals(tasksInfo.get(0).topActivity.getPackageName()))
	        {
	        	isTop=true;
	        }
	    } 
	    return isTop;   
	}


	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		baseMainActivity = this;
		init();
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// super.onDestroy runs first, then the SDK is exited and its floating button removed.
		UCGameSDK.defaultSDK().exitSDK();
		UCGameSDK.defaultSDK().destoryFloatButton(this);
		
	}


	@Override
	protected void checkLoginStatus() {
		// Always reports "false" under auth_status to Unity, whatever the SDK's actual login state
		// is.
		sendMessageToUnityPlayer("auth_status", Boolean.toString(false));
	}
	Dialog dialog=null;
	UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>(){
		// 监听登录返回
		@Override
		public void callback( int code,  String msg) {
			// 登录返回处理
			Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:" + "code=" + code + "," + "msg=" + msg);
			// Only code 0 acts. For example, with mCurrentServerId "3" and a matching entry whose
			// centerurl is "login.php", the URL becomes domainUrl + "login.php?sessionid=" + the
			// encoded sid. If the lookup throws, the error is printed, mCurrentServerUrl keeps its
			// earlier value, and login still goes ahead.
			switch (code) {
			case 0:
				ucSdkFloatButton();
				String sid = UCGameSDK.defaultSDK().getSid();
				System.out.println("sid:"+sid);
				try
				{
					JSONObject jsonObj =getJSONObjectByJSONArray("sid",mCurrentServerId,mServerList);
					mCurrentServerUrl=jsonObj.getString("centerurl");
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				String loginUrl = domainUrl+mCurrentServerUrl+"?sessionid="+URLEncoder.encode(sid);
				System.out.println(loginUrl);
				LoginServer(loginUrl);
				break;
				
			default:
				break;
			}	
		}
	};	
	// 监听游戏中充值返回
	private 
	UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int statusCode, OrderInfo orderInfo) {
			// 游戏中充值结果处理
			if (statusCode == 0 && orderInfo != null) {
				String orderId = orderInfo.getOrderId();
				float orderAmount = orderInfo.getOrderAmount();
				int payWay = orderInfo.getPayWay();
				String payWayName = orderInfo.getPayWayName();
				System.out.print(orderId+","+orderAmount+","+payWay+","+payWayName);
			}
		}
	};
	
	@Override
	protected void accountLogin(String serverid) {
		// The server id is stored before login so the login callback can find that server's URL.
		mCurrentServerId=serverid;
		try
		{
			UCGameSDK.defaultSDK().login(BaseMainActivity.this, loginCallbackListener);
		}
		catch(UCCallbackListenerNullException e)
		{
		     e.printStackTrace();
		}
	}
	private void ucSdkFloatButton() {
		// Creation and display of the floating button are posted to the UI thread, and a failure
		// of either step is printed and ignored.
		this.runOnUiThread(new Runnable() {
			public void run() {	
				try {
					// 这里设置监听悬浮按钮事件的回调	
					UCGameSDK.defaultSDK().createFloatButton(BaseMainActivity.this,
						new UCCallbackListener<String>() {
							@Override
							public void callback(int statuscode, String data) {
								Log.d("SelectServerActivity`floatButton Callback", "statusCode == "+ statuscode+ "  data == " + data);								
							}
						});
					UCGameSDK.defaultSDK().showFloatButton(BaseMainActivity.this, 100.0, 50.0, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void quickLogin(String serverid) {
		// Quick login is the same as account login here.
		accountLogin(serverid);
	}

	@Override
	protected void buyCommodityById(String productId) {
		// With no product list loaded, a dialog is shown and no payment starts.
		if (mProductList==null) 
		{
			DialogManager.showDialog(BaseMainActivity.this, "系统提示", "没有商品列表信息,请先获取商品列表", 0);
		}
		else 
		{
			String productName = null;
			String productAmount = null;
			String rate=null;
			String callbackInfo=null;
			try 
			{
				JSONObject productJSON = getJSONObjectByJSONArray("id",productId,mProductList);
				
				productName=productJSON.getString("name");
				productAmount=productJSON.getString("amount");
				rate=productJSON.getString("rate");
				callbackInfo=UUID.randomUUID().toString().replace("-", "");
			} 
			catch(Exception e){
				DialogManager.showDialog(BaseMainActivity.this, "系统提示", "没有该商品信息", 0);
				return;
			}
			
			
			PaymentInfo pInfo = new PaymentInfo();
			// 自定义信息：服务器id|商品id
			pInfo.setCustomInfo(String.valueOf(mCurrentServerId)+"|"+productId);
			// 服务器ID
			pInfo.setServerId(serverId);
			// The amount must parse as an integer. A value such as "6.0" throws
			// NumberFormatException here, which is outside any try block.
			pInfo.setAmount(Integer.valueOf(productAmount));

			
			try
			{
				// A null-listener exception from pay is ignored.
				UCGameSDK.defaultSDK().pay(getApplicationContext(), pInfo,
						payResultListener);
			}catch(UCCallbackListenerNullException e)
			{
				
			}
		}
	}

	@Override
	protected void showSocial() {

	
	}

	protected void ykEnterGame() {
		}



	public void mShare(String message)
	{
		System.out.println("message:"+message);
	}
	WebView mWebView;
	/**
	 * The WebViewClient is replaced on each call so links open inside the same WebView.
	 */
	public void showWeb(String url,int isToolBarShow) 
	{
		mWebView.setWebViewClient(new WebViewClient() {
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		         view.loadUrl(url);
		         return true;
		     }
		 });
		
		// 追加时间戳参数避免缓存
		if(url.contains("?"))
		{
			url=url+"&t="+System.currentTimeMillis();
		}
		else
		{
			url=url+"?t="+System.currentTimeMillis();
		}
	    System.out.println("url:"+url);
		mWebView.loadUrl(url);
		dialog.show();
	}


	@Override
	protected void loginChange() 
	{
		try
		{
			// A null-listener exception from logout is printed and ignored.
			UCGameSDK.defaultSDK().logout();
		}catch(UCCallbackListenerNullException e){
			e.printStackTrace();	
		}
	}

	public void GameRole(String roleId,String roleName, String roleLevel,int zoneId, String zoneName) 
	{
		// Role data is sent to the SDK as one JSON object under "loginGameRole", and any exception
		// is swallowed.
		try 
		{
			JSONObject jsonExData = new JSONObject();
			jsonExData.put("roleId", roleId);
			jsonExData.put("roleName", roleName);
			jsonExData.put("roleLevel", roleLevel);
			jsonExData.put("zoneId", zoneId);
			jsonExData.put("zoneName", zoneName);
			UCGameSDK.defaultSDK().submitExtendData("loginGameRole",jsonExData);
		}
		catch(Exception e){}
	}
}
