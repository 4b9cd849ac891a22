/*
 * Plain holder for one lab result row, with getters and setters only and no checks on any value.
 */
package com.selsadex.model;

public class PatientLabResult {

	/**
	 * Every field is boxed, so each reads null until set, and a caller that unboxes an unset value
	 * gets a NullPointerException.
	 */
	private Long labId;
	private Long parentId;
	private Long userId;
	private Long accountId;
	private Long patientId;
	private String labTestName;
	private String labTestTitle;
	private String creationDate;
	private String labResultType;
	/**
	 * These flags are Boolean rather than boolean, so null stands for not set and is distinct from
	 * false.
	 */
	private Boolean isDeleted;
	private Boolean isPrivate;
	/**
	 * Kept as text; nothing here parses or compares it.
	 */
	private String lastTimestamp;

	public Long getLabId() {
		return labId;
	}

	public void setLabId(Long labId) {
		this.labId = labId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	public String getLabTestName() {
		return labTestName;
	}

	public void setLabTestName(String labTestName) {
		this.labTestName = labTestName;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getLabResultType() {
		return labResultType;
	}

	public void setLabResultType(String labResultType) {
		this.labResultType = labResultType;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Boolean getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(Boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	/**
	 * labTestTitle is kept apart from labTestName, and neither setter changes the other.
	 */
	public String getLabTestTitle() {
		return labTestTitle;
	}

	public void setLabTestTitle(String labTestTitle) {
		this.labTestTitle = labTestTitle;
	}

}
