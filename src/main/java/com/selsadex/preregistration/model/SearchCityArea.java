/*
 * Holds a city area code and name; getPojoFields lists the two field names, name first, and the
 * search adapter labels rows with cityArea.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class SearchCityArea implements Serializable{
    String cityAreaCode;
    String cityArea;

    public String getCityAreaCode() {
        return cityAreaCode;
    }

    public void setCityAreaCode(String cityAreaCode) {
        this.cityAreaCode = cityAreaCode;
    }

    public String getCityArea() {
        return cityArea;
    }

    public void setCityArea(String cityArea) {
        this.cityArea = cityArea;
    }

    public String[] getPojoFields() {
        return new String[]{
                "cityArea", "cityAreaCode"};
    }
}
