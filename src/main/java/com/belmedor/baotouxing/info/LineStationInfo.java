/*
 * Read-only stop record with getters only; it is Serializable so a whole list of stops can be
 * passed between screens.
 */
package com.belmedor.baotouxing.info;

import java.io.Serializable;

/**
 * A stop of a LineInfo direction, in stop order (strings, WGS-84).
 */
public class LineStationInfo implements Serializable {
    /**
     * A fixed version keeps serialized stops readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String stationId;
    private String stationName;
    private String lat;
    private String lng;

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
