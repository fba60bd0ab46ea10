/*
 * Runs one POST per call on a new thread, with 10-second connect and read timeouts, copies the
 * response in 4096-byte chunks and decodes it as UTF-8.
 */
package com.ixnevio.gamecenter.net;

import com.ixnevio.sdk.utils.BaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 请求: 在后台线程中发送, 并在该线程中把返回内容交给回调; 失败时交给回调空字符串
 */
public class HttpConnect {

	public void post(final String url, final CallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// HttpURLConnection throws here for error statuses such as 404 or 500, so
					// those also end in an empty string.
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					body = out.toString("UTF-8");
				} catch (Exception e) {
					BaseHelper.log("HttpConnect", url + " " + e);
				}
				// Reached after success and after any caught exception, so the callback runs once
				// per post and cannot tell an empty response from a failure.
				callBack.callBack(body);
			}
		}).start();
	}
}
