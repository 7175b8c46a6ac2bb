// Plain stand-in for the Baidu map SDK 2.x map view (a renderer): it keeps the overlays, centre and zoom the code
// sets and draws no map. Its three children are plain views standing for the built-in map surface, logo and zoom
// controls; a popup shown by PopupOverlay is added after them. A tap (touch up) goes to the topmost overlay that
// takes it, else to the touch listener's onMapClick. The projection is linear around the centre:
// 360 / (256 * 2^zoom) degrees of longitude per pixel, times cos(latitude) for latitude.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	GeoPoint centre = new GeoPoint(0, 0);
	float zoom = 12f;
	boolean clickEnabled = true;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final View zoomControls;
	private MKMapTouchListener touchListener;
	private final Projection projection = new Projection() {
		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint((int) Math.round((centre.getLatitudeE6() / 1e6 - (y - getHeight() / 2.0) * latPerPixel()) * 1e6),
					(int) Math.round((centre.getLongitudeE6() / 1e6 + (x - getWidth() / 2.0) * lonPerPixel()) * 1e6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context)); // map surface
		addView(new View(context)); // logo
		zoomControls = new View(context);
		zoomControls.setVisibility(View.GONE);
		addView(zoomControls);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	/** Nothing is drawn, so there is nothing to redraw. */
	public void refresh() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("mapview.latE6", centre.getLatitudeE6());
		state.putInt("mapview.lonE6", centre.getLongitudeE6());
		state.putFloat("mapview.zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("mapview.zoom")) {
			centre = new GeoPoint(state.getInt("mapview.latE6"), state.getInt("mapview.lonE6"));
			zoom = state.getFloat("mapview.zoom");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && clickEnabled) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> layers = new ArrayList<Overlay>(overlays);
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i).tap(this, event.getX(), event.getY(), p)) {
					return true;
				}
			}
			if (touchListener != null) {
				touchListener.onMapClick(p);
			}
		}
		return true;
	}

	double pixelDistance(GeoPoint p, float x, float y) {
		double px = getWidth() / 2.0 + (p.getLongitudeE6() - centre.getLongitudeE6()) / 1e6 / lonPerPixel();
		double py = getHeight() / 2.0 - (p.getLatitudeE6() - centre.getLatitudeE6()) / 1e6 / latPerPixel();
		return Math.hypot(px - x, py - y);
	}

	private double lonPerPixel() {
		return 360.0 / (256 * Math.pow(2, zoom));
	}

	private double latPerPixel() {
		return lonPerPixel() * Math.cos(Math.toRadians(centre.getLatitudeE6() / 1e6));
	}
}
