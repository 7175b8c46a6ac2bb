// Working replacement for the GIS client library's map-query client (not served by any registry).
package com.torrerio.android.maps.query;

public class QueryBySQLParameters extends QueryParameters {
    public QueryOption queryOption;
}
