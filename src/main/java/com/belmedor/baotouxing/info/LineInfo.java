/*
 * Serializable holder for one line: its name, direction and a station number, with lists of
 * stations and of coordinate points. Java serialization writes both lists with it, so their
 * elements must be serializable too or writing fails.
 */
package com.belmedor.baotouxing.info;

import java.io.Serializable;
import java.util.ArrayList;

public class LineInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String lineInfo;//线路名称
    private ArrayList<LineStationInfo> stations;
    private ArrayList<LonLatInfo> points;
    private Integer isUpDown;
    private Integer stationNum;

    public String getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(String lineInfo) {
        this.lineInfo = lineInfo;
    }

    /**
     * Returns the list object itself, so a caller that changes it changes this LineInfo.
     */
    public ArrayList<LineStationInfo> getStations() {
        return stations;
    }

    public void setStations(ArrayList<LineStationInfo> stations) {
        this.stations = stations;
    }

    public ArrayList<LonLatInfo> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<LonLatInfo> points) {
        this.points = points;
    }

    public Integer getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(Integer isUpDown) {
        this.isUpDown = isUpDown;
    }

    public Integer getStationNum() {
        return stationNum;
    }

    public void setStationNum(Integer stationNum) {
        this.stationNum = stationNum;
    }
}
