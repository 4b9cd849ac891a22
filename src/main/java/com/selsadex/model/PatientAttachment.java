/*
 * Plain data holder for one attachment: its id, file path, size, name and extension, visit-history
 * and encounter ids, a deleted flag, a last-timestamp string and optionally the raw file bytes.
 * Nothing is validated or derived; each setter stores its argument as given.
 */
package com.selsadex.model;

public class PatientAttachment {
	private long attachmentId;
	private String filePath;
	private int fileSize;
	private String filename;
	private String fileExtension;
	private long visitHistoryID;
	private boolean deleted;
	private String lastTimestamp;
	/**
	 * setFileData keeps the array reference it receives, so later writes to that array show
	 * through getFileData.
	 */
	private byte fileData[];
	private  long encounterId;

	public long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public long getVisitHistoryID() {
		return visitHistoryID;
	}

	public void setVisitHistoryID(long visitHistoryID) {
		this.visitHistoryID = visitHistoryID;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public long getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}
	
	
}
