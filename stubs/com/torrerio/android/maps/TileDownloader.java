// Plain stand-in for the map renderer's tile downloader (not served by any registry): keeps the queued tiles in
// order and fetches none.
package com.torrerio.android.maps;

import java.util.ArrayList;
import java.util.List;

public class TileDownloader {
    final List<Tile> queue = new ArrayList<Tile>();

    public void queueTile(Tile tile) {
        queue.add(tile);
    }
}
