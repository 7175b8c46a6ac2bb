package com.belmedor.baotouxing.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.baotouxing.info.LonLatInfo;

import java.util.Map;

/**
 * 坐标转换: Baidu's BD-09 to WGS-84, by way of GCJ-02 (the published inverse of Baidu's offset).
 */
public class CoordinateChange {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static LonLatInfo baiduChangeGPS(GeoPoint point) {
		double x = point.getLongitudeE6() / 1E6 - 0.0065;
		double y = point.getLatitudeE6() / 1E6 - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		Map<String, Double> wgs = WGSTOGCJ02.gcj2wgs(z * Math.cos(theta), z * Math.sin(theta));
		return new LonLatInfo(wgs.get("lon"), wgs.get("lat"));
	}
}
