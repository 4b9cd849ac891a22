/*
 * Holds one search option that combines a city, a city area, a nationality and a speciality, each
 * as a code and a display name, in public fields that also have plain getters and setters. Unlike
 * the other models in this package it extends nothing, so getPojoFields here is an ordinary method
 * and not an override.
 */
package com.selsadex.model;

import java.util.ArrayList;

public class PreRegistrationSearch {

    public String cityCode;
    public String cityName;
    public String cityArea;
    public String cityAreaCode;
    public String nationalityCode;
    public String nationlity;
    public String specialityCode;
    public String specialityName;



    /**
     * Returns a new array on each call, whose strings repeat the field names exactly as spelled,
     * with the city-area pair first.
     */
    public String[] getPojoFields() {
        return new String[]{"cityAreaCode", "cityArea", "cityName", "cityCode",
                "nationalityCode", "nationlity", "specialityCode", "specialityName"};
    }

    /**
     * Builds and returns a new empty list on each call; it reads no fields and runs no query, so
     * callers always get zero items.
     */
    public ArrayList<PreRegistrationSearch> getAllCityAreaList(){

        ArrayList<PreRegistrationSearch> preRegistrationSearches = new ArrayList<>();

        return preRegistrationSearches;
    }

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

    public String getCityArea() {
        return cityArea;
    }

    public void setCityArea(String cityArea) {
        this.cityArea = cityArea;
    }

    public String getCityAreaCode() {
        return cityAreaCode;
    }

    public void setCityAreaCode(String cityAreaCode) {
        this.cityAreaCode = cityAreaCode;
    }

    public String getNationalityCode() {
        return nationalityCode;
    }

    public void setNationalityCode(String nationalityCode) {
        this.nationalityCode = nationalityCode;
    }

    public String getNationlity() {
        return nationlity;
    }

    public void setNationlity(String nationlity) {
        this.nationlity = nationlity;
    }

    public String getSpecialityCode() {
        return specialityCode;
    }

    public void setSpecialityCode(String specialityCode) {
        this.specialityCode = specialityCode;
    }

    public String getSpecialityName() {
        return specialityName;
    }

    public void setSpecialityName(String specialityName) {
        this.specialityName = specialityName;
    }
}
