// Plain stand-in for the map renderer's vector tile cacher (not served by any registry): one memory cache.
package com.torrerio.android.maps;

import android.content.Context;

public class VectorTileCacher extends TileCacher {
    private final MemoryVectorTileCache memory = new MemoryVectorTileCache();

    public VectorTileCacher(Context context) {
    }

    @Override
    public ITileCache getCache(CacheType type) {
        return type == CacheType.MEMORY ? memory : null;
    }
}
