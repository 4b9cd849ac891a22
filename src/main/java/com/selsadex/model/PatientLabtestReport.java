package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This model class holds data related to the lab test reports of a patient.
 * The class is extending {@link XtrSQLWrapper} and helps in storing related
 * data on a local DB.
 *
 */
@XtrClassSecurity(needSecurity = true)
public class PatientLabtestReport extends XtrSQLWrapper {

    /**
     * The id fields are marked with encrypt and decrypt false, unlike filePath.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long patientLabtestReportId;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long patientLabtestId;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String labReportName;

    /**
     * fileSize is listed in getPojoFields but carries no XtrJsonExpose.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private int fileSize;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String filename;

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String fileExtension;

    private String comment;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private boolean isDeleted;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String lastTimestamp;

    /**
     * This field is separate from fileSize. It is marked for JSON but is not in getPojoFields.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int fileLength;

    /**
     * filePath is the only field of this class with encrypt and decrypt set to true.
     */
    @XtrFieldSecurity(decrypt = true, encrypt = true)
    private String filePath;


    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long codeId;

    public long getCodeId() {
        return codeId;
    }

    public void setCodeId(long codeId) {
        this.codeId = codeId;
    }




    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    /**
     * fileData is not listed in getPojoFields and carries no XtrJsonExpose.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private byte[] fileData;



    @Override
    public String[] getPojoFields() {
        // These are the declared field names, spelt exactly, e.g. isDeleted rather than the
        // accessor name. fileLength, codeId and fileData are not listed.
        String[] pojoFields = {"patientLabtestReportId", "fileExtension",
                "isDeleted", "patientLabtestId", "labReportName", "fileSize",
                "filename", "filePath", "comment", "lastTimestamp"};
        return pojoFields;

    }

    @Override
    public String getPrimaryKey() {
        // This name must be one of the entries in getPojoFields. getPrimaryKeyValue returns the
        // value of this field.
        return "patientLabtestReportId";
    }

    /**
     * Method to return the patientLabtestReportId of the lab test report
     *
     * @return patientLabtestReportId
     */
    public long getPatientLabtestReportId() {
        return patientLabtestReportId;
    }

    /**
     * Method to set the patientLabtestReportId of the lab test report
     *
     * @param patientLabtestReportId
     */
    public void setPatientLabtestReportId(long patientLabtestReportId) {
        this.patientLabtestReportId = patientLabtestReportId;
    }

    /**
     * Method to return the lab report name of the lab test report
     *
     * @return lab report name
     */
    public String getLabReportName() {
        return labReportName;
    }

    /**
     * Method to set the lab report name of the lab test report
     *
     * @param labReportName
     */
    public void setLabReportName(String labReportName) {
        this.labReportName = labReportName;
    }

    /**
     * Method to return the file size of the lab test report's file
     *
     * @return file size
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * Method to set the file size of the lab test report's file
     *
     * @param fileSize
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Method to return the filename of the lab test report's file
     *
     * @return filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Method to set the filename of the lab test report's file
     *
     * @param filename
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Method to return the comment of this lab test report
     *
     * @return comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Method to set the comment of this lab test report
     *
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Method to return the labtestId for the lab test reports
     *
     * @return labtestId
     */
    public long getPatientLabtestId() {
        return patientLabtestId;
    }

    /**
     * Method to set the labtestId for the lab test reports
     *
     * @param labtestId
     */
    public void setPatientLabtestId(long labtestId) {
        this.patientLabtestId = labtestId;
    }

    /**
     * Method to return {@code true} if the lab report is deleted, {@code false}
     * otherwise
     *
     * @return {@code true} if it this lab report is deleted, {@code false}
     * otherwise
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Method to set the {@code isDeleted} variable, {@code true} indicates that
     * the lab test report is deleted and {@code false} indicates that the lab
     * test report is not deleted.
     *
     * @param isDeleted
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Method to return the timestamp when the object was last updated
     *
     * @return timestamp when the object was last updated
     */
    public String getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * Method to set the timestamp when the object was last updated
     *
     * @param lastTimestamp
     */
    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * Method to get the non-deleted PatientLabtestReports for the lab test
     *
     * @param labtestId:
     *            labtestId of lab test
     * @param isDeleted
     *            flag passed on to getAll
     * @return an ArrayList of {@link PatientLabtestReport}
     */
    public ArrayList<PatientLabtestReport> getPatientLabtestReport(
            long labtestId, boolean isDeleted) {
        ArrayList<PatientLabtestReport> patientLabtestReports = new ArrayList<PatientLabtestReport>();
        // A fresh instance is used only to call getAll, so this object's own field values play no
        // part in the query.
        PatientLabtestReport patientLabtestReport = new PatientLabtestReport();
        // The labtestId is concatenated as digits. For example, 42 gives " where patientLabtestId
        // = 42 and isDeleted = 0". The isDeleted = 0 text is fixed. The isDeleted argument is only
        // passed on to getAll.
        String criteria = " where patientLabtestId = " + labtestId
                + " and isDeleted = 0";
        Iterator<?> patientLabtestReportsIterator = patientLabtestReport
                .getAll(criteria, isDeleted).iterator();
        // Each element from getAll is cast, so an element of any other class throws
        // ClassCastException. No matches give an empty list, and the method never returns null.
        while (patientLabtestReportsIterator.hasNext())
            patientLabtestReports
                    .add((PatientLabtestReport) PatientLabtestReport.class
                            .cast(patientLabtestReportsIterator.next()));
        return patientLabtestReports;

    }

    @Override
    public String getPrimaryKeyValue() {
        // An unset id holds the long default, so it is returned as "0".
        return String.valueOf(patientLabtestReportId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        // This returns a new empty instance of the same class, not a copy of this one.
        return new PatientLabtestReport();
    }

}
