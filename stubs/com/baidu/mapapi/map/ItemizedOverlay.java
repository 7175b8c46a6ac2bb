// Plain stand-in for the Baidu map SDK 2.x marker layer (a renderer): keeps its items (an item without its own
// marker shows the default one); a tap near an item calls onTap(index), any other tap onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeItem(Item item) {
		return items.remove(item);
	}

	/** The item's changed point or title shows at once; true when the item is on this layer. */
	public boolean updateItem(Item item) {
		return items.contains(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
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

	@Override
	boolean tap(MapView mapView, float x, float y, GeoPoint p) {
		int index = hit(mapView, points(), x, y);
		return index >= 0 && onTap(index) || onTap(p, mapView);
	}

	private List<GeoPoint> points() {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (Item item : items) {
			points.add(item.getPoint());
		}
		return points;
	}
}
