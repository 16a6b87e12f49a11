/*
 * Wraps a list of HotCityModel entries. The package-access field is null until set, and the getter
 * returns it directly.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;
import java.util.List;

public class HotNationModel implements Serializable {
    List<HotCityModel> citys;

    public List<HotCityModel> getCitys() {
        return citys;
    }

    public void setCitys(List<HotCityModel> citys) {
        this.citys = citys;
    }
}
