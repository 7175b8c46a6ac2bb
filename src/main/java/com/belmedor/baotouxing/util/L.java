/*
 * Sends error-level messages to the Android log, all under the one app-wide tag.
 */
package com.belmedor.baotouxing.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

	private static final String TAG = "baotouxing";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
