// Plain stand-in for the Baidu map SDK 2.x transit-plan layer (a renderer): keeps the plan, which holds no
// points here (no caller builds one), so its spans are 0 and its centre null.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public int getLatSpanE6() {
		return 0;
	}

	public int getLonSpanE6() {
		return 0;
	}

	public GeoPoint getCenter() {
		return null;
	}
}
