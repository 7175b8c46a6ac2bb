/*
 * Posts text fields and image files to a URL as one multipart/form-data request on a background
 * thread, then reports the outcome to a Handler. doInBackground writes each parameter part, then
 * each file part, then the closing delimiter, and returns the response body or null. onPostExecute
 * runs on the main thread and turns that result into a message. Start it with execute, passing the
 * files as varargs.
 */
package com.belmedor.baotouxing.util;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 上传图片: one multipart/form-data POST of the text params and the file (part "file"). The
 * handler gets 632 with the answer text on HTTP 200, else 633.
 */
public class UploadImgTask extends AsyncTask<File, Void, String> {

	/**
	 * Set once when the class loads, so every upload in a process run shares this boundary.
	 */
	private static final String BOUNDARY = "----baotouxing" + System.currentTimeMillis();
	private final String url;
	private final Map<String, String> params;
	private final Handler handler;

	public UploadImgTask(String url, Map<String, String> params, Handler handler) {
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(File... files) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 30 s per read. A timeout raises an IOException and ends as null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each text part is a boundary line, a disposition header with the key, a
					// blank line, the value and CRLF. Values are written as UTF-8 with no
					// escaping.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			for (File file : files) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					// File bytes are copied raw, and the file stream is closed in finally even
					// when the copy fails.
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter, the boundary followed by --, ends the multipart body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// Only 200 counts as success. Any other status, 201 included, returns null without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// An empty body still yields "", and so message 632.
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, error paths included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread. Null covers both a non-200 reply and an I/O error, so 633
		// carries no detail.
		if (result != null) {
			handler.obtainMessage(632, result).sendToTarget();
		} else {
			handler.obtainMessage(633).sendToTarget();
		}
	}

	/**
	 * Copies until read returns -1 and leaves both streams open for the caller.
	 */
	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
