// Stand-in for the Baidu location SDK listener (the LocationClient stand-in calls onReceiveLocation).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
