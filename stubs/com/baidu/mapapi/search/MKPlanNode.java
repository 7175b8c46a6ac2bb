// Stand-in for the Baidu search SDK 2.x route node (plain data, serialised with Gson by the app).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
