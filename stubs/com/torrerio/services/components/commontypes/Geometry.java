// Replacement for the GIS client library's Geometry (not served by any registry): a typed list of points split into parts.
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class Geometry implements Serializable {
    private static final long serialVersionUID = 1L;
    public GeometryType type;
    public Point2D[] points;
    public int[] parts;
}
