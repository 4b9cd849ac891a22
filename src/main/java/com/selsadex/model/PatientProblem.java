/*
 * Holds one diagnosis of a patient as a row model for the XtrSQLWrapper base. getPrimaryKey names
 * patientDiagnosisId as the key, getPrimaryKeyValue gives its value as text, getPojoFields lists
 * thirteen field names for the base, and getInstance yields an empty object of this type. Fields
 * carry XtrJsonExpose and XtrFieldSecurity markers for the annotation-driven code.
 * PatientProblemList sets patientId, fills status from statusId and reads shortName as the search
 * value.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

@XtrClassSecurity(needSecurity = true)
public class PatientProblem extends XtrSQLWrapper {
    private String TAG;
    private String shortName;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long codeId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long patientId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String diagnosedOn;
    /**
     * A value of 0 or below marks a problem the server has not created yet; PatientProblemList.add
     * then picks ADD, and the reply's patientDiagnosisId is written back here.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long patientDiagnosisId;
    private String description;
    /**
     * An Mlov id; PatientProblemList turns it into the status text below through
     * getMlovValueByMlovId.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private int statusId;
    /**
     * Display text derived from statusId; it is not among the names in getPojoFields.
     */
    private String status;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isReportedByPatient;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String lastTimestamp;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isFavorite;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isCheckedForSharing;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isFromSharing;
    private String sharedBy;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;

    public boolean isFromSharing() {
        return isFromSharing;
    }

    public void setFromSharing(boolean fromSharing) {
        isFromSharing = fromSharing;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getDiagnosedOn() {
        return diagnosedOn;
    }

    public void setDiagnosedOn(String diagnosedOn) {
        this.diagnosedOn = diagnosedOn;
    }

    public Long getPatientId() {
        return patientId;
    }

    /**
     * The id fields are primitives behind boxed accessors: getters box the stored value and
     * setters unbox their argument, so passing null here, or to setCodeId, setPatientDiagnosisId
     * or setStatusId, throws NullPointerException.
     */
    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public Long getPatientDiagnosisId() {
        return patientDiagnosisId;
    }

    public void setPatientDiagnosisId(Long patientDiagnosisId) {
        this.patientDiagnosisId = patientDiagnosisId;
    }

    public Long getCodeId() {
        return codeId;
    }

    public void setCodeId(Long codeId) {
        this.codeId = codeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isReportedByPatient() {
        return isReportedByPatient;
    }

    public void setReportedByPatient(boolean isReportedByPatient) {
        this.isReportedByPatient = isReportedByPatient;
    }

    @Override
    public String getPrimaryKey() {
        return "patientDiagnosisId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // String.valueOf on the primitive id, so a problem not yet created yields "0", never null.
        return String.valueOf(patientDiagnosisId);
    }

    @Override
    public String[] getPojoFields() {
        // TAG, status and isCheckedForSharing are not among these thirteen names.
        return new String[]{"patientId", "patientDiagnosisId", "diagnosedOn", "statusId", "codeId", "description", "shortName", "isFavorite", "isReportedByPatient", "isDeleted", "lastTimestamp", "sharedBy", "isFromSharing"};
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        // Each call returns a new problem with every id 0, every flag false and every String null.
        return new PatientProblem();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isCheckedForSharing() {
        return isCheckedForSharing;
    }

    public void setCheckedForSharing(boolean checkedForSharing) {
        isCheckedForSharing = checkedForSharing;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
