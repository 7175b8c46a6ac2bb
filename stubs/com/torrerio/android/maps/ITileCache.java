// Plain stand-in for the map renderer's tile cache (not served by any registry).
package com.torrerio.android.maps;

public interface ITileCache {
    /** The cached tile content, null when the tile is not cached. */
    Object getTile(Tile tile);
}
