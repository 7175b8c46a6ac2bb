// Stand-in for the Baidu search SDK 2.x place record (plain data, filled by the MKSearch replacement; pt is BD-09).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public GeoPoint pt;
}
