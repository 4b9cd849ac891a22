/*
 * Serializable value object pairing a state code with a state name. The fields have
 * package-private access, so other classes in this package can read them without the getters.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class SearchState implements Serializable {
    String stateCode;
    String stateName;

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
