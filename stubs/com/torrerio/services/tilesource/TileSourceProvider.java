// Working replacement for the GIS client library's tile-source provider contract (not served by any registry): what
// a tile store implements to be connected through TileSource.
package com.torrerio.services.tilesource;

public interface TileSourceProvider<T extends TileSourceInfo> {
    boolean connect(T tileSourceInfo);

    boolean disConnect();

    boolean isConnected();

    void addAvailableListener(RemoteTileSourceAvailableListener listener);

    void removeAvailableListener(RemoteTileSourceAvailableListener listener);

    Tileset<?, ?>[] getTilesets();

    void refresh();

    Tileset<?, ?> getTileset(MetaData metaData, boolean writable);

    Tileset<?, ?> getTileset(String tilesetId);
}
