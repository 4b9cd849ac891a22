/*
 * Serializable value object holding a nationality code and a nationality name, with public fields
 * plus getters and setters.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class SearchNationality implements Serializable {
    public String nationalityCode;
    public String nationality;

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getNationalityCode() {
        return nationalityCode;
    }

    public void setNationalityCode(String nationalityCode) {
        this.nationalityCode = nationalityCode;
    }

    /**
     * Builds a new two-element array of this class's field names on each call, nationality first,
     * so a caller changing it affects no other caller.
     */
    public String[] getPojoFields(){
        String[] pojoFields = {"nationality","nationalityCode"};
        return pojoFields;
    }

}
