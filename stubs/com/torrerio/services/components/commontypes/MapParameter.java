// Working replacement for the GIS client library's MapParameter (not served by any registry): a map request, what the
// map is (name, bounds, projection, scales) and the view onto it (viewer, viewBounds, center, scale).
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MapParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public Rectangle2D bounds;
    public Point2D center;
    public PrjCoordSys prjCoordSys;
    public Unit coordUnit;
    public boolean cacheEnabled;
    public boolean visibleScalesEnabled;
    public double[] visibleScales;
    public Rectangle viewer;
    public Rectangle2D viewBounds;
    public double scale;
    public boolean returnImage;

    public MapParameter(String name) {
        this.name = name;
    }

    public MapParameter(MapParameter o) {
        this.name = o.name;
        this.bounds = o.bounds == null ? null : new Rectangle2D(o.bounds);
        this.center = o.center == null ? null : new Point2D(o.center);
        this.prjCoordSys = o.prjCoordSys == null ? null : new PrjCoordSys(o.prjCoordSys);
        this.coordUnit = o.coordUnit;
        this.cacheEnabled = o.cacheEnabled;
        this.visibleScalesEnabled = o.visibleScalesEnabled;
        this.visibleScales = o.visibleScales == null ? null : o.visibleScales.clone();
        this.viewer = o.viewer;
        this.viewBounds = o.viewBounds == null ? null : new Rectangle2D(o.viewBounds);
        this.scale = o.scale;
        this.returnImage = o.returnImage;
    }

    /** Hash of what the map looks like (name, bounds, projection, scales), leaving out the view onto it. */
    public int toMapStatusHashCode() {
        return new HashCodeBuilder().append(name).append(bounds).append(prjCoordSys).append(coordUnit)
                .append(visibleScalesEnabled).append(visibleScales).toHashCode();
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
