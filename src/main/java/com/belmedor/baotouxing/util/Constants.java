package com.belmedor.baotouxing.util;

/**
 * 常量: broadcast actions between the screens, and the app's download link.
 */
public class Constants {

	/** MainActivity: switch to the tab given by the int extra "currenttab". */
	public static final String mainBroadcast = "com.belmedor.baotouxing.mainBroadcast";
	public static final String mainBroadcastFullScreenOn = "com.belmedor.baotouxing.mainBroadcastFullScreenOn";
	public static final String mainBroadcastFullScreenOff = "com.belmedor.baotouxing.mainBroadcastFullScreenOff";
	/** BusQueryActivity: a picked place, extras "fragmenttag", int "startorend", "name". */
	public static final String updateBroadcast = "com.belmedor.baotouxing.updateBroadcast";
	/** MapDisplayActivity: new bus positions, extra "busstatelist". */
	public static final String busstateupdateBroadcast = "com.belmedor.baotouxing.busstateupdateBroadcast";

	/** 下载链接, put into the share text. */
	public static final String DOWN_URL = "http://www.citybus.example/WifiMobileLbs/download.html";
}
