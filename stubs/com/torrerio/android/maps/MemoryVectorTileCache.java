// Plain stand-in for the map renderer's in-memory vector tile cache (not served by any registry): it stays empty,
// since the stand-in downloader fetches no tiles.
package com.torrerio.android.maps;

import org.json.JSONObject;

public class MemoryVectorTileCache implements ITileCache {
    public JSONObject getVectorTile(Tile tile) {
        return null;
    }

    @Override
    public Object getTile(Tile tile) {
        return getVectorTile(tile);
    }
}
