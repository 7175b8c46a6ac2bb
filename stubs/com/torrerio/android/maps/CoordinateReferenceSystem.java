// Plain stand-in for the map renderer's coordinate reference system (not served by any registry): its EPSG code.
package com.torrerio.android.maps;

public class CoordinateReferenceSystem {
    public int wkid;
}
