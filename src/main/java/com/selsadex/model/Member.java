/*
 * Holds one patient's profile (names, contacts, address and coded ids with their display names,
 * vitals, photo and payment data) and stores it through the XtrSQLWrapper base with patientId as
 * the key. Setters keep a running profile-completion count and report changes to subscribed
 * MemberPropertyObserver instances. Request methods build JSON and send it through
 * XtrAPIRequestHandler; most of those that pass `this` as the listener also store the caller's
 * XtrObjectNotifyListener in one shared field, and onResponse picks the branch by comparing the
 * tag string with RequestTag names. Vendor data runs as a chain: fetchVendorData, then a
 * registration request when the reply is empty, then a local save and uploadVendorData. Payment
 * calls need an order: getPatientPaymentDetails must fill paymentDetail before
 * getTransactionNumber or updateTransactionStatus read it.
 */
package com.selsadex.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.MemberPropertySubject;
import com.selsadex.utils.DeviceUtilities;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own response listener, file-upload source and observer subject, so one instance
 * serves as the database row, the request sender and the event hub for the UI.
 */
public class Member extends XtrSQLWrapper implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrFileUploadObserver, MemberPropertySubject, Serializable {

    /**
     * Method name for the static createRequest call in getMemberInfoFromQrCode; the SUB_ACTION
     * values below are path segments handed to the request handler.
     */
    private static final String METHOD_GET_PATIENT_REGI_INFO = "getPatientRegistrationInfo";
    private static final String SUB_ACTION_ADD_APPOINTMENT = "addAppointment";
    private static final String SUB_ACTION_BASIC_DETAILS = "basic_details";
    private static final String SUB_ACTION_IMPORT_REQUEST = "import_request";
    private static final String SUB_ACTION_IP_ADAVANCE_PAYMENT = "ip_advance_payment";
    private static final String SUB_ACTION_PHOTO = "photo";
    private static final String SUB_ACTION_PROFILE = "profile";
    private static final String SUB_ACTION_REGISTER = "register";
    private static final String SUB_ACTION_STATUS = "status";
    private static final String SUB_ACTION_TRANSACTION_DETAILS = "details";
    private static final String SUB_ACTION_VENDOR_DATA = "vendorData";
    private static final String SUB_ACTION_VIDEO_CALL_STATUS = "video_call_status";
    private static final long serialVersionUID = 1L;
    /**
     * Besides naming the class, this is passed as the request tag to the static createRequest
     * calls.
     */
    private static final transient String TAG = Member.class.getSimpleName();
    /**
     * Method name used by getEmailVerifiedStatus for its static request.
     */
    private final String OTP_VERIFICATION_STATUS = "getContactVerifiedStatus";
    /**
     * Fields marked jsonSerialize = true are the ones meant for JSON; the XtrFieldSecurity flags
     * on other fields are set to false for both directions.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String cellPhoneNo;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String homePhoneNo;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String email;
    /**
     * Excluded from JSON, but listed in getPojoFields and returned by getFileData, so it is both a
     * stored column and the body of a photo upload.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private byte[] imageBytes;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String area;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String street;
    /**
     * Coded ids are longs where 0 marks "unset": updateBasicInfo leaves out patientId, genderId
     * and maritalStatusId at 0, and bloodGroupId unless it is above 0.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long stateId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long zipcodeId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long cityId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long countryId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long genderId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long bloodGroupId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String fname;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String mname;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String lname;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String dateOfBirth;
    /**
     * Sent in JSON as a plain flag beside dateOfBirth; nothing in this class reads it.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private boolean isBirthDateApproximate;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String lastTimestamp;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long suffixId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long prefixId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long maritalStatusId;
    /**
     * patientId is the primary key (see getPrimaryKey) and the id most requests send; personId is
     * used for basic details and appointments.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long patientId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long personId;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long relationshipId;

    /**
     * Start as empty strings rather than null, and both are stored columns per getPojoFields.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String mAddress = "";
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String mZipCode = "";

    /**
     * Not annotated and not in getPojoFields; the list is only held here for callers.
     */
    private ArrayList<PersonContact> personContacts = new ArrayList<>();
    /**
     * Display names that go with the ids above; they are not serialized to JSON and are not in
     * getPojoFields.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String zipcode;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String city;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String gender;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String suffix;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String prefix;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String maritalStatus;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String bloodGroup;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String relation;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String state;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String country;

    /**
     * Counts fields that went from empty to filled; the setters for area, maritalStatus,
     * bloodGroup, height, weight, BMI, systolic and diastolic raise it, and only
     * decreamentProfileCompletionProgress lowers it.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private int profileCompletionProgress;

    /**
     * Vital readings kept as strings; their setters report under short keys (HGT, WGT, BMI, GLC,
     * BPS, BPD) instead of the field names.
     */
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String height;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String weight;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String BMI;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String systolic;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String diastolic;
    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String glucose;

    private Address address;
    /**
     * Filled lazily by getSocialDetails or set directly; its size adds to the completion count.
     */
    private SocialDetailList socialDetails;
    private PatientDaySchedule daySchedule;
    /**
     * Held as a field so the anonymous callback in getEmailVerifiedStatus can write the result
     * after the method returns.
     */
    private SharedPreferenceManager preferenceManager;
    /**
     * Transient, so a deserialized instance has a null list; subscribe recreates it and both
     * notify methods check for null before looping.
     */
    private transient ArrayList<MemberPropertyObserver> memberImageObservers;

    @XtrFieldSecurity(decrypt = false, encrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private String vendorUserId;

    /**
     * Returned by getFileNameWithExtension when the handler builds the upload started by
     * updateProfileImage.
     */
    private String fileNameWithExtension;

    /*Raise events and update the UI on response*/
    private XtrObjectNotifyListener objectNotifyListener;
    private boolean authenticationRequired;
    /**
     * Set by setMeetingId or from the ADD_APPOINTMENT response, and read back through
     * XtrAPgetMeetingId.
     */
    private String meetingId;

    /**
     * Built from the GET_PAYMENT_DETAILS response; getTransactionNumber and
     * updateTransactionStatus read it without a null check.
     */
    private PaymentDetail paymentDetail;

    /**
     * getInstance relies on this constructor, so every new Member starts with an empty observer
     * list.
     */
    public Member() {
        memberImageObservers = new ArrayList<MemberPropertyObserver>();
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmZipCode() {
        return mZipCode;
    }

    public void setmZipCode(String mZipCode) {
        this.mZipCode = mZipCode;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    /**
     * Field names handed to the XtrSQLWrapper base; display names, vitals and personContacts are
     * absent, while imageBytes, vendorUserId, mAddress and mZipCode are present.
     */
    @Override
    public String[] getPojoFields() {
        String[] list = {"patientId", "fname", "mname", "lname", "dateOfBirth", "isBirthDateApproximate", "genderId",
                "bloodGroupId", "maritalStatusId", "suffixId", "prefixId", "personId", "homePhoneNo", "cellPhoneNo",
                "email", "street", "area", "zipcodeId", "cityId", "stateId", "countryId", "relationshipId", "lastTimestamp"
                , "vendorUserId", "imageBytes", "mAddress", "mZipCode"};
        return list;
    }

    public String getCellPhoneNo() {
        return cellPhoneNo;
    }

    /**
     * Observers hear about a change only when both old and new numbers are non-empty and differ
     * ignoring case; a first fill or a clear is stored silently.
     */
    public void setCellPhoneNo(String cellPhoneNo) {
        if (!TextUtils.isEmpty(this.cellPhoneNo) && !TextUtils.isEmpty(cellPhoneNo) && !this.cellPhoneNo.equalsIgnoreCase(cellPhoneNo)) {
            notifyMemberPropertyChange("cellPhoneNo", this.cellPhoneNo, cellPhoneNo);
        }
        this.cellPhoneNo = cellPhoneNo;
    }

    public String getHomePhoneNo() {
        return homePhoneNo;
    }

    public void setHomePhoneNo(String homePhoneNo) {
        this.homePhoneNo = homePhoneNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if (!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(email) && !this.email.equalsIgnoreCase(email)) {
            notifyMemberPropertyChange("email", this.email, email);
        }
        this.email = email;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Notifies only on the first fill, from null or "" to a value; later edits are stored without
     * notice.
     */
    public void setDateOfBirth(String dateOfBirth) {
        if (TextUtils.isEmpty(this.dateOfBirth) && !TextUtils.isEmpty(dateOfBirth)) {
            notifyMemberPropertyChange("dateOfBirth", this.dateOfBirth, dateOfBirth);
        }
        this.dateOfBirth = dateOfBirth;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public long getGenderId() {
        return genderId;
    }

    public void setGenderId(long genderId) {
        this.genderId = genderId;
    }

    public boolean isBirthDateApproximate() {
        return isBirthDateApproximate;
    }

    public void setBirthDateApproximate(boolean isBirthDateApproximate) {
        this.isBirthDateApproximate = isBirthDateApproximate;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public long getSuffixId() {
        return suffixId;
    }

    /**
     * Returns the meeting id last stored by setMeetingId or by the ADD_APPOINTMENT branch of
     * onResponse.
     */
    public String XtrAPgetMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String mId) {
        this.meetingId = mId;
    }

    /**
     * Joins the non-empty parts with single spaces: fname "Ann", empty mname, lname "Lee" gives
     * "Ann Lee". fname is taken as is, so a null fname gives null when the others are empty, or
     * text starting with "null" when they are not.
     */
    public String getFullName() {
        String fullName = fname;
        if (!DeviceUtilities.isNullOrEmpty(mname)) {
            fullName = fullName + " " + mname;
        }
        if (!DeviceUtilities.isNullOrEmpty(lname)) {
            fullName = fullName + " " + lname;
        }
        return fullName;
    }

    /**
     * Like getFullName without the middle name: "Ann", "M", "Lee" gives "Ann Lee".
     */
    public String getFirstAndLastName() {
        String fullName = fname;
        if (!DeviceUtilities.isNullOrEmpty(lname)) {
            fullName = fullName + " " + lname;
        }
        return fullName;
    }

    public void setSuffixId(long suffixId) {
        this.suffixId = suffixId;
    }

    public long getPrefixId() {
        return prefixId;
    }

    public void setPrefixId(long prefixId) {
        this.prefixId = prefixId;
    }

    public long getMaritalStatusId() {
        return maritalStatusId;
    }

    public void setMaritalStatusId(long maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getVendorUserId() {
        return vendorUserId;
    }

    public void setVendorUserId(String vendorUserId) {
        this.vendorUserId = vendorUserId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getBloodGroupId() {
        return bloodGroupId;
    }

    public void setBloodGroupId(long bloodGroupId) {
        this.bloodGroupId = bloodGroupId;
    }

    public long getRelationId() {
        return relationshipId;
    }

    public void setRelationId(long relationId) {
        this.relationshipId = relationId;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getArea() {
        return area;
    }

    /**
     * The first fill raises the completion count once and notifies; replacing one value with
     * another changes neither.
     */
    public void setArea(String area) {
        if (TextUtils.isEmpty(this.area) && !TextUtils.isEmpty(area)) {
            profileCompletionProgress++;
            PrxLogger.i("TAG", "PROFILE COMPLETE1, area = " + area);
            PrxLogger.i("TAG", "PROFILE COMPLETE2, area = " + profileCompletionProgress);
            PrxLogger.i("TAG", "PROFILE COMPLETE3, area = " + this.toString());
            notifyMemberPropertyChange("area", this.area, area);
        }
        this.area = area;
    }

    public long getZipcodeId() {
        return zipcodeId;
    }

    public void setZipcodeId(long zipcodeId) {
        this.zipcodeId = zipcodeId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Notifies only on the first fill and, unlike area, leaves the completion count alone.
     */
    public void setGender(String gender) {
        if (TextUtils.isEmpty(this.gender) && !TextUtils.isEmpty(gender)) {
            notifyMemberPropertyChange("gender", this.gender, gender);
        }
        this.gender = gender;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    /**
     * Same first-fill rule as setArea: raises the count by one and notifies once.
     */
    public void setMaritalStatus(String maritalStatus) {
        if (TextUtils.isEmpty(this.maritalStatus) && !TextUtils.isEmpty(maritalStatus)) {
            profileCompletionProgress++;
            PrxLogger.i("TAG", "PROFILE COMPLETE1, maritalStatus = " + maritalStatus);
            PrxLogger.i("TAG", "PROFILE COMPLETE2, maritalStatus = " + profileCompletionProgress);
            PrxLogger.i("TAG", "PROFILE COMPLETE3, maritalStatus = " + this.toString());
            notifyMemberPropertyChange("maritalStatus", this.maritalStatus, maritalStatus);
        }
        this.maritalStatus = maritalStatus;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    /**
     * Same first-fill rule as setArea for the blood group display name.
     */
    public void setBloodGroup(String bloodGroup) {
        if (TextUtils.isEmpty(this.bloodGroup) && !TextUtils.isEmpty(bloodGroup)) {
            profileCompletionProgress++;
            PrxLogger.i("TAG", "PROFILE COMPLETE1, bloodGroup = " + bloodGroup);
            PrxLogger.i("TAG", "PROFILE COMPLETE2, bloodGroup = " + profileCompletionProgress);
            PrxLogger.i("TAG", "PROFILE COMPLETE3, bloodGroup = " + this.toString());
            notifyMemberPropertyChange("bloodGroup", this.bloodGroup, bloodGroup);
        }
        this.bloodGroup = bloodGroup;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    /**
     * Stores the array reference and pushes the same bytes to every observer's
     * updateMemberProfileImage, even if nothing changed.
     */
    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
        notifyImageByteChange(imageBytes);
    }

    public ArrayList<PersonContact> getPersonContacts() {
        return personContacts;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show through
     * getPersonContacts.
     */
    public void setPersonContacts(ArrayList<PersonContact> personContacts) {
        this.personContacts = personContacts;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Adds the number of social-detail entries to the stored counter, reading the field directly,
     * so it counts 0 until getSocialDetails or setSocialDetails has created the list.
     */
    public int getProfileCompletionProgress() {
        PrxLogger.i("TAG", "VITAL, profileCompletionProgress, member address = " + this.toString());
        PrxLogger.i("TAG", "VITAL, profileCompletionProgress = " + profileCompletionProgress);
        int socialDetailCount = socialDetails != null ? socialDetails.size() : 0;
        int totalProfileCompletionProgress = profileCompletionProgress + socialDetailCount;
        return totalProfileCompletionProgress;
    }

    /**
     * Scales the count by Constants.profileCompletionTotal and caps at 100; with a total of 20 and
     * a count of 7, 7 * 1.0 / 20 * 100 = 35, and a count of 25 would give 125, capped to 100.
     */
    public int getProfileCompletionProgressPercentage() {
        int progressPercentage = (int) (getProfileCompletionProgress() * 1.0 / Constants.profileCompletionTotal * 100);
        return progressPercentage < 100 ? progressPercentage : 100;
    }

    /**
     * Overwrites the counter, so the increments made by earlier setter calls are replaced by this
     * value.
     */
    public void setProfileCompletionProgress(int profileCompletionProgress) {
        this.profileCompletionProgress = profileCompletionProgress;
    }

    public void increamentProfileCompletionProgress() {
        ++profileCompletionProgress;
    }

    /**
     * The only path that lowers the counter; the setters never decrement when a value is cleared.
     */
    public void decreamentProfileCompletionProgress() {
        --profileCompletionProgress;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Counts on the first fill only, but notifies observers under "HGT" on every call, including
     * when the value is unchanged.
     */
    public void setHeight(String height) {
        PrxLogger.i("TAG", "VITAL, setHeight, oldHieght = " + this.height + " newHeight = " + height);
        if (TextUtils.isEmpty(this.height) && !TextUtils.isEmpty(height)) {
            profileCompletionProgress++;
            PrxLogger.i("TAG", "PROFILE COMPLETE1, height = " + height);
            PrxLogger.i("TAG", "PROFILE COMPLETE2, height = " + profileCompletionProgress);
            PrxLogger.i("TAG", "PROFILE COMPLETE3, height = " + this.toString());
        }
        notifyMemberPropertyChange("HGT", this.height, height);
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Same pattern as setHeight under the key "WGT".
     */
    public void setWeight(String weight) {
        PrxLogger.i("TAG", "VITAL, setWeight, oldweight = " + this.weight + " newweight = " + weight);
        if (TextUtils.isEmpty(this.weight) && !TextUtils.isEmpty(weight)) {
            profileCompletionProgress++;
            PrxLogger.i("TAG", "PROFILE COMPLETE1, weight = " + weight);
            PrxLogger.i("TAG", "PROFILE COMPLETE2, weight = " + profileCompletionProgress);
            PrxLogger.i("TAG", "PROFILE COMPLETE3, weight = " + this.toString());
        }
        notifyMemberPropertyChange("WGT", this.weight, weight);
        this.weight = weight;
    }

    public String getBMI() {
        return BMI;
    }

    /**
     * Same pattern as setHeight under the key "BMI"; the parameter bMI differs from the field BMI
     * only in case.
     */
    public void setBMI(String bMI) {
        PrxLogger.i("TAG", "VITAL, setBMI, oldBMI = " + BMI + " newBMI = " + bMI);
        if (TextUtils.isEmpty(BMI) && !TextUtils.isEmpty(bMI)) {
            profileCompletionProgress++;
            PrxLogger.i("TAG", "PROFILE COMPLETE1, bMI = " + bMI);
            PrxLogger.i("TAG", "PROFILE COMPLETE2, bMI = " + profileCompletionProgress);
            PrxLogger.i("TAG", "PROFILE COMPLETE3, bMI = " + this.toString());
        }
        notifyMemberPropertyChange("BMI", BMI, bMI);

        BMI = bMI;
    }

    public String getGlucose() {
        return glucose;
    }

    /**
     * Notifies under "GLC" on every call; this setter leaves the completion count unchanged.
     */
    public void setGlucose(String glucose) {
        if (this.glucose == null || this.glucose.equals("0.0")) {
            if (glucose != null && !glucose.equals("0.0")) {

            }
        }
        notifyMemberPropertyChange("GLC", this.glucose, glucose);
        this.glucose = glucose;
    }

    public String getSystolic() {
        return systolic;
    }

    /**
     * Treats null or "0.0" as empty for the old value and counts when the new one is non-null and
     * not "0.0"; an empty string counts as a value here. Notifies under "BPS" on every call.
     */
    public void setSystolic(String systolic) {
        PrxLogger.i("TAG", "VITAL, setSystolic, old = " + this.systolic + " new = " + systolic);
        if (this.systolic == null || this.systolic.equals("0.0")) {
            if (systolic != null && !systolic.equals("0.0")) {
                profileCompletionProgress++;
                PrxLogger.i("TAG", "PROFILE COMPLETE1, systolic = " + systolic);
                PrxLogger.i("TAG", "PROFILE COMPLETE2, systolic = " + profileCompletionProgress);
                PrxLogger.i("TAG", "PROFILE COMPLETE3, systolic = " + this.toString());
            }
        }
        notifyMemberPropertyChange("BPS", this.systolic, systolic);
        this.systolic = systolic;
    }

    public String getDiastolic() {
        return diastolic;
    }

    /**
     * Same rules as setSystolic, notifying under "BPD".
     */
    public void setDiastolic(String diastolic) {
        PrxLogger.i("TAG", "VITAL, setDiastolic, old = " + this.diastolic + " new = " + diastolic);
        if (this.diastolic == null || this.diastolic.equals("0.0")) {
            if (diastolic != null && !diastolic.equals("0.0")) {
                profileCompletionProgress++;
                PrxLogger.i("TAG", "PROFILE COMPLETE1, diastolic = " + diastolic);
                PrxLogger.i("TAG", "PROFILE COMPLETE2, diastolic = " + profileCompletionProgress);
                PrxLogger.i("TAG", "PROFILE COMPLETE3, diastolic = " + this.toString());
            }
        }
        notifyMemberPropertyChange("BPD", this.diastolic, diastolic);
        this.diastolic = diastolic;
    }

    /**
     * Creates the list on first call using the current patientId; later calls return that same
     * list even if patientId has changed since.
     */
    public SocialDetailList getSocialDetails(final Context mAppContext) {
        if (socialDetails == null) {
            socialDetails = new SocialDetailList(mAppContext, patientId);
        }

        return socialDetails;
    }

    public PatientDaySchedule getDaySchedule() {
        return daySchedule;
    }

    public PaymentDetail getPaymentDetail() {
        return paymentDetail;
    }

    public void setPaymentDetail(PaymentDetail paymentDetail) {
        this.paymentDetail = paymentDetail;
    }

    public void setDaySchedule(PatientDaySchedule daySchedule) {
        this.daySchedule = daySchedule;
    }

    /**
     * Notifies with empty old and new values, so observers learn only that social details were
     * replaced.
     */
    public void setSocialDetails(SocialDetailList socialDetails) {
        this.socialDetails = socialDetails;
        notifyMemberPropertyChange("socialDetails", "", "");
    }

    /**
     * Sends the same empty-valued "socialDetails" notice without changing anything, for when the
     * list was altered in place.
     */
    public void invokeNotifier() {
        notifyMemberPropertyChange("socialDetails", "", "");
    }

    /**
     * Names compared as strings in onResponse; a request whose listener is not this Member never
     * reaches those branches.
     */
    private enum RequestTag {
        UPDATE_BASIC_INFO, GET_BASIC_DETAILS, GET_PAYMENT_DETAILS, GET_TRANSACTION_NUMBER, UPDATE_TRANSACTION_STATUS,
        UPDATE_PROFILE_IMAGE, GET_VENDOR_DATA, UPLOAD_VENDOR_DATA, REGISTER_USER_ON_QIKWELL, GET_TRANSACTION_DETAILS,
        ADD_APPOINTMENT, GET_MEETING_STATUS, SEND_MEETING_STATUS
    }

    /**
     * Sends docId as encounterId and accountId as patientId; the reply goes straight to the given
     * listener, not to onResponse.
     */
    public void getMemberInfoFromQrCode(final Context mAppContext, final long accountId, final String docId,
                                        final XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
        this.mAppContext = mAppContext;
        JSONObject json = new JSONObject();
        try {
            json.put("encounterId", docId);
            json.put("patientId", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(mAppContext, json, 0, METHOD_GET_PATIENT_REGI_INFO, Constants.clientAccess, TAG,
                false, Request.Priority.IMMEDIATE, xtrAPIResponseListener);
    }

    /**
     * Fetches person/{personId}/basic_details; the GET_BASIC_DETAILS branch of onResponse fills
     * this object from the reply before notifying the listener.
     */
    public void getBasicDetails(final Context mAppContext, XtrObjectNotifyListener objectNotifyListener) {
        this.mAppContext = mAppContext;
        this.objectNotifyListener = objectNotifyListener;

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.addXtrAPIResponseListener(this);
        xtrAPIRequestHandler.setTag(RequestTag.GET_BASIC_DETAILS.toString());
        xtrAPIRequestHandler.GET(mAppContext, "person", String.valueOf(personId), SUB_ACTION_BASIC_DETAILS, null, this);
    }

    /**
     * The JSON carries only the file extension; the bytes sent come from getFileData, which
     * returns the imageBytes field, and the name from fileNameWithExtension set here.
     */
    public void updateProfileImage(Context mAppContext, String FilePathWithExtension, byte[] imageBytes, XtrObjectNotifyListener objectNotifyListener) {
        this.mAppContext = mAppContext;
        this.fileNameWithExtension = FilePathWithExtension;
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag(RequestTag.UPDATE_PROFILE_IMAGE.toString());
        this.objectNotifyListener = objectNotifyListener;
        xtrAPIRequestHandler.addXtrFileUploadObserver(this);
        xtrAPIRequestHandler.addXtrAPIResponseListener(this);
        JSONObject json = new JSONObject();
        try {
            json.put("fileExtension", FileManager.getFileExtension(FilePathWithExtension));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        xtrAPIRequestHandler.PUT(mAppContext, "patient", String.valueOf(patientId),
                SUB_ACTION_PHOTO, null, json, RequestTag.UPDATE_PROFILE_IMAGE.toString());

    }

    /**
     * The context must be the CoreSystemContext application object or the casts throw
     * ClassCastException. Appointments are fetched by personId, every other record by patientId.
     */
    public void fetchAllData(Context mAppContext) {
        PrxLogger.i("TAG", "BASE HOME SCREEN, started fetching data for = " + fname);
        this.mAppContext = mAppContext;
        ((CoreSystemContext) mAppContext).getSocialDetails(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientMRN(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientVitals(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientVisitHistory(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientMedications(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientAppointments(mAppContext, personId);
        ((CoreSystemContext) mAppContext).getPatientProblems(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientAllergies(mAppContext, patientId);

        ((CoreSystemContext) mAppContext).getPatientLabtest(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientImaging(mAppContext, patientId);
        ((CoreSystemContext) mAppContext).getPatientDocuments(mAppContext, patientId);
    }

    /**
     * Builds a profile PUT from this object's fields plus the user's stored email and phone; the
     * reply goes to the UPDATE_BASIC_INFO branch, which reports Action.UPDATE.
     */
    public void updateBasicInfo(Context mAppContext, XtrObjectNotifyListener objectNotifyListener) {
        this.mAppContext = mAppContext;
        this.objectNotifyListener = objectNotifyListener;
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        Mlov mlov = new Mlov();
        // Looks up the id for address type code "H" and sends it as a string.
        String addressTypeId = "" + mlov.getMlovIdByMlovTypeAndCode(Constants.addressTypeKey, "H");
        // USERID must be stored as a decimal integer; parseInt sits outside the try, so a missing
        // or non-numeric value throws before any request is built.
        int userId = Integer.parseInt(sharedPreferenceManager.getStringValue("USERID"));
        JSONObject json = new JSONObject();
        try {
            json.put("client", "apa");
            json.put("version", "1.0");

            // Any exception while filling the JSON is swallowed by the catch below, so the PUT
            // still goes out with only the keys added before the failure.
            json.put("userId", userId);
            json.put("personId", personId);
            if (patientId != 0) {
                json.put("patientId", patientId);
            }
            if (genderId != 0) {
                json.put("genderId", genderId);
            }
            json.put("fname", fname);
            json.put("mname", mname);
            json.put("lname", lname);
            // A date picked in the app has no time part yet; one from the server has it already.
            if (dateOfBirth != null && dateOfBirth.length() > 0 && !dateOfBirth.contains(":")) {
                // This rewrites the dateOfBirth field itself, and the ":" test stops the suffix
                // from being added a second time on a later call.
                dateOfBirth = dateOfBirth.concat(" 12:00:00 AM");
            }
            json.put("dateOfBirth", dateOfBirth);
            // The key is "bloodGroup" but the value sent is the numeric id, and only when it is
            // above 0.
            if (bloodGroupId > 0) {
                json.put("bloodGroup", bloodGroupId);
            }
            JSONArray contacts = new JSONArray();
            JSONObject emailJson = new JSONObject();
            emailJson.put("isPrimary", true);
            // Both contact entries come from shared preferences (USER_EMAIL, USER_PHONE), not from
            // this member's email and cellPhoneNo fields.
            emailJson.put("contact", sharedPreferenceManager.getStringValue("USER_EMAIL"));
            emailJson.put("telecomEquipmentTypeMlovCode", "X_400");
            emailJson.put("telecomUseCodeMlovCode", "NET");

            JSONObject phoneJson = new JSONObject();
            phoneJson.put("isPrimary", true);
            phoneJson.put("contact", sharedPreferenceManager.getStringValue("USER_PHONE"));
            phoneJson.put("telecomEquipmentTypeMlovCode", "CP");
            phoneJson.put("telecomUseCodeMlovCode", "PRN");

            contacts.put(emailJson);
            contacts.put(phoneJson);
            json.put("contacts", contacts);
            json.put("dontRegister", true);
            json.put("addressTypeId", addressTypeId);

            // area is sent only when non-empty; street, city and the other address ids are not
            // part of this request.
            if (!DeviceUtilities.isNullOrEmpty(area)) {
                json.put("area", area);
            }

            if (maritalStatusId != 0) {
                json.put("maritalStatusId", maritalStatusId);
            }

        } catch (Exception e) {

        }

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.addXtrAPIResponseListener(this);
        xtrAPIRequestHandler.setTag(RequestTag.UPDATE_BASIC_INFO.toString());
        xtrAPIRequestHandler.PUT(mAppContext, "patient", null, "profile", null, json, RequestTag.UPDATE_BASIC_INFO.toString());

    }

    public void updateMemberVitals() {

    }

    /**
     * The parameters land under different keys: accountCode is sent as "mrn" and visitcode as
     * "accountCode"; the reply goes to the given listener.
     */
    public void getPastHealthRecords(final Context mAppContext, final String accountCode, final String visitcode, final String enterpriseCode,
                                     final XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
        this.mAppContext = mAppContext;
        JSONObject json = new JSONObject();
        try {
            json.put("fromPatientId", patientId);
            json.put("mrn", accountCode);
            json.put("accountCode", visitcode);
            // A member with no relation, or relation exactly "Self", is sent as the account owner;
            // any other relation sends isSelf false.
            if (DeviceUtilities.isNullOrEmpty(relation) || relation.equals("Self"))
                json.put("isSelf", true);
            else
                json.put("isSelf", false);
            json.put("enterpriseCode", enterpriseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.POST(mAppContext, json, "patient", null, SUB_ACTION_IMPORT_REQUEST, null, xtrAPIResponseListener);
    }

    /**
     * The request tag is set, but the reply goes to the caller's listener; accountId is passed in
     * the handler's sub-action slot, under the video_call_status action.
     */
    public void getMeetingStatus(final Context mAppContext, final String accountId, final XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
        this.mAppContext = mAppContext;
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag(RequestTag.GET_MEETING_STATUS.toString());
        xtrAPIRequestHandler.setAPIAction(SUB_ACTION_VIDEO_CALL_STATUS);
        xtrAPIRequestHandler.GET(mAppContext, "vendor", null, accountId, null, xtrAPIResponseListener);

    }

    /**
     * Posts to vendor/evisit/{meetingId}; the anonymous subclass makes the action "status" and its
     * value the id looked up for statusType.
     */
    public void sendMeetingStatus(final Context mAppContext, final String meetingId, final String statusType, final XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
        this.mAppContext = mAppContext;

        // Overriding getAPIAction and getAPIActionValue is how this request carries the status id,
        // since the POST passes no JSON body.
        XtrAPIRequestHandler xtrAPIRequest = new XtrAPIRequestHandler() {

            @Override
            protected String getAPIAction() {
                return SUB_ACTION_STATUS;
            }

            @Override
            protected String getAPIActionValue() {
                return "" + Mlov.getMlovTableHandler().getMlovIdByMlovCode(statusType);
            }

        };
        xtrAPIRequest.setTag(RequestTag.SEND_MEETING_STATUS.toString());
        xtrAPIRequest.POST(mAppContext, null, "vendor/evisit", meetingId, null, null, xtrAPIResponseListener);
    }

    /**
     * Stores the listener and sends the request with `this` as the listener, so the
     * GET_PAYMENT_DETAILS branch of onResponse builds paymentDetail before the listener hears
     * Action.GET.
     */
    public void getPatientPaymentDetails(final Context mAppContext, final String accountType, final String accountCode, XtrObjectNotifyListener xtrObjectNotifyListener) {
        this.mAppContext = mAppContext;
        this.objectNotifyListener = xtrObjectNotifyListener;
        String encodedAccountCode = accountCode;
        try {
            // URL-encodes the account code, e.g. "A/B 1" becomes "A%2FB+1"; if encoding throws,
            // the raw code is used. accountType is put in the query unencoded.
            encodedAccountCode = URLEncoder.encode(accountCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String apiAction = "mrn=" + accountType + "&accountCode=" + encodedAccountCode;

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag(RequestTag.GET_PAYMENT_DETAILS.toString());
        xtrAPIRequestHandler.GET(mAppContext, "patient", null, SUB_ACTION_IP_ADAVANCE_PAYMENT, apiAction, this);
    }

    /**
     * Creates an appointment slot for the current time with the member's identity, sending it to
     * "schedule"; the reply goes to the caller's listener.
     */
    public void getHealthExpressMeetingId(Context mAppContext, String accountCode, String doctorId,
                                          XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {

        JSONObject json = new JSONObject();
        try {
            json.put("fname", fname);
            json.put("lname", lname);
            json.put("dateOfBirth", dateOfBirth);
            json.put("email", email);
            json.put("genderId", genderId);

            // Rounds the current minute up to a multiple of 5 and zeroes the seconds: 12:07
            // becomes 12:10 and 12:10 stays; 12:58 sets minute 60, which the default lenient
            // Calendar rolls to 13:00.
            Calendar c = Calendar.getInstance();
            int minutes = c.get(Calendar.MINUTE);
            int remainder = minutes % 5;
            minutes = remainder > 0 ? minutes + (5 - remainder) : minutes;
            c.set(Calendar.MINUTE, minutes);
            c.set(Calendar.SECOND, 0);

            XtrDateFormatHandler dateFormatHandler = XtrDateFormatHandler.getFormatterInstance();
            String minute5Date = dateFormatHandler.getCurrentDateString(c, "dd MMM, yyyy hh:mm:ss a");
            json.put("fromTime", minute5Date);
            // fromTime, date and toTime all get the same rounded timestamp.
            json.put("date", minute5Date);
            json.put("toTime", minute5Date);

            Mlov mlov = Mlov.getMlovTableHandler();
            long visittypeId = mlov.getMlovIdByMlovCode("EVISIT");

            json.put("visitTypeId", visittypeId);

            json.put("locationId", doctorId);
            json.put("phrPatientId", patientId);
            json.put("cellPhoneNo", cellPhoneNo);

            // Takes the first MRN for this account whose type is neither TEMP_MRN nor FCARE_MRN;
            // if none matches, externalMrn stays empty and is left out of the JSON.
            ArrayList<Object> prrMrns = ((CoreSystemContext) mAppContext).getPatientMrnListByAccountCode(patientId, accountCode);
            String externalMrn = "";
            if (prrMrns.size() > 0) {
                for (Object object : prrMrns) {
                    if (!((PatientMRN) object).getType().equalsIgnoreCase("TEMP_MRN")
                            && !((PatientMRN) object).getType().equalsIgnoreCase("FCARE_MRN")) {
                        externalMrn = ((PatientMRN) object).getIdentifierValue();

                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(externalMrn)) {
                json.put("externalMrn", externalMrn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mAppContext = mAppContext;
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag(RequestTag.ADD_APPOINTMENT.toString());

        xtrAPIRequestHandler.POST(mAppContext, json, "schedule", null, null, null, xtrAPIResponseListener);

    }

    /**
     * Reads this patient's vendor data; the GET_VENDOR_DATA branch of onResponse saves the
     * returned vendorDataId, or starts a registration request when the reply is empty.
     */
    public void fetchVendorData(Context mAppContext, XtrObjectNotifyListener xtrObjectNotifyListener) {
        this.mAppContext = mAppContext;
        this.objectNotifyListener = xtrObjectNotifyListener;

        // Overrides the action to "patient" and its value to this patientId, read through
        // Member.this when the handler asks, so the id is taken at build time.
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler() {
            @Override
            protected String getAPIAction() {
                return "patient";
            }

            @Override
            protected String getAPIActionValue() {
                return String.valueOf(Member.this.patientId);
            }
        };
        xtrAPIRequestHandler.setTag(RequestTag.GET_VENDOR_DATA.toString());
        xtrAPIRequestHandler.GET(mAppContext, "vendor", SUB_ACTION_VENDOR_DATA + "/QIKWL", null, null, this);
    }

    /**
     * Uses the same patient action override as fetchVendorData and PUTs to the same vendor-data
     * path, tagged UPLOAD_VENDOR_DATA.
     */
    public void uploadVendorData(Context mAppContext, String vendorUserId, XtrObjectNotifyListener xtrObjectNotifyListener) {
        this.mAppContext = mAppContext;
        this.objectNotifyListener = xtrObjectNotifyListener;

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler() {
            @Override
            protected String getAPIAction() {
                return "patient";
            }

            @Override
            protected String getAPIActionValue() {
                return String.valueOf(Member.this.patientId);
            }
        };
        // The body is an empty JSON object; nothing is added to it before the PUT.
        JSONObject json = new JSONObject();

        xtrAPIRequestHandler.PUT(mAppContext, "vendor", SUB_ACTION_VENDOR_DATA + "/QIKWL",
                null, null, json, RequestTag.UPLOAD_VENDOR_DATA.toString());
    }

    /**
     * paymentDetail must already be set by getPatientPaymentDetails; a null one throws
     * NullPointerException, which the catch below does not cover.
     */
    public void getTransactionNumber(Context mAppContext, String amount, String serviceCode, XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
        this.mAppContext = mAppContext;
        JSONObject json = new JSONObject();
        try {
            // The account code goes into the JSON body already URL-encoded, e.g. "A/B" as "A%2FB".
            String encodedAccountCode = URLEncoder.encode(paymentDetail.getAccountCode(), "UTF-8");
            json.put("exMrn", paymentDetail.getMrn());
            json.put("patientId", patientId);
            json.put("accountCode", encodedAccountCode);
            json.put("amount", amount);
            json.put("ipNumber", paymentDetail.getCurrentIPNumber());
            json.put("transactionStatus", "INIT");
            json.put("serviceCode", serviceCode);
            json.put("apiDomain", mAppContext.getString(R.string.ipaddress));
            json.put("enterpriseCode", Constants.enterpriseCode);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag(RequestTag.GET_TRANSACTION_NUMBER.toString());
        xtrAPIRequestHandler.POST(mAppContext, json, "patient", null, SUB_ACTION_IP_ADAVANCE_PAYMENT, null, xtrAPIResponseListener);
    }

    /**
     * Also needs paymentDetail set first. The reply comes back to onResponse, whose
     * UPDATE_TRANSACTION_STATUS branch reports Action.GET to the stored listener.
     */
    public void updateTransactionStatus(Context mAppContext, String amount, String transactionStatus, String transactionNumber, String paymentGatewayTransactionId, XtrObjectNotifyListener xtrObjectNotifyListener) {
        this.mAppContext = mAppContext;
        this.objectNotifyListener = xtrObjectNotifyListener;
        JSONObject json = new JSONObject();
        try {
            String encodedAccountCode = URLEncoder.encode(paymentDetail.getAccountCode(), "UTF-8");
            json.put("accountCode", encodedAccountCode);
            json.put("transactionStatus", transactionStatus);
            json.put("paymentGatewayTransactionId", paymentGatewayTransactionId);
            json.put("enterpriseCode", Constants.enterpriseCode);
            json.put("transactionNumber", transactionNumber);

            PrxLogger.i("TAG", "TRANSACTION , accountCode " + encodedAccountCode);
            PrxLogger.i("TAG", "TRANSACTION , transactionStatus " + transactionStatus);
            PrxLogger.i("TAG", "TRANSACTION , paymentGatewayTransactionId " + paymentGatewayTransactionId);
            PrxLogger.i("TAG", "TRANSACTION , enterpriseCode " + Constants.enterpriseCode);
            PrxLogger.i("TAG", "TRANSACTION , transactionNumber " + transactionNumber);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag(RequestTag.UPDATE_TRANSACTION_STATUS.toString());
        xtrAPIRequestHandler.POST(mAppContext, json, "patient", null, SUB_ACTION_IP_ADAVANCE_PAYMENT, null, this);
    }

    /**
     * Fetches transaction/{TransactionId}/details; the reply goes to the given listener.
     */
    public void getTransactionDetails(final Context mAppContext, String TransactionId, XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
        this.mAppContext = mAppContext;
        XtrAPIRequestHandler xtrAPIRequest = new XtrAPIRequestHandler();
        xtrAPIRequest.setTag(RequestTag.GET_TRANSACTION_DETAILS.toString());
        xtrAPIRequest.GET(mAppContext, "transaction", TransactionId, SUB_ACTION_TRANSACTION_DETAILS, null, xtrAPIResponseListener);
    }

    /**
     * Adds without a duplicate check, so subscribing twice makes that observer hear every event
     * twice.
     */
    @Override
    public void subscribe(MemberPropertyObserver observer) {
        if (memberImageObservers == null) {
            memberImageObservers = new ArrayList<>();
        }
        memberImageObservers.add(observer);

    }

    @Override
    public void unsubscribe(MemberPropertyObserver observer) {
        memberImageObservers.remove(observer);

    }

    /**
     * Pushes the bytes to each observer in subscription order.
     */
    @Override
    public void notifyImageByteChange(byte[] imageBytes) {
        PrxLogger.i("TAG", "Pattern, notifying image update");
        if (memberImageObservers != null) {
            for (MemberPropertyObserver memberImageObserver : memberImageObservers) {
                memberImageObserver.updateMemberProfileImage(imageBytes);
            }
        }

    }

    /**
     * The column the XtrSQLWrapper base uses as the key; getPrimaryKeyValue gives its value as a
     * string.
     */
    @Override
    public String getPrimaryKey() {
        return "patientId";
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(patientId);
    }

    /**
     * Returns a fresh, empty Member for the base class to fill, not a copy of this one.
     */
    @Override
    public XtrSQLWrapper getInstance() {
        return new Member();
    }

    /**
     * Registers the member with the third-party service through a GET-style URL, with the full
     * name, mobile and email as query parameters; the reply reaches the REGISTER_USER_ON_QIKWELL
     * branch of onResponse.
     */
    public void registerUserOnQikwell(Context mAppContext, XtrObjectNotifyListener xtrObjectNotifyListener) {
        this.mAppContext = mAppContext;
        this.objectNotifyListener = xtrObjectNotifyListener;

        // Builds the name the same way as getFullName, then URL-encodes it, so "Ann Lee" is sent
        // as "Ann+Lee".
        String fullName = fname;
        if (!DeviceUtilities.isNullOrEmpty(mname)) {
            fullName = fullName + " " + mname;
        }
        if (!DeviceUtilities.isNullOrEmpty(lname)) {
            fullName = fullName + " " + lname;
        }
        try {
            fullName = URLEncoder.encode(fullName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String urlParam = "reguser?name=" + fullName;
        // Strips every "-" and "+" from the phone: "+12-345-678" becomes "12345678". A missing
        // phone is sent as an empty mobile value.
        String strPhoneNumber = cellPhoneNo;
        if (!DeviceUtilities.isNullOrEmpty(strPhoneNumber)) {
            if (strPhoneNumber.contains("-")) {
                strPhoneNumber = strPhoneNumber.replace("-", "");
            }
            if (strPhoneNumber.contains("+")) {
                strPhoneNumber = strPhoneNumber.replace("+", "");
            }
        } else {
            strPhoneNumber = "";
        }

        urlParam = urlParam + "&" + "mobile=" + strPhoneNumber;
        // The email is URL-encoded. A missing email is sent as a single space.
        if (!DeviceUtilities.isNullOrEmpty(email)) {
            String encodedEmail = email;
            try {
                encodedEmail = URLEncoder.encode(email, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urlParam = urlParam + "&" + "email=" + encodedEmail;
        } else {
            urlParam = urlParam + "&" + "email= ";
        }

        XtrAPIRequestHandler.createThirdPartyApiRequest(mAppContext, 1, urlParam,
                RequestTag.REGISTER_USER_ON_QIKWELL.toString(), Request.Priority.IMMEDIATE, this);

    }

    /**
     * Calls every subscribed observer synchronously in subscription order; an empty or null list
     * makes this a no-op.
     */
    @Override
    public void notifyMemberPropertyChange(String propertyName, String oldValue, String newValue) {
        if (memberImageObservers != null) {
            for (MemberPropertyObserver memberImageObserver : memberImageObservers) {
                memberImageObserver.updateMemberPropertyChange(propertyName, oldValue, newValue);
            }
        }
    }

    /**
     * Asks the server whether the stored USER_NAME contact is verified and saves the answer as
     * IS_EMAIL_VERIFIED; the listener may be null.
     */
    public void getEmailVerifiedStatus(final Context mAppContext, final XtrObjectNotifyListener notifyListener) {
        this.mAppContext = mAppContext;
        // Stored in the field so the callback below can use it after this method returns.
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        String username = preferenceManager.getStringValue("USER_NAME");
        JSONObject json = new JSONObject();
        try {
            json.put("contact", username);
            XtrAPIRequestHandler.createRequest(this.mAppContext, json, 0, OTP_VERIFICATION_STATUS, Constants.patientAppAccess, TAG,
                    true, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener() {

                @Override
                public void onResponse(String response, String tag) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // The flag is read from the key "isVarified". If the body fails to parse
                        // or lacks the key, the stored preference keeps its old value and the
                        // listener is told ERROR.
                        boolean emailVerified = jsonObj.getBoolean("isVarified");
                        preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", emailVerified);
                        preferenceManager.commitChanges();
                    } catch (Exception e) {
                        if (notifyListener != null) {
                            notifyListener.notifyObjectOnError(Action.ERROR);
                        }
                        return;
                    }

                    if (notifyListener != null) {
                        notifyListener.notifyObjectOnSucess(Action.SUCCESS);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (notifyListener != null) {
                        notifyListener.notifyObjectOnError(Action.ERROR);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the member's identity with the account and doctor ids to patient/register; the reply
     * goes straight to the given listener.
     */
    public void registerUserForLinking(final Context mAppContext, final String fHubAccountId, final String doctorOrHospitalId,
                                       XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("fname", fname);
            json.put("lname", lname);
            json.put("dateOfBirth", dateOfBirth);
            json.put("email", email);
            json.put("genderId", genderId);
            json.put("cellPhoneNo", cellPhoneNo);
            json.put("enterpriseCode", Constants.enterpriseCode);

            json.put("accountId", fHubAccountId);
            json.put("doctorId", doctorOrHospitalId);
            json.put("patientId", patientId);
            json.put("personId", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.POST(mAppContext, json, "patient", null, SUB_ACTION_REGISTER, null, xtrAPIResponseListener);

    }

    /**
     * Dispatches on the tag string; a null response or an unknown tag does nothing, so the stored
     * listener is not called.
     */
    @Override
    public void onResponse(String response, String tag) {
        if (response != null) {
            // The body of a successful profile update is not read; the listener only hears
            // Action.UPDATE.
            if (tag.equals(RequestTag.UPDATE_BASIC_INFO.toString())) {
                if (objectNotifyListener != null) {
                    objectNotifyListener.notifyObjectOnSucess(Action.UPDATE);
                }
            } else if (tag.equals(RequestTag.GET_BASIC_DETAILS.toString())) {
                // The reply is parsed into this object only when a listener is stored; a parse
                // failure is logged and the listener still hears Action.GET.
                if (objectNotifyListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        buildObjectFromJSON(this, jsonObject);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    objectNotifyListener.notifyObjectOnSucess(Action.GET);
                }
            } else if (tag.equals(RequestTag.GET_PAYMENT_DETAILS.toString())) {
                // Replaces paymentDetail with a fresh object filled from the reply; if parsing
                // fails, the new object may be empty or the old one kept, and the listener still
                // hears Action.GET.
                if (objectNotifyListener != null) {
                    PrxLogger.i("TAG", "PAYMENT = " + response);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            paymentDetail = new PaymentDetail();
                            buildObjectFromJSON(paymentDetail, jsonObject);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    objectNotifyListener.notifyObjectOnSucess(Action.GET);
                }
            } else if (tag.equals(RequestTag.GET_TRANSACTION_NUMBER.toString())) {
                if (objectNotifyListener != null) {
                    PrxLogger.i("TAG", "TRANSACTION = " + response);
		            objectNotifyListener.notifyObjectOnSucess(Action.GET);
                }
            } else if (tag.equals(RequestTag.UPDATE_TRANSACTION_STATUS.toString())) {
                if (objectNotifyListener != null) {
                    PrxLogger.i("TAG", "TRANSACTION UPDATE = " + response);
		            objectNotifyListener.notifyObjectOnSucess(Action.GET);
                }
            } else if (tag.equals(RequestTag.UPDATE_PROFILE_IMAGE.toString())) {
                if (objectNotifyListener != null) {
                    PrxLogger.i("TAG", "IMAGE UPDATE = " + response);
		            objectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
                }
            } else if (tag.equals(RequestTag.GET_VENDOR_DATA.toString())) {
                // Copied first because registration below runs with a null listener and overwrites
                // objectNotifyListener.
                XtrObjectNotifyListener listener = objectNotifyListener;
                PrxLogger.i("TAG", "IMAGE UPDATE = " + response);

                try {
                    // An empty body or "{}" counts as "no vendor data" and starts registration on
                    // a new thread; a reply with keys but no vendorDataId does neither.
                    if (!DeviceUtilities.isNullOrEmpty(response) && new JSONObject(response).length() != 0) {
                        JSONObject json = new JSONObject(response);
                        if (json.has("vendorDataId")) {
                            setVendorUserId(json.getString("vendorDataId"));
                            // Saves this member, with the new vendorUserId, through the base
                            // class.
                            add();
                        }
                    } else {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                registerUserOnQikwell(mAppContext, null);
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.notifyObjectOnSucess(Action.GET);
                }
            } else if (tag.equals(RequestTag.ADD_APPOINTMENT.toString())) {
                PrxLogger.i("TAG", "IMAGE UPDATE = " + response);

                // Reads meetingId from the reply when present; otherwise the previously stored
                // value is kept and sent on.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("meetingId")) {
                        meetingId = json.getString("meetingId");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (objectNotifyListener != null) {
                    // The meeting id rides on the Action as its status code.
                    Action action = Action.ADD;
                    action.setStatusCode(meetingId);
                    objectNotifyListener.notifyObjectOnSucess(action);
                }

            } else if (tag.equals(RequestTag.REGISTER_USER_ON_QIKWELL.toString())) {
                // The upload below sets objectNotifyListener to its own (null), so the caller's is kept first.
                XtrObjectNotifyListener listener = objectNotifyListener;
                PrxLogger.i("TAG", "IMAGE UPDATE = " + response);
                if (!DeviceUtilities.isNullOrEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The reply must hold "userid"; if it does not, the JSON exception skips
                        // saving and upload, but the listener still hears SUCCESS.
                        vendorUserId = json.getString("userid");
                        add();
                        // Upload runs on a new thread with a null listener, so its result reaches
                        // no UI listener.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                uploadVendorData(mAppContext, vendorUserId, null);
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.notifyObjectOnSucess(Action.SUCCESS);
                }
            }
        }
    }

    /**
     * Passes the error message to the stored listener as an ERROR action, then shows a toast
     * unless there is no context or message, or the message is "1763".
     */
    @Override
    public void onError(VolleyError error) {
        if (objectNotifyListener != null) {
            Action action = Action.ERROR;
            action.setStatusCode(error.getMessage());
            objectNotifyListener.notifyObjectOnError(action);
        }
        if (mAppContext != null && error != null && error.getMessage() != null && !error.getMessage().equals("1763")) {
            DeviceUtilities.showToast(mAppContext, XtrErrorHelper.getMessage(error, mAppContext));
        }
    }

    @Override
    public String getFileNameWithExtension() {
        return fileNameWithExtension;
    }

    @Override
    public byte[] getFileData() {
        return imageBytes;
    }

    /**
     * Name of the multipart part the upload handler sends the image under.
     */
    @Override
    public String getFILE_PART_NAME() {
        return "uploadedFile";
    }

    /**
     * Queries stored members by patientId and returns the first match, or null when none is
     * stored.
     */
    public Member getMemberByPatientId(long patientId) {
        LinkedList<Member> memberLinbkedList = getAll("where patientId = " + patientId, false);
        if (memberLinbkedList.size() > 0) {
            return memberLinbkedList.get(0);
        }
        return null;
    }

    /**
     * Returns the EXMRN identifier for the given account, or null when the account code is empty,
     * the account has no MRN map, or the map has no EXMRN entry.
     */
    public String getExMrn(final Context mAppContext, String accountCode) {
        this.mAppContext = mAppContext;
        String eMrn = null;
        if (!TextUtils.isEmpty(accountCode)) {
            LinkedHashMap<String, PatientMRN> mrnListByAccountCode =
                    ((CoreSystemContext) mAppContext).getPatientMrnsFromStorage(patientId).getMRNMapByAccountCode(accountCode);
            if (mrnListByAccountCode != null) {
                PatientMRN mrn = mrnListByAccountCode.get("EXMRN");
                if (mrn != null) {
                    eMrn = mrn.getIdentifierValue();
                }
            }
        }
        return eMrn;
    }

    /**
     * Same lookup as getExMrn for the FCARE_MRN entry.
     */
    public String getFCareMrn(final Context mAppContext, String accountCode) {
        this.mAppContext = mAppContext;
        String fCareMrn = null;
        if (!TextUtils.isEmpty(accountCode)) {
            LinkedHashMap<String, PatientMRN> mrnListByAccountCode =
                    ((CoreSystemContext) mAppContext).getPatientMrnsFromStorage(patientId).getMRNMapByAccountCode(accountCode);
            if (mrnListByAccountCode != null) {
                PatientMRN mrn = mrnListByAccountCode.get("FCARE_MRN");
                if (mrn != null) {
                    fCareMrn = mrn.getIdentifierValue();
                }
            }
        }
        return fCareMrn;
    }

    /**
     * Same as getMemberByPatientId but matched on personId.
     */
    public Member getMemberByPersonId(long personId) {
        LinkedList<Member> memberLinbkedList = getAll("where personId = " + personId, false);
        if (memberLinbkedList.size() > 0) {
            return memberLinbkedList.get(0);
        }
        return null;
    }
}
