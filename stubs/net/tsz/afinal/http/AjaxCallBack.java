// afinal replacement (working): the callbacks of a FinalHttp request; every one does nothing by default.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	/** Called on the caller's thread before the request goes out. */
	public void onStart() {
	}

	/** Called on the main looper with the answer body (a String). */
	public void onSuccess(T t) {
	}

	/** Called on the main looper; errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
