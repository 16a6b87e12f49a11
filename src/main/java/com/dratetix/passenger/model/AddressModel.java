/*
 * Serializable value holder for a saved address: a main line, a detail line and its coordinates.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

/**
 * 常用地址 (AccountModel home / company).
 */
public class AddressModel implements Serializable {
    /**
     * Fixed version id, so serialized copies stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String mainAddress;
    private String detailAddress;
    /**
     * Coordinates are primitives that default to 0.0 when never set, which cannot be told apart
     * from a real zero.
     */
    private double latitude;
    private double longitude;

    public String getMainAddress() {
        return mainAddress;
    }

    public void setMainAddress(String mainAddress) {
        this.mainAddress = mainAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
