// Plain stand-in for the map renderer's tile (not served by any registry): grid position, zoom level and the request
// its layer builds for it; it is never laid out on screen, so it has no rectangle.
package com.torrerio.android.maps;

import android.graphics.Rect;

public class Tile {
    private final int x;
    private final int y;
    private final int zoomLevel;
    private double scale;
    private int epsgCode;
    private String url;

    public Tile(int x, int y, int zoomLevel) {
        this.x = x;
        this.y = y;
        this.zoomLevel = zoomLevel;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public Rect getRect() {
        return null;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setEpsgCodes(int epsgCode) {
        this.epsgCode = epsgCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Tile[" + x + "," + y + "," + zoomLevel + "]";
    }
}
