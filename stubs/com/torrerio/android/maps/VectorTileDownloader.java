// Plain stand-in for the map renderer's vector tile downloader (not served by any registry): queues tiles, fetches none.
package com.torrerio.android.maps;

public class VectorTileDownloader extends TileDownloader {
    public VectorTileDownloader(VectorTileLayer layer, VectorTileCacher cacher) {
    }
}
