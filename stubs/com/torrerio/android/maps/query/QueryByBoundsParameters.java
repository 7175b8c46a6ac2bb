// Working replacement for the GIS client library's map-query client (not served by any registry): features touching the bounds.
package com.torrerio.android.maps.query;

import com.torrerio.services.components.commontypes.Rectangle2D;

public class QueryByBoundsParameters extends QueryParameters {
    public Rectangle2D bounds;
}
