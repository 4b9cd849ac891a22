/*
 * Keeps one person's appointments in step between the server, the local database and the vendor
 * source, and hands the merged list to the base class and to observers. fetchFromServer asks the
 * server for records newer than the latest stored timestamp. onResponse saves each received record
 * on a background thread and then reloads from the database. loadDataByCriteria filters that
 * reload by list mode, mixes in the vendor appointments held by CoreSystemContext and sorts the
 * result. Create, cancel and payment-hash requests go through the base POST/DELETE helpers. Each
 * request first sets the shared API action string, and the action and listener fields that
 * callbacks read back.
 */
package com.selsadex.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientAppointmentList extends FamilyDataController<PatientAppointment> {
	
	private static final String logTag = PatientAppointmentList.class.getSimpleName();
	/**
	 * Zero until init stores it. The response handlers use it to tag parsed appointments and to
	 * scope local lookups.
	 */
	private long personId;
	/**
	 * Highest timestamp stored locally for this person, sent as lastTimestamp so the server can
	 * limit its reply to newer records.
	 */
	private String lastTimestamp2;
	/**
	 * Observers told by notifyChangeInList; registration order is the notification order.
	 */
	private ArrayList<XtrListObserver> observers;
	/**
	 * In the code here only removeAppointment changes these collections; it keeps the list, the id
	 * map and the active or inactive sublist consistent.
	 */
	private ArrayList<PatientAppointment> patientAppointmentList;
	private LinkedHashMap<Long, PatientAppointment> patientAppointmentMap;
	private ArrayList<PatientAppointment> activePatientAppointmentList;
	private ArrayList<PatientAppointment> inActivePatientAppointmentList;
	/**
	 * Reused buffer for vendor appointments: each non-empty vendor response clears and refills
	 * this same object, which is also the list given to observers.
	 */
	private ArrayList<QikwellAppointment> qikwellAppointments;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	private Context context3;
	/**
	 * Path segment returned by getAPIAction. Every request method overwrites it first, so its
	 * value depends on which request ran last.
	 */
	private String apiAction7="appointment";
	/**
	 * Sent as the udf3 payment parameter.
	 */
	private String baseUrl = "http://localhost:8080/";
	
	/**
	 * Count read from the "num" field of the latest vendor response.
	 */
	private int appointmentCount;
	
	/**
	 * Leaves every field null, including the lists, context and database handler, so only the
	 * Context constructor gives a usable instance.
	 */
	public PatientAppointmentList() {
		
	}
	
	/**
	 * The context must be a CoreSystemContext; the database handler lookup casts it and would
	 * throw ClassCastException otherwise.
	 */
	public PatientAppointmentList(Context context, long personId) {
		super(context,personId);
		sqlWrapper = new PatientAppointment();
		observers = new ArrayList<XtrListObserver>();
		patientAppointmentList = new ArrayList<PatientAppointment>();
		activePatientAppointmentList = new ArrayList<PatientAppointment>();
		inActivePatientAppointmentList = new ArrayList<PatientAppointment>();
		patientAppointmentMap = new LinkedHashMap<Long, PatientAppointment>();
		qikwellAppointments = new ArrayList<QikwellAppointment>();
		context3 = context;
		preferenceManager=SharedPreferenceManager.getPreferenceManagerInstance(context3);
		dbHandler = ((CoreSystemContext)context3).getDbHandler();
	}
	
	@Override
	public boolean checkIsDeleted(PatientAppointment data) {
		// No appointment is ever treated as deleted by this check.
		return false;
	}

	@Override
	public void setAndGetXtrSQLWrapper() {
		// Creates the wrapper lazily so init can call this repeatedly without replacing an
		// existing one.
		if(null == sqlWrapper) {
			sqlWrapper = new PatientAppointment();
		}
	}

	@Override
	public String getSearchKeyValue(PatientAppointment currentData) {
		// Vendor appointments are searched by their doctor field, all others by doctor name.
		String currentKey = "";
		if(currentData instanceof QikwellAppointment){
			currentKey = ((QikwellAppointment) currentData).getDoctor();
		}
		else{
			currentKey = currentData.getDoctorName();
		}
		return currentKey;
	}
	
	public PatientAppointment getAppointment(int position){
		// Throws IndexOutOfBoundsException for a position outside the current list.
		return patientAppointmentList.get(position);
	}
	
	public PatientAppointment getAppointmentByAppointmentId(long appointmentId){
		// Looks up the base class map, not patientAppointmentMap; returns null for an unknown id.
		return getPatientDataMap().get(appointmentId);
	}
	
	@SuppressWarnings("unused")
	@Override
	protected String getAPIAction() {
		return apiAction7;
	}
	
	@Override
	public void setAPIAction(String action){
		apiAction7=action;
	}
	
	/**
	 * The server's reply goes straight to the caller's listener without touching local state.
	 * appointmentId is sent twice, as udf2 and udf4. A JSONException is only logged and no request
	 * is sent.
	 */
	public void generateHashForAppointmentPayment(Member member,String amount,String visitTypeCode,final long appointmentId,String accountCode,long referenceId,final long locationId,final XtrAPIRequestHandler.XtrAPIResponseListener listener){

		JSONObject params=new JSONObject();
			try {
				params.put("accountCode",accountCode);
				params.put("email", member.getEmail());
				params.put("firstname", member.getFname());
				params.put("phone", member.getCellPhoneNo());
				params.put("amount", amount);
				params.put("visitTypeCode", visitTypeCode);
				params.put("udf1", accountCode);
				params.put("udf2", appointmentId);
				params.put("udf3", baseUrl);
				params.put("udf4",appointmentId);
				params.put("locationId",locationId);
				params.put("productinfo", context3.getString(R.string.app_name));
				// The action is cleared before this request, so any later request must set its own
				// action again, as the other request methods do.
				setAPIAction(null);
				POST(context3, params,	null, null,	"generate_hash", null,listener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Optional fields are left out rather than sent as zero: doctor and location unless the
	 * appointment is from Selsadex, appointmentId and visitTypeId when 0.
	 */
	public void sendAppointmentRequest(final PatientAppointment paIntent, final XtrObjectNotifyListener listener){
			JSONObject params = new JSONObject();
			try {
				// Only appointments flagged as from Selsadex carry doctor and location ids.
				if(paIntent.isFromSelsadex()) {
					params.put("doctorId", paIntent.getDoctorId());
					params.put("locationId", paIntent.getLocationId());
				}
				if(paIntent.getAppointmentId() != 0){
					params.put("appointmentId", paIntent.getAppointmentId());
				}
				params.put("canShowTime", true);
				params.put("chiefComplaint", paIntent.getChiefComplaint());
				params.put("personId", paIntent.getPersonId());
				String doctorPersonId = paIntent.getDoctorPersonId();
				// The doctor person id is omitted when empty, "0" or "null", compared
				// case-insensitively.
				if(!TextUtils.isEmpty(doctorPersonId) && !doctorPersonId.equalsIgnoreCase("0") && !doctorPersonId.equalsIgnoreCase("null")){
					params.put("doctorPersonId", paIntent.getDoctorPersonId());
				}
				// enterpriseCode is added only when Constants.blankBm is non-null and not blank
				// after trimming.
				if(Constants.blankBm != null && Constants.blankBm.trim().length()>0){
					params.put("enterpriseCode", Constants.blankBm);
				}
				// The date is reformatted from the "dd MMM, yyyy hh:mm a" pattern to the same
				// pattern with seconds added before sending.
				params.put("appointmentDate", XtrDateFormatHandler.getFormatterInstance().changeDateFormat(paIntent.getAppointmentDate(), "dd MMM, yyyy hh:mm a", "dd MMM, yyyy hh:mm:ss a"));
				if(paIntent.getVisitTypeId() != 0){
					params.put("visitTypeId", paIntent.getVisitTypeId());
				}
				params.put("accountCode",paIntent.getAccountName());
				String mrn = paIntent.getPatientMRN();
				// Double quotes are stripped from the MRN; for example "\"A12\"" becomes A12.
				if(!TextUtils.isEmpty(mrn) && mrn.contains("\"")){
					mrn = mrn.replace("\"", "");
				}
				params.put("exMrn", mrn);
				
				String fCareId = paIntent.getfCareId();
				
				if(!TextUtils.isEmpty(fCareId))
					params.put("fastCareId", fCareId);
				
				params.put("reasonForVisitCode", paIntent.getReasonForVisit());
				params.put("appointmentType", paIntent.getAppointmentType());
				params.put("duration", paIntent.getDuration());
				
				// The response callback reads the shared action field, so it must be set to ADD
				// before POST; the listener is also kept in objectNotifyListener.
				setAction(Action.ADD);
				setAPIAction("appointment");
				objectNotifyListener = listener;
				POST(context3, params,
						"person", null,
						null, null,
						new XtrAPIRequestHandler.XtrAPIResponseListener() {
							
							@Override
							public void onResponse(String json, String url) {
								PrxLogger.i("TAG", "APPOINTMENT, ADD = "+json);
								try {
									JSONObject jsonObject = new JSONObject(json);
									long appointmentId = 0;
									long referenceId = 0;
									String roomName = "";
									String appointmentIdentifier = "";
									
									// Any key missing from the reply keeps its default, 0 or an
									// empty string.
									if(jsonObject.has("appointmentId"))
										appointmentId = jsonObject.getLong("appointmentId");
									
									if(jsonObject.has("referenceId"))
										referenceId = jsonObject.getLong("referenceId");
									
									if(jsonObject.has("roomName"))
										roomName = jsonObject.getString("roomName");
									
									if(jsonObject.has("appointmentIdentifier"))
										appointmentIdentifier = jsonObject.getString("appointmentIdentifier");
									
									paIntent.setAppointmentIdentifier(appointmentIdentifier);
									paIntent.setRoomName(roomName);
									paIntent.setReferenceId(referenceId);
									paIntent.setAppointmentId(appointmentId);
									// A positive location id sets the clinic address to the name
									// of the first local Location row with that id.
									if(paIntent.getLocationId() > 0) {
										String selectQuery = " where location_id = " + paIntent.getLocationId();
										Location locationObj = (Location) new Location().getAll(selectQuery, false).get(0);
										paIntent.setClinicAddress(locationObj.getLocation_name());}
									// The appointment is saved locally only when the server
									// returned a non-zero id. Its date is first converted from the
									// request pattern to the database pattern "yyyy-MM-dd
									// HH:mm:ss".
									if(appointmentId != 0 ){
										String currentDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(paIntent.getAppointmentDate(), "dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd HH:mm:ss");
										paIntent.setAppointmentDate(currentDate);
										addorUpdateData(paIntent, action);
									}
									
									// Success is reported even when no id came back and nothing
									// was saved. A JSON parse failure reports neither success nor
									// failure.
									listener.notifyObjectOnSucess(action);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onError(VolleyError error) {
								// The listener hears of the failure before any toast. The generic
								// server message is replaced with a slot-unavailable message, and
								// all other non-empty texts except "1773" are shown as they are.
								action.setStatusCode(error.getMessage());
								listener.notifyObjectOnError(action);
								if(context3 != null){
									String errorMessage = XtrErrorHelper.getMessage(error, context3);
									if(!TextUtils.isEmpty(errorMessage) && errorMessage.equalsIgnoreCase("Error communicating with server.")){
										DeviceUtilities.showToast(context3, "Selected time slot is no longer available");
									}
									else if(!TextUtils.isEmpty(errorMessage) && errorMessage.equalsIgnoreCase("1773")){
										// error code 1773 is not shown to the user
									}
									else {
										DeviceUtilities.showToast(context3, errorMessage);
									}
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	@SuppressWarnings({ "unused" })
	public void cancelAppointment(final PatientAppointment paIntent, final XtrObjectNotifyListener listener){
		// Finds the account that owns the appointment's location to get its code; if none is
		// found, an empty code is sent.
		String selectQuery = "SELECT * FROM Account a join Location l on l.account_id = a.account_id "
				+ "where l.location_id = "+paIntent.getLocationId();
		Account account = new Account().getAccount(selectQuery, true);
		String queryParam = "";
		
		// For location 42 and account code ABC this gives
		// "accountCode=ABC&enterpriseCode=<blankBm>&locationId=42".
		queryParam = "accountCode="+((account != null)?account.getCode():"")+"&enterpriseCode="+Constants.blankBm+"&locationId="+paIntent.getLocationId();
		setAPIAction("appointment");
		DELETE(context3, paIntent, "person", null,
				null, queryParam,
				new XtrAPIRequestHandler.XtrAPIResponseListener() {
					
					@Override
					public void onResponse(String json, String url) {
						// The local row is marked cancelled and updated rather than removed, and
						// reminders keyed by the appointment id are cancelled.
						paIntent.setIsCancelled(true);
						addorUpdateData(paIntent, Action.UPDATE);
						XtrAlarmManager.getMyAlarmManagerInstance(context3).cancelAllRemindersByAccessId(paIntent.getAppointmentId());
						listener.notifyObjectOnSucess(Action.DELETE);
					}
					
					@Override
					public void onError(VolleyError error) {
						// Action.DELETE is a single enum constant, so this status code is visible
						// to every holder of that constant.
						Action.DELETE.setStatusCode(error.getMessage());
						listener.notifyObjectOnError(Action.DELETE);
					}
				});
	}

	public ArrayList<PatientAppointment> getPatientAppointmentList() {
		return patientAppointmentList;
	}

	/**
	 * Returns the id-keyed appointment map.
	 */
	public LinkedHashMap<Long, PatientAppointment> getPatientAllergiesMap() {
		return patientAppointmentMap;
	}

	public ArrayList<PatientAppointment> getActivePatientAppointmentList() {
		return activePatientAppointmentList;
	}
	
	public ArrayList<PatientAppointment> getInActivePatientAppointmentList() {
		return inActivePatientAppointmentList;
	}
	
	@Override
	public void init(long personId) {
		// personId must be stored before the fetches, because their handlers read it.
		this.personId = personId;
		setAndGetXtrSQLWrapper();
		fetchFromServer(personId);
		fetchAppointmentsFromVendor();
	}

	@Override
	public int size() {
		return patientAppointmentList.size();
	}

	@Override
	public boolean isEmpty() {
		return size() <= 0;
	}
	
	/**
	 * Same parsing as fetchAppointmentsFromVendor, but fetched through the app server's
	 * "qikwell/appointments" action. Failures are ignored.
	 */
	public void fetchAppointmentsFromVendors(){
		setAPIAction("qikwell/appointments");
		GET(context3, "person",
				null, null, null,
				new XtrAPIRequestHandler.XtrAPIResponseListener() {
					@Override
					public void onResponse(String json, String url) {
						if(!DeviceUtilities.isNullOrEmpty(json)){
							try {
								// Clears before parsing. A missing field throws JSONException
								// mid-loop, leaving the items added so far unpublished.
								qikwellAppointments.clear();
								JSONObject jsonObject=new JSONObject(json);
								appointmentCount = jsonObject.getInt("num");
								
								JSONArray apptArray = jsonObject.getJSONArray("appointments");
								// An empty array leaves the buffer cleared without storing it or
								// notifying observers.
								if (apptArray.length() > 0) {
									for(int i=0;i<apptArray.length();i++) {
										QikwellAppointment apptmnt = new QikwellAppointment();
										JSONObject obj = apptArray.getJSONObject(i);
										apptmnt.setDoctor(obj.getString("doctor"));
										apptmnt.setDate(obj.getString("date"));
										apptmnt.setTime(obj.getString("time"));
										apptmnt.setProcedure(obj.getString("procedure"));
										apptmnt.setPatient_email(obj.getString("patient_email"));
										apptmnt.setPatient_name(obj.getString("patient_name"));
										apptmnt.setPersonId(personId);
										qikwellAppointments.add(apptmnt);
									}
									((CoreSystemContext)context3).addQikwellAppointmentsByPerson(personId, qikwellAppointments);
									// Observers receive whatever action was last set on this
									// object.
									notifyChangeInList(qikwellAppointments, action);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(VolleyError error) {
						
					}
				});
	}
	
	/**
	 * Runs only when the member exists and has a vendor user id. Sends "getappts?userid=<id>" as
	 * an immediate-priority POST to the third-party API, and errors are ignored.
	 */
	public void fetchAppointmentsFromVendor() {
		Member member = ((CoreSystemContext)context3).getFamilyMemberList().getFamilyMemberById(personId);
		if(null != member) {
			String vendorUserId = member.getVendorUserId();
			if(null != vendorUserId) {
				String baseURL = "getappts"+"?"+"userid="+vendorUserId;
				createThirdPartyApiRequest(context3, Request.Method.POST, baseURL, logTag, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener() {
					@Override
					public void onResponse(String json, String url) {
						if (!DeviceUtilities.isNullOrEmpty(json)) {
							try {
								qikwellAppointments.clear();
								JSONObject jsonObject = new JSONObject(json);
								appointmentCount = jsonObject.getInt("num");
								JSONArray apptArray = jsonObject.getJSONArray("appointments");
								if (apptArray.length() > 0) {
									for (int i = 0; i < apptArray.length(); i++) {
										QikwellAppointment apptmnt = new QikwellAppointment();
										JSONObject obj = apptArray.getJSONObject(i);
										apptmnt.setDoctor(obj.getString("doctor"));
										apptmnt.setDate(obj.getString("date"));
										apptmnt.setTime(obj.getString("time"));
										apptmnt.setProcedure(obj.getString("procedure"));
										apptmnt.setPatient_email(obj.getString("patient_email"));
										apptmnt.setPatient_name(obj.getString("patient_name"));
										// The person id comes from the member record rather than
										// the personId field.
										apptmnt.setPersonId(member.getPersonId());
										qikwellAppointments.add(apptmnt);
									}
									((CoreSystemContext)context3).addQikwellAppointmentsByPerson(personId, qikwellAppointments);
									notifyChangeInList(qikwellAppointments, action);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(VolleyError error) {

					}
				});
			}
		}
	}

	@Override
	public void fetchFromServer(long personId) {
		lastTimestamp2=dbHandler.getMaxTimeStampFor(personId, 0, "PatientAppointment");
		// No per-request listener is passed and the object listener is cleared, so nothing
		// caller-specific is notified for this fetch.
		objectNotifyListener = null;
		String queryParam = "lastTimestamp="+lastTimestamp2+"&enterpriseCode=" + Constants.blankBm;
		setAPIAction("appointment");
		GET(context3, "person",
				String.valueOf(personId), null, queryParam,
				null);
	}

	public void removeAppointment(final PatientAppointment appointment){
		// The isDeleted flag decides which sublist the appointment is removed from.
		patientAppointmentList.remove(appointment);
		patientAppointmentMap.remove(appointment.getAppointmentId());
		if(!appointment.getIsDeleted()) {
			activePatientAppointmentList.remove(appointment);

		} else {
			inActivePatientAppointmentList.remove(appointment);
		}

	}


	@Override
	public void onResponse(final String response, String url) {
		// Only GET replies are processed, on a new thread so parsing and database writes stay off
		// the caller's thread.
		if(action.equals(Action.GET)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					PrxLogger.e(logTag, "PatientAppointment onResponse="+response);
					ArrayList<PatientAppointment> syncedAppointments = new ArrayList<PatientAppointment>();
					List<PatientAppointment> receivedAppointments = new PatientAppointment().parseJSONResponse(response);
					Iterator<PatientAppointment> iterator = receivedAppointments.iterator();
					while(iterator.hasNext()){
						
						PatientAppointment  patientAppointment = PatientAppointment.class.cast(iterator.next());
						PrxLogger.e(logTag + "PatientAppointment ()" , "LastTimestamp ="+patientAppointment.getLastTimestamp());
						
						long locationId = patientAppointment.getLocationId();
						
						patientAppointment.setPersonId(personId);
						
						String selectQuery = " where personId = "+personId+" and isDeleted = 0 and "
								+ "  appoimentId = "+patientAppointment.getAppointmentId();
						
						List<PatientAppointment> patientLocal = new PatientAppointment().getAll(selectQuery, false);
						
						PatientAppointment pLocal=null;
						
						// Keeps a reminder the user enabled on the stored, non-deleted copy, since
						// the received record replaces it.
						if(patientLocal != null && patientLocal.size() > 0){
							pLocal = PatientAppointment.class.cast(patientLocal.get(0));
							if(pLocal != null && pLocal.isEnableReminder()){
								patientAppointment.setCanDisplayReminder(true);
								patientAppointment.setEnableReminder(true);
							}
						}
						
						String accountName = patientAppointment.getAccountName();
						// A null address becomes "". Account "City Clinic" and address "12 Main
						// St" give "City Clinic12 Main St"; with no address only the account name
						// is kept.
						String address	= (null == dbHandler.getLocationAddressByLocationId(locationId))?""	
							:dbHandler.getLocationAddressByLocationId(locationId);
						
						String fullAddress = "";
						
						if(accountName != null && accountName.trim().length() > 0){
							fullAddress+=accountName;
						}
						
						patientAppointment.setClinicAddress(address != null && address.trim().length() > 0 ? fullAddress + address : fullAddress);
						
						syncedAppointments.add(patientAppointment);
						Gson gson = new Gson();
						String appointmentJSON = gson.toJson(patientAppointment);
						// The record is serialised with Gson and wrapped as a one-element JSON
						// array string, the input parseJSONForAdd takes for saving.
						String data[] = {"["+appointmentJSON+"]"};
						patientAppointment.parseJSONForAdd(data);
					}
					
					// After all records are saved, the list is rebuilt from the database in the
					// default list mode.
					setState(State.IDLE);
					if(null != context3) {
						loadDataByCriteria(((CoreSystemContext)context3).getdefaultListMode(), "");
					}
				}
			}).start();
		}
	}


	@Override
	public void loadDataByCriteria(DataListMode listMode, String criteria) {
		// Used when the state filter is off or the mode is neither Active nor Inactive.
		String selectQuery = "where isDeleted = 0";
		
		if(applyStateFilter)
		{
			String currentDate = XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("yyyy-MM-dd HH:mm:ss");
			
			switch(listMode){
				case Active:
					// LIKE without wildcards acts as equality. Dates in "yyyy-MM-dd HH:mm:ss"
					// compare correctly as strings, so Active means now or later and Inactive
					// means earlier.
					selectQuery = "where isDeleted = 0 and  (appointmentDate LIKE '"+currentDate+"' or appointmentDate >='"+currentDate+"') order by appointmentDate desc";
					break;
				case Inactive:
					selectQuery = "where isDeleted = 0 and  appointmentDate NOT LIKE '"+currentDate+"' and appointmentDate < '"+currentDate+"' order by appointmentDate asc";
					break;
				default:
					break;
			}
		}
		
		List<PatientAppointment> patientAppointmentListTemp = sqlWrapper.getAll(selectQuery,false);
		ArrayList<PatientAppointment> patientAppointments = new ArrayList<PatientAppointment>();
		criteriaDataList.clear();
		criteriaDataList.addAll(patientAppointmentListTemp);
		// With criteria, the overloaded loadDataByCriteria filters criteriaDataList, and vendor
		// appointments are neither merged nor sorted here.
		if(!DeviceUtilities.isNullOrEmpty(criteria)) {
			loadDataByCriteria(criteria);
		} else {
			// Vendor appointments are inserted first. Collections.sort is stable, so this order
			// survives only among entries that compare equal.
			patientAppointments.addAll(0, filterQikwellAppointments(listMode));
			patientAppointments.addAll(patientAppointmentListTemp);
			// newest appointment first
			Collections.sort(patientAppointments, new Comparator<PatientAppointment>() {

				@Override
				public int compare(PatientAppointment appointment1, PatientAppointment appointment2) {
					// Vendor dates are built as date + " " + time and parsed with "dd/MM/yyyy
					// HH:mm"; stored ones use "yyyy-MM-dd HH:mm:ss". Comparing the second date to
					// the first sorts descending, and if either parse gives null the pair counts
					// as equal.
					Date appointmentDate1 = null;
					Date appointmentDate2 = null;
					if(appointment1 instanceof QikwellAppointment){
						appointmentDate1 = XtrDateFormatHandler.getFormatterInstance()
								.getDateFromString(((QikwellAppointment)appointment1).getDate()+" "+((QikwellAppointment)appointment1).getTime()
										, "dd/MM/yyyy HH:mm");
					}
					else{
						appointmentDate1 = XtrDateFormatHandler.getFormatterInstance()
						.getDateFromString(appointment1.getAppointmentDate()
								, "yyyy-MM-dd HH:mm:ss");
					}
					if(appointment2 instanceof QikwellAppointment){
						appointmentDate2 = XtrDateFormatHandler.getFormatterInstance()
								.getDateFromString(((QikwellAppointment)appointment2).getDate()+" "+((QikwellAppointment)appointment2).getTime()
										, "dd/MM/yyyy HH:mm");
					}
					else{
						appointmentDate2 = XtrDateFormatHandler.getFormatterInstance()
						.getDateFromString(appointment2.getAppointmentDate()
								, "yyyy-MM-dd HH:mm:ss");
					}
					if(appointmentDate1 != null && appointmentDate2 != null)
						return appointmentDate2.compareTo(appointmentDate1);
					return 0;
				}
			});
			resetAndAddNewList(patientAppointments);
		}
	}
	
	/**
	 * Active keeps vendor appointments not yet past and Inactive keeps past ones; any other mode
	 * returns an empty list.
	 */
	private LinkedList<QikwellAppointment> filterQikwellAppointments(DataListMode listMode) {
		LinkedList<QikwellAppointment> qikwellAppointmentLst = new LinkedList<QikwellAppointment>();
		LinkedList<QikwellAppointment> qikwellList = ((CoreSystemContext)context3).getAllQikwellAppointments();
		for(QikwellAppointment appointment:qikwellList) {
			switch(listMode){
			case Active:
				if(!appointment.isPastAppointment())
					qikwellAppointmentLst.add(appointment);
				break;
			case Inactive:
				if(appointment.isPastAppointment()) 
					qikwellAppointmentLst.add(appointment);
				break;
			default:
				break;
			}		
		}
		return qikwellAppointmentLst;
	}

	@Override
	public void onError(VolleyError error) {
		if(context3 != null && error != null) {
			// Failures of GET requests, including the background fetch, show no toast.
			if(action != Action.GET)
				DeviceUtilities.showToast(context3, XtrErrorHelper.getMessage(error, context3));
		}
	}


	@Override
	public void subscribe(XtrListObserver listObserver) {
		// Duplicates are allowed, so an observer added twice is notified twice.
		observers.add(listObserver);
	}

	@Override
	public void unsubscribe(XtrListObserver listObserver) {
		observers.remove(listObserver);
	}
	
	

	@Override
	public void notifyChangeInList(ArrayList<?> list, Action action) {
		PrxLogger.i("TAG", "Pattern, notifying data load");
		Iterator<XtrListObserver> iterator = observers.iterator();
		while(iterator.hasNext()) {
			XtrListObserver observer = iterator.next();
			// Each observer receives the same list object together with this person's id.
			observer.updateOnChangeInList(list, action, personId);
		}
	}
	
	/**
	 * Each constant stores the id passed to its constructor and maps to a string resource for its
	 * label. The default branch, returning 0, is not reached by the current constants.
	 */
	public enum ScheduleType {
		NEW(8),
		FOLLOWUP(2);
		
		private int scheduleTypeId;
		
		private ScheduleType(int id) {
			this.scheduleTypeId = id;
		}
		
		public final int getScheduleTypeId() {
			return scheduleTypeId;
		}
		
		public final int getScheduleTypeLabelId() {
			int labelId = 0;
			switch (this) {
				case NEW:
					labelId = R.string.NewVisit;
					break;
					
				case FOLLOWUP:
					labelId = R.string.FollowupVisit;
					break;

				default:
					break;
			}
			return labelId;
		}
		
		
	}
}
