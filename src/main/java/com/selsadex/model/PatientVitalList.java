/*
 * Keeps an in-memory cache of one patient's vitals and syncs it with the server, indexing every
 * vital four ways: a flat list, by patientVitalId, by vital code, and by group then parsed updated
 * date then vitalId. fetchFromServer sends a GET carrying the newest stored timestamp. onResponse
 * parses the reply, copies group ids from the local VitalGroup table and passes the vitals to
 * addAll. addAll indexes each one through addVital, copies the latest height, weight, BMI, glucose
 * and blood pressure onto the matching Member, and notifies observers. add sends a PUT and keeps
 * the list as pendingVitals; the action and objectNotifyListener it sets are read again when
 * onResponse or onError later runs.
 */
package com.selsadex.model;

import android.content.Context;
import android.net.ParseException;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientVitalList extends XtrAPIRequestHandler implements
		XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {
	/**
	 * Used as the request path id, stamped onto every vital from a response, and used to find the
	 * Member whose summary values are refreshed.
	 */
	private long patientId;
	/**
	 * Returned by getAPIAction, so each request this object builds uses this action name.
	 */
	private String apiActionName = "vitals";
	private Context context;
	private SharedPreferenceManager preferenceManager;
	private static final String logTag = PatientVitalList.class.getSimpleName();
	/**
	 * Read from the database before each GET; a null value is concatenated as the text "null" in
	 * the query.
	 */
	private String lastTimestamp;
	private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
	private ArrayList<PatientVital> vitalList = new ArrayList<PatientVital>();
	/**
	 * The list last passed to add, held by reference; the ADD and UPDATE branches of onResponse
	 * read it to know what was sent.
	 */
	private ArrayList<PatientVital> pendingVitals = new ArrayList<PatientVital>();

	private DatabaseHandler dbHandler;
	/**
	 * A vital added again with the same patientVitalId first has its old copy removed from every
	 * index by addVital.
	 */
	private LinkedHashMap<Long, PatientVital> vitalsById = new LinkedHashMap<Long, PatientVital>();
	/**
	 * The lists are sorted in place by getLatestVitalValue, so their order changes after any
	 * member refresh.
	 */
	private LinkedHashMap<String, ArrayList<PatientVital>> vitalsByCode = new LinkedHashMap<String, ArrayList<PatientVital>>();
	/**
	 * Group id, then updated date, then vitalId; the date key is null when a vital has no updated
	 * date, and each group and date holds at most one vital per vitalId.
	 */
	private HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>> vitalsByGroupAndDate = new HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>>();

	/**
	 * @return the state
	 */
	public State getState() {
		return state;
	} 

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * Set to IDLE once a non-empty GET response has been parsed.
	 */
	private State state;

	/**
	 * @return the patientVitalsMap
	 */
	public LinkedHashMap<Long, PatientVital> getPatientVitalsMap() {
		return vitalsById;
	}

	public ArrayList<PatientVital> getVitalValueList() {
		return vitalList;
	}

	public void setVitalValueList(ArrayList<PatientVital> vitalList) {
		// Replaces only the flat list; the three maps keep their old contents.
		this.vitalList = vitalList;
	}

	public PatientVitalList(Context context, long patientId) {
		this.context = context;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(this.context);
		// The context must be a CoreSystemContext or this cast throws ClassCastException.
		dbHandler = ((CoreSystemContext) this.context).getDbHandler();
		this.patientId = patientId;
	}

	/**
	 * @param patientId
	 *            the patient whose vitals are fetched from the server
	 */
	public void init(long patientId) {
		// Replaces the patient given to the constructor, then starts a GET for the new one.
		this.patientId = patientId;
		fetchFromServer(patientId);
	}

	public void addVital(PatientVital vital) {
		// Removing the stored copy first keeps the flat list and the other maps from holding two
		// entries for one patientVitalId.
		if (vitalsById.containsKey(vital.getPatientVitalId())) {
			removeVital(vitalsById.get(vital.getPatientVitalId()));
		}

		vitalsById.put(vital.getPatientVitalId(), vital);

		vitalList.add(vital);
		// A null or empty updated date leaves date null, and null then works as an ordinary key in
		// the date map.
		Date date = null;
		if (vital.getUpdatedDate() != null
				&& vital.getUpdatedDate().length() > 0) {
			date = XtrDateFormatHandler.getFormatterInstance()
					.getDateFromString(vital.getUpdatedDate(),
							"dd MMM, yyyy hh:mm:ss a");
		}

		Integer groupId = vital.getGroupId();

		LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> dateMap;
		if (vitalsByGroupAndDate.containsKey(groupId))
			dateMap = vitalsByGroupAndDate.get(groupId);
		else
			dateMap = new LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>();

		LinkedHashMap<Integer, PatientVital> vitalMap;
		if (dateMap.containsKey(date))
			vitalMap = dateMap.get(date);
		else
			vitalMap = new LinkedHashMap<Integer, PatientVital>();

		// A second vital with the same vitalId, group and date replaces the first here only;
		// vitalsById and vitalsByCode keep both.
		vitalMap.put(vital.getVitalId(), vital);
		// Putting the maps back is needed when they were just created; for existing ones it stores
		// the same object again.
		dateMap.put(date, vitalMap);
		vitalsByGroupAndDate.put(groupId, dateMap);

		ArrayList<PatientVital> vitalsMap;
		if (vitalsByCode.containsKey(vital.getVitalCode()))
			vitalsMap = vitalsByCode.get(vital.getVitalCode());
		else
			vitalsMap = new ArrayList<PatientVital>();

		vitalsMap.add(vital);
		vitalsByCode.put(vital.getVitalCode(), vitalsMap);

		PrxLogger.i("TAG", "VITAL, addAll, addVital size = "
				+ vitalsByCode.size());
	}

	/**
	 * @return the patientVitalsMapByVitalCode
	 */
	public LinkedHashMap<String, ArrayList<PatientVital>> getPatientVitalsMapByVitalCode() {
		return vitalsByCode;
	}

	/**
	 * @param patientVitalsMapByVitalCode
	 *            the patientVitalsMapByVitalCode to set
	 */
	public void setPatientVitalsMapByVitalCode(
			LinkedHashMap<String, ArrayList<PatientVital>> patientVitalsMapByVitalCode) {
		this.vitalsByCode = patientVitalsMapByVitalCode;
	}

	public void removeVital(PatientVital vital) {
		vitalsById.remove(vital.getPatientVitalId());
		vitalList.remove(vital);
		// Parses the date with the same pattern addVital uses, so it finds the same date key in
		// the group map.
		Date date = vital.getUpdatedDate() == null ? null : XtrDateFormatHandler.getFormatterInstance()
				.getDateFromString(vital.getUpdatedDate(),
						"dd MMM, yyyy hh:mm:ss a");

		Integer groupId = vital.getGroupId();

		if (vitalsByGroupAndDate.containsKey(groupId)) {
			LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> dateMap = vitalsByGroupAndDate
					.get(groupId);
			if (dateMap.containsKey(date)) {
				LinkedHashMap<Integer, PatientVital> vitalMap = dateMap.get(date);
				// The identity check leaves a newer vital in place when it has already replaced
				// this one under the same vitalId, group and date.
				if (vitalMap.get(vital.getVitalId()) == vital) {
					vitalMap.remove(vital.getVitalId());
				}
				// Empty date and group maps are pruned, so getPatientVitalsByGroupAndDate never
				// shows a group or date with no vitals.
				if (vitalMap.size() == 0) {
					dateMap.remove(date);
				}
			}

			if (dateMap.size() == 0) {
				vitalsByGroupAndDate.remove(groupId);
			}
		}

		if (vitalsByCode.containsKey(vital.getVitalCode())) {
			ArrayList<PatientVital> vitals = vitalsByCode
					.get(vital.getVitalCode());
			// Matches by equals; a code whose list becomes empty keeps its key with an empty list.
			vitals.remove(vital);
			vitalsByCode.put(vital.getVitalCode(), vitals);
		}
	}

	/**
	 * Caches and notifies observers through addAll before the request is sent, so the new values
	 * show before the server answers.
	 */
	public void uploadVitals(ArrayList<PatientVital> patientVitals,
			XtrAPIResponseListener responseListener) {

		for (int i = 0; i < patientVitals.size(); i++) {
			Gson gson = new Gson();
			PatientVital pvital = (PatientVital) patientVitals.get(i);
			// Each vital is serialized with Gson and wrapped as a one-element JSON array before
			// parseJSONForAdd gets it.
			String json = gson.toJson(pvital);
			json = "[" + json + "]";
			pvital.parseJSONForAdd(new String[] { json });
		}

		addAll(patientVitals);
		JSONObject json = new JSONObject();
		try {
			String date = "";
			JSONArray array = new JSONArray();
			String updatedAt = "";
			int vitalGroupId = 0;
			for (int j = 0; j < patientVitals.size(); j++) {
				PatientVital vital = patientVitals.get(j);

				JSONObject pv = new JSONObject();
				pv.put("vitalValue", vital.getVitalValue());
				pv.put("isAbnormal", false);
				pv.put("vitalId", vital.getVitalId());
				pv.put("vitalType", vital.getVitalType());

				array.put(pv);
				// onDate, groupId and groupComment come from the last vital in the list; with two
				// vitals of different groups, the second one's group is sent.
				date = vital.getUpdatedDate();
				vitalGroupId = vital.getGroupId();
				updatedAt = vital.getComment();
			}
			json.put("onDate", date);
			json.put("patientId", patientId);
			json.put("patientVitals", array);
			json.put("groupId", vitalGroupId);
			json.put("groupComment", updatedAt);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		createRequest(context, json, 1, "addOrUpdateVitalsForPatientApp",
				Constants.patientAppAccess, logTag, true, Request.Priority.IMMEDIATE,
				responseListener);
	}

	/**
	 * @return the patientVitalsByGroupAndDate
	 */
	public HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>> getPatientVitalsByGroupAndDate() {
		return vitalsByGroupAndDate;
	}

	public void addAll(ArrayList<PatientVital> pVitalList) {
		PrxLogger.i("TAG", "VITAL, addAll, patientVitalList size = "
				+ pVitalList.size());
		// A null list fails on the size call in the log line above before this check is reached.
		if (pVitalList != null && pVitalList.size() > 0) {
			for (PatientVital vital : pVitalList) {
				addVital(vital);
			}

			if (pVitalList.size() > 0) {
				updateMemberDetails();
			}
		}

		// Observers are told even when the list is empty, receiving an empty GET change.
		notifyChangeInList(pVitalList, Action.GET);
	}

	public void updateMemberDetails() {
		if (vitalsByCode.size() > 0) {
			CoreSystemContext xtraContext = (CoreSystemContext) this.context;
			Member patient = xtraContext.getFamilyMemberList()
					.getFamilyMemberByPatientId(patientId);
			if (patient != null) {
				// Each value is a float turned into text, so a code with no vitals yields "0.0";
				// for example, no GLC vitals sets glucose to "0.0".
				patient.setHeight(getLatestVitalValue("HGT") + "");
				patient.setWeight(getLatestVitalValue("WGT") + "");
				patient.setBMI(getLatestVitalValue("BMI") + "");
				patient.setGlucose(getLatestVitalValue("GLC") + "");
				patient.setSystolic(getLatestVitalValue("BPS") + "");
				patient.setDiastolic(getLatestVitalValue("BPD") + "");
			}
		}
	}

	/**
	 * Same refresh as the method above, but on a Member the caller supplies instead of one looked
	 * up by patientId.
	 */
	public void updateMemberDetails(Member patient) {
		if (vitalsByCode.size() > 0 && patient != null) {
			patient.setHeight(getLatestVitalValue("HGT") + "");
			patient.setWeight(getLatestVitalValue("WGT") + "");
			patient.setBMI(getLatestVitalValue("BMI") + "");
			patient.setGlucose(getLatestVitalValue("GLC") + "");
			patient.setSystolic(getLatestVitalValue("BPS") + "");
			patient.setDiastolic(getLatestVitalValue("BPD") + "");
		}
	}

	/**
	 * Returns the value of the newest vital with this code, or 0.0f when there is none, sorting
	 * the shared list in vitalsByCode as a side effect.
	 */
	private float getLatestVitalValue(String vitalCode) {
		float value = 0.0f;
		ArrayList<PatientVital> vitalsByCodeArrayList = vitalsByCode
				.get(vitalCode);
		if (vitalsByCodeArrayList != null && vitalsByCodeArrayList.size() > 0) {

			// newest updated date first
			Collections.sort(vitalsByCodeArrayList, new Comparator<Object>() {
				public final int compare(Object a, Object b) {
					String fromDateString = ((PatientVital) a).getUpdatedDate();
					String toDateString = ((PatientVital) b).getUpdatedDate();
					Date fromDate = fromDateString == null ? null : XtrDateFormatHandler.getFormatterInstance()
							.getDateFromString(fromDateString,
									"dd MMM, yyyy hh:mm:ss a");
					Date toDate = toDateString == null ? null : XtrDateFormatHandler.getFormatterInstance()
							.getDateFromString(toDateString,
									"dd MMM, yyyy hh:mm:ss a");
					// Vitals without a date sort after dated ones.
					if (fromDate == null || toDate == null) {
						return fromDate == null ? (toDate == null ? 0 : 1) : -1;
					}
					// Dates are compared the reverse way: if a is later than b,
					// toDate.compareTo(fromDate) is negative and a sorts first.
					int compare = toDate.compareTo(fromDate);
					return compare;
				}
			});
			PatientVital vital = vitalsByCodeArrayList.get(0);
			value = vital.getVitalValue();
		}
		return value;
	}

	public void fetchFromServer(long patientId) {
		// Only vitals changed after the newest stored timestamp are requested.
		lastTimestamp = dbHandler.getMaxTimeStampFor(0, patientId,
				"PatientVital");
		String queryArgumentList = "lastTimestamp=" + lastTimestamp;
		GET(this.context, "patient", String.valueOf(patientId), null,
				queryArgumentList, null);
	}

	@Override
	protected String getAPIAction() {
		return apiActionName;
	}

	@Override
	public void onResponse(String response, String timestamp) {
		// action is the one set by the request that produced this response.
		if (action == Action.GET) {
			ArrayList<PatientVital> pVitalList = new ArrayList<PatientVital>();

			// Maps vitalId to groupId; vitals whose vitalId is absent keep the groupId they were
			// parsed with.
			HashMap<Integer, Integer> vitalGroups = getVitalGroups();
			// A null or empty GET response adds nothing, sends no notification and leaves state as
			// it was.
			if (response != null && !response.equals("")) {

				ArrayList<PatientVital> patientVitals = new ArrayList<PatientVital>();

				PatientVital patientVital = new PatientVital();
				Collection<?> vitals = patientVital
						.parseJSONResponse(response);

				for (Object vitalObj : vitals) {
					PatientVital vital = PatientVital.class.cast(vitalObj);
					vital.setPatientId(patientId);
					if (vitalGroups.containsKey(vital.getVitalId())) {
						vital.setGroupId(vitalGroups.get(vital.getVitalId()));
					}

					pVitalList.add(vital);

					// Each parsed vital is rebuilt as JSON and passed to parseJSONForAdd as a
					// one-element array.
					String json = "" + XtrJsonBuilder.buildJSON(vital);
					vital.parseJSONForAdd(new String[] { "[" + json + "]" });
				}

				setState(State.IDLE);
				addAll(pVitalList);
			}
		} else if (action == Action.ADD) {
			handleAddResponse(response);
		} else if (action == Action.UPDATE) {
			// For an update the reply body is ignored and the vitals as sent are applied.
			applyVitals(pendingVitals, action);
			if (objectNotifyListener != null) {
				objectNotifyListener.notifyObjectOnSucess(Action.UPDATE);
			}
		}

	}

	@Override
	public void onError(VolleyError xtrError) {

		Context context = this.context;

		if (context != null) {
			if (xtrError != null) {
				// Errors on GET show nothing; only ADD and UPDATE errors show a toast and reach
				// the listener.
				if (action != Action.GET) {
					DeviceUtilities.showToast(context,
							XtrErrorHelper.getMessage(xtrError, context));
					if (objectNotifyListener != null) {
						objectNotifyListener.notifyObjectOnError(action);
					}
				}
			}
		}
	}

	/**
	 * Gives each returned patientVitalId to the first pending vital with the same vitalId. A
	 * pending vital with no match is not applied. On any exception the error is logged, the
	 * cache is not updated and the listener gets an error.
	 */
	private void handleAddResponse(String response) {
		try {
			ArrayList<PatientVital> patientVitals = new ArrayList<PatientVital>();
			JSONObject jsonObject = new JSONObject(response);
			// A reply without a patientVitals array or without either id throws, which takes the
			// catch path below.
			JSONArray array = jsonObject.getJSONArray("patientVitals");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				int vitalId = object.getInt("vitalId");
				long pVitalId = object.getLong("patientVitalId");

				for (PatientVital pVital : pendingVitals) {
					if (vitalId == pVital.getVitalId()) {
						pVital.setPatientVitalId(pVitalId);
						pVital.setPatientId(patientId);
						patientVitals.add(pVital);
						break;
					}
				}
			}

			applyVitals(patientVitals, action);
			if (objectNotifyListener != null) {
				objectNotifyListener.notifyObjectOnSucess(Action.ADD);
			}
		} catch (Exception e) {
			PrxLogger.e(logTag, e.getMessage());
			if (objectNotifyListener != null) {
				objectNotifyListener.notifyObjectOnError(action);
			}
		}
	}

	private void applyVitals(ArrayList<PatientVital> patientVitals,
			Action action) {
		// Any other action does nothing, and an empty or null list sends no notification.
		if (action == Action.ADD || action == Action.UPDATE) {
			if (patientVitals != null && patientVitals.size() > 0) {
				for (PatientVital patientVital : patientVitals) {
					addVital(patientVital);
				}
				for (PatientVital patientVital : patientVitals) {
					// Runs after all vitals are indexed, rebuilding each one's JSON for
					// parseJSONForAdd.
					String json = "" + XtrJsonBuilder.buildJSON(patientVital);
					patientVital
							.parseJSONForAdd(new String[] { "[" + json + "]" });
				}

				// The member summary is refreshed before observers are told, so they read the new
				// values.
				updateMemberDetails();
				notifyChangeInList(patientVitals, action);
			}
		}
	}

	public void removeVitalsByDate(int vitalGroupId, Date updatedDate) {
		if (vitalsByGroupAndDate.containsKey(vitalGroupId)) {
			if (vitalsByGroupAndDate.containsKey(vitalGroupId)) {
				LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsBydateMap = vitalsByGroupAndDate
						.get(vitalGroupId);
				if (vitalsBydateMap.containsKey(updatedDate)) {
					LinkedHashMap<Integer, PatientVital> dateMap = vitalsBydateMap
							.get(updatedDate);

					// Iterates over a copy, because removeVital deletes from this same map while
					// the loop runs.
					for (PatientVital vital : new ArrayList<PatientVital>(dateMap.values())) {
						removeVital(vital);
					}

					vitalsBydateMap.remove(updatedDate);
				}
			}
		}
	}

	/**
	 * Builds vitalId to groupId from VitalGroup rows with isDeleted = 0; if two rows share a
	 * vitalId, the later one wins.
	 */
	public HashMap<Integer, Integer> getVitalGroups() {
		HashMap<Integer, Integer> vitalGroups = new HashMap<Integer, Integer>();

		Collection<?> sqlWrappers = new VitalGroup().getAll(
				" where isDeleted = 0", false);
		for (Object wrapper : sqlWrappers) {
			VitalGroup vitalGroup = (VitalGroup) VitalGroup.class
					.cast(wrapper);
			vitalGroups.put(vitalGroup.getVitalId(), vitalGroup.getGroupId());
		}

		return vitalGroups;
	}

	public void add(ArrayList<PatientVital> patientVitals,
			XtrObjectNotifyListener notifyListener) {
		if (patientVitals != null && patientVitals.size() > 0) {
			// The first vital alone decides: a patientVitalId of zero or less makes the whole list
			// an ADD, anything else an UPDATE.
			if (patientVitals.get(0).getPatientVitalId() <= 0) {
				action = Action.ADD;
			} else {
				action = Action.UPDATE;
			}
			// An empty list leaves action and pendingVitals as the previous call left them.
			this.pendingVitals = patientVitals;
		}

		PatientVital pvitals = new PatientVital();
		try {
			String date = "";
			JSONArray array = new JSONArray();
			String updatedAt = "";
			int vitalGroupId = 0;
			for (int j = 0; j < patientVitals.size(); j++) {
				PatientVital vital = patientVitals.get(j);

				JSONObject pv = new JSONObject();
				pv.put("vitalValue", vital.getVitalValue());
				pv.put("isAbnormal", false);
				pv.put("vitalId", vital.getVitalId());
				pv.put("vitalType", vital.getVitalType());
				// Only UPDATE entries carry patientVitalId.
				if (action == Action.UPDATE) {
					pv.put("patientVitalId", vital.getPatientVitalId());
				}

				array.put(pv);
				// onDate, groupId and groupComment come from the last vital in the list.
				date = vital.getUpdatedDate();
				vitalGroupId = vital.getGroupId();
				updatedAt = vital.getComment();
			}
			pvitals.setOnDate(date);
			pvitals.setPatientId(patientId);
			pvitals.setPatientVitals(array);
			pvitals.setGroupId(vitalGroupId);
			pvitals.setGroupComment(updatedAt);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stored before the PUT, because the response and error callbacks read it.
		objectNotifyListener = notifyListener;
		PUT(this.context, pvitals, "patient", String.valueOf(patientId), null,
				null);
	}

	@Override
	public void subscribe(XtrListObserver observer) {
		// Each observer is kept once, so a second subscribe sends no second callback.
		if (!observers.contains(observer))
			observers.add(observer);

	}

	@Override
	public void unsubscribe(XtrListObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Observers are called in subscription order, each given this list's patientId.
	 */
	@Override
	public void notifyChangeInList(ArrayList<?> changedList, Action action) {
		for (XtrListObserver observer : observers) {
			observer.updateOnChangeInList(changedList, action, patientId);
		}
	}

}
