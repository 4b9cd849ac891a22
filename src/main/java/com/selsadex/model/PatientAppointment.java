/*
 * Holds one appointment record as a persistable model. It declares which fields are stored, which
 * field is the key, and how fields are flagged for security and JSON export through annotations.
 * Plain getters and setters carry the data. getAppointmentyByAppointmentId reads a stored row back
 * by key, and isPastAppointment compares the stored date with the device clock. getMeetingDetails
 * asks the server for a meeting id, writes it into this same instance, then notifies the caller.
 * The literal "appoimentId" ties together the field, the primary-key name and the lookup's where
 * clause.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;

import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Among the field-level flags below, only transactionNumber, transactionStatusId and amount have
 * encrypt and decrypt set to true.
 */
@XtrClassSecurity(needSecurity = true)
public class PatientAppointment extends XtrSQLWrapper implements Cloneable {

    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long personId;
    /**
     * This spelling is used as a literal in getPojoFields, getPrimaryKey and the where clause of
     * getAppointmentyByAppointmentId, while the accessors say Appointment. Renaming the field
     * means changing all three strings.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long appoimentId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long doctorId;
    /**
     * Listed in getPojoFields even though it carries no XtrFieldSecurity annotation.
     */
    private String doctorName;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private long locationId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String appointmentDate;
    private String patientMRN;
    private String reasonForVisit;
    private String chiefComplaint;
    private String accountName;
    /**
     * Stored as a primitive but exposed through Boolean accessors.
     */
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isCancelled;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String lastTimestamp;
    private String clinicAddress;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isReminderEnabled;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean canDisplayReminder;
    private long referenceId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected int reasonForVisitId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected int visitTypeId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected String roomName;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected String appointmentType;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected String appointmentIdentifier;
    private String duration;
    private String doctorPersonId;
    private String doctorNumber;
    private String fCareId;
    private boolean isFromSelsadex;
    /**
     * Paired with transactionStatusId and amount as the only fields flagged for both encryption
     * and decryption.
     */
    @XtrFieldSecurity(encrypt = true, decrypt = true)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected String transactionNumber;
    @XtrFieldSecurity(encrypt = true, decrypt = true)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected long transactionStatusId;
    @XtrFieldSecurity(encrypt = true, decrypt = true)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    protected String amount;
    /**
     * Filled in by getMeetingDetails from the server reply. It is not in getPojoFields.
     */
    private String meetingId;

    public PatientAppointment() {
    }

    /**
     * Names here must match declared field names exactly. patientMRN, reasonForVisit, referenceId,
     * duration, doctorPersonId, doctorNumber, fCareId, isFromSelsadex and meetingId are not listed.
     */
    @Override
    public String[] getPojoFields() {
        return new String[]{
            "personId",
            "appoimentId",
            "doctorId",
            "doctorName",
            "locationId",
            "appointmentDate",
            "chiefComplaint",
            "accountName",
            "isDeleted",
            "isCancelled",
            "clinicAddress",
            "lastTimestamp",
            "isReminderEnabled",
            "canDisplayReminder",
            "visitTypeId",
            "reasonForVisitId",
            "roomName",
            "appointmentType",
            "appointmentIdentifier",
            "transactionNumber",
            "amount",
            "transactionStatusId"
        };
    }

    @Override
    public String getPrimaryKey() {
        // Must equal the field name exactly, as the names in getPojoFields do.
        return "appoimentId";
    }

    @Override
    public String getPrimaryKeyValue() {
        // An unsaved appointment keeps the default id 0, so this returns "0".
        return String.valueOf(appoimentId);
    }

    public String getDoctorPersonId() {
        return doctorPersonId;
    }

    public void setDoctorPersonId(String doctorPersonId) {
        this.doctorPersonId = doctorPersonId;
    }

    public boolean isFromSelsadex() {
        return isFromSelsadex;
    }

    public void setFromSelsadex(boolean fromSelsadex) {
        isFromSelsadex = fromSelsadex;
    }

    /**
     * @return the isDeleted
     */
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * @param isDeleted the isDeleted to set
     */
    public void setIsDeleted(Boolean isDeleted) {
        // Passing null unboxes into the primitive field and throws NullPointerException; the same
        // holds for setIsCancelled.
        this.isDeleted = isDeleted;
    }

    /**
     * @return the isCancelled
     */
    public Boolean getIsCancelled() {
        return isCancelled;
    }

    /**
     * @param isCancelled the isCancelled to set
     */
    public void setIsCancelled(Boolean isCancelled) {
        this.isCancelled = isCancelled;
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

    /**
     * @return the personId.
     */
    public long getPersonId() {
        return personId;
    }

    /**
     * @param personId the personId to set.
     */
    public void setPersonId(long personId) {
        this.personId = personId;
    }

    /**
     * @return the appointmentId.
     */
    public long getAppointmentId() {
        // Reads and writes the appoimentId field despite the different spelling.
        return appoimentId;
    }

    /**
     * @param appointmentId the appointmentId to set.
     */
    public void setAppointmentId(long appointmentId) {
        this.appoimentId = appointmentId;
    }

    /**
     * @return the primaryPhysicionId.
     */
    public long getDoctorId() {
        return doctorId;
    }

    /**
     * @param primaryPhysicionId the primaryPhysicionId to set.
     */
    public void setDoctorId(long primaryPhysicionId) {
        this.doctorId = primaryPhysicionId;
    }

    /**
     * @return the primaryPhysicionName.
     */
    public String getDoctorName() {
        return doctorName;
    }

    /**
     * @param primaryPhysicionName the primaryPhysicionName to set.
     */
    public void setDoctorName(String primaryPhysicionName) {
        this.doctorName = primaryPhysicionName;
    }

    /**
     * @return the locationId.
     */
    public long getLocationId() {
        return locationId;
    }

    /**
     * @param locationId the locationId to set.
     */
    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    /**
     * @return the appointmentDate.
     */
    public String getAppointmentDate() {
        return appointmentDate;
    }

    /**
     * @param appointmentDate the appointmentDate to set.
     */
    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    /**
     * @return the chiefComplaint.
     */
    public String getChiefComplaint() {
        return chiefComplaint;
    }

    /**
     * @param chiefComplaint the chiefComplaint to set.
     */
    public void setChiefComplaint(String chiefComplaint) {
        this.chiefComplaint = chiefComplaint;
    }

    /**
     * @return the accountName.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @param accountName the accountName to set.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    public void setClinicAddress(String clinicAddress) {
        this.clinicAddress = clinicAddress;
    }

    /**
     * @return the isEnableReminder.
     */
    public boolean isEnableReminder() {
        // Backed by isReminderEnabled, which getPojoFields lists under that name, not under this
        // accessor's name.
        return isReminderEnabled;
    }

    /**
     * @param isEnableReminder the isEnableReminder to set.
     */
    public void setEnableReminder(boolean isEnableReminder) {
        this.isReminderEnabled = isEnableReminder;
    }

    /**
     * @return the canDisplayReminder
     */
    public boolean isCanDisplayReminder() {
        return canDisplayReminder;
    }

    /**
     * @param canDisplayReminder the canDisplayReminder to set
     */
    public void setCanDisplayReminder(boolean canDisplayReminder) {
        this.canDisplayReminder = canDisplayReminder;
    }

    /**
     * @return the doctorNumber
     */
    public String getDoctorNumber() {
        return doctorNumber;
    }

    /**
     * @param doctorNumber the doctorNumber to set
     */
    public void setDoctorNumber(String doctorNumber) {
        this.doctorNumber = doctorNumber;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(long referenceId) {
        this.referenceId = referenceId;
    }

    public String getfCareId() {
        return fCareId;
    }

    public void setfCareId(String fCareId) {
        this.fCareId = fCareId;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        // Returns a fresh, empty appointment; no field of this instance is copied.
        return new PatientAppointment();
    }

    /**
     * function return the appointment reason/visit Id
     *
     * @return
     */
    public int getReasonForVisitId() {
        return reasonForVisitId;
    }

    /**
     * function set the appointment reason/ visit Id Id
     *
     * @param reasonForVisitId
     */
    public void setReasonForVisitId(int reasonForVisitId) {
        this.reasonForVisitId = reasonForVisitId;
    }

    /**
     * function return the visitType
     *
     * @return
     */
    public int getVisitTypeId() {
        return visitTypeId;
    }

    /**
     * function set the visitType
     *
     * @param visitTypeId
     */
    public void setVisitTypeId(int visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    /**
     * MRN Id
     * @return
     */
    public String getPatientMRN() {
        return patientMRN;
    }

    /**
     * set patient mrn id
     * @param patientMRN
     */
    public void setPatientMRN(String patientMRN) {
        this.patientMRN = patientMRN;
    }

    /**
     * get reason for visit label
     * @return
     */
    public String getReasonForVisit() {
        return reasonForVisit;
    }

    /**
     * set reason for visit label
     * @param reasonForVisit
     */

    public void setReasonForVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getAppointmentIdentifier() {
        return appointmentIdentifier;
    }

    public void setAppointmentIdentifier(String appointmentIdentifier) {
        this.appointmentIdentifier = appointmentIdentifier;
    }

    /**
     * get transaction number
     * @return
     */
    public String getTransactionNumber() {
        return transactionNumber;
    }

    /**
     * set transction number
     * @param transactionNumber
     */
    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    /**
     * get transaction status  ID
     * @return
     */
    public long getTransactionStatusId() {
        return transactionStatusId;
    }

    /**
     * Set transaction status ID
     * @param transactionStatusId
     */
    public void setTransactionStatusId(long transactionStatusId) {
        this.transactionStatusId = transactionStatusId;
    }

    /**
     * get amount
     * @return
     */
    public String getAmount() {
        return amount;
    }

    /**
     * set amount
     * @param amount
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }
    /***
     * get meeting ID
     * @return
     */
    public String getMeetingId() {
        return meetingId;

    }

    /**
     * Set meeting Id
     * @param meetingId
     */
    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
    /**
     * get apppintment using appointment ID
     * @param appointmentId
     * @return
     */
    public PatientAppointment getAppointmentyByAppointmentId(long appointmentId) {
        LinkedList<XtrSQLWrapper> list;

        // The query runs on a new empty instance, so this object's own fields play no part in the
        // lookup.
        PatientAppointment appointment = new PatientAppointment();
        StringBuilder where = new StringBuilder();
        where.append(" where ");
        where.append("appoimentId").append(" = ").append(appointmentId);

        list =  appointment.getAll(where.toString(), false);

        // Returns the first matching row, or null when nothing matches.
        if (list.size() > 0)
            return (PatientAppointment) list.get(0);
         else
           return null;
    }

    public String getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }
    /**
     * get duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * set duration
     * @param duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }
    /**
     * method return true if the appointment date is past, else false
     */
    public boolean isPastAppointment() {
        Calendar today = Calendar.getInstance();
        // Takes the current time from the device clock in its default time zone.
        long todayTime = today.getTimeInMillis();
        PrxLogger.i("TAG", "CALENDAR, today time = " + today.getTime());

        Calendar apptCalendar = XtrDateFormatHandler.getFormatterInstance().getCalendarFromDateString(appointmentDate, "yyyy-MM-dd HH:mm:ss");
        PrxLogger.i("TAG", "CALENDAR, appt date time = " + apptCalendar.getTime());
        long timeInMillis = apptCalendar.getTimeInMillis();

        // Returns true only when the appointment time is strictly earlier than now; an appointment
        // at exactly this millisecond counts as not past.
        return timeInMillis < todayTime;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Passes straight to super.clone; implementing Cloneable lets the clone succeed rather
        // than throw CloneNotSupportedException.
        return super.clone();
    }

    /**
     * Sent as the sub-action argument of the GET in getMeetingDetails.
     */
    private static String SUB_ACTION_MEETING_DETAILS = "meeting_details";

    /**
     * The name of the single constant becomes the request handler's tag.
     */
    public enum METHOD_NAME {
        GET_MEETING_DETAILS
    }

    /**
     * Get meeting details
     * @param mAppContext
     * @param objectNotifyListener
     */
    public void getMeetingDetails(Context mAppContext, final XtrObjectNotifyListener objectNotifyListener) {

        final XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
        // Stores the context on this instance before the request is sent.
        this.mAppContext = mAppContext;
        handler.setTag(PatientAppointment.METHOD_NAME.GET_MEETING_DETAILS.toString());
        StringBuilder params = new StringBuilder();
        // Builds the query as appointmentId=<id>, using the current appoimentId, so the id must be
        // set before calling.
        params.append("appointmentId").append("=").append(appoimentId);

        handler.GET(mAppContext, "doctor", null, SUB_ACTION_MEETING_DETAILS, params.toString(), new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String elementId) {
                PrxLogger.i("TAG", "RESPONSE, response = " + response);
                if (response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // meetingId changes only when the reply has a "meeting" key. A missing
                        // key, a null reply or a parse error leaves the previous value in place.
                        if (jsonObject.has("meeting")) {
                            meetingId = jsonObject.getString("meeting");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Success is reported even when the reply was null or failed to parse, so callers
                // should check meetingId rather than rely on this signal alone.
                objectNotifyListener.notifyObjectOnSucess(Action.GET);
            }

            @Override
            public void onError(VolleyError error) {
                // Any network error is reported with Action.GET and leaves meetingId untouched.
                objectNotifyListener.notifyObjectOnError(Action.GET);
            }
        });

    }
}
