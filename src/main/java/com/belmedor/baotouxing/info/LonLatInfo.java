/*
 * Holds a longitude and latitude pair as doubles, and can be passed either as a Parcelable or as a
 * Serializable.
 */
package com.belmedor.baotouxing.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 经纬度 (WGS-84 degrees): a point of a line's shape, or a position sent to the near queries.
 */
public class LonLatInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private double lng;
    private double lat;

    public LonLatInfo() {
    }

    /**
     * Longitude comes first, then latitude; swapping the arguments moves the point without any
     * error.
     */
    public LonLatInfo(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes lng and then lat; createFromParcel reads back in the same order, so change both
        // together.
        dest.writeDouble(lng);
        dest.writeDouble(lat);
    }

    public static final Parcelable.Creator<LonLatInfo> CREATOR = new Parcelable.Creator<LonLatInfo>() {
        @Override
        public LonLatInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readDouble becomes lng and the
            // second becomes lat, matching the constructor.
            return new LonLatInfo(source.readDouble(), source.readDouble());
        }

        @Override
        public LonLatInfo[] newArray(int size) {
            return new LonLatInfo[size];
        }
    };
}
