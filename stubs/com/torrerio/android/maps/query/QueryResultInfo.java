// Working replacement for the GIS client library's map-query client (not served by any registry): totalCount is the number of
// features the query matched.
package com.torrerio.android.maps.query;

public class QueryResultInfo {
    public int totalCount;
}
