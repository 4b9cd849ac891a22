/*
 * Holds a city code and name; getPojoFields lists the two field names, name first, and the search
 * adapter labels rows with cityName.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class SearchCity implements Serializable {
    public String cityCode;
    public String cityName;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String[] getPojoFields() {
        return new String[]{
                "cityName", "cityCode"};
    }

}
