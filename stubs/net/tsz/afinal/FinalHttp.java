// afinal replacement (working): form POSTs over HttpURLConnection off the main thread, answers on the main looper, session cookies kept.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	/** One cookie store for every FinalHttp, so a session started by one request goes on in the next. */
	private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private static final int TIMEOUT_MS = 15000;

	public <T> void post(final String url, AjaxParams params, final AjaxCallBack<T> callBack) {
		final String body = params.toString();
		if (callBack != null)
			callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String answer = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						URI uri = conn.getURL().toURI();
						conn.setConnectTimeout(TIMEOUT_MS);
						conn.setReadTimeout(TIMEOUT_MS);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						// The shared store is read before sending and updated from every answer's
						// headers, whatever the status. Afinal's own FinalHttp keeps cookies in
						// its own HTTP client, so each FinalHttp there has its own session.
						Map<String, List<String>> cookies = COOKIES.get(uri, Collections.<String, List<String>>emptyMap());
						for (Map.Entry<String, List<String>> e : cookies.entrySet())
							if (!e.getValue().isEmpty())
								conn.setRequestProperty(e.getKey(), join(e.getValue()));
						byte[] bytes = body.getBytes("UTF-8");
						conn.setFixedLengthStreamingMode(bytes.length);
						OutputStream out = conn.getOutputStream();
						try {
							out.write(bytes);
						} finally {
							out.close();
						}
						status = conn.getResponseCode();
						COOKIES.put(uri, conn.getHeaderFields());
						if (status >= 200 && status < 300) {
							answer = read(conn.getInputStream());
						} else {
							String msg = conn.getResponseMessage();
							error = new IOException("HTTP " + status + (msg == null ? "" : " " + msg));
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					error = e;
				}
				if (callBack == null)
					return;
				final int code = status;
				final String result = answer;
				final Throwable failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (failure == null)
							callBack.onSuccess((T) result);
						else
							callBack.onFailure(failure, code, failure.getMessage());
					}
				});
			}
		});
	}

	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(v);
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;)
				buf.write(b, 0, n);
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
