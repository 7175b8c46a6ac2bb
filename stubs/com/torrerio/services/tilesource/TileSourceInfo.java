// Working replacement for the GIS client library's tile-source description (not served by any registry): a caller
// describes its tile store by subclassing; the type picks the provider.
package com.torrerio.services.tilesource;

public abstract class TileSourceInfo {
    public abstract TileSourceType getType();
}
