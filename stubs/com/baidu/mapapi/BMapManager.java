// Plain stand-in for the Baidu map SDK 2.x engine manager: there is no map engine or key check to start.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	/** Always succeeds; no network or permission state is ever reported to the listener. */
	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
