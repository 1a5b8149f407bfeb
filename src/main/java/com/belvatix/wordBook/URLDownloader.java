/*
 * start spawns a new thread for each call. That thread runs download synchronously, and only on
 * success does it post the listener to the UI thread through the Activity. download sends a plain
 * GET, with the cookie as a Cookie header when set, and copies a 200 response body into savePath.
 */
package com.belvatix.wordBook;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into the file savePath on a background thread (sending the cookie, if one is
 * set), then calls the listener on the UI thread. A failed download is only logged.
 */
public class URLDownloader {
	public interface OnFinishListener {
		void onFinish(URLDownloader downloader);
	}

	private Activity context;
	private String url;
	private String savePath;
	private String cookie;
	private OnFinishListener listener;

	public URLDownloader(Activity context, String url, String savePath, OnFinishListener listener) {
		this.context = context;
		this.url = url;
		this.savePath = savePath;
		this.listener = listener;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				// A failed download returns here, so the listener is never told of a failure.
				if (!download())
					return;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onFinish(URLDownloader.this);
					}
				});
			}
		}.start();
	}

	private boolean download() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (cookie != null)
				conn.setRequestProperty("Cookie", cookie);
			// Any status other than 200 is logged with its code and the url, and nothing is
			// written to savePath.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.log("download failed " + conn.getResponseCode() + " " + url);
				return false;
			}
			InputStream in = conn.getInputStream();
			// Opening the file truncates any earlier content at savePath.
			OutputStream out = new FileOutputStream(savePath);
			byte[] buf = new byte[8192];
			int n;
			// Copied in 8 KB chunks until read returns -1, so the whole body reaches the file
			// whatever its length.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
