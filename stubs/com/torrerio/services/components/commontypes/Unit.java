// Working replacement for the GIS client library's Unit (not served by any registry).
package com.torrerio.services.components.commontypes;

public enum Unit {
    METER
}
