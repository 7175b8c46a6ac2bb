// Replacement for the GIS client library's Feature (not served by any registry): a geometry with its attribute values.
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class Feature implements Serializable {
    private static final long serialVersionUID = 1L;
    public String[] fieldValues;
    public Geometry geometry;
}
