// Working replacement for the GIS client library's map-query client (not served by any registry): a chart query (this code
// builds them but sends none).
package com.torrerio.android.maps.query;

import com.torrerio.services.components.commontypes.Rectangle2D;

public class ChartQueryParameters {
    public ChartQueryFilterParameter[] chartQueryFilterParameters;
    public ChartQueryMode queryMode;
    public Rectangle2D bounds;
    public String[] chartLayerNames;
}
