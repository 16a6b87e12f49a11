/*
 * Holds a city's display name and code as plain strings, filled when the city list is parsed, and
 * serializable so a City can be handed on whole.
 */
package com.dratetix.passenger.model.city;

import java.io.Serializable;

/**
 * A city of the bundled city list (FileUtils.getAllCity); cityCode identifies it.
 */
public class City implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized City objects readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;
    private String cityName;
    private String cityCode;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
