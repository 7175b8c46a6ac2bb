package com.belmedor.baotouxing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读取: never throws. A missing object or key reads as null, "" or -1 (-1, not 0, because
 * callers take "code" 0 for success, and a body without a code is no success).
 */
public class JSONParser {

	/**
	 * null for text that is not a JSON object (an array, plain text, null).
	 */
	public static JSONObject getJSONObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int getInt(JSONObject jo, String key) {
		return jo == null ? -1 : jo.optInt(key, -1);
	}

	public static String getString(JSONObject jo, String key) {
		if (jo == null || jo.isNull(key)) {
			return "";
		}
		return jo.optString(key, "");
	}
}
