/*
 * Static helpers for dialogs; the one progress dialog lives in a static field, so showProgress
 * first dismisses any earlier one and dismiss can be called any number of times.
 */
package com.ixnevio.sdk.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 对话框: 提示框, 以及同一时间只有一个的进度条
 */
public class DialogManager {

	/**
	 * Set by showProgress and cleared only by dismiss.
	 */
	private static ProgressDialog progress = null;

	public static void showDialog(Context context, String title, String message, int type) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		dismiss();
		progress = ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void dismiss() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
}
