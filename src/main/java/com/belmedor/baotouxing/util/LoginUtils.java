package com.belmedor.baotouxing.util;

/**
 * 第三方登录平台. The QQ / WeChat / Sina sign-in behind UMShareAPI is a stand-in here that needs
 * no app keys, so there is nothing to set up.
 */
public class LoginUtils {

	public static void initPlatForm() {
	}
}
