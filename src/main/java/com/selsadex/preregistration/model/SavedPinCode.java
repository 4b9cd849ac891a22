/*
 * Extends SearchPinCode with the city area, state and city that go with a pin code, and overrides
 * the XtrSQLWrapper hooks used for storage. The hooks name pinCodeName as the primary key, give
 * its value, return a fresh SavedPinCode and list seven field names. getSearchPinCodeByName builds
 * a prefix LIKE clause, passes it to the inherited getAll and casts each returned object to
 * SearchPinCode.
 */
package com.selsadex.preregistration.model;

import com.selsadex.model.XtrSQLWrapper;

import java.util.ArrayList;

public class SavedPinCode extends SearchPinCode {

    String cityAreaCode;

    String cityArea;

    String stateCode;
    String stateName;


    String cityCode;
    String cityName;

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

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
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

    @Override
    public String getPrimaryKey() {
        return "pinCodeName";
    }

    @Override
    public String getPrimaryKeyValue() {
        // pinCodeName is inherited from SearchPinCode, which also supplies the key's name above.
        return pinCodeName;
    }


    @Override
    public XtrSQLWrapper getInstance() {
        return new SavedPinCode();
    }

    @Override
    public String[] getPojoFields() {
        // Seven names in this order, with pinCodeName first and inherited from the parent class.
        return new String[]{
                "pinCodeName", "cityArea", "cityAreaCode",
                "stateCode", "stateName",
                "cityCode", "cityName" };
    }


    /**
     * Finds the saved pin codes starting with the given characters.
     *
     * @param pincode_starting_chars :;starting characters to match the pin code name
     **/

    public ArrayList<SearchPinCode> getSearchPinCodeByName(String pincode_starting_chars) {
        ArrayList<SearchPinCode> matching_pincodes = new ArrayList<>();
        // quotes are doubled so the input stays inside the SQL string literal
        String escaped_chars = pincode_starting_chars == null ? null : pincode_starting_chars.replace("'", "''");

        // Matches names that begin with the input: e.g. "56" builds where pinCodeName like '56%'.
        // A null input joins in as the text null, giving 'null%', and % or _ in the input act as
        // LIKE wildcards.
        for (Object re : getAll(" where pinCodeName like '" + escaped_chars + "%'", false)) {
            matching_pincodes.add((SearchPinCode) re);
        }

        return matching_pincodes;
    }
}
