package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * This model class holds data related to the results of the lab tests done on
 * the patient. The class is extending {@link XtrSQLWrapper} and helps in
 * storing related data on a local DB.
 *
 */
@XtrClassSecurity(needSecurity = true)
public class PatientLabtestResult extends XtrSQLWrapper {

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long patientLabtestResultId;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long patientLabtestId;

    private String testName;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private Boolean isAbnormal;
    private String observedValue;
    private String observedValueType;
    private String obsUnits;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isDeleted;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String lastTimestamp;
    /**
     * testId is a String, while patientLabtestId and patientLabtestResultId are long.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String testId;
    private String onDate;


    /**
     * This field is marked for JSON output but is not listed in getPojoFields.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private JSONArray patientLabtestResults;

    public long getPatientLabtestId() {
        return patientLabtestId;
    }

    public void setPatientLabtestId(long patientLabtestId) {
        this.patientLabtestId = patientLabtestId;
    }

    public String getObsUnits() {
        return obsUnits;
    }

    public void setObsUnits(String obsUnits) {
        this.obsUnits = obsUnits;
    }

    public JSONArray getPatientLabtestResults() {
        return patientLabtestResults;
    }

    public void setPatientLabtestResults(JSONArray patientLabtestResults) {
        this.patientLabtestResults = patientLabtestResults;
    }


    @Override
    public String getPrimaryKey() {
        // This name must be one of the entries in getPojoFields. getPrimaryKeyValue returns the
        // value of this field.
        return "patientLabtestResultId";
    }

    @Override
    public String[] getPojoFields() {
        // These are the declared field names: onDate, not the accessor name date, and
        // lastTimestamp, not LastTimeStamp. patientLabtestResults is not listed.
        String[] pojoFields = {"patientLabtestResultId", "testId", "patientLabtestId", "isAbnormal", "observedValue", "testName", "observedValueType", "onDate",
                "isDeleted", "lastTimestamp", "obsUnits"};
        return pojoFields;

    }

    /**
     * Method to return the test id of the lab test
     *
     * @return test id
     */
    public String getTestId() {
        return testId;
    }

    /**
     * Method to return the labtestId for the lab test result
     *
     * @return labtestId
     */
    public long getLabtestId() {
        // This reads the same field as getPatientLabtestId. Both accessor pairs share
        // patientLabtestId.
        return patientLabtestId;
    }

    /**
     * Method to set labtestId of the lab test result
     *
     * @param labtestId
     */
    public void setLabtestId(long labtestId) {
        // This writes the same field as setPatientLabtestId.
        this.patientLabtestId = labtestId;
    }

    /**
     * Method to set the test id of the lab test
     *
     * @param testId
     */
    public void setTestId(String testId) {
        this.testId = testId;
    }

    /**
     * Method to return the test name of the lab test
     *
     * @return test name
     */
    public String getTestName() {
        return testName;
    }

    /**
     * Method to set test name of the lab test
     *
     * @param testName
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Method to return the type of the observed value for the lab test
     *
     * @return type of the observed value
     */
    public String getObservedValueType() {
        return observedValueType;
    }

    /**
     * Method to set the type of the observed value for the lab test
     *
     * @param observedValueType
     */
    public void setObservedValueType(String observedValueType) {
        this.observedValueType = observedValueType;
    }

    /**
     * Returns {@code true} if this lab test is showing abnormal results,
     * {@code false} otherwise
     *
     * @return {@code true} if this lab test is showing abnormal results,
     * {@code false} otherwise
     */
    public Boolean isAbnormal() {
        return isAbnormal;
    }

    /**
     * Method to set the {@code isAbnormal} variable for the lab test result
     *
     * @param isAbnormal: {@code true} indicates that the lab test result is
     *                    abnormal
     */
    public void setAbnormal(Boolean isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    /**
     * Method to return the observedValue for the lab test result
     *
     * @return observedValue
     */
    public String getObservedValue() {
        return observedValue;
    }

    /**
     * This method is to set the observedValue for the lab test result
     *
     * @param observedValue
     */
    public void setObservedValue(String observedValue) {
        this.observedValue = observedValue;
    }

    /**
     * Method to return the date of the lab test result
     *
     * @return date
     */
    public String getDate() {
        return onDate;
    }

    /**
     * Method to set the date of the lab test result
     *
     * @param date
     */
    public void setDate(String date) {
        this.onDate = date;
    }

    /**
     * Method to return the timestamp when the lab test result object was last
     * updated
     *
     * @return last updated timestamp
     */
    public String getLastTimeStamp() {
        // The accessor is spelt LastTimeStamp, but the field and its getPojoFields entry are
        // lastTimestamp.
        return lastTimestamp;
    }

    /**
     * Method to set the timestamp when the lab test result object was last
     * updated
     *
     * @param lastTimeStamp
     */
    public void setLastTimeStamp(String lastTimeStamp) {
        this.lastTimestamp = lastTimeStamp;
    }

    /**
     * Returns {@code true} if this lab test result is deleted, {@code false}
     * otherwise
     *
     * @return {@code true} if this lab test result is deleted, {@code false}
     * otherwise
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Method to set the {@code isDeleted} variable for the lab test result,
     * {@code true} indicates that the lab test result is deleted and
     * {@code false} indicates that the lab test result is not deleted
     *
     * @param isDeleted
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Method to return the patientLabtestResultId of the lab test result
     *
     * @return patientLabtestResultId
     */
    public long getPatientLabtestResultId() {
        return patientLabtestResultId;
    }

    /**
     * Method to set the patientLabtestResultId of the lab test result
     *
     * @param patientLabtestResultId
     */
    public void setPatientLabtestResultId(long patientLabtestResultId) {
        this.patientLabtestResultId = patientLabtestResultId;
    }

    /**
     * Returns an {@link ArrayList} of the non-deleted
     * {@link PatientLabtestResult} for this labtestId
     *
     * @param labtestId
     * @param isDeleted flag passed on to getAll
     * @return an ArrayList of PatientLabtestResult
     */
    public ArrayList<PatientLabtestResult> getPatientLabtestResult(
            long labtestId, boolean isDeleted) {
        ArrayList<PatientLabtestResult> patientLabtestResults = new ArrayList<PatientLabtestResult>();
        // A fresh instance is used only to call getAll, so this object's own field values play no
        // part in the query.
        PatientLabtestResult patientLabtestResult = new PatientLabtestResult();
        // The labtestId is concatenated as digits. For example, 7 gives " where patientLabtestId =
        // 7 and isDeleted = 0". The isDeleted = 0 text is fixed. The isDeleted argument is only
        // passed on to getAll.
        String criteria = " where patientLabtestId = " + labtestId
                + " and isDeleted = 0";
        Iterator<?> patientLabtestResultsIterator = patientLabtestResult
                .getAll(criteria, isDeleted).iterator();
        // Each element from getAll is cast, so an element of any other class throws
        // ClassCastException. No matches give an empty list, never null.
        while (patientLabtestResultsIterator.hasNext())
            patientLabtestResults
                    .add((PatientLabtestResult) PatientLabtestResult.class
                            .cast(patientLabtestResultsIterator.next()));
        return patientLabtestResults;
    }

    @Override
    public String getPrimaryKeyValue() {
        // An unset id holds the long default, so it is returned as "0".
        return String.valueOf(patientLabtestResultId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new PatientLabtestResult();
    }

}
