// Working replacement for the GIS client library's PrjCoordSysType (not served by any registry).
package com.torrerio.services.components.commontypes;

public enum PrjCoordSysType {
    PCS_NON_EARTH
}
