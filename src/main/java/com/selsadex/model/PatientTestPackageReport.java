/*
 * Holds one file-attachment row, keyed by objectAttachmentId, that links a stored file (name,
 * extension, path and category) to an object, its type and an encounter, along with a deleted flag
 * and a last timestamp. The XtrSQLWrapper overrides give the base class the key column name, the
 * key value as text, the ten column names and a blank instance. The accessors only read and write
 * the fields.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

@XtrClassSecurity(needSecurity=true)
public class PatientTestPackageReport extends XtrSQLWrapper {
	private int attachmentCategoryId;

	private int encounterId;
	private String fileExtension;
	private String fileName;

	private String filePath;

	private int objectTypeId;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private boolean isDeleted;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private String lastTimestamp;

	@XtrFieldSecurity(decrypt=false, encrypt=false)
	private long objectAttachmentId;
	
	@XtrFieldSecurity(decrypt = false, encrypt = false)
	private int objectId;

	
	@Override
	public String getPrimaryKey() {
		// This name matches the first entry of getPojoFields and the field read by
		// getPrimaryKeyValue, so all three must change together.
		return "objectAttachmentId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The long key is turned into text, so an unsaved object with the default 0 yields "0".
		return String.valueOf(this.objectAttachmentId);
	}

	@Override
	public String[] getPojoFields() {
		// Each string spells a declared field exactly as written, so a renamed field must be
		// renamed here as well.
		return new String[] { "objectAttachmentId", "objectId",  "objectTypeId",
				"encounterId", "fileName",
				"fileExtension", "filePath", "isDeleted", "lastTimestamp",
				"attachmentCategoryId" };
	}

	public long getObjectAttachmentId() {
		return objectAttachmentId;
	}

	public void setObjectAttachmentId(long objectAttachmentId) {
		this.objectAttachmentId = objectAttachmentId;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public int getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(int objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public int getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(int encounterId) {
		this.encounterId = encounterId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean getisDeleted() {
		return isDeleted;
	}

	public void setisDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public int getAttachmentCategoryId() {
		return attachmentCategoryId;
	}

	public void setAttachmentCategoryId(int attachmentCategoryId) {
		this.attachmentCategoryId = attachmentCategoryId;
	}
	
	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a new empty object on every call, so code holding only an XtrSQLWrapper can get
		// a blank instance of this concrete type.
		return new PatientTestPackageReport();
	}
}
