// umeng social stand-in (sign-in service): the third-party platforms the login screen names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, SINA
}
