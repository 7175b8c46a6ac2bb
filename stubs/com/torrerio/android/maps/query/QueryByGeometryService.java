// Working replacement for the GIS client library's map-query client (not served by any registry): sends a SpatialQuery.
package com.torrerio.android.maps.query;

public class QueryByGeometryService extends QueryService<QueryByGeometryParameters> {
    public QueryByGeometryService(String url) {
        super(url, "SpatialQuery");
    }
}
