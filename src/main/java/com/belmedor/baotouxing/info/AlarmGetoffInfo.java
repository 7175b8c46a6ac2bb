package com.belmedor.baotouxing.info;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 下车闹铃Info (FinalDb table). lat/lng are WGS-84 degrees as text; distance is the alarm radius
 * in metres (null means 1000); alarmSwitch is the text "true" or "false", as the where clauses
 * compare it.
 */
public class AlarmGetoffInfo {
    @Id(column = "stationId")
    private String stationId;
    private String stationName;
    private String lat;
    private String lng;
    private String distance;
    private String alarmSwitch;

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(String alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }
}
