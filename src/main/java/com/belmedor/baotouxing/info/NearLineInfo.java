/*
 * Plain holder for one nearby line entry: line name, a time text, the station name and number, a
 * direction value and a destination station name, read back as set.
 */
package com.belmedor.baotouxing.info;

public class NearLineInfo {

    private String lineName;
    private String timeInfo;
    private String stationName;
    /**
     * Boxed, so stationNum and isUpDown stay null until set; code that unboxes them must set them
     * first.
     */
    private Integer stationNum;
    private Integer isUpDown;
    private String toStation;

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getTimeInfo() {
        return timeInfo;
    }
    public void setTimeInfo(String timeInfo) {
        this.timeInfo = timeInfo;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public Integer getStationNum() {
        return stationNum;
    }

    public void setStationNum(Integer stationNum) {
        this.stationNum = stationNum;
    }

    public Integer getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(Integer isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }
}
