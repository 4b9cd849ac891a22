/*
 * Plain holder for a state's numeric id and name; both fields are public, so callers can also
 * reach them without the accessors.
 */
package com.selsadex.model;

public class DoctorState {
    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int stateId;
    public String stateName;
}
