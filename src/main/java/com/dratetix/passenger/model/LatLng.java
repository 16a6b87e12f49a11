package com.dratetix.passenger.model;

import java.io.Serializable;

/**
 * A position (latitude, longitude); Serializable because area lists travel in intents.
 */
public class LatLng implements Serializable {
    private static final long serialVersionUID = 1L;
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
