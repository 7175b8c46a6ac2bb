// iflytek stand-in (speech service): setting up the speech service does nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	/** params is "appid=..."; the stand-in keeps no account. */
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
