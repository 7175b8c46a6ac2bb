// Plain stand-in for the Baidu map SDK 2.x search-result layer (a renderer): keeps the POIs set on it; a tap near
// one calls onTap(index).
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends Overlay {
	private final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois.clear();
		if (data != null) {
			pois.addAll(data);
		}
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	protected boolean onTap(int index) {
		return true;
	}

	@Override
	boolean tap(MapView mapView, float x, float y, GeoPoint p) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (MKPoiInfo poi : pois) {
			points.add(poi.pt);
		}
		int index = hit(mapView, points, x, y);
		return index >= 0 && onTap(index);
	}
}
