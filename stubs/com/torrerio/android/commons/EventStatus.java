// Working replacement for the GIS client library's EventStatus (not served by any registry): how a service's
// processing ended.
package com.torrerio.android.commons;

public enum EventStatus {
    PROCESS_COMPLETE, PROCESS_FAILED
}
