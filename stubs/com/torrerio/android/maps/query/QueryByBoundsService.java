// Working replacement for the GIS client library's map-query client (not served by any registry): sends a BoundsQuery.
package com.torrerio.android.maps.query;

public class QueryByBoundsService extends QueryService<QueryByBoundsParameters> {
    public QueryByBoundsService(String url) {
        super(url, "BoundsQuery");
    }
}
