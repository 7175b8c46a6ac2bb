// Working replacement for the GIS client library's cache tile (not served by any registry): a tile's grid index,
// resolution and tileset, and the view it covers.
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;

public class Tile {
    public final long x;
    public final long y;
    public final double resolution;
    public final String tilesetId;
    public Rectangle2D viewBounds;

    public Tile(long x, long y, double resolution, String tilesetId) {
        this.x = x;
        this.y = y;
        this.resolution = resolution;
        this.tilesetId = tilesetId;
    }
}
