/*
 * Records one past transfer search as an id and two texts, so restoring the search means parsing
 * each end back into a TrafficInfo.
 */
package com.belmedor.baotouxing.info;

/**
 * 换乘历史 (FinalDb table): both ends stored as TrafficInfo JSON.
 */
public class Historytransfer {
    private int id;
    /**
     * Holds JSON text, not a plain station name.
     */
    private String startStation;
    private String endStation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }
}
