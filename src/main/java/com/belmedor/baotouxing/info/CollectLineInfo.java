/*
 * Plain holder pairing a line name with a result string under an int id; its fields and accessors
 * match HistorytLineInfo one for one.
 */
package com.belmedor.baotouxing.info;

public class CollectLineInfo{
    private int id;
    private String lineName;
    private String lineResult;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getLineResult() {
        return lineResult;
    }
    public void setLineResult(String lineResult) {
        this.lineResult = lineResult;
    }
    public String getLineName() {
        return lineName;
    }
    public void setLineName(String lineName) {
        this.lineName = lineName;
    }
}
