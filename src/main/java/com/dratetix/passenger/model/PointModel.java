/*
 * Holder for one driver track point; lat and lng are primitives, so a point never set reads as 0,
 * 0.
 */
package com.dratetix.passenger.model;

/**
 * 司机轨迹点 (getDriverTrack points).
 */
public class PointModel {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
