/*
 * Shifts coordinates between WGS-84 and GCJ-02. wgs2gcj computes the forward offset from two
 * polynomial-plus-sine series evaluated relative to a reference point, then scales them to degrees
 * with the ellipsoid's radii of curvature. gcj2wgs has no closed form, so it inverts wgs2gcj by
 * repeated correction.
 */
package com.belmedor.baotouxing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * WGS-84 与 GCJ-02 (火星坐标) 转换. The GCJ-02 offset is the published closed-form one (Krasovsky
 * ellipsoid); it applies inside China only, elsewhere both systems agree.
 */
public class WGSTOGCJ02 {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * GCJ-02 to WGS-84, inverted by iteration to well under a centimetre. Keys "lon" and "lat".
	 */
	public static Map<String, Double> gcj2wgs(double lon, double lat) {
		// The GCJ input is the first guess. Each round forward-shifts the guess and subtracts the
		// error left over: if the guess lands 0.005° too far east, it moves 0.005° west.
		double wLon = lon, wLat = lat;
		for (int i = 0; i < 30; i++) {
			double[] g = wgs2gcj(wLon, wLat);
			double dLon = g[0] - lon, dLat = g[1] - lat;
			wLon -= dLon;
			wLat -= dLat;
			// Stops once both errors fall below 1e-10 degrees, or after 30 rounds whatever the
			// error. Outside the box the first round already leaves zero error.
			if (Math.abs(dLon) < 1e-10 && Math.abs(dLat) < 1e-10) {
				break;
			}
		}
		Map<String, Double> map = new HashMap<String, Double>();
		map.put("lon", wLon);
		map.put("lat", wLat);
		return map;
	}

	static double[] wgs2gcj(double lon, double lat) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lon, lat };
		}
		// Both series take offsets from longitude 105, latitude 35 rather than raw coordinates.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// Converts the series values to degrees. Latitude uses the meridian radius
		// A(1-EE)/magic^1.5, and longitude uses the parallel-circle radius A/sqrt(magic)·cos(lat).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lon + dLon, lat + dLat };
	}

	/**
	 * Latitude series before scaling. x and y are offsets from the reference point, and the
	 * sqrt(|x|) term keeps it defined for negative x.
	 */
	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
