// Plain stand-in for the Baidu map SDK 2.x map controller (a renderer): sets the MapView's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Whether taps on the map reach overlays and the touch listener. */
	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	public void setZoom(float zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
	}

	public void setCenter(GeoPoint centre) {
		if (centre != null) {
			mapView.centre = centre;
		}
	}

	/** Moves the centre at once (nothing is animated). */
	public void animateTo(GeoPoint centre) {
		setCenter(centre);
	}

	/** The largest whole zoom level at which the view shows the given spans. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double w = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
		double h = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
		double cos = Math.cos(Math.toRadians(mapView.centre.getLatitudeE6() / 1e6));
		double z = Math.min(Math.log(360.0 * w / (256 * Math.abs(lonSpanE6) / 1e6)),
				Math.log(360.0 * h * cos / (256 * Math.abs(latSpanE6) / 1e6))) / Math.log(2);
		if (!Double.isInfinite(z)) {
			setZoom((float) Math.floor(z));
		}
	}
}
