// Stand-in for the Baidu map SDK 2.x engine listener (the BMapManager stand-in never calls it).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
