// Working replacement for the GIS client library's map-query client (not served by any registry): a layer name and the
// attribute filter its features must pass (e.g. "SMID > 0").
package com.torrerio.android.maps.query;

public class FilterParameter {
    public String name;
    public String attributeFilter;
}
