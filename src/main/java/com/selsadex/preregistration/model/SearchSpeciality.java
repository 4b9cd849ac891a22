/*
 * Serializable value object pairing a speciality code with a speciality name; both fields are
 * public and also reachable through getters and setters.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class SearchSpeciality implements Serializable
{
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

    public String specialityCode;
    public String specialityName;

}
