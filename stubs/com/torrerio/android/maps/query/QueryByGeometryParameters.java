// Working replacement for the GIS client library's map-query client (not served by any registry): features in a spatial relation
// to the geometry.
package com.torrerio.android.maps.query;

import com.torrerio.services.components.commontypes.Geometry;

public class QueryByGeometryParameters extends QueryParameters {
    public Geometry geometry;
    public SpatialQueryMode spatialQueryMode;
}
