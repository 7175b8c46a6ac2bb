// umeng social stand-in (sign-in service): the service is not reachable, so every sign-in ends in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	private static UMShareAPI api;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (api == null)
			api = new UMShareAPI();
		return api;
	}

	/** No platform screen is ever started, so there is no result to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Answers at once with onError: no user profile can be fetched. */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener != null)
			listener.onError(platform, 0,
					new UnsupportedOperationException("third-party sign-in service not reachable"));
	}
}
