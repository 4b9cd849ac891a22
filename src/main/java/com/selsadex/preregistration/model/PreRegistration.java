/*
 * Carries the fields of a pre-registration form: identity and contact details, address codes, next
 * of kin, ID proof, passport, emergency contact, payment mode and three consent flags. Each field
 * has a plain getter and setter with no checks or conversion, so every value, dates and codes
 * included, is stored exactly as passed. Age, ids and consent flags use boxed types, so they start
 * null rather than zero or false and must be checked before unboxing.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;

public class PreRegistration implements Serializable {

    String prefixCode;
    String firstName;
    String middleName;
    String lastName;
    /**
     * Boxed, so an unset age is null and unboxing it into an int throws NullPointerException.
     */
    Integer age;
    String genderCode;
    String maritalStatusCode;
    String cellPhoneNo;
    String email;
    /**
     * Kept as text; nothing here parses it or links it to age, so the two can disagree unless a
     * caller keeps them in step.
     */
    String dateOfBirth;
    /**
     * Nationality is held as both a code and a display name, set separately; changing one leaves
     * the other as it was.
     */
    String nationalityCode;
    String nationalityName;
    String locationName;
    String address;
    /**
     * City and city area are stored as codes, the kind SearchCity and SearchCityArea carry, not as
     * display names.
     */
    String cityCode;
    String cityAreaCode;
    String accountCode;
    String enterpriseCode;
    /**
     * All three ids start null until set.
     */
    Integer personId;
    Integer patientId;
    Integer userId;
    /**
     * Spelled with a lowercase c, unlike pinCodeName in SavedPinCode; the getter and setter follow
     * this spelling.
     */
    String pincodeName;
    String stateCode;
    String countryCode;
    /**
     * Holds a code of the kind Religion reads from its religionCode key.
     */
    String religionCode;
    /**
     * Next of kin as name, relationship code and contact number; the code matches the
     * nokRelationshipCode key that Relationship parses.
     */
    String nokName;
    String nokRelationshipCode;
    String nokContactNo;
    /**
     * Holds a type string like the idProofType value that IDProof parses.
     */
    String idProofType;
    String idProofNo;


    String paymentMode;
    String emrContactName;
    String emrContactNo;
    /**
     * Passport issue and expiry dates are plain strings; no format or ordering between them is
     * enforced here.
     */
    String ppIssueDate;
    String ppExpiryDate;
    String passportNo;
    /**
     * Three boxed consent flags start null, so a consent never set differs from one set to false.
     */
    Boolean consentEmailAlert;
    Boolean consentSmsAlert;
    Boolean consentConsentAlert;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getNationalityName() {
        return nationalityName;
    }

    public void setNationalityName(String nationalityName) {
        this.nationalityName = nationalityName;
    }

    public String getPrefixCode() {
        return prefixCode;
    }

    public void setPrefixCode(String prefixCode) {
        this.prefixCode = prefixCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public String getMaritalStatusCode() {
        return maritalStatusCode;
    }

    public void setMaritalStatusCode(String maritalStatusCode) {
        this.maritalStatusCode = maritalStatusCode;
    }

    public String getCellPhoneNo() {
        return cellPhoneNo;
    }

    public void setCellPhoneNo(String cellPhoneNo) {
        this.cellPhoneNo = cellPhoneNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getNationalityCode() {
        return nationalityCode;
    }

    public void setNationalityCode(String nationalityCode) {
        this.nationalityCode = nationalityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityAreaCode() {
        return cityAreaCode;
    }

    public void setCityAreaCode(String cityAreaCode) {
        this.cityAreaCode = cityAreaCode;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public Integer getPersonId() {
        return personId;
    }

    public void setPersonId(Integer personId) {
        this.personId = personId;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public void setPatientId(Integer patientId) {
        this.patientId = patientId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getPincodeName() {
        return pincodeName;
    }

    public void setPincodeName(String pincodeName) {
        this.pincodeName = pincodeName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getReligionCode() {
        return religionCode;
    }

    public void setReligionCode(String religionCode) {
        this.religionCode = religionCode;
    }

    public String getNokName() {
        return nokName;
    }

    public void setNokName(String nokName) {
        this.nokName = nokName;
    }

    public String getNokRelationshipCode() {
        return nokRelationshipCode;
    }

    public void setNokRelationshipCode(String nokRelationshipCode) {
        this.nokRelationshipCode = nokRelationshipCode;
    }

    public String getNokContactNo() {
        return nokContactNo;
    }

    public void setNokContactNo(String nokContactNo) {
        this.nokContactNo = nokContactNo;
    }

    public String getIdProofType() {
        return idProofType;
    }

    public void setIdProofType(String idProofType) {
        this.idProofType = idProofType;
    }

    public String getIdProofNo() {
        return idProofNo;
    }

    public void setIdProofNo(String idProofNo) {
        this.idProofNo = idProofNo;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getEmrContactName() {
        return emrContactName;
    }

    public void setEmrContactName(String emrContactName) {
        this.emrContactName = emrContactName;
    }

    public String getEmrContactNo() {
        return emrContactNo;
    }

    public void setEmrContactNo(String emrContactNo) {
        this.emrContactNo = emrContactNo;
    }

    /**
     * Returns the boxed flag, which is null if never set.
     */
    public Boolean getConsentEmailAlert() {
        return consentEmailAlert;
    }

    public void setConsentEmailAlert(Boolean consentEmailAlert) {
        this.consentEmailAlert = consentEmailAlert;
    }

    public Boolean getConsentSmsAlert() {
        return consentSmsAlert;
    }

    public void setConsentSmsAlert(Boolean consentSmsAlert) {
        this.consentSmsAlert = consentSmsAlert;
    }

    /**
     * Getter for consentConsentAlert, named after the field as it stands.
     */
    public Boolean getConsentConsentAlert() {
        return consentConsentAlert;
    }

    public void setConsentConsentAlert(Boolean consentConsentAlert) {
        this.consentConsentAlert = consentConsentAlert;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
    }

    public String getPpExpiryDate() {
        return ppExpiryDate;
    }

    public void setPpExpiryDate(String ppExpiryDate) {
        this.ppExpiryDate = ppExpiryDate;
    }

    public String getPpIssueDate() {
        return ppIssueDate;
    }

    public void setPpIssueDate(String ppIssueDate) {
        this.ppIssueDate = ppIssueDate;
    }

    /**
     * Returns the boxed age, which is null if never set.
     */
    public Integer getAge() { return age;  }

    public void setAge(Integer age) { this.age = age; }
}
