/*
 * Collects form fields, then post runs send on an AsyncTask. send URL-encodes the fields, writes
 * them as a fixed-length POST body, and reads a 200 answer as UTF-8 text. Any failure becomes
 * null, and that result, null or not, is handed to the listener back on the UI thread.
 */
package com.belvatix.wordBook.misc;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts its parameters as a form in the background and hands the answer's body, or null when the
 * post fails, to the listener on the UI thread.
 */
public class HttpPost {
	/**
	 * In milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	private String url;
	/**
	 * LinkedHashMap keeps fields in the order first set; setting the same name again replaces the
	 * value but keeps its place.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private OnResponseListener listener;

	public HttpPost(Context context, String url) {
		this.url = url;
	}

	public void setParam(String name, String value) {
		params.put(name, value);
	}

	public void setOnResponseListener(OnResponseListener listener) {
		this.listener = listener;
	}

	public void post() {
		new PostTask().execute();
	}

	private String send() {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				// Both names and values are form-encoded as UTF-8. Field q with value "a b&c"
				// becomes q=a+b%26c. A null value throws, and the catch turns that into a null
				// response.
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length counts encoded bytes, not characters, so multi-byte text is sized
			// correctly.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 yields null, the same as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read;
			while ((read = in.read(buf)) > 0)
				answer.write(buf, 0, read);
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	class PostTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... args) {
			return send();
		}

		@Override
		protected void onPostExecute(String response) {
			// The listener is read when the post finishes, so one set after post() but before the
			// answer still gets called.
			if (listener != null)
				listener.onResponse(HttpPost.this, response);
		}
	}

	public interface OnResponseListener {
		public void onResponse(HttpPost post, String response);
	}
}
