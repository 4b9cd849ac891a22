/*
 * Maps one allergy recorded for a patient onto XtrSQLWrapper, keyed by patientAllergyId, with the
 * allergy's own id, names, type, reaction, severity, drug, notes, onset, status and sharing flags.
 * Class annotations set needSecurity=true and name the JSON array "patientAllergies". Field
 * annotations mark several flags and ids with encrypt=false,decrypt=false and expose a few fields
 * to JSON, most of them as array items. Inherited persistence works from getPojoFields and
 * getPrimaryKey, getInstance supplies fresh objects, and the int ids are boxed or unboxed through
 * Integer by their accessors.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonArrayExpose;
import com.selsadex.annotations.XtrJsonExpose;

@XtrClassSecurity(needSecurity=true)
@XtrJsonArrayExpose(jsonArrayName="patientAllergies",hasjsonArray=true)
public class PatientAllergy extends XtrSQLWrapper {
	
	/**
	 * Identifies the allergy itself and is separate from the row key patientAllergyId that
	 * getPrimaryKeyValue returns.
	 */
	private int allergyId;
	private String genericName;
	
	@XtrJsonExpose(isArrayListItem=true,jsonSerialize=true)
	private String reactionName;
	private long severityId;
	private String notes;
	private String onsetDate;
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	private boolean isDeleted;
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	private String lastTimestamp;
	private String status;
	@XtrJsonExpose(isArrayListItem=true,jsonSerialize=true)
	private int drugId;
	@XtrJsonExpose(isArrayListItem=true,jsonSerialize=true)
	private long allergyTypeId;
	@XtrJsonExpose(isArrayListItem=true,jsonSerialize=true)
	private String allergyName;
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	private boolean isAccepted;
	public boolean isFromSharing() {
		return isFromSharing;
	}
	public void setFromSharing(boolean isFromSharing) {
		this.isFromSharing = isFromSharing;
	}
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	private boolean isFromSharing;
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	@XtrJsonExpose(isArrayListItem=true,jsonSerialize=true)
	private boolean isActive;
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	private boolean isCheckedForSharing;
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private long patientId;
	@XtrFieldSecurity(encrypt=false,decrypt=false)
	private long patientAllergyId;
	
	public String getSharedBy() {
		return sharedBy;
	}
	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}
	/**
	 * Declared after its accessors and carries no field annotation.
	 */
	private String sharedBy;
	
	
	@Override
	public String[] getPojoFields() {
		// Eighteen names, including isFromSharing and sharedBy; isCheckedForSharing is the one
		// declared field left out.
		String[] fields = {"patientId","patientAllergyId","allergyId","allergyName","genericName","allergyTypeId","reactionName","severityId","isActive","isAccepted",
				"drugId","notes","isDeleted","status","onsetDate","isFromSharing","sharedBy","lastTimestamp"};
		return fields;
	}
	
	@Override
	public String getPrimaryKey() {
		return "patientAllergyId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// Converts the long key with String.valueOf, so 42 gives "42" and an unset key gives "0".
		return String.valueOf(patientAllergyId);
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getPatientId() {
		return patientId;
	}
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}
	public long getPatientAllergyId() {
		return patientAllergyId;
	}
	public void setPatientAllergyId(long patientAllergyId) {
		this.patientAllergyId = patientAllergyId;
	}
	public Integer getAllergyId() {
		// The int field is boxed on return, so the result is never null.
		return allergyId;
	}
	public void setAllergyId(Integer allergyId) {
		// Unboxes the argument, so passing null throws NullPointerException.
		this.allergyId = allergyId;
	}
	public String getAllergyName() {
		return allergyName;
	}
	public void setAllergyName(String allergyName) {
		this.allergyName = allergyName;
	}
	public long getAllergyTypeId() {
		return allergyTypeId;
	}
	public void setAllergyTypeId(long allergyTypeId) {
		this.allergyTypeId = allergyTypeId;
	}
	public String getReactionName() {
		return reactionName;
	}
	public void setReactionName(String reactionName) {
		this.reactionName = reactionName;
	}
	public long getSeverityId() {
		return severityId;
	}
	public void setSeverityId(long severityId) {
		this.severityId = severityId;
	}
	public Integer getDrugId() {
		// Boxes the int field like getAllergyId does, so the result is never null.
		return drugId;
	}
	public void setDrugId(Integer drugId) {
		// Unboxing here also throws NullPointerException when the argument is null.
		this.drugId = drugId;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getOnsetDate() {
		return onsetDate;
	}
	public void setOnsetDate(String onsetDate) {
		this.onsetDate = onsetDate;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getLastTimestamp() {
		return lastTimestamp;
	}
	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}
	public boolean getIsActive() {
		// Named getIsActive rather than isActive, unlike the other boolean getters in this class.
		return isActive;
	}
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
	public boolean isAccepted() {
		return isAccepted;
	}
	public void setAccepted(boolean isAccepted) {
		this.isAccepted = isAccepted;
	}
	
	public boolean isCheckedForSharing() {
		return isCheckedForSharing;
	}
	public void setCheckedForSharing(boolean isCheckedForSharing) {
		this.isCheckedForSharing = isCheckedForSharing;
	}
	public String getGenericName() {
		return genericName;
	}
	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}
	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientAllergy();
	}
}
