// Working replacement for the GIS client library's LayerType (not served by any registry).
package com.torrerio.services.components.commontypes;

public enum LayerType {
    UGC
}
