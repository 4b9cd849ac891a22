package com.selsadex;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helpshift.Helpshift;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.DataListMode;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.PatientDocumentList;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.PatientMRNList;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.PatientVisitHistoryList;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.QikwellAppointment;
import com.selsadex.model.SocialDetailList;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.preregistration.model.IDProof;
import com.selsadex.preregistration.model.PaymentPreference;
import com.selsadex.preregistration.model.Relationship;
import com.selsadex.preregistration.model.Religion;
import com.selsadex.preregistration.model.SpnrGender;
import com.selsadex.preregistration.model.SpnrMaritalStatus;
import com.selsadex.preregistration.model.Title;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The Application class and in-memory hub of the app: the Volley queue, the database handler,
 * the family list, the per-patient lists (get...FromStorage returns the cached list of a patient,
 * building it when missing; get...(context, id) also starts its fetch), hospital and
 * specialization lookups, the pre-registration spinner lists, the action cards and the
 * analytics tracker. Every list is built on this context, whichever context a caller passes.
 */
public class CoreSystemContext extends Application {

	/** Google Analytics tracker keys. */
	public enum TrackerName {
		APP_TRACKER
	}

	private static final String logTag = CoreSystemContext.class.getSimpleName();
	private static final String gaTrackingId = "YOUR_GA_TRACKING_ID";
	private static final String actionCardsProperty = "actionCards";

	private static CoreSystemContext instance;

	/** Cleared by FileManager while an outside viewer reads a shared cache file. */
	public static boolean trimCacheEnabled = true;
	/** Set when a news push arrives; retryCount then holds its recognition id. */
	public boolean forceRefresh;
	public int retryCount;
	public Helpshift helpshift;

	private RequestQueue requestQueue;
	private boolean cancelAllRequests;
	private DatabaseHandler dbHandler;
	private FamilyMemberList familyMemberList;
	private CareTeamList careTeamList;
	private long careTeamPersonId;

	private final HashMap<Long, PatientAllergyList> allergiesByPatient = new HashMap<>();
	private final HashMap<Long, PatientAppointmentList> appointmentsByPerson = new HashMap<>();
	private final HashMap<Long, PatientDocumentList> documentsByPatient = new HashMap<>();
	private final HashMap<Long, PatientImagingList> imagingByPatient = new HashMap<>();
	private final HashMap<Long, PatientLabtestList> labtestsByPatient = new HashMap<>();
	private final HashMap<Long, PatientMedicationList> medicationsByPatient = new HashMap<>();
	private final HashMap<Long, PatientProblemList> problemsByPatient = new HashMap<>();
	private final HashMap<Long, PatientVisitHistoryList> visitHistoryByPatient = new HashMap<>();
	private final HashMap<Long, PatientVitalList> vitalsByPatient = new HashMap<>();
	private final HashMap<Long, PatientMRNList> mrnsByPatient = new HashMap<>();
	private final HashMap<Long, SocialDetailList> socialDetailsByPatient = new HashMap<>();
	private final HashMap<Long, ArrayList<QikwellAppointment>> qikwellAppointmentsByPerson = new HashMap<>();

	private ArrayList<Hospital> hospitalList;
	private final HashMap<String, DoctorSpecialization> specializationsById = new HashMap<>();

	private ArrayList<SpnrGender> genderArrayList;
	private ArrayList<IDProof> idProofArrayList;
	private ArrayList<SpnrMaritalStatus> maritalStatusArrayList;
	private ArrayList<PaymentPreference> paymentPreferenceArrayList;
	private ArrayList<Relationship> relationshipArrayList;
	private ArrayList<Religion> religionArrayList;
	private ArrayList<Title> titleArrayList;

	private final HashMap<String, HashMap<Long, Set<XtrActionCardItem>>> actionCardItems = new HashMap<>();
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	private int alarmRequestId;
	private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();
	private DataListMode defaultListMode = DataListMode.Active;
	private String updateType;
	private String featureListUrl;
	private SearchItem transientSearchItemSearchDetail;

	public static CoreSystemContext getInstance() {
		return instance;
	}

	/**
	 * Opens the bundled database (copied from the assets on first start) and hands its handle to
	 * XtrSQLWrapper, which every model query goes through.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		dbHandler = DatabaseHandler.getInstance(this);
		XtrSQLWrapper.db = dbHandler.getDatabase();
		registerForPush();
	}

	/**
	 * Gets this install's push registration id once, off the main thread, and keeps it as
	 * GCM_REG_ID (login and logout send it as pushDeviceId). A new id is also sent to the server
	 * when a user is logged in.
	 */
	private void registerForPush() {
		final SharedPreferenceManager preferences = SharedPreferenceManager.getPreferenceManagerInstance(this);
		if (!TextUtils.isEmpty(preferences.getStringValue("GCM_REG_ID")))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regId = GoogleCloudMessaging.getInstance(CoreSystemContext.this).register(getString(R.string.vendor_gcm_sender_id));
					preferences.addStringValue("GCM_REG_ID", regId);
					preferences.commitChanges();
					if (TextUtils.isEmpty(preferences.getStringValue("TOKEN")))
						return;
					XtrAPIRequestHandler.registerGCMOnServer(CoreSystemContext.this, new XtrAPIRequestHandler.XtrAPIResponseListener() {
						@Override
						public void onResponse(String response, String tag) {
							PrxLogger.i(logTag, "push device registered, " + response);
						}

						@Override
						public void onError(VolleyError error) {
							PrxLogger.e(logTag, "push device not registered, " + error);
						}
					});
				} catch (IOException e) {
					PrxLogger.e(logTag, "push registration failed, " + e.getMessage());
				}
			}
		}).start();
	}

	// ---- requests

	private synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);
		return requestQueue;
	}

	public void addToRequestQueue(Request<?> request) {
		addToRequestQueue(request, logTag);
	}

	/**
	 * The tag lets cancelAllPendingRequests find the request; an empty tag becomes the class tag.
	 */
	public void addToRequestQueue(Request<?> request, String tag) {
		request.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
		getRequestQueue().add(request);
	}

	public void cancelAllPendingRequests() {
		getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	/** True from logout until the next login succeeds. */
	public void setCancelAllRequests(boolean cancelAllRequests) {
		this.cancelAllRequests = cancelAllRequests;
	}

	// ---- database and family

	/**
	 * The shared handle is reopened when it was closed.
	 */
	public DatabaseHandler getDbHandler() {
		if (XtrSQLWrapper.db == null || !XtrSQLWrapper.db.isOpen())
			XtrSQLWrapper.db = dbHandler.getDatabase();
		return dbHandler;
	}

	/**
	 * Built from the stored members when there is none (also in a process that a push message or
	 * an alarm started).
	 */
	public synchronized FamilyMemberList getFamilyMemberList() {
		if (familyMemberList == null) {
			familyMemberList = new FamilyMemberList(this);
			LinkedList<Member> storedMembers = new Member().getAll("", false);
			if (!storedMembers.isEmpty())
				familyMemberList.addAll(new ArrayList<Object>(storedMembers));
		}
		return familyMemberList;
	}

	/**
	 * Also asks the server for the members changed since the newest stored one.
	 */
	public FamilyMemberList getFamilyMemberList(Context context) {
		FamilyMemberList list = getFamilyMemberList();
		list.init();
		return list;
	}

	public void setFamilyMemberList(FamilyMemberList familyMemberList) {
		this.familyMemberList = familyMemberList;
	}

	/**
	 * Built and fetched once per person: a new login as someone else gets a new list.
	 */
	public synchronized CareTeamList getCareTeamList(Context context, int personId) {
		if (careTeamList == null || careTeamPersonId != personId) {
			careTeamPersonId = personId;
			careTeamList = new CareTeamList(this, personId);
			careTeamList.init(personId);
		}
		return careTeamList;
	}

	// ---- per-patient lists

	public synchronized PatientAllergyList getPatientAllergiesFromStorage(long patientId) {
		PatientAllergyList list = allergiesByPatient.get(patientId);
		if (list == null) {
			list = new PatientAllergyList(this, patientId);
			allergiesByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientAllergies(Context context, long patientId) {
		getPatientAllergiesFromStorage(patientId).init(patientId);
	}

	/** Appointments are kept by person id, as FamilyMemberList and Member fetch them. */
	public synchronized PatientAppointmentList getPatientAppointmentFromStorage(long personId) {
		PatientAppointmentList list = appointmentsByPerson.get(personId);
		if (list == null) {
			list = new PatientAppointmentList(this, personId);
			appointmentsByPerson.put(personId, list);
		}
		return list;
	}

	public void getPatientAppointments(Context context, long personId) {
		getPatientAppointments(context, personId, true);
	}

	/**
	 * @param fetch false returns the list without starting its fetch
	 */
	public PatientAppointmentList getPatientAppointments(Context context, long personId, boolean fetch) {
		PatientAppointmentList list = getPatientAppointmentFromStorage(personId);
		if (fetch)
			list.init(personId);
		return list;
	}

	/**
	 * The stored appointments of every cached list; the vendor ones come from
	 * getAllQikwellAppointments.
	 */
	public synchronized ArrayList<PatientAppointment> getAllAppointmentsFromStorage() {
		ArrayList<PatientAppointment> appointments = new ArrayList<>();
		for (PatientAppointmentList list : appointmentsByPerson.values()) {
			for (PatientAppointment appointment : list.getPatientDataList()) {
				if (!(appointment instanceof QikwellAppointment))
					appointments.add(appointment);
			}
		}
		return appointments;
	}

	public synchronized void addQikwellAppointmentsByPerson(long personId, ArrayList<QikwellAppointment> appointments) {
		qikwellAppointmentsByPerson.put(personId, appointments);
	}

	public synchronized LinkedList<QikwellAppointment> getAllQikwellAppointments() {
		LinkedList<QikwellAppointment> appointments = new LinkedList<>();
		for (ArrayList<QikwellAppointment> list : qikwellAppointmentsByPerson.values())
			appointments.addAll(list);
		return appointments;
	}

	public synchronized PatientDocumentList getPatientDocumentFromStorage(long patientId) {
		PatientDocumentList list = documentsByPatient.get(patientId);
		if (list == null) {
			list = new PatientDocumentList(this, patientId);
			documentsByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientDocuments(Context context, long patientId) {
		getPatientDocumentFromStorage(patientId).init(patientId);
	}

	public synchronized PatientImagingList getPatientImagingFromStorage(long patientId) {
		PatientImagingList list = imagingByPatient.get(patientId);
		if (list == null) {
			list = new PatientImagingList(this, patientId);
			imagingByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientImaging(Context context, long patientId) {
		getPatientImagingFromStorage(patientId).init(patientId);
	}

	public synchronized PatientLabtestList getPatientLabtestFromStorage(long patientId) {
		PatientLabtestList list = labtestsByPatient.get(patientId);
		if (list == null) {
			list = new PatientLabtestList(this, patientId);
			labtestsByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientLabtest(Context context, long patientId) {
		getPatientLabtestFromStorage(patientId).init(patientId);
	}

	public synchronized PatientMedicationList getPatientMedicationFromStorage(long patientId) {
		PatientMedicationList list = medicationsByPatient.get(patientId);
		if (list == null) {
			list = new PatientMedicationList(this, patientId);
			medicationsByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientMedications(Context context, long patientId) {
		getPatientMedicationFromStorage(patientId).init(patientId);
	}

	public synchronized PatientProblemList getPatientProblemsFromStorage(long patientId) {
		PatientProblemList list = problemsByPatient.get(patientId);
		if (list == null) {
			list = new PatientProblemList(this, patientId);
			problemsByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientProblems(Context context, long patientId) {
		getPatientProblemsFromStorage(patientId).init(patientId);
	}

	public synchronized PatientVisitHistoryList getPatientVisitHistoryFromStorage(long patientId) {
		PatientVisitHistoryList list = visitHistoryByPatient.get(patientId);
		if (list == null) {
			list = new PatientVisitHistoryList(this, patientId);
			visitHistoryByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientVisitHistory(Context context, long patientId) {
		getPatientVisitHistoryFromStorage(patientId).init(patientId);
	}

	public synchronized PatientVitalList getPatientVitalsFromStorage(long patientId) {
		PatientVitalList list = vitalsByPatient.get(patientId);
		if (list == null) {
			list = new PatientVitalList(this, patientId);
			vitalsByPatient.put(patientId, list);
		}
		return list;
	}

	/** Unlike getPatientVitalsFromStorage this builds nothing: null when no list is cached. */
	public synchronized PatientVitalList getPatientVitalListInstance(long patientId) {
		return vitalsByPatient.get(patientId);
	}

	public void getPatientVitals(Context context, long patientId) {
		getPatientVitalsFromStorage(patientId).init(patientId);
	}

	public synchronized PatientMRNList getPatientMrnsFromStorage(long patientId) {
		PatientMRNList list = mrnsByPatient.get(patientId);
		if (list == null) {
			list = new PatientMRNList(this);
			mrnsByPatient.put(patientId, list);
		}
		return list;
	}

	public void getPatientMRN(Context context, long patientId) {
		getPatientMrnsFromStorage(patientId).init(patientId);
	}

	/**
	 * The cached MRNs of the patient at the hospital with this account code; empty when there are
	 * none. Callers read the items as PatientMRN.
	 */
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> getPatientMrnListByAccountCode(long patientId, String accountCode) {
		ArrayList<T> mrns = new ArrayList<>();
		HashMap<String, PatientMRN> mrnMap = getPatientMrnsFromStorage(patientId).getMRNMapByAccountCode(accountCode);
		if (mrnMap != null) {
			for (PatientMRN mrn : mrnMap.values())
				mrns.add((T) mrn);
		}
		return mrns;
	}

	public synchronized SocialDetailList getPatientSocialDetailsFromStorage(long patientId) {
		SocialDetailList list = socialDetailsByPatient.get(patientId);
		if (list == null) {
			list = new SocialDetailList(this, patientId);
			socialDetailsByPatient.put(patientId, list);
		}
		return list;
	}

	public SocialDetailList getSocialDetails(Context context, long patientId) {
		SocialDetailList list = getPatientSocialDetailsFromStorage(patientId);
		list.init(patientId);
		return list;
	}

	/**
	 * Drops the cached patient lists, so the next use builds and fetches them again (after a
	 * login, a logout or a renewed session).
	 */
	public synchronized void clearPatientDataMaps() {
		allergiesByPatient.clear();
		appointmentsByPerson.clear();
		documentsByPatient.clear();
		imagingByPatient.clear();
		labtestsByPatient.clear();
		medicationsByPatient.clear();
		problemsByPatient.clear();
		visitHistoryByPatient.clear();
		vitalsByPatient.clear();
		mrnsByPatient.clear();
		socialDetailsByPatient.clear();
		qikwellAppointmentsByPerson.clear();
	}

	public DataListMode getdefaultListMode() {
		return defaultListMode;
	}

	// ---- hospitals and specializations

	public synchronized ArrayList<Hospital> getHospitalList() {
		if (hospitalList == null)
			setHospitalList();
		return hospitalList;
	}

	/**
	 * Rebuilds the hospital list for the stored position: nearest first when a latitude is
	 * stored ("0.0" means none), otherwise the hospitals of the stored city first.
	 */
	public synchronized void setHospitalList() {
		SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this);
		String latitude = preferenceManager.getStringValue("LATITUDE", "0.0");
		if (!"0.0".equals(latitude))
			hospitalList = new Hospital().getHosiptalListByDistance(latitude, preferenceManager.getStringValue("LONGITUDE", "0.0"));
		else
			hospitalList = new Hospital().getHosiptalListByCity(preferenceManager.getStringValue("CITY", ""));
	}

	/**
	 * null when no hospital location has this id, and for 0, the "no hospital" that
	 * DoctorSearchFragment passes on (the list query reads 0 as no filter).
	 */
	public Hospital getHospitalByLocationId(long locationId) {
		ArrayList<Hospital> hospitals = new Hospital().getHosiptalListByLocationId(locationId);
		return locationId == 0 || hospitals.isEmpty() ? null : hospitals.get(0);
	}

	/** Kept once read; throws as getSpecializationBySpecializationId does when the id is unknown. */
	public synchronized DoctorSpecialization getSpecializationById(String specializationId) {
		DoctorSpecialization specialization = specializationsById.get(specializationId);
		if (specialization == null) {
			specialization = new DoctorSpecialization().getSpecializationBySpecializationId(specializationId);
			specializationsById.put(specializationId, specialization);
		}
		return specialization;
	}

	// ---- pre-registration spinner lists

	public ArrayList<SpnrGender> getGenderArrayList() {
		return genderArrayList;
	}

	public void setGenderArrayList(ArrayList<SpnrGender> genderArrayList) {
		this.genderArrayList = genderArrayList;
	}

	public ArrayList<IDProof> getIdProofArrayList() {
		return idProofArrayList;
	}

	public void setIdProofArrayList(ArrayList<IDProof> idProofArrayList) {
		this.idProofArrayList = idProofArrayList;
	}

	public ArrayList<SpnrMaritalStatus> getMaritalStatusArrayList() {
		return maritalStatusArrayList;
	}

	public void setMaritalStatusArrayList(ArrayList<SpnrMaritalStatus> maritalStatusArrayList) {
		this.maritalStatusArrayList = maritalStatusArrayList;
	}

	public ArrayList<PaymentPreference> getPaymentPreferenceArrayList() {
		return paymentPreferenceArrayList;
	}

	public void setPaymentPreferenceArrayList(ArrayList<PaymentPreference> paymentPreferenceArrayList) {
		this.paymentPreferenceArrayList = paymentPreferenceArrayList;
	}

	public ArrayList<Relationship> getRelationshipArrayList() {
		return relationshipArrayList;
	}

	public void setRelationshipArrayList(ArrayList<Relationship> relationshipArrayList) {
		this.relationshipArrayList = relationshipArrayList;
	}

	public ArrayList<Religion> getReligionArrayList() {
		return religionArrayList;
	}

	public void setReligionArrayList(ArrayList<Religion> religionArrayList) {
		this.religionArrayList = religionArrayList;
	}

	public ArrayList<Title> getTitleArrayList() {
		return titleArrayList;
	}

	public void setTitleArrayList(ArrayList<Title> titleArrayList) {
		this.titleArrayList = titleArrayList;
	}

	// ---- action cards

	/**
	 * Files the card under its type name and its dataAccessId. A card equal to one already filed
	 * there is not added again; a new one is announced to the property change listeners.
	 */
	public void addActionCard(XtrActionCardItem card) {
		boolean added;
		synchronized (this) {
			String cardType = card.getCardType().toString();
			HashMap<Long, Set<XtrActionCardItem>> cardsById = actionCardItems.get(cardType);
			if (cardsById == null) {
				cardsById = new HashMap<>();
				actionCardItems.put(cardType, cardsById);
			}
			Set<XtrActionCardItem> cards = cardsById.get(card.getDataAccessId());
			if (cards == null) {
				cards = new LinkedHashSet<>();
				cardsById.put(card.getDataAccessId(), cards);
			}
			added = cards.add(card);
		}
		if (added)
			propertyChangeSupport.firePropertyChange(actionCardsProperty, null, card);
	}

	/** Drops the card from where addActionCard filed it, if it is there. */
	public synchronized void removeActionCard(XtrActionCardItem card) {
		HashMap<Long, Set<XtrActionCardItem>> cardsById = actionCardItems.get(String.valueOf(card.getCardType()));
		if (cardsById != null && cardsById.get(card.getDataAccessId()) != null)
			cardsById.get(card.getDataAccessId()).remove(card);
	}

	public HashMap<String, HashMap<Long, Set<XtrActionCardItem>>> getActionCardItems() {
		return actionCardItems;
	}

	public void addPropertyChangeListner(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListner(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	// ---- misc

	/**
	 * Ids of reminder alarms: one above both the last id given out and the highest stored in
	 * ReminderTime, so ids stay unique across restarts.
	 */
	public synchronized int getNextAlarmRequestId() {
		alarmRequestId = Math.max(alarmRequestId, getDbHandler().getMaxAlarmRequestId()) + 1;
		return alarmRequestId;
	}

	public synchronized Tracker getTracker(TrackerName trackerName) {
		Tracker tracker = trackers.get(trackerName);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(gaTrackingId);
			trackers.put(trackerName, tracker);
		}
		return tracker;
	}

	/** "FORCE" or "NORMAL": the kind of app update on offer. */
	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	/** The "What's New" page of the update on offer; null when there is none. */
	public String getFeatureListUrl() {
		return featureListUrl;
	}

	public void setFeatureListUrl(String featureListUrl) {
		this.featureListUrl = featureListUrl;
	}

	/** The search result that SearchDetailFragment shows, handed over by SearchBaseFragment. */
	public SearchItem getTransientSearchItemSearchDetail() {
		return transientSearchItemSearchDetail;
	}

	public void setTransientSearchItemSearchDetail(SearchItem searchItem) {
		this.transientSearchItemSearchDetail = searchItem;
	}
}
