/*
 * Serializable holder for one popular city name, kept as a single string that may be null.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

/**
 * 热门城市 (HotNationModel citys).
 */
public class HotCityModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
