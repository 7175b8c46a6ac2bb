/*
 * Kinds of tile source; TileSource uses each name except UserDefined as a Spring bean name.
 */
package com.torrerio.services.tilesource;

public enum TileSourceType {
    SMTiles, FastDFS, Hazelcast, UTFGrid, SVTiles, Remote, UGCV5, MongoDB, UserDefined, GeoPackage, MBTiles;
}
