package com.belmedor.baotouxing.info;

import java.io.Serializable;

/**
 * 换乘起终点 (FinalDb table, also sent as JSON and as a Serializable extra): a place's name and
 * position, lng/lat in the transfer service's coordinates.
 */
public class TrafficInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    public double lng;
    public double lat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
