// Plain stand-in for the map renderer's map view (not served by any registry): reports a zoom level and resolution
// to its layers; draws nothing.
package com.torrerio.android.maps;

import android.content.Context;
import android.view.View;

public class MapView extends View {
    private final int zoomLevel;
    private final double realResolution;

    public MapView(Context context, int zoomLevel, double realResolution) {
        super(context);
        this.zoomLevel = zoomLevel;
        this.realResolution = realResolution;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public double getRealResolution() {
        return realResolution;
    }
}
