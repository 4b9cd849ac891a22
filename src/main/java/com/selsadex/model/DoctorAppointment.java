/*
 * Holds one scheduled appointment as a flat record that combines schedule, patient, encounter and
 * location fields in one object. It extends XtrSQLWrapper and supplies what that base class asks
 * for: the field names in getPojoFields, scheduleId as the primary key name and its text value,
 * and getInstance for fresh objects. DoctorAppointmentList fills these objects from server JSON,
 * writes them with parseJSONForAdd, sets locationName from a DoctorLocation lookup and groups them
 * by scheduleId.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

/**
 * Public fields sit alongside getters and setters, so a value can change through either path and
 * both see the same field.
 */
public class DoctorAppointment extends XtrSQLWrapper {
	/**
	 * scheduleId is both the primary key named by getPrimaryKey and the key of
	 * DoctorAppointmentList's appointmentsById map, so two objects with the same scheduleId
	 * replace each other there.
	 */
	public int scheduleId,scheduleStatusTypeId,genderId,maritalStatusId,personId,encounterId,encounterStatusId,encounterTypeId,visitTypeId;
	/**
	 * The fields marked with XtrJsonExpose are package-private and carry isArrayListItem=false and
	 * jsonSerialize=true; the public fields carry no annotation.
	 */
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	long scheduleTypeId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	long patientId,roomId,locationId;
	/**
	 * locationName is the only field that getPojoFields does not list; DoctorAppointmentList sets
	 * it from a local DoctorLocation row after the appointment has been written. That class reads
	 * fromDate with the pattern dd MMM, yyyy hh:mm:ss a, and treats a non-blank checkedInTime as
	 * checked in.
	 */
	public  String fname,lname,dateOfBirth,cellPhoneNo,Mrn,encounterTypeCode,fromDate,latestTimeStamp,locationName,checkedInTime;
	public boolean isDemo=false,hasPhoto=false;
	public boolean isCancelled=false;
	public int patientBalanceAmt;
	
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	long userId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	String fromTime,toTime;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	int duration;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	String chiefComplaint;
 
	@Override
	public String[] getPojoFields()
	{
		// Each entry is spelled exactly as the field it names, including the capital M of Mrn, so
		// renaming a field means renaming its entry here too. A new array is built on every call.
		String fields[]={"scheduleId","scheduleTypeId","scheduleStatusTypeId",
				"fname","lname","genderId","maritalStatusId","dateOfBirth","cellPhoneNo","isDemo",
				"hasPhoto","Mrn","chiefComplaint","patientId","personId","roomId",
				"encounterId","encounterStatusId","encounterTypeId","encounterTypeCode","locationId",
				"visitTypeId","fromDate","latestTimeStamp","isCancelled","duration","checkedInTime","patientBalanceAmt","userId","fromTime","toTime"};
		return fields;
	}

	
	@Override
	public String getPrimaryKey() {
		// Must name the same field that getPrimaryKeyValue reads.
		return "scheduleId";
	}


	@Override
	public String getPrimaryKeyValue() {
		// Converts the int key to text, e.g. scheduleId 1052 gives "1052"; a key never set gives
		// "0".
		return String.valueOf(scheduleId);
	}


	public int getScheduleId() {
		return scheduleId;
	}


	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}


	public long getScheduleTypeId() {
		return scheduleTypeId;
	}


	public void setScheduleTypeId(long scheduleTypeId) {
		this.scheduleTypeId = scheduleTypeId;
	}


	public int getScheduleStatusTypeId() {
		return scheduleStatusTypeId;
	}


	public void setScheduleStatusTypeId(int scheduleStatusTypeId) {
		this.scheduleStatusTypeId = scheduleStatusTypeId;
	}


	public int getGenderId() {
		return genderId;
	}


	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}


	public int getMaritalStatusId() {
		return maritalStatusId;
	}


	public void setMaritalStatusId(int maritalStatusId) {
		this.maritalStatusId = maritalStatusId;
	}


	public long getPatientId() {
		return patientId;
	}


	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}


	public int getPersonId() {
		return personId;
	}


	public void setPersonId(int personId) {
		this.personId = personId;
	}


	public long getRoomId() {
		return roomId;
	}


	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}


	public int getEncounterId() {
		return encounterId;
	}


	public void setEncounterId(int encounterId) {
		this.encounterId = encounterId;
	}


	public int getEncounterStatusId() {
		return encounterStatusId;
	}


	public void setEncounterStatusId(int encounterStatusId) {
		this.encounterStatusId = encounterStatusId;
	}


	public int getEncounterTypeId() {
		return encounterTypeId;
	}


	public void setEncounterTypeId(int encounterTypeId) {
		this.encounterTypeId = encounterTypeId;
	}


	public long getLocationId() {
		return locationId;
	}


	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}


	public int getVisitTypeId() {
		return visitTypeId;
	}


	public void setVisitTypeId(int visitTypeId) {
		this.visitTypeId = visitTypeId;
	}


	public int getDuration() {
		return duration;
	}


	public void setDuration(int duration) {
		this.duration = duration;
	}


	public String getFname() {
		return fname;
	}


	public void setFname(String fname) {
		this.fname = fname;
	}


	public String getLname() {
		return lname;
	}


	public void setLname(String lname) {
		this.lname = lname;
	}


	public String getDateOfBirth() {
		return dateOfBirth;
	}


	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}


	public String getCellPhoneNo() {
		return cellPhoneNo;
	}


	public void setCellPhoneNo(String cellPhoneNo) {
		this.cellPhoneNo = cellPhoneNo;
	}


	public String getMrn() {
		return Mrn;
	}


	public void setMrn(String mrn) {
		Mrn = mrn;
	}


	public String getChiefComplaint() {
		return chiefComplaint;
	}


	public void setChiefComplaint(String chiefComplaint) {
		this.chiefComplaint = chiefComplaint;
	}


	public String getEncounterTypeCode() {
		return encounterTypeCode;
	}


	public void setEncounterTypeCode(String encounterTypeCode) {
		this.encounterTypeCode = encounterTypeCode;
	}


	public String getFromDate() {
		return fromDate;
	}


	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}


	public String getLatestTimeStamp() {
		return latestTimeStamp;
	}


	public void setLatestTimeStamp(String latestTimeStamp) {
		this.latestTimeStamp = latestTimeStamp;
	}


	public boolean isDemo() {
		return isDemo;
	}


	public void setDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}


	public boolean isHasPhoto() {
		return hasPhoto;
	}


	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}


	public boolean isCancelled() {
		return isCancelled;
	}


	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}


	public String getLocationName() {
		return locationName;
	}


	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}


	public int getPatientBalanceAmt() {
		return patientBalanceAmt;
	}


	public void setPatientBalanceAmt(int patientBalanceAmt) {
		this.patientBalanceAmt = patientBalanceAmt;
	}


	public String getCheckedInTime() {
		return checkedInTime;
	}


	public void setCheckedInTime(String checkedInTime) {
		this.checkedInTime = checkedInTime;
	}


	public long getUserId() {
		return userId;
	}


	public void setUserId(long userId) {
		this.userId = userId;
	}


	public String getFromTime() {
		return fromTime;
	}


	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}


	public String getToTime() {
		return toTime;
	}


	public void setToTime(String toTime) {
		this.toTime = toTime;
	}


	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a new empty appointment, not a copy of this one.
		return new DoctorAppointment();
	}

}
