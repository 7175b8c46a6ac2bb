// Plain stand-in for the Baidu map SDK 2.x route layer (a renderer): keeps the route; spans and centre from its points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		return spans(points())[0];
	}

	public int getLonSpanE6() {
		return spans(points())[1];
	}

	public GeoPoint getCenter() {
		return centre(points());
	}

	private List<GeoPoint> points() {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		if (route != null) {
			points.add(route.getStart());
			points.add(route.getEnd());
			for (List<GeoPoint> part : route.getArrayPoints()) {
				points.addAll(part);
			}
		}
		return points;
	}
}
