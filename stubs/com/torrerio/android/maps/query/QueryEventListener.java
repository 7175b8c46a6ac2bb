// Working replacement for the GIS client library's map-query client (not served by any registry): told how a query ended,
// with a QueryResult on PROCESS_COMPLETE and the failure's text on PROCESS_FAILED.
package com.torrerio.android.maps.query;

import com.torrerio.android.commons.EventStatus;

public abstract class QueryEventListener {
    public abstract void onQueryStatusChanged(Object sourceObject, EventStatus status);
}
