package com.dratetix.passenger.model;

import com.dratetix.passenger.enums.CarType;

import java.util.List;

/**
 * The service tabs built by NavigatorUtil: the navigator kind and its car types in server order.
 */
public class NavigatorModel {
    private Enum type;
    private List<CarType> carType;

    public NavigatorModel(Enum type, List<CarType> carType) {
        this.type = type;
        this.carType = carType;
    }

    public Enum getType() {
        return type;
    }

    public List<CarType> getCarType() {
        return carType;
    }
}
