/*
 * Single-field holder for a car's position list, read by index; nothing here checks its length or
 * whether it is null.
 */
package com.dratetix.passenger.model;

import java.util.List;

/**
 * 附近车辆 (carList); location is [longitude, latitude].
 */
public class CarModel {
    private List<Double> location;

    public List<Double> getLocation() {
        return location;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }
}
