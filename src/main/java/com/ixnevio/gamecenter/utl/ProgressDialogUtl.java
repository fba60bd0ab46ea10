/*
 * Keeps one static ProgressDialog for the whole app. showProgress creates and shows it only when
 * none exists. setMessage rewrites its text as the stored prefix plus count/total, or plus a given
 * string. dismiss closes it and resets the prefix and counts. setMessage needs a prior
 * showProgress and no dismiss in between, since it dereferences the dialog.
 */
package com.ixnevio.gamecenter.utl;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度条
 * 
 */
public class ProgressDialogUtl {

	private static ProgressDialog dialog = null; // 进度条
	private static int messageNum = 0;
	private static int totalNum = 0;
	private static String message = "";

	/**
	 * 带增量的进度条（消息,总数,是否显示进度条（false带进度,true不带进度））
	 */
	public static void showProgress(Context context, String message, int totalNum, boolean flag) {

		// While a dialog is showing, later calls are ignored along with their message and total.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			ProgressDialogUtl.totalNum = totalNum;
			ProgressDialogUtl.message = message;

			dialog.setMessage(message + messageNum + "/" + ProgressDialogUtl.totalNum);

			// true gives an indeterminate spinner, false a determinate bar.
			dialog.setIndeterminate(flag);

			// ture可取消Diglog (false 不可取消)
			dialog.setCancelable(false);
			dialog.show();
		}

	}

	/**
	 * 进度条
	 */
	public static void showProgress(Context context, String message, boolean flag) {

		if (dialog == null) {
			dialog = new ProgressDialog(context);
			// totalNum is left as is, so a later setMessage(int) uses the earlier total, or 0
			// after dismiss.
			ProgressDialogUtl.message = message;

			dialog.setMessage(message);

			dialog.setIndeterminate(flag);

			// ture可取消Diglog (false 不可取消)
			dialog.setCancelable(false);
			dialog.show();
		}

	}

	/**
	 * 显示增量的进度条
	 */
	public static void setMessage(int messageNum) {

		ProgressDialogUtl.messageNum = messageNum;
		// With prefix "Copy ", total 10 and a count of 3, the text becomes "Copy 3/10".
		dialog.setMessage(message + messageNum + "/" + totalNum);
	}
	
	public static void setMessage(String percentage) {

		// The string is appended directly, e.g. "Copy " + "45%" gives "Copy 45%".
		dialog.setMessage(message + percentage);
	}

	/**
	 * 取消
	 */
	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The reset runs even when no dialog was showing.
		messageNum = 0;
		totalNum = 0;
		message = "";
	}
}
