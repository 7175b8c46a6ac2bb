// Working replacement for the GIS client library's OutputFormat (not served by any registry): image formats of tiles.
package com.torrerio.services.components.commontypes;

public enum OutputFormat {
    PNG, JPG
}
