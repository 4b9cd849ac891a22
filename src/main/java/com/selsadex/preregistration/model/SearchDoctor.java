/*
 * Serializable value object holding a doctor code and a doctor name behind private fields with
 * getters and setters.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class SearchDoctor implements Serializable {
    private String doctorCode;
    /**
     * Field behind getDoctorName() and setDoctorName(); it holds the name string itself.
     */
    private String getDoctorName;

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public String getDoctorName() {
        return getDoctorName;
    }

    public void setDoctorName(String getDoctorName) {
        this.getDoctorName = getDoctorName;
    }
}
