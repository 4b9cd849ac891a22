/*
 * Models a doctor record that is read either from the local database or from online search
 * results, and also sends doctor and appointment requests to the server. Getters such as
 * getDoctorID, getCell_phone and getAccount_id switch on isSearchOnline, reading inherited search
 * fields online and local columns offline. getDoctorList and getDoctorByDoctorId run SQL through
 * getAll, then fill in gender, specialization, organ and fee from other lookups. The request
 * methods store the listener, context and a UserAction on the instance and register this object as
 * the response listener, so onResponse and onError read that shared state; each new request
 * overwrites it.
 */
package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor extends SearchItem implements XtrAPIRequestHandler.XtrAPIResponseListener {

	/**
	 * Its GET_LOCATIONS name, through toString, is the request tag set in getDoctorLocation.
	 */
	public enum METHOD_NAME {
		GET_LOCATIONS,
	}
	
	/**
	 * The caller passes one of these to each request method, and it is stored in
	 * userDefindedAction to pick the branch onResponse takes; GET_ACCOUNT_INFO is used only as a
	 * tag string.
	 */
	public enum UserAction {
		GETSTATUS,
		SETSTATUS,
		POSTPONE,
		CANCEL,
		GET_ACCOUNT_INFO
	}
	
	private static final long serialVersionUID = 1L;

	private String doctorId;
	private String userId;
	
	private String message;
	private String specialization;
	private String specializationId;
	private String organ;
	private String fname;
	private String lname;
	private String prefixId;
	private String degree;
	private String cellphone;
	private String workphone;
	private int account_id;
	private String email;
	private String gender;
	private int genderId;
	private String isDeleted;
	private String isDemo;
	private String fee;
	/**
	 * These location fields are listed among the offline pojo fields and are read from the joined
	 * Location table in getDoctorByDoctorId; each carries jsonSerialize false.
	 */
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private double latitude;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private double longitude;
	private float distance;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private long location_id;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String area;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String location_name;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String city;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String state;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String country;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String zipcode;
	private boolean hasPhoto;
	private int defaultApptDuration;
	private String lastTimestamp;
	private byte[] profileImageBytes;
	/**
	 * API action set on the postpone and cancel requests; the sub-action constants name the
	 * endpoint under it.
	 */
	private static final String ACTION_SCHEDULES_REQUEST = "schedules";

	/**
	 * Used both as the sub-action and as the request tag in getVendorData, and onResponse matches
	 * the tag to choose the vendor branch.
	 */
	private static final String SUB_ACTION_VENDOR_DATA = "vendorData";
	
	private String vendorId;
	private String vendorClinicId;
	
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String date;
	
	private String schedule;
	/**
	 * Listed only among the online pojo fields.
	 */
	private ArrayList<Integer>weekdays;
	private boolean isLoggedInOnCommunicationServer;
	private boolean isOnCommunicationServer;
	private String personID;
	/**
	 * Long form returned by getPersonID online; personID above is the string returned offline.
	 */
	private long personId;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private JSONArray timings = null;
	
	/**
	 * The same sub-action serves reading and writing the in/out status; GET versus PUT tells them
	 * apart.
	 */
	private static final String SUB_ACTION_IMPORT_REQUEST = "in_out_status";
	private static final String SUB_ACTION_RESCHEDULE_REQUEST = "reschedule";
	private static final String SUB_ACTION_CANCEL_REQUEST = "cancel";
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String doctorConsultFee;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String doctorEvisitFee;
	/**
	 * Set by the status, postpone and cancel methods and never cleared in this class, so once set
	 * it decides onResponse's branch for every later response on this instance, before the request
	 * tag is looked at.
	 */
	UserAction userDefindedAction;
	/**
	 * Receives the outcome of the latest request started through this instance; each request
	 * method overwrites it.
	 */
	private XtrObjectNotifyListener xtrObjectNotifyListener;
	/**
	 * Set only by getVendorData; the vendor dialog casts it to BaseActivity to get a fragment
	 * manager.
	 */
	private Activity mActivity;

	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String postponeByHours;

	private String prefix;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
	private String accountName;

	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public Doctor(){
		// Every instance starts marked as coming from Selsadex. The setter can change this
		// afterwards.
		setFromSelsadex(true);
	}
	
	@Override
	public String[] getPojoFields() {
		// Offline, the fields name local table columns, including the joined location columns and
		// accountName.
		String[] superPojoFields = new String[]{"doctorId", "fname", "lname", "specializationId", "userId", "prefixId", "degree", "cellphone", "workphone", "email", "isDeleted", "isDemo", "lastTimestamp", "account_id", "genderId", "latitude", "longitude", "area", "city", "location_name", "state", "country", "zipcode", "location_id", "accountName"};
        if (!isSearchOnline()) {
			return superPojoFields;
		} else {
			// Online, these doctor-specific fields are merged with the superclass fields through
			// buildPojo.
			String pojoFields[] = new String[]{"personId", "userId", "isLoggedInOnCommunicationServer", "isOnCommunicationServer", "specializationId", "specialization", "weekdays", "genderId", "degree", "hasPhoto"};
			return buildPojo(super.getPojoFields(), pojoFields);
		}
	}
	
	@Override
	public String getEmail() {
		return email;
	}
	
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getDegree() {
		return this.degree;
	}

	@Override
	public void setDegree(String degree) {
		this.degree = degree;
	}

	@Override
	public String getIsDeleted() {
		return isDeleted;
	}

	@Override
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getPrefix_id() {
		return prefixId;
	}

	public String getDoctorSpecialization() {
		return specialization;
	}

	public void setDoctorSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public String getMessage() {
		return message;
	}

	public String getDoctorSpecializationId() {
		return specializationId;
	}

	public void setDoctorSpecializationId(String specializationId) {
		this.specializationId = specializationId;
	}

	public String getfNameDoctor() {
		// Online, a blank first name is filled from the full name before it is returned.
		prepareName();
		return fname;
	}

	public void setfNameDoctor(String fname) {
		this.fname = fname;
	}

	public String getlNameDoctor() {
		// Online, a blank last name is filled from the full name before it is returned.
		prepareName();
		return lname;
	}

	public void setlNameDoctor(String lname) {
		this.lname = lname;
	}

	public String getDoctorID() {
		// Online the inherited numeric id is used, so the doctorId string field is ignored.
		if (isSearchOnline()) {
			return String.valueOf(getId());
		} else {
			return doctorId;
		}
	}

	public void setDoctorID(String doctorId) {
		if (isSearchOnline()) {
			// Online the trimmed text must parse as a long, so " 42 " sets id 42 and non-numeric
			// text throws NumberFormatException; the raw string is kept in both modes.
			setId(Long.valueOf(doctorId.trim()));
		}
		this.doctorId = doctorId;
	}

	public String getUserID() {
		return userId;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	@Override
	public int getGenderId() {
		return genderId;
	}

	@Override
	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public String getIsDemo() {
		return isDemo;
	}

	public void setIsDemo(String isDemo) {
		this.isDemo = isDemo;
	}

	public String getPersonID() {
		// Online the long personId is turned into text; offline the string personID is returned as
		// set.
		if (isSearchOnline()) {
			return String.valueOf(personId);
		} else {
			return personID;
		}
	}
	
	public void setPersonID(String personID) {
		this.personID = personID;
	}

	@Override
	public boolean isFromSelsadex() {
		return super.isFromSelsadex();
	}
	
	@Override
	public void setFromSelsadex(boolean isFromSelsadex) {
		super.setFromSelsadex(isFromSelsadex);
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	@Override
	public String getArea() {
		return area;
	}

	public String getLocation_name() {
		return location_name;
	}
	
	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	@Override
	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public String getZipcode() {
		return zipcode;
	}
	@Override 
	public void setArea(String area){
		this.area=area;
	}
	@Override
	public void setCity(String city){
		this.city=city;
	}
	public void setState(String state){
		this.state=state;
	}
	public void setCountry(String country){
		this.country=country;
	}
	public void setZipcode(String zipcode){
		this.zipcode=zipcode;
	}

	public byte[] getProfileImageBytes() {
		return profileImageBytes;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getVendorClinicId() {
		return vendorClinicId;
	}

	public void setVendorClinicId(String vendorClinicId) {
		this.vendorClinicId = vendorClinicId;
	}

	public void setProfileImageBytes(byte[] profileImageBytes) {
		// The old array is captured before the overwrite so listeners receive both the previous
		// and the new value.
		byte[] temp = this.profileImageBytes;
		this.profileImageBytes = profileImageBytes;
		notifyProfileImageUpdated(this, PROFILE_IMAGE_BYTES, temp, profileImageBytes);
	}
	
	/**
	 * Sends one PropertyChangeEvent to each registered listener in registration order; the event
	 * source is always this instance, whatever is passed as source.
	 */
	private void notifyProfileImageUpdated(Object source, final String propName, final byte[] oldValue, final byte[] newValue) {
	    Iterator<PropertyChangeListener> iterator = listener.iterator();
        while(iterator.hasNext()) {
            PropertyChangeListener l = iterator.next();
            l.propertyChange(new PropertyChangeEvent(this, propName, oldValue, newValue));
        }
	}

	/**
	 * Listeners are only ever added; nothing in this class removes them.
	 */
	public void addChangeListener(PropertyChangeListener listener) {
		this.listener.add(listener);
	}
	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public String getCell_phone() {
		// Online the inherited cell phone is returned and the local cellphone field is ignored.
		if (isSearchOnline()) {
			return getCellPhone();
		} else {
			return cellphone;
		}
	}

	public void setCell_phone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getWork_phone() {
		// Online the inherited work phone is returned and the local workphone field is ignored.
		if (isSearchOnline()) {
			return getWorkPhone();
		} else {
			return workphone;
		}
	}

	public void setWork_phone(String workphone) {
		this.workphone = workphone;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	@Override
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public int getDefaultApptDuration() {
		return defaultApptDuration;
	}

	public void setDefaultApptDuration(int defaultApptDuration) {
		this.defaultApptDuration = defaultApptDuration;
	}
	
	public String getDoctorConsultFee() {
		return doctorConsultFee;
	}

	public void setDoctorConsultFee(String doctorConsultFee) {
		this.doctorConsultFee = doctorConsultFee;
	}

	public String getDoctorEvisitFee() {
		return doctorEvisitFee;
	}

	public void setDoctorEvisitFee(String doctorEvisitFee) {
		this.doctorEvisitFee = doctorEvisitFee;
	}
	

	/**
	 * Runs the query, then for each doctor sets gender, specialization, fee, organ and, when a
	 * user position is given, distance, returning the doctors in query order with same-location
	 * repeats dropped.
	 */
	public LinkedList<Doctor> getDoctorList(Context context,
			String query, boolean isFullQuery, String userLatitude,
			String userLongitude, String date) {
				
		Doctor listToCopyFields = new Doctor();
		
		LinkedList<Doctor> serviceList = listToCopyFields.getAll(query,
				isFullQuery);

		LinkedList<Doctor> replacementList = new LinkedList<>();

		// The location only carries coordinates. A null or "0.0" latitude leaves it at 0, which
		// turns off the distance step below.
		android.location.Location userLocation = new android.location.Location("");
		if (userLatitude != null && !userLatitude.equals("0.0")) {
			userLocation.setLatitude(Double.parseDouble(userLatitude));
			userLocation.setLongitude(Double.parseDouble(userLongitude));
		}
		
		// Keyed by doctor ID, holding the latest doctor kept for it; for rows (7, location 1), (7,
		// location 2), (7, location 1) the third row is compared with the location 2 entry and is
		// kept.
		HashMap<String, Doctor> uniqueDoctorByLocation = new HashMap<String, Doctor>(); 
		
		for (Doctor doctor : serviceList) {
			
			if (uniqueDoctorByLocation.containsKey(doctor.getDoctorID())) {
				// Skip a doctor already listed for the same location.
				Doctor listedDoctor = uniqueDoctorByLocation.get(doctor.getDoctorID());
				if (listedDoctor.getLocationId() == doctor.getLocationId()) {
					continue;
				}
			}
			Mlov mlov = null;

			int genderId = doctor.getGenderId();
			
			// Gender text comes from the Mlov entry for the gender id; when none is found, gender
			// keeps its current value.
			mlov = new Mlov().getMlovByMlovId(genderId);
			if (mlov != null) {
				doctor.setGender(mlov.getValue());
			}
			String str = doctor.getDoctorID();
			
			// Requires context to be a CoreSystemContext; the id is turned into text by
			// concatenation, so id 12 looks up "12".
			DoctorSpecialization specialization = ((CoreSystemContext) context)
					.getSpecializationById(""
							+ doctor.getDoctorSpecializationId());

			doctor.setDoctorSpecialization(specialization.getSpecialization());
			doctor.setFee(new DoctorFeeSheet()
					.getFeeByDoctorId(doctor.getDoctorID()));
			doctor.setOrgan(specialization.getOrgan());

			// Distance is set, in meters, only for a positive user latitude; otherwise it keeps
			// its current value.
			if (userLocation.getLatitude() > 0) {
				android.location.Location doctorLocation = new android.location.Location("");
				doctorLocation.setLatitude(doctor.getLatitude());
				doctorLocation.setLongitude(doctor.getLongitude());
				doctor.setDistance(userLocation.distanceTo(doctorLocation));
			}
			// Overwrites any earlier entry for this ID, so later duplicates are checked against
			// this doctor's location.
			uniqueDoctorByLocation.put(str, doctor);
			replacementList.add(doctor);
		}

		return replacementList;
	}

	/**
	 * Returns the doctor with this ID, optionally at one location, with specialization, fee, organ
	 * and gender filled in, or null when no row matches.
	 */
	public Doctor getDoctorByDoctorId(Context context,
			String doctorId, String locationId) {
		// Both ids go through Long.parseLong, so only numeric text reaches the SQL and other text
		// throws NumberFormatException; deleted and demo doctors are excluded.
		String str = "select  d.account_id , d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId, d.lastTimestamp,d.userId,d.prefixId,d.degree,d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo, l.latitude, l.longitude, l.area, l.city, l.location_name, l.state, l.country, l.zipcode, l.location_id from Doctor d join UserLocation ul on d.userId = ul.user_id join Location l on ul.location_id = l.location_id where d.isDeleted = 0 and d.isDemo = 0 and d.doctorId = "
				+ Long.parseLong(doctorId.trim());
		// A null locationId matches the doctor at any linked location.
		if (locationId != null) {
			str += " and l.location_id = " + Long.parseLong(locationId.trim());
		}
		// Grouping by doctorId gives at most one row, so the loop below runs at most once.
		str += " GROUP BY d.doctorId";
		Doctor doctor = null;
		Iterator iterator = ((LinkedList) new Doctor().getAll(str, true))
				.iterator();
		while (iterator.hasNext()) {
			doctor = Doctor.class.cast(iterator.next());
			DoctorSpecialization specialization = ((CoreSystemContext) context)
					.getSpecializationById(""
							+ doctor.getDoctorSpecializationId());
			doctor.setDoctorSpecialization(specialization
					.getSpecialization());
			doctor.setFee(new DoctorFeeSheet().getFeeByDoctorId(doctor
					.getDoctorID()));
			doctor.setOrgan(specialization.getOrgan());
			Mlov mlovHandler = new Mlov();
			Mlov mlov = null;
			int i = doctor.getGenderId();
			mlov = mlovHandler.getMlovByMlovId(i);
			if (mlov != null)
				doctor.setGender(mlov.getValue());
		}

		return doctor;
	}

	public byte[] getDoctorProfileImageById(String doctorId) {
		String str = "select profileImage from Doctor where doctorId = "
				+ Long.parseLong(doctorId.trim());

		LinkedList<Doctor> DoctorList = new Doctor().getAll(str, true);

		// The query must return a row: an empty list makes get(0) throw IndexOutOfBoundsException.
		Doctor doctor = Doctor.class.cast(DoctorList.get(0));

		return doctor.getProfileImageBytes();
	}

	public int getAccount_id() {
		// Online the inherited account id is returned; offline the field, which the account-info
		// reply also fills.
		if (isSearchOnline()) {
			return getAccountId();
		} else {
			return this.account_id;
		}
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	@Override
	public String getPrimaryKey() {
		return "doctorId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// String.valueOf turns an unset doctorId into the text "null".
		return String.valueOf(this.doctorId);
	}

	public String getOrgan() {
		return organ;
	}

	public void setOrgan(String organ) {
		this.organ = organ;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Doctor();
	}
	/**
	 * Sends the doctor's in/out status to the server.
	 * 
	 * @param requestBody
	 * */
	public void SetDoctorInOutStatus(Context context,
			final String requestBody,
			XtrObjectNotifyListener XtrObjectNotifyListener,
			UserAction userAction) {

		// Stored on the instance because onResponse and onError read them when the reply arrives.
		mAppContext = context;
		userDefindedAction = userAction;		
		xtrObjectNotifyListener = XtrObjectNotifyListener;

		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.addXtrAPIResponseListener(this);
		// Sends the body as a PUT to the doctor in/out status endpoint; a SETSTATUS action turns
		// any reply into SUCCESS.
		requestHandler.PUT(mAppContext, null, "doctor", null, SUB_ACTION_IMPORT_REQUEST, requestBody);
	}

	public void getVendorData(final Activity activity, XtrObjectNotifyListener XtrObjectNotifyListener) {
		mActivity = activity;
		mAppContext = mActivity.getApplicationContext();
		xtrObjectNotifyListener = XtrObjectNotifyListener;

		// Built from fields that must be set before the call; a null userId is concatenated as the
		// text "null".
		String params = "userId=" + userId + "&locationId=" + location_id;
		XtrAPIRequestHandler mXtrAPIRequestHandler = new XtrAPIRequestHandler();
		mXtrAPIRequestHandler.setTag(SUB_ACTION_VENDOR_DATA);
		// The tag set above is what sends the reply to the vendor branch of onResponse.
		mXtrAPIRequestHandler.GET(mAppContext, "vendor", SUB_ACTION_VENDOR_DATA, "QIKWL", params, this);
	}

	/**
	 * This Method is for Getting Status from server asynchronously
	 * using volley framework
	 * 
	 * @param context
	 * @param requestBody
	 * @param XtrObjectNotifyListener
	 * @param userAction
	 * @return void
	 * */
	public void GetDoctorInOutStatus(Context context,
			final String requestBody,
			XtrObjectNotifyListener XtrObjectNotifyListener,
			UserAction userAction) {

		mAppContext = context;
		userDefindedAction = userAction;	
		xtrObjectNotifyListener = XtrObjectNotifyListener;
		XtrAPIRequestHandler mXtrAPIRequestHandler = new XtrAPIRequestHandler();
		// With GETSTATUS as the action, the reply is read for its statusId.
		mXtrAPIRequestHandler.GET(mAppContext, "doctor", null, SUB_ACTION_IMPORT_REQUEST, requestBody, this);
	}
	/**
	 * This Method is for Postponing Appointment from server asynchronously
	 * using volley framework
	 * 
	 * @param context
	 * @param requestBody
	 * @param XtrObjectNotifyListener
	 * @param userDefindedAction
	 * @return void
	 * */
	public void PostPoneAppnts(Context context,final JSONObject requestBody, 
			XtrObjectNotifyListener XtrObjectNotifyListener, UserAction userDefindedAction) {

		mAppContext = context;
		this.userDefindedAction =  userDefindedAction;
		xtrObjectNotifyListener = XtrObjectNotifyListener;
		XtrAPIRequestHandler mXtrAPIRequestHandler = new XtrAPIRequestHandler();
		// Postpone and cancel share the schedules action and differ only in sub-action.
		mXtrAPIRequestHandler.setAPIAction(ACTION_SCHEDULES_REQUEST);
		mXtrAPIRequestHandler.POST(context, requestBody, "user", null,SUB_ACTION_RESCHEDULE_REQUEST, null, this);

	}
	/**
	 * This Method is For Cancelling Your Appointment
	 * 
	 * @param requestBody 
	 * @return void
	 */
	public void CancelAppnts(Context context,
			final JSONObject requestBody,
			XtrObjectNotifyListener XtrObjectNotifyListener,
			UserAction userAction) {

		mAppContext = context;
		userDefindedAction = userAction;		
		xtrObjectNotifyListener = XtrObjectNotifyListener;

		XtrAPIRequestHandler mXtrAPIRequestHandler = new XtrAPIRequestHandler();
		mXtrAPIRequestHandler.setAPIAction(ACTION_SCHEDULES_REQUEST);
		mXtrAPIRequestHandler.POST(mAppContext, requestBody, "user", null,
				SUB_ACTION_CANCEL_REQUEST, null, this);

	}

	/**
	 * Shown when the location flag is not YES and no vendor ID came back; the listener is not
	 * notified in this case, and OK only dismisses the dialog.
	 */
	private void showQuikwellIdNotAvailableDialog() {
		FragmentManager fm = ((BaseActivity) mActivity).getSupportFragmentManager();
		XtrDialogFragment mXtrDialogFragment = new XtrDialogFragment();
		mXtrDialogFragment.setMessage(mAppContext.getString(R.string.AppointmentBookingNotPossible));
		mXtrDialogFragment.setPositiveButtonLabel(mAppContext.getString(R.string.btnOK));
		mXtrDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mXtrDialogFragment.show(fm, "LocationService");
	}
	
	@Override
	public void onResponse(String response, String Tag) {
		// Responses are routed by the stored action first and by the request tag only while no
		// action is stored.
		if (userDefindedAction != null) {

			if (userDefindedAction.equals(UserAction.GETSTATUS)) {
				// A statusId equal to the fixed code maps to IN and any other value to OUT; a
				// blank response, a missing statusId or unparsable JSON sends no notification.
				if (response != null && response.trim().length() > 0) {
					JSONObject jsonobject;
					try {
						jsonobject = new JSONObject(response);
						if (jsonobject.has("statusId")) {
							if (jsonobject.getString("statusId").equals("2565")) {
								xtrObjectNotifyListener.notifyObjectOnSucess(Action.IN);
							} else {
								xtrObjectNotifyListener.notifyObjectOnSucess(Action.OUT);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (userDefindedAction.equals(UserAction.SETSTATUS)) {
				// For SETSTATUS, POSTPONE and CANCEL the response body is not read; any reply
				// counts as SUCCESS.
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);

			} else if (userDefindedAction.equals(UserAction.POSTPONE)) {
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
			} else if (userDefindedAction.equals(UserAction.CANCEL)) {
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
			}

		} else if (Tag.equals(SUB_ACTION_VENDOR_DATA)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("accountUserVendorDataId")) {
					vendorId = jsonObject.getString("accountUserVendorDataId");
				}
				if (jsonObject.has("locationVendorDataId")) {
					vendorClinicId = jsonObject.getString("locationVendorDataId");
				}
				// Looks up the configured flag for this doctor's location id.
				String flag =  AccountConfiguration.getAcTableHandler()
						.getAccountConfigurationValueByCodeAndLocationId(Constants.enableOnlineAmsFlag,
								Constants.blankBm, "" + location_id);
				// The flag is compared ignoring case, so "yes" reports success even when no vendor
				// ID came back.
				if (!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("YES")) {
					xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
				} else {
					if (TextUtils.isEmpty(vendorId)) {
						showQuikwellIdNotAvailableDialog();
					} else {
						xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Unparsable vendor JSON is reported to the listener as ERROR.
				xtrObjectNotifyListener.notifyObjectOnError(Action.ERROR);
			}
		} else if (Tag.equals(UserAction.GET_ACCOUNT_INFO.toString())){
			if (response != null && response.trim().length() > 0) {
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(response);
					// getInt and getString throw when a key is missing, so a partial reply keeps
					// only the fields assigned before the missing key and sends no notification.
					account_id = jsonobject.getInt("accountId");
					defaultApptDuration = jsonobject.getInt("defaultApptDuration");
					accountName = jsonobject.getString("code");
					xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

	}
	@Override
	public void onError(VolleyError volleyError) {
		// The listener is told first; the error toast is skipped when no context was stored.
		xtrObjectNotifyListener.notifyObjectOnError(Action.ERROR);
		if (mAppContext != null) {
			DeviceUtilities.showToast(mAppContext, XtrErrorHelper.getMessage(volleyError, mAppContext));	
		}
	}	

	@Override
	public long getLocationId() {
		return location_id;
	}

	@Override
	public void setLocationId(long location_id) {
		this.location_id = location_id;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public JSONArray getTimings() {
		return timings;
	}

	public void setTimings(JSONArray timings) {
		this.timings = timings;
	}

	public String getPostponeByHours() {
		return postponeByHours;
	}

	public void setPostponeByHours(String postponeByHours) {
		this.postponeByHours = postponeByHours;
	}

	/**
	 * Splits the name: the first non-empty word becomes the first name and the
	 * first non-empty word from the second word on becomes the last name.<br />
	 * Names already set are left unchanged; missing words give blank names.
	 */
	private void prepareName() {
		// Online only; for the name "Ann  Lee" the split gives ["Ann", "", "Lee"], so fname
		// becomes "Ann" and lname becomes "Lee".
		if (isSearchOnline()) {
			String[] nameSplit = getName().trim().split(" ");
			if (TextUtils.isEmpty(this.fname)) {
				this.fname = getSpaceSeparatedName(nameSplit, 0);
			}
			if (TextUtils.isEmpty(this.lname)) {
				this.lname = getSpaceSeparatedName(nameSplit, 1);
			}
		}
	}
	
	/**
	 * Returns the first non-empty word at or after the given index, or "" when there is none; for
	 * ["Ann"] and index 1 the loop never runs.
	 */
	private String getSpaceSeparatedName(String[] nameParts, int getWordAtPosition) {
		String name = "";
		for (int i = getWordAtPosition; nameParts.length > i; i++) {
			if (!DeviceUtilities.isNullOrEmpty(nameParts[i])) {
				name = nameParts[i];
				break;
			}
		}
		return name;
	}

	/**
	 * Initialised with the other field initialisers before the constructor body runs, so
	 * addChangeListener works on any new instance.
	 */
	private List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>();
	/**
	 * Property name carried by every profile image change event.
	 */
	public static final String PROFILE_IMAGE_BYTES = "profileImageBytes";

	public ArrayList<Integer> getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(ArrayList<Integer> weekdays) {
		this.weekdays = weekdays;
	}

	public boolean isLoggedInOnCommunicationServer() {
		return isLoggedInOnCommunicationServer;
	}

	public void setLoggedInOnCommunicationServer(boolean isLoggedInOnCommunicationServer) {
		this.isLoggedInOnCommunicationServer = isLoggedInOnCommunicationServer;
	}
	
	public boolean isOnCommunicationServer() {
		return isOnCommunicationServer;
	}
	
	public void setOnCommunicationServer(boolean isOnCommunicationServer) {
		this.isOnCommunicationServer = isOnCommunicationServer;
	}

	/**
	 * The reply goes to the listener passed in, not to this instance's onResponse.
	 */
	public void getDoctorLocation(Context context, String doctorID, XtrAPIRequestHandler.XtrAPIResponseListener xtrAPIResponseListener) {
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.setTag(METHOD_NAME.GET_LOCATIONS.toString());

		// The default last timestamp is URL-encoded because it is sent as a query parameter; if
		// encoding fails the raw text is sent.
		String lastFetchTimeStamp = XtrDateFormatHandler.getFormatterInstance().getDefaultLastTimestamp();

		try {
			lastFetchTimeStamp = URLEncoder.encode(lastFetchTimeStamp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String params = "lastTimestamp=" + lastFetchTimeStamp;
		requestHandler.GET(context, "user", doctorID, SUB_ACTION_LOCATIONS, params, xtrAPIResponseListener);
	}

	/**
	 * Does not set userDefindedAction, so its reply reaches the account branch of onResponse only
	 * while that field is null; the reply fills account_id, defaultApptDuration and accountName.
	 */
	public void getDoctorAccountId(Context mAppContext, XtrObjectNotifyListener xtrObjectNotifyListener){
		this.mAppContext=mAppContext;
		this.xtrObjectNotifyListener=xtrObjectNotifyListener;
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		XtrAPIRequestHandler requestHandler=new XtrAPIRequestHandler();
		requestHandler.setTag(UserAction.GET_ACCOUNT_INFO.toString());
		// Requests the account for this userId with no query parameters.
		requestHandler.GET(mAppContext,"user", userId, "account", null , this);
		
		
	}

}
