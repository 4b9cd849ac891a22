/*
 * Carries a postal address as plain fields: a street, and for city, state, zip code and country
 * both a name and an id string, plus a numeric state code. Each field has a getter and setter, and
 * none of them checks its value.
 */
package com.selsadex.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * fields changes it, and older serialized instances then fail to deserialize.
 */
public class Address implements Serializable{

    private String street;
    private String cityName;
    private String stateName;
    private String zipCodeName;
    /**
     * Unlike the string fields, which start as null, this starts at 0 until set.
     */
    private int stateCode;
    private String cityId;
    private String stateId;
    private String zipCodeId;
    
    /**
     * Country name and id follow the same name-plus-id pairing as city, state and zip.
     */
    private String countryName;
    private String countryId;
    
    public String getStreet() {
        return street;
    }
    public void setStreet(String street) {
        this.street = street;
    }
    public String getCityName() {
        return cityName;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public String getStateName() {
        return stateName;
    }
    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
    public String getZipCodeName() {
        return zipCodeName;
    }
    public void setZipCodeName(String zipCodeName) {
        this.zipCodeName = zipCodeName;
    }
    public int getStateCode() {
        return stateCode;
    }
    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
    public String getCityId() {
        return cityId;
    }
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
    public String getStateId() {
        return stateId;
    }
    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
    public String getZipCodeId() {
        return zipCodeId;
    }
    public void setZipCodeId(String zipCodeId) {
        this.zipCodeId = zipCodeId;
    }
    public String getCountryName() {
        return countryName;
    }
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
    public String getCountryId() {
        return countryId;
    }
    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
