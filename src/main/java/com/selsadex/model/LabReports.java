/*
 * Holds one lab report attachment: id, file name, extension and path, category, deletion flag,
 * timestamps, owner and location. The getters and setters store and return values unchanged.
 */
package com.selsadex.model;

public class LabReports {
	/**
	 * Accessors are snake_case, e.g. getObject_attachment_id reads objectAttachmentId, so callers
	 * use those names rather than the field names.
	 */
	private int objectAttachmentId;
	private String fileName;
	private String fileExtension;
	private String filePath;
	/**
	 * The deletion flag is an int, not a boolean, and no range is checked.
	 */
	private int isDeleted;
	private int attachmentCategoryId;
	/**
	 * Timestamps and dates are kept as plain strings; nothing here parses or checks their format.
	 */
	private String lastTimestamp;
	private String labOwnerName;
	private String labCreationDate;
	private String location;

	public int getObject_attachment_id() {
		return objectAttachmentId;
	}

	public void setObject_attachment_id(int i) {
		this.objectAttachmentId = i;
	}

	public String getFile_name() {
		return fileName;
	}

	public void setFile_name(String string) {
		this.fileName = string;
	}

	public String getFile_extension() {
		return fileExtension;
	}

	public void setFile_extension(String string) {
		this.fileExtension = string;
	}

	public String getFile_path() {
		return filePath;
	}

	public void setFile_path(String string) {
		this.filePath = string;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int i) {
		this.isDeleted = i;
	}

	public int getAttachment_category_id() {
		return attachmentCategoryId;
	}

	public void setAttachment_category_id(int i) {
		this.attachmentCategoryId = i;
	}

	public String getLast_timestamp() {
		return lastTimestamp;
	}

	public void setLast_timestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public String getLab_owner_name() {
		return labOwnerName;
	}

	public void setLab_owner_name(String labOwnerName) {
		this.labOwnerName = labOwnerName;
	}

	public String getLab_creation_date() {
		return labCreationDate;
	}

	public void setLab_creation_date(String labCreationDate) {
		this.labCreationDate = labCreationDate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
