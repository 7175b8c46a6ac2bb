// Working replacement for the GIS client library's map-query client (not served by any registry): sends a SqlQuery.
package com.torrerio.android.maps.query;

public class QueryBySQLService extends QueryService<QueryBySQLParameters> {
    public QueryBySQLService(String url) {
        super(url, "SqlQuery");
    }
}
