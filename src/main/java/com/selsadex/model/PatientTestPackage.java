/*
 * Holds one test package assigned to a patient as a row model for XtrSQLWrapper, keyed by
 * patientTestPackageId. getPojoFields names all eight fields and getInstance supplies an empty
 * object. PatientTestPackageList builds these from server JSON, sets patientId itself, and leaves
 * out packages whose isDeleted is true.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

@XtrClassSecurity(needSecurity = true)
public class PatientTestPackage extends XtrSQLWrapper {

    /**
     * The boxed fields start as null, unlike isDeleted, which starts false.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private Long patientId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private Long patientTestPackageId;
    private Integer testPackageId;
    private String testPackageName;
    private Integer encounterId;
    private String onDate;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String lastTimestamp;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public Long getPatientTestPackageId() {
        return patientTestPackageId;
    }

    public void setPatientTestPackageId(Long patientTestPackageId) {
        this.patientTestPackageId = patientTestPackageId;
    }

    public Integer getTestPackageId() {
        return testPackageId;
    }

    public String getTestPackageName() {
        return testPackageName;
    }

    public void setTestPackageName(String testPackageName) {
        this.testPackageName = testPackageName;
    }

    public void setTestPackageId(Integer testPackageId) {
        this.testPackageId = testPackageId;
    }

    public Integer getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(Integer encounterId) {
        this.encounterId = encounterId;
    }

    public String getOnDate() {
        return onDate;
    }

    public void setOnDate(String onDate) {
        this.onDate = onDate;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String getPrimaryKey() {
        return "patientTestPackageId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // String.valueOf on a boxed Long: an unset id gives the text "null", and an id of 42 gives
        // "42".
        return String.valueOf(patientTestPackageId);
    }

    @Override
    public String[] getPojoFields() {
        // Every field of the class appears here.
        return new String[]{"patientTestPackageId", "patientId", "testPackageId", "testPackageName", "encounterId", "onDate", "lastTimestamp", "isDeleted"};
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new PatientTestPackage();
    }

}
