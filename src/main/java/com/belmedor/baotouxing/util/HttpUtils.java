package com.belmedor.baotouxing.util;

import android.content.Context;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网络请求: one FinalHttp for the whole app, so the session cookies of one answer go with the
 * next request. Form POSTs off the main thread; onStart runs before the request goes out,
 * onSuccess (t.toString() is the body) and onFailure on the main thread.
 */
public class HttpUtils {

	private static HttpUtils sington;
	private final FinalHttp finalHttp = new FinalHttp();

	private HttpUtils() {
	}

	public static synchronized HttpUtils getSington(Context context) {
		if (sington == null) {
			sington = new HttpUtils();
		}
		return sington;
	}

	public void post(String url, AjaxParams params, ResultCallBack callBack) {
		post(url, params, true, callBack);
	}

	/**
	 * The screens pass true for whole-list queries and false for typing suggestions; nothing
	 * says the two differ, so both post the same way.
	 */
	public void post(String url, AjaxParams params, boolean isQuery, final ResultCallBack callBack) {
		finalHttp.post(url, params == null ? new AjaxParams() : params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				callBack.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	public static abstract class ResultCallBack {
		public void onStart() {
		}

		public abstract void onSuccess(Object t);

		public void onFailure(Throwable t, int errorNo, String strMsg) {
		}
	}
}
