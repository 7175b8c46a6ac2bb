/*
 * Plain holder for one bus's state values and position, set and read through its accessors, with
 * no checks or conversion.
 */
package com.belmedor.baotouxing.info;

public class BusState {
    /**
     * Read and written through getBusNum and setBusNum, not through accessors named after this
     * field.
     */
    private int busNo;
    private int lastStation;
    private int factor;
    private int away;
    private int isStation;
    /**
     * 经度
     */
    private String lng;
    /**
     * 纬度
     */
    private String lat;
    /**
     * Longitude and latitude are kept as the strings they were set with; nothing here parses or
     * checks them.
     */
    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public int getBusNum() {
        return busNo;
    }

    public void setBusNum(int busNum) {
        this.busNo = busNum;
    }

    public int getLastStation() {
        return lastStation;
    }

    public void setLastStation(int lastStation) {
        this.lastStation = lastStation;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public int getAway() {
        return away;
    }

    public void setAway(int away) {
        this.away = away;
    }

    public int getIsStation() {
        return isStation;
    }

    public void setIsStation(int isStation) {
        this.isStation = isStation;
    }
}
