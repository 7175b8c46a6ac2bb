// Working replacement for the GIS client library's map-query client (not served by any registry): sends a DistanceQuery, or a
// FindNearest when isNearest is set.
package com.torrerio.android.maps.query;

public class QueryByDistanceService extends QueryService<QueryByDistanceParameters> {
    public QueryByDistanceService(String url) {
        super(url, "DistanceQuery");
    }

    @Override
    String queryMode(QueryByDistanceParameters parameters) {
        return parameters.isNearest ? "FindNearest" : "DistanceQuery";
    }
}
