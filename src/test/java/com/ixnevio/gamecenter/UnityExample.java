/*
 * Splits the unity.calls property at semicolons into calls, and each call at spaces into a method
 * name and its text arguments, so "login 1" calls login with "1". After launch and after each
 * call, report prints the UCGameSDK log entries not yet printed, every alert still showing with
 * its message and visible buttons, other showing dialogs by class name, and the latest toast. At
 * the end it lists every file under the resource root, if one was set.
 */
package com.ixnevio.gamecenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches GameCenterActivity and makes the calls that a game script makes, named in
 * -Dunity.calls ("getServerList;login 1;buy 1"), printing after each one what the UC SDK
 * stand-in was asked and the dialogs and toasts on screen. Messages to Unity are printed by the
 * Unity stand-in. Run it with -Dtest=UnityExample while the servers' stand-in listens on the port
 * that the proxy setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	/**
	 * Index of the next UCGameSDK log entry to print, so each entry is printed once across all
	 * reports.
	 */
	private int sdkCalls = 0;

	@Test
	public void run() throws Exception {
		// A phone with an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityBridge unity = new UnityBridge();
		report();
		for (String call : System.getProperty("unity.calls", "").split(";")) {
			String[] words = call.trim().split(" +");
			// An empty property or a stray ";" leaves an empty first word, which is skipped.
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + call.trim());
			String[] args = new String[words.length - 1];
			// Everything after the method name becomes the arguments.
			System.arraycopy(words, 1, args, 0, args.length);
			unity.call(words[0], args);
			report();
		}
		// Null until the activity sets a resource root; then every regular file under it is
		// listed.
		if (Basic.fileSDRootPath != null) {
			try (Stream<Path> files = Files.walk(Paths.get(Basic.fileSDRootPath))) {
				files.filter(Files::isRegularFile).forEach(f -> System.out.println("  [resroot] " + f));
			}
		}
	}

	private void report() {
		List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag("UCGameSDK");
		for (; sdkCalls < sdk.size(); sdkCalls++) {
			System.out.println("  [UC SDK] " + sdk.get(sdkCalls).msg.trim());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				AlertDialog alert = (AlertDialog) dialog;
				// Alerts built with a message show it in android.R.id.message.
				String text = "  [dialog] " + ((TextView) alert.findViewById(android.R.id.message)).getText();
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					// Hidden buttons are left out, so only the buttons the alert has are listed.
					if (alert.getButton(which).getVisibility() == View.VISIBLE) {
						text += " [" + alert.getButton(which).getText() + "]";
					}
				}
				System.out.println(text);
			} else if (dialog.isShowing()) {
				System.out.println("  [dialog] " + dialog.getClass().getSimpleName());
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
		// Cleared so a toast is printed once, not again in the next report.
		ShadowToast.reset();
	}
}
