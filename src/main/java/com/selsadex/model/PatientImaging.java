/*
 * Represents one imaging order for a patient, with its code, name, date, status id, reminder flags
 * and sharing details, stored through XtrSQLWrapper under the patientRadiologyId key. Two methods
 * load child reports by querying other wrapper types with that key and isDeleted = 0. Image
 * reports are kept in a field and loaded on first use, while text reports are queried again on
 * every call. Several accessors are named apart from their fields, such as getDescription for
 * radiologyName, and the names in getPojoFields follow the fields rather than the accessors.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.Collection;

@XtrClassSecurity(needSecurity = true)
public class PatientImaging extends XtrSQLWrapper {

	/**
	 * The status field starts as PSCR and is not among the getPojoFields names.
	 */
	public static enum IMAGING_STATUS {
		PSCR, COMPL
	}

	@Override
	public String[] getPojoFields() {
		// Twenty-one names, each spelled as its field; patientImagingReports and status are the
		// declared fields left out.
		return new String[]{"patientId", "patientRadiologyId", "patientRadiologyReportId", "codeId", "radiologyName", "recommededBy", "isDeleted", "onDate", "radiologyStatusId", "lastTimeStamp", "isFavorite", "scoreValue", "title", "comment", "codeTypeId", "code", "canDisplayReminder", "isReminderEnabled", "userId", "isFromSharing", "sharedBy"};
	}

	private String title;
	private String comment;
	private long codeTypeId;
	private long code;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long codeId;
	private String radiologyName;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String recommededBy = "Me";
	/**
	 * Starts as an empty string, so it is not null before any value is set.
	 */
	private String sharedBy = "";
    private long userId;
    private long scoreValue;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	boolean canDisplayReminder;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isDeleted;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientId;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isFromSharing;
	// onDate
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String onDate;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long patientRadiologyId;
	private long patientRadiologyReportId;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private long radiologyStatusId;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isFavorite;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private String lastTimeStamp;
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isReminderEnabled;

	/**
	 * Cache filled by getPatientImagingReports; it stays null until the first load or a call to
	 * setPatientImagingReports.
	 */
	private ArrayList<PatientImagingReport> patientImagingReports;
	private IMAGING_STATUS status = IMAGING_STATUS.PSCR;

	public ArrayList<PatientImagingReport> getPatientImagingReports() {

		// A null or empty cache triggers a load, so an imaging record with no reports queries
		// again on each call.
		if (patientImagingReports == null || patientImagingReports.size() <= 0) {

			// With no id yet, nothing is queried and the cache is returned as it is, which can be
			// null.
			if (patientRadiologyId > 0) {
				patientImagingReports = new ArrayList<PatientImagingReport>();
				// For id 17 the clause reads "where isDeleted = 0 and patientRadiologyId=17".
				Collection<XtrSQLWrapper> items = new PatientImagingReport().getAll("where isDeleted = 0 and patientRadiologyId=" + patientRadiologyId, false);
				for (XtrSQLWrapper item : items) {
					final PatientImagingReport imagingReport = PatientImagingReport.class.cast(item);
					patientImagingReports.add(imagingReport);
				}
			}
		}

		return patientImagingReports;
	}

	/**
	 * No cache here: each call runs a fresh query and returns a new list, which is empty rather
	 * than null when patientRadiologyId is zero or below.
	 */
	public ArrayList<PatientImagingTextReport> getPatientImagingTextReports() {

		ArrayList<PatientImagingTextReport> imagingReports = new ArrayList<PatientImagingTextReport>();

		if (patientRadiologyId > 0) {
			imagingReports = new ArrayList<PatientImagingTextReport>();
			Collection<XtrSQLWrapper> items = new PatientImagingTextReport().getAll("where isDeleted = 0 and patientRadiologyId=" + patientRadiologyId, false);
			for (XtrSQLWrapper item : items) {
				final PatientImagingTextReport imagingReport = PatientImagingTextReport.class.cast(item);
				imagingReports.add(imagingReport);
			}
		}

		return imagingReports;
	}

	/**
	 * A non-empty list set here is returned by the getter without a query; a null or empty list
	 * makes the next get load from the store.
	 */
	public void setPatientImagingReports(ArrayList<PatientImagingReport> patientImagingReports) {
		this.patientImagingReports = patientImagingReports;
	}

	@Override
	public String getPrimaryKey() {
		return "patientRadiologyId";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String tille) {
		this.title = tille;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public PatientImaging.IMAGING_STATUS getStatus() {
		return status;
	}

	public void setStatus(PatientImaging.IMAGING_STATUS status) {
		this.status = status;
	}

	/**
	 * The Long setters in this class unbox their argument, so null throws NullPointerException.
	 */
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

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

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}


	public Long getCodeId() {
		return codeId;
	}

	public void setCodeId(Long codeId) {
		this.codeId = codeId;
	}

	public Long getCode() {
		return code;
	}

	public void setCode(Long code) {
		this.code = code;
	}

	public Long getCodeTypeId() {
		return codeTypeId;
	}

	public void setCodeTypeId(Long codeTypeId) {
		this.codeTypeId = codeTypeId;
	}

	/**
	 * The description is stored in radiologyName, the name getPojoFields uses.
	 */
	public String getDescription() {
		return radiologyName;
	}

	public void setDescription(String radiologyName) {
		this.radiologyName = radiologyName;
	}

	public String getRecommededBy() {
		return recommededBy;
	}

	public void setRecommededBy(String recommededBy) {
		this.recommededBy = recommededBy;
	}

	public Long getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(Long scoreValue) {
		this.scoreValue = scoreValue;
	}

	public Boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(Boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getLastTimestamp() {
		return lastTimeStamp;
	}

	public void setLastTimestamp(String lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
	}

	public String getonDate() {
		return onDate;
	}

	public void setonDate(String onDate) {
		this.onDate = onDate;
	}

	public Long getPatientRadiologyId() {
		return patientRadiologyId;
	}

	public void setPatientRadiologyId(Long patientRadiologyId) {
		this.patientRadiologyId = patientRadiologyId;
	}

	public Long getPatientRadiologyReportId() {
		return patientRadiologyReportId;
	}

	public void setPatientRadiologyReportId(Long patientRadiologyReportId) {
		this.patientRadiologyReportId = patientRadiologyReportId;
	}

	/**
	 * Reads and writes isReminderEnabled; the accessor names differ from the field name.
	 */
	public boolean isEnableReminder() {
		return isReminderEnabled;
	}

	public void setEnableReminder(boolean isEnableReminder) {
		this.isReminderEnabled = isEnableReminder;
	}

	/**
	 * Backed by radiologyStatusId, the name used in getPojoFields.
	 */
	public Long getPatientRadiologyStatusId() {
		return radiologyStatusId;
	}

	public void setPatientRadiologyStatusId(Long patientRadiologyStatusId) {
		this.radiologyStatusId = patientRadiologyStatusId;
	}

	public boolean isCanDisplayReminder() {
		return canDisplayReminder;
	}

	public void setCanDisplayReminder(boolean canDsiplayReminder) {
		this.canDisplayReminder = canDsiplayReminder;
	}

	@Override
	public String getPrimaryKeyValue() {
		// patientRadiologyId as decimal text, which is "0" for a record without an id.
		return String.valueOf(patientRadiologyId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientImaging();
	}


}
