/*
 * PatientMedication holds one medication prescribed to a patient, with coded values kept as
 * numeric ids (statusId, remarkId, frequencyId, doseUnitId, durationId, doseId) next to text
 * fields that PatientMedicationList fills from those ids. Storage goes through the XtrSQLWrapper
 * contract: getPojoFields names the stored columns, getPrimaryKey and getPrimaryKeyValue identify
 * a row, and getInstance supplies fresh objects. getMedicationByMedicationId reads one stored row
 * back with a where clause passed to the inherited getAll. getPatientMedicationInfoForEncounter
 * ignores the object's own fields and only sends a request for one encounter's medications,
 * handing the reply to the caller's listener.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonArrayExpose;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrAPIRequestHandler;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security is switched on for the class as a whole, while each field annotated
 * XtrFieldSecurity(decrypt = false, encrypt = false) has both flags set off; list replies are read
 * from the array named patientMedicationList.
 */
@XtrClassSecurity(needSecurity = true)
@XtrJsonArrayExpose(hasjsonArray = true, jsonArrayName = "patientMedicationList")
public class PatientMedication extends XtrSQLWrapper implements Cloneable {

  /**
   * Passed to createRequest as the request tag.
   */
  private static final String TAG = PatientMedication.class.getSimpleName();
  /**
   * Server method name sent by getPatientMedicationInfoForEncounter.
   */
  private static final String METHOD_GET_PATIENT_MEDICATION_INFO = "getPatientMedicationForEncounter";

  @XtrFieldSecurity(decrypt = false, encrypt = false)
  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private boolean isSubstitute;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isMimsDrug;
  private String sharedBy;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isFromSharing;

  /**
   * Stored under the column name image, but read and written through getImgBytes and setImgBytes.
   */
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private byte[] image;

  private String strengthUnit;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isReminderEnabled;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean canDisplayReminder;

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

  @Override
  public String[] getPojoFields() {
    // Each name here is a stored column; genericName, remark, doseUnit, duration, status,
    // isFavorite and isCheckedForSharing are absent, so their text is lost on storage and must be
    // rebuilt from the ids after loading. A renamed field has to be renamed here too.
    return new String[]{"patientMedicationId", "strengthUnit", "patientId", "drugId", "remarkId", "doseUnitId", "frequencyId", "durationId", "doseId", "dose",
        "dosage", "dosageId", "startDate", "isDeleted", "isSubstitute", "isMimsDrug",
        "brandName", "form", "notes", "strength", "frequency", "isBanned", "statusId", "lastTimestamp", "image", "sharedBy", "canDisplayReminder", "isFromSharing", "isReminderEnabled", "isTapered"};
  }

  @Override
  public String getPrimaryKey() {
    return "patientMedicationId";
  }

  @Override
  public String getPrimaryKeyValue() {
    // A medication that has not been saved yet keeps id 0, so this returns "0" until the server
    // assigns an id.
    return String.valueOf(patientMedicationId);
  }

  private String dosage;

  private long dosageId;

  @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
  private String startDate;

  private String brandName;
  private String genericName;
  private String form;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private String remark;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private long remarkId;

  @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
  private String frequency;

  private String doseUnit;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private String duration;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private String dose;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private String notes;
  /**
   * Starts empty rather than null, so getCompleteDrugName adds no strength suffix until a value is
   * set.
   */
  private String strength = "";
  private String status;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private String lastTimestamp;

  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isTapered;

  @XtrFieldSecurity(decrypt = false, encrypt = false)
  @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
  private long patientId;

  @XtrFieldSecurity(decrypt = false, encrypt = false)
  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private long patientMedicationId;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private long drugId;

  private long doseUnitId;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private long frequencyId;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private long durationId;

  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private long doseId;

  @XtrFieldSecurity(decrypt = false, encrypt = false)
  @XtrJsonExpose(isArrayListItem = true, jsonSerialize = true)
  private long statusId;

  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isDeleted;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isBanned;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isFavorite;
  @XtrFieldSecurity(decrypt = false, encrypt = false)
  private boolean isCheckedForSharing;

  public String getLastTimestamp() {
    return lastTimestamp;
  }

  public void setLastTimestamp(String lastTimestamp) {
    this.lastTimestamp = lastTimestamp;
  }

  /**
   * These getters box the primitive long fields, so they never return null and give 0 when the
   * value was never set.
   */
  public Long getStatusId() {
    return statusId;
  }

  public void setStatusId(long statusId) {
    this.statusId = statusId;
  }

  public Long getPatientId() {
    return patientId;
  }

  /**
   * Setters that take a Long unbox it, so passing null throws NullPointerException instead of
   * clearing the id.
   */
  public void setPatientId(Long patientId) {
    this.patientId = patientId;
  }

  public Long getPatientMedicationId() {
    return patientMedicationId;
  }

  public void setPatientMedicationId(Long patientMedicationId) {
    this.patientMedicationId = patientMedicationId;
  }

  public Long getDrugId() {
    return drugId;
  }

  public void setDrugId(Long drugId) {
    this.drugId = drugId;
  }

  public Long getRemarkId() {
    return remarkId;
  }

  public void setRemarkId(long remarkId) {
    this.remarkId = remarkId;
  }

  public String getDoseUnit() {
    return doseUnit;
  }

  public void setDoseUnit(String doseUnit) {
    this.doseUnit = doseUnit;
  }

  public Long getDoseUnitId() {
    return doseUnitId;
  }

  public void setDoseUnitId(Long doseUnitId) {
    this.doseUnitId = doseUnitId;
  }

  public Long getFrequencyId() {
    return frequencyId;
  }

  public void setFrequencyId(long frequencyId) {
    this.frequencyId = frequencyId;
  }

  public Long getDurationId() {
    return durationId;
  }

  public void setDurationId(long durationId) {
    this.durationId = durationId;
  }

  public Long getDoseId() {
    return doseId;
  }

  public void setDoseId(long doseId) {
    this.doseId = doseId;
  }

  public Long getDosageId() {
    return dosageId;
  }

  public void setDosageId(Long dosageId) {
    this.dosageId = dosageId;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getFrequency() {
    return frequency;
  }

  public boolean isCheckedForSharing() {
    return isCheckedForSharing;
  }

  public void setCheckedForSharing(boolean checkedForSharing) {
    isCheckedForSharing = checkedForSharing;
  }

  public void setFrequency(String frequency) {
    this.frequency = frequency;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public String getDose() {
    return dose;
  }

  public void setDose(String dose) {
    this.dose = dose;
  }

  public String getDosage() {
    return dosage;
  }

  public void setDosage(String dosage) {
    this.dosage = dosage;
  }

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public String getBrandName() {
    return brandName;
  }

  public void setBrandName(String brandName) {
    this.brandName = brandName;
  }

  public String getGenericName() {
    return genericName;
  }

  public void setGenericName(String genericName) {
    this.genericName = genericName;
  }

  public String getForm() {
    return form;
  }

  public void setForm(String form) {
    this.form = form;
  }

  /**
   * Reads and writes the notes field, which is stored and serialized as notes.
   */
  public String getNote() {
    return notes;
  }

  public void setNote(String note) {
    this.notes = note;
  }

  /**
   * Accessor pair for the strength field, which getCompleteDrugName appends to the brand name.
   */
  public String getStrengthValue() {
    return strength;
  }

  public void setStrengthValue(String strength) {
    this.strength = strength;
  }

  public boolean isBanned() {
    return isBanned;
  }

  public void setBanned(boolean isBanned) {
    this.isBanned = isBanned;
  }

  public boolean isFavorite() {
    return isFavorite;
  }

  public void setFavorite(boolean isFavorite) {
    this.isFavorite = isFavorite;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public boolean isDeleted() {
    return isDeleted;
  }

  public void setDeleted(boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public boolean isTapered() {
    return isTapered;
  }

  public void setTapered(boolean isTapered) {
    this.isTapered = isTapered;
  }

  public boolean isSubstitute() {
    return isSubstitute;
  }

  public void setSubstitute(boolean substitute) {
    isSubstitute = substitute;
  }

  public boolean isMimsDrug() {
    return isMimsDrug;
  }

  public void setMimsDrug(boolean mimsDrug) {
    isMimsDrug = mimsDrug;
  }

  public byte[] getImgBytes() {
    return image;
  }

  public void setImgBytes(byte[] image) {
    this.image = image;
  }

  public String getStrengthUnit() {
    return strengthUnit;
  }

  public void setStrengthUnit(String strengthUnit) {
    this.strengthUnit = strengthUnit;
  }

  public boolean isReminderEnabled() {
    return isReminderEnabled;
  }

  public void setReminderEnabled(boolean reminderEnabled) {
    isReminderEnabled = reminderEnabled;
  }

  /**
   * For brandName "Paracetamol" and strength "500mg" this returns "Paracetamol(500mg)"; a strength
   * that is null, empty or the text "null" in any case gives the brand name alone. If brandName is
   * null and a strength is set, string concatenation yields "null(500mg)".
   */
  public String getCompleteDrugName() {
    String completeDrugName = brandName;
    if (strength != null && strength.length() > 0 && strength.equalsIgnoreCase("null") == false) {
      completeDrugName += "(" + strength + ")";
    }
    return completeDrugName;
  }

  /**
   * Builds a JSON body with encounterId and patientId and sends it as
   * getPatientMedicationForEncounter with immediate priority; the reply goes only to
   * apiResponseListener, so nothing is stored here.
   */
  public void getPatientMedicationInfoForEncounter(Context context, long patientId, String encounterId, XtrAPIRequestHandler.XtrAPIResponseListener apiResponseListener) {

    JSONObject requestParams = new JSONObject();
    try {
      requestParams.put("encounterId", encounterId);
      requestParams.put("patientId", patientId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    XtrAPIRequestHandler.createRequest(context, requestParams, 0, METHOD_GET_PATIENT_MEDICATION_INFO, Constants.clientAccess, TAG, false, Request.Priority.IMMEDIATE, apiResponseListener);

  }

  @Override
  public XtrSQLWrapper getInstance() {
    // Returns a new empty object rather than this one, so callers get an instance with no shared
    // field values.
    return new PatientMedication();
  }

  public PatientMedication getMedicationByMedicationId(long patientMedicationId) {

    // The id is a long, so the concatenated clause holds only digits and an optional minus sign.
    String whereCriteria = "where patientMedicationId = " + patientMedicationId;

    LinkedList<PatientMedication> medicationList = getAll(whereCriteria, false);
    // Returns the first matching row, or null when no stored row has this id.
    return (medicationList.size() > 0) ? medicationList.get(0) : null;
  }

  public boolean isCanDisplayReminder() {
    return canDisplayReminder;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Cloneable is declared on this class, which is what lets the inherited clone run without
    // throwing CloneNotSupportedException.
    return super.clone();
  }

  public void setCanDisplayReminder(boolean canDisplayReminder) {
    this.canDisplayReminder = canDisplayReminder;
  }
}
