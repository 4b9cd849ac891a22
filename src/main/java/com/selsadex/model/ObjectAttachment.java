/*
 * Holds one file attachment row tied to a patient and an encounter, and fits into XtrSQLWrapper by
 * overriding its primary-key, field-list and factory hooks. Field annotations mark fileName and
 * filePath with encrypt=true,decrypt=true and most other fields with false, and a subset also
 * carries XtrJsonExpose. getAttachment builds a where clause from a patient id and an encounter
 * id, runs the inherited getAll on a fresh instance and narrows each result to ObjectAttachment.
 * Two properties have two accessor pairs that read and write the same field.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.List;

@XtrClassSecurity(needSecurity=true)
public class ObjectAttachment extends XtrSQLWrapper{
	
	@XtrFieldSecurity(encrypt=false,decrypt=false)
    private long objectAttachmentId;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    private byte[] fileData;
    /**
     * fileSize is an int kept apart from the long fileLength, and nothing in this class keeps the
     * two in step; it is also the only field with no XtrFieldSecurity annotation.
     */
    private int fileSize;
    @XtrFieldSecurity(encrypt=true,decrypt=true)
    @XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
    private String fileName;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    @XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
    private String fileExtension;
    @XtrFieldSecurity(encrypt=true,decrypt=true)
    private String filePath;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    private String lastTimestamp;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    private boolean isDeleted;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    private long patientId;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    private long visitHistoryID;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    @XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
    private String attachmentCategoryId;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    @XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
    private String objectTypeId;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    @XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
    private long encounterId;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    @XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
    private long objectId;
    @XtrFieldSecurity(encrypt=false,decrypt=false)
    @XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
    private long fileLength;
    
    public long getObjectAttachmentId() {
    	return objectAttachmentId;
    }
	public String getFileName() {
		return fileName;
	}
	public String getObjectTypeId() {
		return objectTypeId;
	}
	public String getAttachmentCategoryId() {
		return attachmentCategoryId;
	}
	public long getFileLength() {
		return fileLength;
	}
	public long getObjectId() {
		return objectId;
	}
	
	
	public void setObjectAttachmentId(long objectAttachmentId) {
	    	 this.objectAttachmentId=objectAttachmentId;
	}
	public void setFileName(String fileName) {
		 this.fileName=fileName;
	}
	public void setObjectTypeId(String objectTypeId) {
		  this.objectTypeId=objectTypeId;
	}
	public void setAttachmentCategoryId(String attachmentCategoryId) {
		this.attachmentCategoryId=attachmentCategoryId;
	}
	public void setFileLength(long fileLength) {
		 this.fileLength=fileLength;
	}
	public void setObjectId(long objectId) {
		this.objectId=objectId;
	}
	@Override
	public String getPrimaryKey() {
		// Names the key column that getPrimaryKeyValue supplies the value for; an object whose id
		// was never set yields "0" there.
		return "objectAttachmentId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(objectAttachmentId);
	}

	

	@Override
	public String[] getPojoFields() {

		// Eight names are returned; fileData, fileSize, visitHistoryID, attachmentCategoryId,
		// objectTypeId, objectId and fileLength are declared but not in this list.
		String[] fields = {"objectAttachmentId","fileName","encounterId","fileExtension","filePath","isDeleted","lastTimestamp","patientId"};
		return fields;
	
	}
	
	
	
	

	

	/**
	 * @return the attachmentId
	 */
	public long getAttachmentId() {
		// Reads the same objectAttachmentId field as getObjectAttachmentId; there is no separate
		// attachmentId field, so a set through either pair is seen by both getters.
		return objectAttachmentId;
	}
	/**
	 * @param attachmentId the attachmentId to set
	 */
	public void setAttachmentId(long attachmentId) {
		this.objectAttachmentId = attachmentId;
	}
	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * @return the fileSize
	 */
	public int getFileSize() {
		return fileSize;
	}
	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * @return the filename
	 */
	public String getFilename() {
	    	// Same field as getFileName, which differs only in the casing of the method name.
	    	return this.fileName;
	}
	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename) {
	    	this.fileName = filename;
	}
	/**
	 * @return the fileExtension
	 */
	public String getFileExtension() {
		return fileExtension;
	}
	/**
	 * @param fileExtension the fileExtension to set
	 */
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
	/**
	 * @return the visitHistoryID
	 */
	public long getVisitHistoryID() {
		return visitHistoryID;
	}
	/**
	 * @param visitHistoryID the visitHistoryID to set
	 */
	public void setVisitHistoryID(long visitHistoryID) {
		this.visitHistoryID = visitHistoryID;
	}
	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}
	/**
	 * @return the encounterId
	 */
	public long getEncounterId() {
		return encounterId;
	}
	public void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
	}
	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	/**
	 * @return the lastTimestamp
	 */
	public String getLastTimestamp() {
		return lastTimestamp;
	}
	/**
	 * @param lastTimestamp the lastTimestamp to set
	 */
	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	
	public byte[] getFileData() {
		// Returns the held array reference, not a copy, so changes made by the caller alter this
		// object's data.
		return fileData;
	}
	public void setFileData(byte[] fileData) {
		// Keeps the caller's array reference as is, so later changes to that array show through
		// getFileData.
		this.fileData = fileData;
	}
	public ArrayList<ObjectAttachment>  getAttachment(long patientId,long encounterId){
		// Starts empty, so a query that matches no rows returns an empty list rather than null.
		ArrayList<ObjectAttachment> objectAttachmentList = new ArrayList<ObjectAttachment>();
		// Ids are concatenated as numbers: patientId 12 and encounterId 7 give " where isDeleted=
		// 0 and patientId = 12 and  encounterId =7", which also leaves out rows flagged deleted.
		String condition=" where isDeleted= 0 and patientId = "+patientId+" and  encounterId ="+encounterId;
		// getAll runs on a new instance, so this object's own field values play no part in the
		// query; the second argument is false.
		List<XtrSQLWrapper> objectAttachment  = new ObjectAttachment().getAll(condition, false);
		
		for (int i=0;i< objectAttachment.size();i++) {
			// Class.cast throws ClassCastException if getAll hands back any element that is not an
			// ObjectAttachment.
			ObjectAttachment objectTemp = ObjectAttachment.class.cast(objectAttachment.get(i));
			objectAttachmentList.add(objectTemp);
		}
		return objectAttachmentList;

	}
	public long getPatientId() {
		return patientId;
	}
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}
	@Override
	public XtrSQLWrapper getInstance() {
		// Factory hook that returns a new, empty ObjectAttachment on every call.
		return new ObjectAttachment();
	}
	
}
