/*
 * Holds one boarding alarm as a row stored by afinal's FinalDb. AlarmGetonManager sends lineName,
 * isUpDown, stationNum and stationCount to the server on each poll, and checks the current time
 * against startTime and endTime before polling. It turns alarmSwitch off once the server answers
 * that the bus has come. The handler field carries this alarm's poller and is not stored, so each
 * load must attach a new one.
 */
package com.belmedor.baotouxing.info;

import android.os.Handler;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 上车闹铃Info
 */
public class AlarmGetonInfo{
    /**
     * The key column: FinalDb's update and delete find this alarm's row by this value.
     */
    @Id(column = "stationId")
    private String stationId;
    private Integer stationCount;
    private String lineName;
    /**
     * Compared as text against a zero-padded "HH:mm" clock, so it must use that same form; the
     * window includes both ends.
     */
    private String startTime;
    private String endTime;
    private Integer stationNum;
    private Integer isUpDown;
    private String stationName;
    /**
     * Read unboxed by the manager, so it must not be null once the alarm is in the manager's list.
     */
    private Boolean alarmSwitch;
    @Transient
    private Handler handler;
    private String orientationInfo;

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Boolean getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(Boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Integer getStationCount() {
        return stationCount;
    }

    public void setStationCount(Integer stationCount) {
        this.stationCount = stationCount;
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

    public String getOrientationInfo() {
        return orientationInfo;
    }

    public void setOrientationInfo(String orientationInfo) {
        this.orientationInfo = orientationInfo;
    }
}
