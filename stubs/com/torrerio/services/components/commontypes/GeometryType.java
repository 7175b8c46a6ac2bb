// Replacement for the GIS client library's GeometryType (not served by any registry).
package com.torrerio.services.components.commontypes;

public enum GeometryType {
    POINT, LINE, REGION
}
