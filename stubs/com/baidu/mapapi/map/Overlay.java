// Plain stand-in for the Baidu map SDK 2.x overlay base (a renderer): a layer MapView keeps in getOverlays().
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public abstract class Overlay {
	/** A tap at pixel (x, y), point p; true when this layer takes it. */
	boolean tap(MapView mapView, float x, float y, GeoPoint p) {
		return false;
	}

	/** Index of the point nearest to pixel (x, y) within a finger's reach, or -1. */
	static int hit(MapView mapView, List<GeoPoint> points, float x, float y) {
		int best = -1;
		double bestD = 24 * mapView.getResources().getDisplayMetrics().density;
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i) != null && mapView.pixelDistance(points.get(i), x, y) <= bestD) {
				best = i;
				bestD = mapView.pixelDistance(points.get(i), x, y);
			}
		}
		return best;
	}

	/** {latSpanE6, lonSpanE6} of the points' bounding box. */
	static int[] spans(List<GeoPoint> points) {
		int[] b = bounds(points);
		return b == null ? new int[] {0, 0} : new int[] {b[1] - b[0], b[3] - b[2]};
	}

	/** Centre of the points' bounding box, null when there are none. */
	static GeoPoint centre(List<GeoPoint> points) {
		int[] b = bounds(points);
		return b == null ? null : new GeoPoint((int) (((long) b[0] + b[1]) / 2), (int) (((long) b[2] + b[3]) / 2));
	}

	private static int[] bounds(List<GeoPoint> points) {
		int[] b = null;
		for (GeoPoint p : points) {
			if (p == null) {
				continue;
			}
			if (b == null) {
				b = new int[] {p.getLatitudeE6(), p.getLatitudeE6(), p.getLongitudeE6(), p.getLongitudeE6()};
			}
			b[0] = Math.min(b[0], p.getLatitudeE6());
			b[1] = Math.max(b[1], p.getLatitudeE6());
			b[2] = Math.min(b[2], p.getLongitudeE6());
			b[3] = Math.max(b[3], p.getLongitudeE6());
		}
		return b;
	}
}
