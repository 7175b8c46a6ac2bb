// Working replacement for the GIS client library's map-query client (not served by any registry): features within distance of
// the geometry, or only the nearest ones.
package com.torrerio.android.maps.query;

import com.torrerio.services.components.commontypes.Geometry;

public class QueryByDistanceParameters extends QueryParameters {
    public Geometry geometry;
    public double distance;
    public boolean isNearest;
}
