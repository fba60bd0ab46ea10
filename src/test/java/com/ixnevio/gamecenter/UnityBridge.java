/*
 * Snapshots the threads alive when a bridge is created and treats any later thread named Thread-…
 * as work still under way, so launching and every call return only after that work has ended and
 * the main looper has nothing queued, or after 20 seconds. Calls are matched by method name and
 * argument count, and body reads results back from the messages logged under
 * sendMessageToUnityPlayer.
 */
package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the part of the game's scripts: launches GameCenterActivity, calls its public methods by
 * name as Unity's Java bridge does, and lets the background work finish by idling the main looper.
 */
class UnityBridge {

	final GameCenterActivity activity;
	/**
	 * Taken when the field initialises, before the activity is launched, so every thread the
	 * activity and its calls start counts as new.
	 */
	private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());

	UnityBridge() {
		this(Robolectric.buildActivity(GameCenterActivity.class));
	}

	/** Launches an activity that the test has built, and set up the phone of. */
	UnityBridge(ActivityController<GameCenterActivity> launch) {
		// setup runs the activity through create, start and resume before the first settle.
		activity = launch.setup().get();
		settle();
	}

	/** Calls the method with that name and number of arguments, each argument given as text. */
	void call(String name, String... args) throws Exception {
		for (Method m : GameCenterActivity.class.getMethods()) {
			// getMethods lists public methods, inherited ones too; the first with this name and
			// count is called.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					// int parameters get the text parsed as a number, which throws for text such
					// as "a"; all others get the text as is.
					values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(args[i]) : args[i];
				}
				// Exceptions thrown by the method reach the test wrapped in
				// InvocationTargetException.
				m.invoke(activity, values);
				settle();
				return;
			}
		}
		throw new NoSuchMethodException(name + " with " + args.length + " arguments");
	}

	/** Idles the main looper until no thread started since launch runs and nothing is queued. */
	void settle() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Threads made with new Thread() and no name are called Thread-0, Thread-1 and so
				// on, as HttpConnect's are.
				running |= t.isAlive() && !before.contains(t) && t.getName().startsWith("Thread-");
			}
			// Both are needed: a finished thread may just have posted to the looper, and idling
			// may just have started a thread.
			if (!running && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without settling.
				return;
			}
		}
	}

	/** The body of the last message with that head sent to Unity, or null. */
	static String body(String head) throws Exception {
		String body = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sendMessageToUnityPlayer")) {
			JSONObject message = new JSONObject(item.msg);
			if (head.equals(message.getString("head"))) {
				// A later message with the head overrides an earlier one, and a message without a
				// body gives null.
				body = message.optString("body", null);
			}
		}
		return body;
	}
}
