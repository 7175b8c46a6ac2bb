// Working replacement for the GIS client library's Rectangle2D (not served by any registry): an axis-aligned box in map units.
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Rectangle2D implements Serializable {
    private static final long serialVersionUID = 1L;
    private double left;
    private double bottom;
    private double right;
    private double top;

    public Rectangle2D(double left, double bottom, double right, double top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public Rectangle2D(Rectangle2D other) {
        this(other.left, other.bottom, other.right, other.top);
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRight() {
        return right;
    }

    public double getTop() {
        return top;
    }

    public double width() {
        return right - left;
    }

    public Point2D center() {
        return new Point2D((left + right) / 2d, (bottom + top) / 2d);
    }

    /** The smallest box holding every non-null box given; null when there is none. */
    public static Rectangle2D union(Rectangle2D[] rects) {
        Rectangle2D u = null;
        for (Rectangle2D r : rects) {
            if (r == null) {
                continue;
            }
            u = u == null ? new Rectangle2D(r) : new Rectangle2D(Math.min(u.left, r.left), Math.min(u.bottom, r.bottom),
                    Math.max(u.right, r.right), Math.max(u.top, r.top));
        }
        return u;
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
