/*
 * Holds one past visit: the encounter, patient, doctor, person, account and specialization ids,
 * the chief complaint and diagnosis, the encounter type, a deletion flag and display names. It
 * extends CommonObject rather than XtrSQLWrapper, and the constructor passes the label "Visit
 * History" to the parent. The class has only plain getters and setters, with no validation.
 */
package com.selsadex.model;

/**
 * 
 * POJO : VisitHistory Visit History
 * 
 */

public class VisitHistory extends CommonObject {
	/**
	 * The identifiers are long values, while encounterTypeId, isDeleted and id are int.
	 */
	private long encounterId;
	private long patientId;
	private long doctorId;
	private long personId;
	private long accountId;
	private long specializationId;
	private String chiefComplaint;
	private int encounterTypeId;
	/**
	 * isDeleted is stored as an int rather than a boolean, so callers compare it with numbers.
	 */
	private int isDeleted;
	private String diagnosis;
	private String doctorName;
	private String accountName;
	private int id;
	private String specialization;
	/**
	 * The timestamp is kept as text, and no parsing or format check happens here.
	 */
	private String lastTimeStamp;

	public String getLastTimeStamp() {
		return lastTimeStamp;
	}

	public void setLastTimeStamp(String lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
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

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setEncounterTypeId(int encounterTypeId) {
		this.encounterTypeId = encounterTypeId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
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

	/**
	 * getDignosis and setDignosis read and write the diagnosis field.
	 */
	public String getDignosis() {
		return diagnosis;
	}

	public void setDignosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	/**
	 * Every instance passes the same label to CommonObject, whatever its field values.
	 */
	public VisitHistory() {
		super("Visit History");
	}
}
