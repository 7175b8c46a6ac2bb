/*
 * Holds one station from the lookup history. It matches CollectStationInfo field for field, so a
 * row can be copied into the other table by passing each getter's value to the matching setter.
 */
package com.belmedor.baotouxing.info;

/**
 * 站点历史 (FinalDb table); id is set by the database.
 */
public class HistoryStationInfo {
    private int id;
    private String stationId;
    private String stationName;
    /**
     * Lines through the stop as a single string, the plural-named counterpart of StationInfo's
     * passLine.
     */
    private String passLines;
    /**
     * Latitude and longitude stay as text, so run them through Double.parseDouble before use.
     */
    private String lat;
    private String lng;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getPassLines() {
        return passLines;
    }

    public void setPassLines(String passLines) {
        this.passLines = passLines;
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
