package com.belmedor.baotouxing.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户相关: login state and the checks of the user form's fields.
 */
public class UserUtils {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	public static boolean isLogin(Context context) {
		return (Boolean) SPUtils.get(context, "login_state", false);
	}

	/**
	 * 手机号: a mainland mobile number, 11 digits starting 13..19.
	 */
	public static boolean isMobileNum(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 纯数字 (at least one digit).
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/**
	 * 身份证号: 18 characters with a valid birth date and check character (X either case), or
	 * the old 15-digit form with a valid birth date.
	 */
	public static boolean isIDCard(String id) {
		if (id == null) {
			return false;
		}
		id = id.toUpperCase(Locale.US);
		if (id.matches("[1-9]\\d{16}[\\dX]")) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
			}
			return isDate(id.substring(6, 14), "yyyyMMdd") && ID_CHECK.charAt(sum % 11) == id.charAt(17);
		}
		return id.matches("[1-9]\\d{14}") && isDate("19" + id.substring(6, 12), "yyyyMMdd");
	}

	private static boolean isDate(String s, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		try {
			Date date = format.parse(s);
			return !date.after(new Date()) && s.compareTo("1900") > 0;
		} catch (ParseException e) {
			return false;
		}
	}
}
