// Working replacement for the GIS client library's TileSourceContainer (not served by any registry): this code only
// names its class as TileSource's logger name.
package com.torrerio.services.tilesource;

public class TileSourceContainer {
}
