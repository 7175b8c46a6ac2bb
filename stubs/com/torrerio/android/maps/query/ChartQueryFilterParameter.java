// Working replacement for the GIS client library's map-query client (not served by any registry): a chart layer filter.
package com.torrerio.android.maps.query;

public class ChartQueryFilterParameter {
    public boolean isQueryPoint;
    public String attributeFilter;
    public int chartFeatureInfoSpecCode;
}
