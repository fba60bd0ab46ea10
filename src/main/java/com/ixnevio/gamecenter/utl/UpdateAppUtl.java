/*
 * Supports resource updates with a notice posted to the main thread, a one-line version file read
 * back as trimmed text, URL downloads and a stream-to-file copy. Every writer here, the download
 * and the version writers alike, ends in copyFile with overwrite set, so it replaces what is at
 * the path and creates missing parent folders. Failures are printed or turned into false or an
 * empty string rather than thrown.
 */
package com.ixnevio.gamecenter.utl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

/**
 * 资源更新: 提示框, 版本文件, 下载与拷贝
 */
public class UpdateAppUtl {

	/**
	 * 网络错误提示 (在UI线程中显示, 无论哪个线程调用)
	 */
	public static void networkError(final Context context, final String message,
			final DialogInterface.OnClickListener listener) {
		// Posting through a handler on the main looper lets background threads, such as an HTTP
		// callback, call this, since the dialog must be built and shown on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage(message);
				// Not cancelable, so back or a touch outside cannot close it and the button is the
				// only way out.
				builder.setCancelable(false);
				builder.setPositiveButton("确定", listener);
				builder.show();
			}
		});
	}

	/**
	 * 读取本地保存的资源版本号, 没有时返回空字符串
	 */
	public static String readSaveVer(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String ver = br.readLine();
			br.close();
			// Only the first line counts, trimmed, so " 1.0.0 " gives "1.0.0"; an empty file makes
			// readLine return null, which also gives an empty string.
			return ver == null ? "" : ver.trim();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Same as writeSaveUpdata: the file then holds just ver, which readSaveVer reads back.
	 */
	public static void writeSaveVer(String path, String ver) {
		writeSaveUpdata(path, ver);
	}

	public static void writeSaveUpdata(String path, String text) {
		try {
			// Errors are only printed, so callers cannot tell whether the text was written.
			copyFile(new ByteArrayInputStream(text.getBytes("UTF-8")), path, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件到本地路径, 下载成功返回true
	 */
	public static boolean downfile(Context context, String url, String path) {
		try {
			// A malformed URL throws MalformedURLException, which is an IOException, so it also
			// returns false.
			InputStream in = new URL(url).openConnection().getInputStream();
			copyFile(in, path, true);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 拷贝文件 (建立上级目录); overwrite为false时保留已有的文件
	 */
	public static void copyFile(InputStream in, String destPath, boolean overwrite) throws IOException {
		File dest = new File(destPath);
		// copyFile closes in itself, also when it skips an existing file, so callers must not
		// reuse the stream.
		if (dest.exists() && !overwrite) {
			in.close();
			return;
		}
		// destPath must contain a parent folder, since getParentFile is used without a null check.
		if (!dest.getParentFile().exists()) {
			dest.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(dest);
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
