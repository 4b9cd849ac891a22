/*
 * Describes one patient visit, keyed by encounterId, with its encounter type, account and doctor
 * names, complaint, specialization, visit and discharge dates, and sharing details. getPojoFields
 * names fourteen of the fields; accountId, doctorId, dignosis, id and specializationId are not
 * among them. Attachments come in two lists: patientVisitHistoryDocs starts empty and is only read
 * or replaced, while getPatientAttachmentList fills itself on demand from stored ObjectAttachment
 * rows for the encounter. The doctor name lives in the field called name, which is the name listed
 * in getPojoFields.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;

@XtrClassSecurity(needSecurity=true)
public class PatientVisitHistory extends XtrSQLWrapper {
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private long accountId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String accountName;
	
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String chiefComplaint;
	
	private String dignosis;
	
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String dischargeDate;

	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private long doctorId;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long encounterId;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private int encounterTypeId;

	private int id;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private boolean isDeleted;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private boolean isFromSharing;
	
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private String lastTimeStamp;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String name;
	
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String onDate;

	@XtrFieldSecurity(decrypt=false, encrypt=false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientId;

	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private long personId;
	
	private String sharedBy;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String specialization;
	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private long specializationId;
	
	
	/**
	 * Starts as an empty list, so its getter returns a list rather than null unless the setter is
	 * given null.
	 */
	private ArrayList<ObjectAttachment> patientVisitHistoryDocs = new ArrayList<>();
	
	/**
	 * Stays null until getPatientAttachmentList loads it or a caller sets it;
	 * PatientVisitHistoryList reads it to find the attachments it still has to upload.
	 */
	private ArrayList<ObjectAttachment> patientAttachmentList;
	
	public ArrayList<ObjectAttachment> getPatientAttachmentList() {
		// Loads only when the list is null or empty and the visit has a positive encounterId;
		// otherwise the current value, which may be null, is returned unchanged. An empty result
		// is not remembered, so each later call runs the query again.
		if((patientAttachmentList==null || patientAttachmentList.size()<=0) && encounterId>0)
		{
			// A fresh list replaces any empty list that was passed to the setter.
			patientAttachmentList=new ArrayList<>();
			// For encounterId 42 the clause is "where isDeleted = 0 and encounterId=42"; the long
			// id is joined straight into the text.
			ArrayList<XtrSQLWrapper> allAttachemnts=new ArrayList<>(new ObjectAttachment().getAll("where isDeleted = 0 and encounterId="+encounterId,false));
			for(XtrSQLWrapper objectAttachment:allAttachemnts)
			{
				// Each returned row is cast to ObjectAttachment, so a row of any other type would
				// throw ClassCastException.
				ObjectAttachment attach=ObjectAttachment.class.cast(objectAttachment);
				patientAttachmentList.add(attach);
			}
		}
		return patientAttachmentList;
	}

	public void setPatientAttachmentList(ArrayList<ObjectAttachment> patientAttachmentList) {
		this.patientAttachmentList = patientAttachmentList;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public boolean isFromSharing() {
		return isFromSharing;
	}

	public void setFromSharing(boolean isFromSharing) {
		this.isFromSharing = isFromSharing;
	}

	public ArrayList<ObjectAttachment> getPatientVisitHistoryDocs() {
		return patientVisitHistoryDocs;
	}

	public void setPatientVisitHistoryDocs(ArrayList<ObjectAttachment> patientVisitHistoryDocs) {
		this.patientVisitHistoryDocs = patientVisitHistoryDocs;
	}

	public String getLastTimeStamp() {
		return lastTimeStamp;
	}

	public void setLastTimeStamp(String lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
	}

	public String getDischargeDate() {
		return dischargeDate;
	}

	public void setDischargeDate(String dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public String getOnDate() {
		return onDate;
	}

	public void setOnDate(String onDate) {
		this.onDate = onDate;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public String getChiefComplaint() {
		return chiefComplaint;
	}

	public void setChiefComplaint(String chiefComplaint) {
		this.chiefComplaint = chiefComplaint;
	}

	public long getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(long specializationId) {
		this.specializationId = specializationId;
	}

	public int getEncounterTypeId() {
		return encounterTypeId;
	}

	public void setEncounterTypeId(int encounterTypeId) {
		this.encounterTypeId = encounterTypeId;
	}

	/**
	 * The doctor name is read from and written to the field called name; no field named doctorName
	 * exists.
	 */
	public String getDoctorName() {
		return name;
	}

	public void setDoctorName(String doctorName) {
		this.name = doctorName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDignosis() {
		return dignosis;
	}

	public void setDignosis(String dignosis) {
		this.dignosis = dignosis;
	}
	@Override
	public String[] getPojoFields() {
		// Each string must spell a declared field exactly, which is why the doctor name appears
		// here as "name".
		return new String[] { "encounterId", "encounterTypeId",
				"accountName", "name", "chiefComplaint",
				"specialization", "personId", "patientId", "isDeleted",
				"lastTimeStamp", "onDate", "dischargeDate", "isFromSharing",
				"sharedBy" };
	}
	
	@Override
	public String getPrimaryKey() {
		// The encounter id is the key, so the same value drives both the controller's choice
		// between ADD and UPDATE and the attachment lookup.
		return "encounterId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// A visit that has not been saved yet has encounterId 0 and yields "0".
		return String.valueOf(this.encounterId);
	}
	
	@Override
	public XtrSQLWrapper getInstance()
	{
		// Returns a new blank visit on each call, so base-class code can create rows of this
		// concrete type.
		return new PatientVisitHistory();
	}
}
