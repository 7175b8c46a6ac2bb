// Replacement for the GIS client library's map-side Point2D (not served by any registry): x is longitude, y latitude.
package com.torrerio.android.maps;

import java.io.Serializable;

public class Point2D implements Serializable {
    private static final long serialVersionUID = 1L;
    public double x;
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
