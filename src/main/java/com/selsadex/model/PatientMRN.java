package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

/**
 * This model class holds data related to the Medical Record Numbers (MRN) of
 * the patient. The class is extending {@link XtrSQLWrapper} and helps in
 * storing related data on a local DB.
 *
 */

@XtrClassSecurity(needSecurity = true)
public class PatientMRN extends XtrSQLWrapper {

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private long patientId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String identifierValue;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String assigningAuthority;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String lastTimestamp;


    private static final long serialVersionUID = 1L;

    /**
     * type defaults to an empty string, not null. PatientMRNList puts an MRN with an empty type
     * into its external list.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String type = "";


    @XtrFieldSecurity(decrypt = false, encrypt = false)
    private String registeredOn;

    public String getRegisteredOn() {
        return registeredOn;
    }

    public void setRegisteredOn(String registeredOn) {
        this.registeredOn = registeredOn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }



    @Override
    public String[] getPojoFields() {
        // These are the declared field names. Every field except serialVersionUID is listed.
        String[] pojoFields = {"patientId", "identifierValue",
                "assigningAuthority", "lastTimestamp", "type", "registeredOn"};
        return pojoFields;

    }

    @Override
    public String getPrimaryKey() {
        // The MRN value itself is the key, not patientId. Two records with the same
        // identifierValue share one key.
        return "identifierValue";
    }

    @Override
    public String getPrimaryKeyValue() {
        // This returns identifierValue as is, so an unset identifierValue gives a null key value.
        return identifierValue;
    }


    /**
     * Method to get the patient id of the patient identifier
     * @return  patient id
     */
    public long getPatientId() {
        return patientId;
    }

    /**
     * Method to set the patient id of the patient identifier
     */
    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    /**
     * Method to return the Medical Record Number (MRN)
     * @return Medical Record Number (MRN)
     */
    public String getIdentifierValue() {
        return identifierValue;
    }

    /**
     * Method to set the Medical Record Number (MRN)
     */
    public void setIdentifierValue(String identifierValue) {
        this.identifierValue = identifierValue;
    }

    /**
     * Method to return the assigning authority of the Medical Record Number (MRN)
     * @return assigning authority of the Medical Record Number (MRN)
     */
    public String getAssigningAuthority() {
        return assigningAuthority;
    }

    /**
     * Method to set the assigning authority of the Medical Record Number
     * (MRN)
     */
    public void setAssigningAuthority(String assigningAuthority) {
        this.assigningAuthority = assigningAuthority;
    }

    /**
     * Method to get the timestamp when the MRN object was last updated
     *
     * @return timestamp when the MRN object was last updated
     */
    public String getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * Method to set the timestamp when the MRN object was last updated
     */
    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new PatientMRN();
    }

}
