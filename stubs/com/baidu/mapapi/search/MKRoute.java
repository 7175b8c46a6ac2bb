// Stand-in for the Baidu search SDK 2.x route (plain data): a route customised from its start, end and points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;

public class MKRoute {
	private GeoPoint start;
	private GeoPoint end;
	private final ArrayList<ArrayList<GeoPoint>> points = new ArrayList<ArrayList<GeoPoint>>();

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[] points) {
		this.start = start;
		this.end = end;
		this.points.clear();
		this.points.add(new ArrayList<GeoPoint>(Arrays.asList(points)));
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return points;
	}
}
