package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player (a host that is not rebuilt here): it holds the
 * current activity and prints each message that the game's scripts would receive.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/**
	 * No game object receives it, unlike Unity.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
