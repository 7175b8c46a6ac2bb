/*
 * Mutable station bean that can be filled from an answer or built by hand through its setters.
 */
package com.belmedor.baotouxing.info;

/**
 * 站点: an element of the station queries' answers (strings, WGS-84; passLine is a
 * comma list of line names).
 */
public class StationInfo {
    private String stationId;
    private String stationName;
    /**
     * Split on commas to list the line names; the history and favourite beans name the same value
     * passLines.
     */
    private String passLine;
    /**
     * Degrees are stored as the text received, not parsed.
     */
    private String lat;
    private String lng;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getPassLine() {
        return passLine;
    }

    public void setPassLine(String passLine) {
        this.passLine = passLine;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
