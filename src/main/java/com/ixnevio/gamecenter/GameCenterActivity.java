/*
 * Provides entry points that Unity calls. Most public methods call the base implementation
 * directly on the calling thread in debug mode, and otherwise post the work to
 * UnityPlayer.currentActivity's UI thread. getPlatform, getPlatformUserId and enterGame always
 * post, and exit runs directly. In debug mode, onCreate also shows a test layout whose buttons
 * call the same entry points with fixed values.
 */
package com.ixnevio.gamecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.uc.gamesdk.UCGameSDK;

import com.unity3d.player.UnityPlayer;
import com.ixnevio.football.uc.R;

public class GameCenterActivity extends BaseMainActivity {
	
	
	private Button serverBtn;
	private Button loginBtn;
	private Button quickLoginBtn;
	private Button accountCenterBtn;
	private Button paymentBtn;
	private Button enterGameBtn;
	
	public void loginEx(final String serverSid, int autoRole) {
		// helpStr1 is set before either path, unlike in buy, where only the UI-thread path sets
		// it.
		helpStr1 = serverSid;
		
		if (isDebugMode()) {
			super.accountLogin(helpStr1);
			return;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				accountLogin(serverSid);
			}
		});
	}

	/**
	 * Leads to quickLogin, which in the base class just calls accountLogin.
	 */
	public void login(final String serverSid) {
		helpStr1 = serverSid;
		if (isDebugMode()) {
			super.quickLogin(helpStr1);
			return;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				quickLogin(serverSid);
			}
		});
	}

	public void loginout() {
		if (isDebugMode()) {
			super.loginChange();
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 loginChange();
			}
		});
	}

	/**
	 * Ends in checkLoginStatus, which always reports false.
	 */
	public void isLogin() {
		if (isDebugMode()) {
			super.checkLoginStatus();
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 checkLoginStatus();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The test layout exists only in debug mode, and no content view is set here otherwise.
		if (isDebugMode()) {
			setContentView(R.layout.z_game_center);
			serverBtn = findViewById(R.id.server);
			serverBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getServerList();
				}
			});

			loginBtn = findViewById(R.id.login);
			loginBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The test buttons use fixed server "1" and product "1".
					accountLogin("1");
				}
			});

			quickLoginBtn = findViewById(R.id.quickLogin);
			quickLoginBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					quickLogin("1");
				}
			});

			accountCenterBtn = findViewById(R.id.accountcenter);
			accountCenterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contactCP();
				}
			});

			paymentBtn = findViewById(R.id.payment);
			paymentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buy("1");
				}
			});

			enterGameBtn = findViewById(R.id.entergame);
			enterGameBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends fixed role values through GameRole.
					GameRole("adsfasf", "asdfasdf", "ddd", 4655, "asdfasdf");
				}
			});
		}
	}

	public void getServerList() {
		if (isDebugMode()) {
			super.serverList();
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 serverList();
			}
		});
	}

	public void buy(final String productId) {
		if (isDebugMode()) {
			super.buyCommodityById(productId);
			return;
		}
		// Set only on the non-debug path.
		helpStr1 = productId;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
			public void run() {
				 buyCommodityById(productId);
			}
		});
	}

	public void enterSocial() {
		if (isDebugMode()) {
			super.showSocial();
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 showSocial();
			}
		});
	}

	/**
	 * There is no debug branch here, so the call is always posted to the UI thread.
	 */
	public void getPlatform() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 platform();
			}
		});
	}

	public void getPlatformUserId() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 platformUserId();
			}
		});
	}

	public void getGoodsList() {
		if (isDebugMode()) {
			super.getShopPropsList();
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 getShopPropsList();
			}
		});
	}

	public void exit() {
		// System.exit ends the process right after the SDK exits, so onDestroy's cleanup is not
		// reached through this path.
		UCGameSDK.defaultSDK().exitSDK();
		System.exit(0);
	}

	public void startGame() {
	}

	public void enterGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						@Override
			public void run() {
					ykEnterGame();
			}
		});
	}

	public void createRole() {
	}

	public void share(final String message, final int flash) {
		if (isDebugMode()) {
			super.mShare(message);
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 mShare(message);
			}
		});
	} 

	public void contactCP() {
		// In debug mode this returns without action, so the test account-center button does
		// nothing.
		if (isDebugMode()) {
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new CustomerDialog(GameCenterActivity.this, R.style.customerDialog).show();
			}
		});
	}

	public void showWebPage(final String url, final int isToolBarShow) {
		if (isDebugMode()) {
			super.showWeb(url, isToolBarShow);
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 showWeb(url, isToolBarShow);
			}
		});
	}
	
	public void _extends(final int type){
		// Only type 1 is handled, and it opens the feedback dialog; other values are ignored.
		switch(type){
			case 1:
				contactCP();
			break;
		}
	}
}
