// Working replacement for the GIS client library's map-query client (not served by any registry): what every query
// sends, the layers with their attribute filters and how many features to return.
package com.torrerio.android.maps.query;

public abstract class QueryParameters {
    public FilterParameter[] filterParameters;
    public int expectCount;
}
