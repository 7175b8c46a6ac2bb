/*
 * Plain holder for one waiting entry: the station, the line and its end station, a station index,
 * a direction value and an id, all read back as set.
 */
package com.belmedor.baotouxing.info;

public class BusWaitInfo {
    private String stationName;
    private String linename;
    private int stationNum;
    private String endStationName;
    /**
     * The id is the only boxed number here, so it stays null until set, while stationNum and
     * isUpDown start at 0.
     */
    private Integer id;
    private int isUpDown;

    public int getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(int isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getLinename() {
        return linename;
    }

    public void setLinename(String linename) {
        this.linename = linename;
    }

    public int getStationNum() {
        return stationNum;
    }

    public void setStationNum(int stationNum) {
        this.stationNum = stationNum;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public void setEndStationName(String endStationName) {
        this.endStationName = endStationName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
