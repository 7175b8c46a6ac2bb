// Working replacement for the GIS client library's map-query client (not served by any registry): what a result carries.
package com.torrerio.android.maps.query;

public enum QueryOption {
    GEOMETRY
}
