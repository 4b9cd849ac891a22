/*
 * Plain holder for one lab sub-test result, with a getter and setter per field. It has no base
 * class, so unlike the XtrSQLWrapper models it declares no key or field list.
 */
package com.selsadex.model;

public class PatientSubtest {
    private String testId;
    private long labtestId;
    private String testName;
    private String observedValueType;
    /**
     * The observed value is kept as a String, so a numeric result must be parsed by whoever reads
     * it.
     */
    private String observedValue;
    private boolean abnormal;
    private String date;
    private String lastTimeStamp;
    private boolean deleted;
    /**
     * This id and labtestId start at 0 until set; abnormal and deleted start false, and the String
     * fields start null.
     */
    private long patientLabtestResultId;

    public String getTestId() {
        return testId;
    }

    public long getLabtestId() {
        return labtestId;
    }

    public void setLabtestId(long labtestId) {
        this.labtestId = labtestId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getObservedValueType() {
        return observedValueType;
    }

    public void setObservedValueType(String observedValueType) {
        this.observedValueType = observedValueType;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public String getObservedValue() {
        return observedValue;
    }

    public void setObservedValue(String observedValue) {
        this.observedValue = observedValue;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getPatientLabtestResultId() {
        return patientLabtestResultId;
    }

    public void setPatientLabtestResultId(long patientLabtestResultId) {
        this.patientLabtestResultId = patientLabtestResultId;
    }
}
