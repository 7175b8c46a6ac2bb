// Plain stand-in for the Baidu map SDK 2.x projection (a renderer): screen pixels to points of the map view.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
