// Working replacement for the GIS client library's PrjCoordSys (not served by any registry): a named projected coordinate system.
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PrjCoordSys implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public Unit coordUnit;
    public PrjCoordSysType type;

    public PrjCoordSys() {
    }

    public PrjCoordSys(PrjCoordSys other) {
        this.name = other.name;
        this.coordUnit = other.coordUnit;
        this.type = other.type;
    }

    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
