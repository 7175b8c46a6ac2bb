// Working replacement for the GIS client library's TileType (not served by any registry).
package com.torrerio.services.components.commontypes;

public enum TileType {
    Image
}
