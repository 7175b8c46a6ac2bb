// Plain stand-in for the map renderer's tiled layer view (not served by any registry): holds the layer's URL, its
// map view and tile counters so that a layer's own code runs; it lays out and draws nothing itself.
package com.torrerio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class LayerView extends View {
    protected MapView mapView;
    protected Context context;
    protected int totalTileCount;
    protected int tileCount;
    protected int dpi = 96;
    protected double[] resolutions;
    protected CoordinateReferenceSystem crs;
    private String url;

    public LayerView(Context context) {
        super(context);
        this.context = context;
    }

    public LayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public LayerView(Context context, String url) {
        this(context);
        setURL(url);
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    String getCacheKey() {
        return url;
    }

    /** The map view's zoom level, -1 while the layer is on no map. */
    public int getResolutionIndex() {
        return mapView == null ? -1 : mapView.getZoomLevel();
    }

    public double[] getResolutions() {
        return resolutions;
    }

    public CoordinateReferenceSystem getCRS() {
        return crs;
    }

    abstract TileDownloader getTileDownloader();

    protected abstract TileCacher getTileCacher();

    abstract void drawTile(Tile tile, Canvas canvas, boolean forced);

    abstract void loadTile(Tile tile);

    public abstract void initTileContext(Tile tile);
}
