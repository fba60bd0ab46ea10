package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity (a host that is not rebuilt here): it only makes
 * itself the current activity, as the engine does when the game starts.
 */
public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No player view is made, unlike Unity.
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
