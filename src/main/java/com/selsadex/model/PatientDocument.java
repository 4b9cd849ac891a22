/*
 * Describes one stored file or folder that belongs to a patient: its name, title, path, size,
 * hash, owner ids and sharing flags, plus the raw bytes when a file is being sent. The class-level
 * XtrClassSecurity and the per-field XtrFieldSecurity annotations mark which values go through
 * encryption, and filePath is the only field set to both encrypt and decrypt. XtrJsonExpose marks
 * the fields picked for JSON output. The XtrSQLWrapper base reads the names in getPojoFields and
 * the fileId key, while PatientDocumentList creates, uploads and updates these records.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

@XtrClassSecurity(needSecurity = true)
public class PatientDocument extends XtrSQLWrapper {

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String fileName;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String fileTitle;

    /**
     * creationDate, fileType, fileHash and sharedBy carry no security or JSON annotation.
     */
    private String creationDate;
    private String fileType;
    private String fileHash;
    @XtrFieldSecurity(decrypt = true, encrypt = true)
    private String filePath;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String fileExtension;

    /**
     * The ids and flags from here down are marked with encryption and decryption both off.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long fileId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long accountId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long patientId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long userId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long parentId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long fileSize;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isPrivate;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isDeleted;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isDirectory;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String lastTimeStamp;

    /**
     * PatientDocumentList hands these bytes to its upload through getFileData and sends their
     * length as fileLength, so they must be set before a new document is added.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private byte[] fileData;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String comment;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isFromSharing;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isCheckedForSharing;
    /**
     * Starts as null, unlike PatientImaging, where sharedBy starts as an empty string.
     */
    private String sharedBy;

    @Override
    public String getPrimaryKeyValue() {
        // fileId as decimal text; a document not yet saved on the server has fileId 0 and reports
        // "0", and PatientDocumentList treats any fileId at or below zero as new.
        return String.valueOf(fileId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new PatientDocument();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    @Override
    public String getPrimaryKey() {
        return "fileId";
    }

    @Override
    public String[] getPojoFields() {
        // Twenty names, each spelled as its field; fileData and isCheckedForSharing are declared
        // but not listed.
        return new String[]{"patientId", "parentId", "fileName", "comment", "fileId", "fileTitle", "accountId", "isDeleted", "fileSize", "creationDate", "fileHash", "fileType", "filePath", "isDirectory", "isPrivate", "userId", "lastTimeStamp", "sharedBy", "isFromSharing", "fileExtension"};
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

    public void setFromSharing(boolean fromSharing) {
        isFromSharing = fromSharing;
    }

    public boolean isCheckedForSharing() {
        return isCheckedForSharing;
    }

    public void setCheckedForSharing(boolean checkedForSharing) {
        isCheckedForSharing = checkedForSharing;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The long fields are boxed on the way out and unboxed on the way in, so passing null to any
     * of these Long setters throws NullPointerException.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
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

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    /**
     * The same holds for the Boolean accessors: a null argument fails on unboxing, while these
     * getters never return null.
     */
    public Boolean getIsDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(Boolean isDirectory) {
        this.isDirectory = isDirectory;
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

    /**
     * The getter and setter spell Timestamp with a lowercase s, while the field and its
     * getPojoFields entry use lastTimeStamp.
     */
    public String getLastTimestamp() {
        return lastTimeStamp;
    }

    public void setLastTimestamp(String lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }
}
