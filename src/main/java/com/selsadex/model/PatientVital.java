/*
 * Describes one vital-sign reading for a patient, keyed by patientVitalId. It holds the vital's id
 * and code, a numeric value, an abnormal flag, comments, a group id and group comment, dates and a
 * deleted flag. The XtrSQLWrapper overrides give the base class the key name and its text value,
 * the column names and a blank instance. patientVitals holds a JSONArray and is listed with the
 * other columns, while isCheckedForSharing and vitalType are not in getPojoFields.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import org.json.JSONArray;

@XtrClassSecurity(needSecurity=true)
public class PatientVital extends XtrSQLWrapper {
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private String comment;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String groupComment;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private int groupId;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private boolean isAbnormal;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private boolean isCheckedForSharing;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private boolean isDeleted;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private String lastTimestamp;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String onDate;


	@XtrFieldSecurity(decrypt=false, encrypt=false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientId;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientVitalId;
	
	/**
	 * Starts null and stays null until set, so getPatientVitals may return null.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private JSONArray patientVitals = null;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private String updatedDate;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private String vitalCode;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private int vitalId;
	private String vitalType;
	
	/**
	 * Held as a primitive float, so an unset value reads as 0.0.
	 */
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private float vitalValue;

	
	@Override
	public String getPrimaryKey() {
		// Matches the second entry of getPojoFields and the field read by getPrimaryKeyValue, so
		// these must change together.
		return "patientVitalId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// A reading that has not been saved yet has patientVitalId 0 and yields "0".
		return String.valueOf(this.patientVitalId);
	}

	@Override
	public String[] getPojoFields() {
		// Each string spells a declared field exactly. vitalValue is listed by its field name even
		// though its accessors use the boxed Float type.
		return new String[] { "patientId", "patientVitalId", "comment",
				"vitalId", "groupId", "vitalCode", "updatedDate", "vitalValue",
				"isAbnormal", "isDeleted", "lastTimestamp", "patientVitals",
				"onDate", "groupComment" };
	}
	
	public long getPatientVitalId() {
		return patientVitalId;
	}

	public void setPatientVitalId(long patientVitalId) {
		this.patientVitalId = patientVitalId;
	}

	public int getVitalId() {
		return vitalId;
	}

	public void setVitalId(int vitalId) {
		this.vitalId = vitalId;
	}

	public String getVitalCode() {
		return vitalCode;
	}

	public void setVitalCode(String vitalCode) {
		this.vitalCode = vitalCode;
	}

	public Float getVitalValue() {
		// The primitive is boxed on return, so this getter never returns null.
		return vitalValue;
	}

	public void setVitalValue(Float vitalValue) {
		// Passing null fails when it is unboxed into the float field, throwing
		// NullPointerException.
		this.vitalValue = vitalValue;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public boolean isAbnormal() {
		return isAbnormal;
	}

	public void setAbnormal(boolean isAbnormal) {
		this.isAbnormal = isAbnormal;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isCheckedForSharing() {
		return isCheckedForSharing;
	}

	public void setCheckedForSharing(boolean isCheckedForSharing) {
		this.isCheckedForSharing = isCheckedForSharing;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getVitalType() {
		return vitalType;
	}

	public void setVitalType(String vitalType) {
		this.vitalType = vitalType;
	}

	public JSONArray getPatientVitals() {
		return patientVitals;
	}

	public void setPatientVitals(JSONArray patientVitals) {
		this.patientVitals = patientVitals;
	}
	
	public String getOnDate(){
		return onDate;
	}
	
	public void setOnDate(String onDate){
		this.onDate=onDate;
	}

	public String getGroupComment() {
		return groupComment;
	}

	public void setGroupComment(String groupComment) {
		this.groupComment = groupComment;
	}
	
	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a new blank reading on each call, so base-class code can create rows of this
		// concrete type.
		return new PatientVital();
	}
}
