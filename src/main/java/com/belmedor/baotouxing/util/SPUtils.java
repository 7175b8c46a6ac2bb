/*
 * Wraps one private SharedPreferences file as a typed key-value store, plus a helper that copies a
 * user record into fixed keys. put picks the editor method from the value's runtime class and
 * commits at once. get picks the reader from the default's class, so a caller must pass a default
 * of the same type the value was put with.
 */
package com.belmedor.baotouxing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmedor.baotouxing.info.UserInfo;

/**
 * SharedPreferences工具: values are stored with the type they are put with, and read with the
 * type of the default given to get.
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	/**
	 * Boolean, Integer, Long and Float keep their type. Anything else, a Double included, is
	 * stored as its toString text, and null stores a null string.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else {
			editor.putString(key, object == null ? null : object.toString());
		}
		// commit writes synchronously, so the value is on disk when put returns.
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// Any default that is not one of the four boxed types lands here, so it must be a String
		// or null.
		return sp.getString(key, (String) defaultObject);
	}

	/**
	 * 保存用户信息 from the user server's "user" answer; a missing field is saved as "".
	 */
	public static void saveUserInfo(Context context, UserInfo u) {
		put(context, "user_nickname", text(u.getNickname()));
		put(context, "user_description", text(u.getDescription()));
		put(context, "user_phone", text(u.getUser_phone()));
		put(context, "user_email", text(u.getUser_email()));
		put(context, "user_age", text(u.getAge()));
		put(context, "user_sex", text(u.getSex()));
		put(context, "user_idcard", text(u.getIdcard()));
		put(context, "user_firstname", text(u.getUser_firstname()));
		// Stored as text through String.valueOf, so read it back with a String default: 120 is
		// saved as "120".
		put(context, "user_integral", String.valueOf(u.getIntegral()));
		put(context, "user_headpic", text(u.getHeadpic()));
	}

	/**
	 * Maps null to "" so that, after saveUserInfo, each of these keys holds a string.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
