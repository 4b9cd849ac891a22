package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;

/**
 * Lab test record keyed by patientLabtestId. Security is on for the class; ids, flags, the status
 * id and the timestamp opt out, because the list queries filter on them. The fields marked with
 * XtrJsonExpose form the body of the save request.
 */
@XtrClassSecurity(needSecurity = true)
public class PatientLabtest extends XtrSQLWrapper {

	/**
	 * Mlov codes of the "LabStatus" type. status is held only in memory, since it is absent from
	 * getPojoFields; PatientLabtestList sets it from labStatusId.
	 */
	public static enum LABTEST_STATUS {
		PSCR, COMPL
	}

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientLabtestId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientId;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String codeId;
	private String code;
	private String codeTypeId;
	private String description;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String recommendedBy;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String recommendedDate;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String labStatusId;
	private String scoreValue;
	private String userId;
	/**
	 * Starts as "" rather than null: a search result travels through XtrIntentDataHandler, which
	 * turns a null into the text "null", and that text would then be stored.
	 */
	private String sharedBy = "";
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isFavorite;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isFromSharing;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isDeleted;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isReminderEnabled;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean canDisplayReminder;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private String lastTimestamp = "";

	private LABTEST_STATUS status = LABTEST_STATUS.PSCR;
	private ArrayList<PatientLabtestResult> patientLabtestResults;
	private ArrayList<PatientLabtestReport> patientLabtestReports;

	@Override
	public String[] getPojoFields() {
		return new String[] { "patientLabtestId", "patientId", "codeId", "code", "codeTypeId", "description",
				"recommendedBy", "recommendedDate", "labStatusId", "scoreValue", "userId", "sharedBy", "isFavorite",
				"isFromSharing", "isDeleted", "isReminderEnabled", "canDisplayReminder", "lastTimestamp" };
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientLabtest();
	}

	@Override
	public String getPrimaryKey() {
		return "patientLabtestId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientLabtestId);
	}

	public Long getPatientLabtestId() {
		return patientLabtestId;
	}

	public void setPatientLabtestId(long patientLabtestId) {
		this.patientLabtestId = patientLabtestId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCodeTypeId(String codeTypeId) {
		this.codeTypeId = codeTypeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecommendedBy() {
		return recommendedBy;
	}

	public void setRecommendedBy(String recommendedBy) {
		this.recommendedBy = recommendedBy;
	}

	/**
	 * In the "dd MMM, yyyy hh:mm:ss a" form.
	 */
	public String getRecommendedDate() {
		return recommendedDate;
	}

	public void setRecommendedDate(String recommendedDate) {
		this.recommendedDate = recommendedDate;
	}

	public String getLabStatusId() {
		return labStatusId;
	}

	public void setLabStatusId(String labStatusId) {
		this.labStatusId = labStatusId;
	}

	public void setScoreValue(String scoreValue) {
		this.scoreValue = scoreValue;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isFromSharing() {
		return isFromSharing;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * The accessor name says EnableReminder; the field and column are isReminderEnabled, as in
	 * PatientImaging and PatientAppointment.
	 */
	public boolean isEnableReminder() {
		return isReminderEnabled;
	}

	public void setEnableReminder(boolean isEnableReminder) {
		this.isReminderEnabled = isEnableReminder;
	}

	public boolean isCanDisplayReminder() {
		return canDisplayReminder;
	}

	public void setCanDisplayReminder(boolean canDisplayReminder) {
		this.canDisplayReminder = canDisplayReminder;
	}

	public PatientLabtest.LABTEST_STATUS getStatus() {
		return status;
	}

	public void setStatus(PatientLabtest.LABTEST_STATUS status) {
		this.status = status;
	}

	/**
	 * Results entered on the detail screen and sent with the next save. Not read from storage.
	 */
	public ArrayList<PatientLabtestResult> getPatientLabtestResults() {
		return patientLabtestResults;
	}

	public void setPatientLabtestResults(ArrayList<PatientLabtestResult> patientLabtestResults) {
		this.patientLabtestResults = patientLabtestResults;
	}

	/**
	 * While the list is null or empty and the id is positive, the stored non-deleted reports are
	 * read again, as PatientImaging does with its image reports.
	 */
	public ArrayList<PatientLabtestReport> getPatientLabtestReports() {
		if ((patientLabtestReports == null || patientLabtestReports.size() <= 0) && patientLabtestId > 0) {
			patientLabtestReports = new PatientLabtestReport().getPatientLabtestReport(patientLabtestId, false);
		}
		return patientLabtestReports;
	}

	public void setPatientLabtestReports(ArrayList<PatientLabtestReport> patientLabtestReports) {
		this.patientLabtestReports = patientLabtestReports;
	}
}
