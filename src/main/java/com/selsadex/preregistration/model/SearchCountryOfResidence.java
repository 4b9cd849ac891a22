/*
 * Serializable value object pairing a country code with a country name; both fields are public, so
 * callers can read them directly or through the getters and setters.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class SearchCountryOfResidence implements Serializable {
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String countryCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String countryName;


}
