/*
 * Read-only record of a remembered place name; nothing in the class assigns its fields.
 */
package com.belmedor.baotouxing.info;

/**
 * 地点历史 (FinalDb table).
 */
public class HistoryLocationInfo {
    private int id;
    private String locationName;

    public int getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }
}
