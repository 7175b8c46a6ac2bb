// Working replacement for the GIS client library's map message keys (not served by any registry); the messages are
// in com/torrerio/android/MapCommon.properties.
package com.torrerio.android.resources;

public enum MapCommon {
    LAYERVIEW_DRAWTILE_UNVISIBLE, LAYERVIEW_USEWEB
}
