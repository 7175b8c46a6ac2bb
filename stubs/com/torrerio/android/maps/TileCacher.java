// Plain stand-in for the map renderer's tile cacher (not served by any registry): a layer's caches by kind.
package com.torrerio.android.maps;

public abstract class TileCacher {
    public enum CacheType {
        MEMORY
    }

    public abstract ITileCache getCache(CacheType type);
}
