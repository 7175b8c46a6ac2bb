// Working replacement for the GIS client library's TileMatrix (not served by any registry): a block of tiles, its
// first column and row and its size in tiles.
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class TileMatrix implements Serializable {
    private static final long serialVersionUID = 1L;
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public TileMatrix(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
