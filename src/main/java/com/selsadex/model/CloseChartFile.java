package com.selsadex.model;

/**
 * The Class CloseChartFile.
 */
public class CloseChartFile {


    /**
     * The file path.
     */
    private String filePath;

    /**
     * The patient id.
     */
    private long patientId;

    /**
     * The deleted.
     */
    private boolean deleted;

    /**
     * The encounter id.
     */
    private long encounterId;

    /**
     * The file extension.
     */
    private String fileExtension;

    /**
     * Stored as a string. No date format is parsed or enforced here.
     */
    private String encounterDate;

    /**
     * Gets the patient id.
     *
     * @return the patient id
     */
    public long getPatientId() {
        // Defaults to 0 when never set. The same holds for encounterId.
        return patientId;
    }

    /**
     * Sets the patient id.
     *
     * @param patientId the new patient id
     */
    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    /**
     * Checks if is deleted.
     *
     * @return true, if is deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Sets the deleted.
     *
     * @param deleted the new deleted
     */
    public void setDeleted(boolean deleted) {
        // deleted is a plain flag. Setting it removes nothing by itself.
        this.deleted = deleted;
    }

    /**
     * Gets the encounter id.
     *
     * @return the encounter id
     */
    public long getEncounterId() {
        return encounterId;
    }

    /**
     * Sets the encounter id.
     *
     * @param encounterId the new encounter id
     */
    public void setEncounterId(long encounterId) {
        this.encounterId = encounterId;
    }

    /**
     * Gets the file extension.
     *
     * @return the file extension
     */
    public String getFileExtension() {
        // Kept apart from filePath. Nothing here keeps the extension consistent with the path.
        return fileExtension;
    }

    /**
     * Sets the file extension.
     *
     * @param fileExtension the new file extension
     */
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * Gets the file path.
     *
     * @return the file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets the file path.
     *
     * @param filePath the new file path
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getEncounterDate() {
        return encounterDate;
    }

    public void setEncounterDate(String encounterDate) {
        this.encounterDate = encounterDate;
    }
}
