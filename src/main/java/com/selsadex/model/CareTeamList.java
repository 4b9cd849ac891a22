package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CareTeamList.
 */
public class CareTeamList implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {


    /**
     * The log tag.
     */
    private static final String logTag = CareTeamList.class
            .getSimpleName();

    /**
     * Instantiates a new care team list.
     */
    public CareTeamList() {

    }

    /**
     * Instantiates a new care team list.
     *
     * @param context  the context
     * @param personId the person id
     */
    public CareTeamList(Context context, long personId) {
        // The context must be a CoreSystemContext, since it is cast to one below to get the
        // database handler; any other Context type throws ClassCastException here.
        this.context = context;
        observers = new Vector<XtrListObserver>();
        careTeams = new ArrayList<>();
        // careTeamsById is keyed by personCareTeamId. careTeamsByDoctorKey is keyed by the doctor
        // key: getDoctorId() when isFromSelsadex() is true, otherwise getPersonId(). Every add and
        // remove must use this same rule, or the maps drift apart.
        careTeamsById = new LinkedHashMap<Long, CareTeam>();
        careTeamsByDoctorKey = new LinkedHashMap<String, CareTeam>();
        // doctorIds holds each doctor key at most once. It can also hold a key for an add that is
        // still waiting on the server.
        doctorIds = new ArrayList<String>();
        preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(this.context);
        dbHandler = ((CoreSystemContext) this.context).getDbHandler();
        this.personId = personId;
    }

    /**
     * The observers.
     */
    private Vector<XtrListObserver> observers;


    /**
     * The state.
     */
    private State state;

    /**
     * The Enum CareTeamListState.
     */
    public enum CareTeamListState {

        /**
         * The ideal.
         */
        IDEAL,
        /**
         * The data loading.
         */
        DATA_LOADING
    }

    /**
     * The db handler.
     */
    private DatabaseHandler dbHandler;

    /**
     * The care teams.
     */
    private ArrayList<CareTeam> careTeams;

    /**
     * The care teams by id.
     */
    private LinkedHashMap<Long, CareTeam> careTeamsById;

    /**
     * The care teams by doctor key.
     */
    private LinkedHashMap<String, CareTeam> careTeamsByDoctorKey;

    /**
     * The doctor ids.
     */
    private ArrayList<String> doctorIds;

    /**
     * The context.
     */
    private Context context;

    /**
     * The preference manager.
     */
    private SharedPreferenceManager preferenceManager;

    /**
     * The person id.
     */
    private long personId;

    /**
     * Gets the care team doctor.
     *
     * @param index the index
     * @return the care team doctor
     */
    public CareTeam getCareTeamDoctor(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0..size()-1.
        return careTeams.get(index);
    }

    /**
     * Gets the care team doctor by id.
     *
     * @param personCareTeamId the person care team id
     * @return the care team doctor by id
     */
    public CareTeam getCareTeamDoctorById(long personCareTeamId) {
        // Returns null when no entry has this personCareTeamId.
        return careTeamsById.get(personCareTeamId);

    }

    /**
     * Gets the state.
     *
     * @return the state
     */
    public State getState() {
        return state;
    }

    /**
     * Sets the state.
     *
     * @param state the new state
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * Clear all data.
     */
    public void clearAllData() {

        // Only the in-memory collections are emptied. The database is untouched and observers are
        // not notified.
        careTeams.clear();
        careTeamsById.clear();
        careTeamsByDoctorKey.clear();
        doctorIds.clear();

    }

    /**
     * Removes the care team doctor.
     *
     * @param careteam the careteam
     */
    public void removeCareTeamDoctor(CareTeam careteam) {
        // The list removal relies on CareTeam.equals, while the map removals rely on the ids. An
        // entry whose ids changed after it was added may leave stale keys behind.
        careTeams.remove(careteam);

        careTeamsById.remove(careteam.getPersonCareTeamId());

        // Chooses the key with the same rule as addCareteamDoctor, so the entry indexed there is
        // the one removed.
        if (careteam.isFromSelsadex()) {
            careTeamsByDoctorKey.remove(careteam.getDoctorId());
            doctorIds.remove(careteam.getDoctorId());
        } else {
            careTeamsByDoctorKey.remove(careteam.getPersonId());
            doctorIds.remove(careteam.getPersonId());

        }

    }

    /**
     * Addcareteam doctor.
     *
     * @param careteam the careteam
     * @return true, if addcareteam doctor
     */
    public boolean addCareteamDoctor(CareTeam careteam) {
        boolean isAdded = true;
        String msg;

        // An entry with the same personCareTeamId is replaced. The stored instance is removed
        // first, so its own doctor key is dropped even if the new one differs. A false return then
        // means the entry was updated, not newly added.
        if (careTeamsById.containsKey(careteam.getPersonCareTeamId())) {
            removeCareTeamDoctor(careTeamsById.get(careteam
                    .getPersonCareTeamId()));
            isAdded = false;
        }
        // A deleted entry acts as a removal. Any previous copy has already been dropped above,
        // nothing is added, and false is returned.
        if (!careteam.isDeleted()) {
            careTeams.add(careteam);
            careTeamsById.put(careteam.getPersonCareTeamId(), careteam);
            if (careteam.isFromSelsadex()) {
                msg = careteam.getDoctorId();
                // When two entries share a doctor key, this map keeps only the last one put.
                careTeamsByDoctorKey.put(msg, careteam);
            } else {
                msg = careteam.getPersonId();
                careTeamsByDoctorKey.put(msg, careteam);
            }
            // The check keeps doctorIds unique. It also avoids a second copy of a key that
            // addAndUploadCareTeamDoctor reserved earlier.
            if (!doctorIds.contains(msg)) {

                doctorIds.add(msg);
            }
        } else {
            isAdded = false;
        }

        return isAdded;
    }

    /**
     * Adds the and upload care team doctor.
     *
     * @param doctor the doctor
     */
    public void addAndUploadCareTeamDoctor(final Doctor doctor) {

        // The doctor key is reserved before the request is sent. This way
        // isDoctorPresentInCareTeam already reports the doctor while the add is in flight. onError
        // below releases it.
        if (doctor.isFromSelsadex()) {
            doctorIds.add(doctor.getDoctorID());
        } else {
            doctorIds.add(doctor.getPersonID());
        }

        JSONObject json = new JSONObject();
        try {
            final String docId = doctor.getDoctorID();
            final String docPersonId = doctor.getPersonID();
            // Empty or null ids are left out of the payload rather than sent as blanks.
            if (!DeviceUtilities.isNullOrEmpty(docId)) {
                json.put("doctorId", docId);
            }
            if (!DeviceUtilities.isNullOrEmpty(docPersonId)) {
                json.put("doctorPersonId", docPersonId);
            }
            json.put("isFromSelsadex", doctor.isFromSelsadex());
            json.put("personId", personId);

            XtrAPIRequestHandler.createRequest(context, json,
                    1,
                    "addToCareTeam", Constants.patientAppAccess,
                    logTag, true, Request.Priority.IMMEDIATE,
                    new XtrAPIRequestHandler.XtrAPIResponseListener() {
                        @Override
                        public void onResponse(String response, String tag) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                CareTeam addedCareTeam = null;

                                addedCareTeam = new CareTeam();
                                addedCareTeam
                                        .setFname(doctor.getfNameDoctor());
                                addedCareTeam
                                        .setLname(doctor.getlNameDoctor());
                                addedCareTeam.setPersonUserId(personId);
                                addedCareTeam
                                        .setDoctorSpecializationId(doctor
                                                .getDoctorSpecializationId());
                                addedCareTeam.setSpecialization(doctor
                                        .getDoctorSpecialization());
                                addedCareTeam.setImageBytes(doctor
                                        .getProfileImageBytes());
                                addedCareTeam.setHasPhoto(doctor.isHasPhoto());
                                addedCareTeam.setEmail(doctor.getEmail());
                                addedCareTeam
                                        .setCellPhone(doctor.getCell_phone());
                                addedCareTeam.setLastTimestamp(null);
                                addedCareTeam.setUserId(doctor.getUserID());
                                addedCareTeam.setDoctorId(doctor.getDoctorID());
                                addedCareTeam.setPersonId(doctor.getPersonID());

                                addedCareTeam.setLocation_id(doctor
                                        .getLocationId());
                                addedCareTeam.setLatitude(doctor.getLatitude());
                                addedCareTeam
                                        .setLongitude(doctor.getLongitude());
                                addedCareTeam.setCity(doctor.getCity());
                                addedCareTeam.setLocation_name(doctor
                                        .getLocation_name());
                                addedCareTeam.setArea(doctor.getArea());
                                addedCareTeam.setState(doctor.getState());
                                addedCareTeam.setGender(doctor.getGender());
                                addedCareTeam
                                        .setGenderId(doctor.getGenderId());
                                addedCareTeam.setFromSelsadex(doctor
                                        .isFromSelsadex());
                                // If the reply has no personCareTeamId, getLong throws. The catch
                                // below only logs it, so no entry is added and no ADD notification
                                // is sent.
                                addedCareTeam
                                        .setPersonCareTeamId(jObj.getLong("personCareTeamId"));

                                addCareteamDoctor(addedCareTeam);

                                // parseJSONForAdd expects an array holding one string that is
                                // itself a JSON array. Wrapping the single entry as "[{...}]"
                                // gives the same shape that onResponse builds for a full fetch.
                                String careteamString = "" + XtrJsonBuilder
                                        .buildJSONwithAnnotation(
                                                addedCareTeam, false);
                                careteamString = "[" + careteamString + "]";
                                String[] careteamJson = {careteamString};
                                CareTeam careTeamObj = new CareTeam();
                                careTeamObj.parseJSONForAdd(careteamJson);

                                ArrayList<CareTeam> carteamList = new ArrayList<>();
                                carteamList.add(addedCareTeam);
                                // Observers receive only the newly added entry, not the whole
                                // list.
                                notifyChangeInList(carteamList, Action.ADD);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(VolleyError error) {
                            // The reserved key is released on every error. Only the
                            // duplicate-entry message sends DUPLICATE, with null data. Any other
                            // error sends no notification.
                            if (doctor.isFromSelsadex()) {
                                doctorIds.remove(doctor.getDoctorID());
                            } else {
                                doctorIds.remove(doctor.getPersonID());
                            }
                            if (context
                                    .getString(R.string.successwithduplicateentry)
                                    .equals(error.getMessage())) {
                                notifyChangeInList(null, Action.DUPLICATE);
                            }

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets the care team doctor list.
     *
     * @return the care team doctor list
     */
    public ArrayList<CareTeam> getCareTeamDoctorList() {
        // Returns the live list, not a copy. Callers that change it bypass the maps and doctorIds.
        return careTeams;
    }

    /**
     * Gets the care team doctor map.
     *
     * @return the care team doctor map
     */
    public LinkedHashMap<Long, CareTeam> getCareTeamDoctorMap() {
        return careTeamsById;
    }

    /**
     * Checks if is doctor present in care team.
     *
     * @param docKey the doc key
     * @return true, if is doctor present in care team
     */
    public boolean isDoctorPresentInCareTeam(String docKey) {
        // Keys reserved by adds still in flight count as present.
        if (doctorIds.contains(docKey)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Delete.
     *
     * @param doctorId  the doctor id
     * @param personKey the person key
     */
    public void delete(String doctorId, final long personKey) {

        // doctorId is looked up as a doctor key, so it must be the personId for entries where
        // isFromSelsadex() is false. An unknown key does nothing.
        final CareTeam careteamToDel = careTeamsByDoctorKey.get(doctorId);
        if (careteamToDel != null) {
            ArrayList<CareTeam> lList = new ArrayList<>();
            lList.add(careteamToDel);
            // The database and memory are updated before the server call. A failed request leaves
            // the entry gone locally and only shows a toast.
            dbHandler.deleteCareTeamDoctors(lList, personKey);
            removeCareTeamDoctor(careteamToDel);

            JSONObject json = new JSONObject();
            try {
                json.put("personCareTeamId",
                        careteamToDel.getPersonCareTeamId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            XtrAPIRequestHandler
                    .createRequest(context, json,
                            1,
                            "deleteFromPersonCareTeam",
                            Constants.patientAppAccess, logTag, true,
                            Request.Priority.NORMAL,
                            new XtrAPIRequestHandler.XtrAPIResponseListener() {
                                @Override
                                public void onResponse(String response,
                                                       String tag) {
                                    ArrayList<CareTeam> list = new ArrayList<>();
                                    list.add(careteamToDel);
                                    // DELETE is sent only after the server accepts the removal.
                                    notifyChangeInList(list,
                                            Action.DELETE);

                                }

                                @Override
                                public void onError(VolleyError error) {
                                    if (context != null) {
                                        String errorMessage = XtrErrorHelper
                                                .getMessage(error, context);
                                        DeviceUtilities.showToast(context,
                                                errorMessage);
                                    }

                                }
                            });

        }

    }

    /**
     * Adds the all.
     *
     * @param shouldClearExisting the should clear existing
     */
    public void addAll(boolean shouldClearExisting) {

        // Without clearing, rows are merged by personCareTeamId through addCareteamDoctor. Deleted
        // rows remove their earlier copy.
        if (shouldClearExisting) {
            clearAllData();
        }

        ArrayList<CareTeam> addedList = getCareTeamDoctors(personId);
        if (addedList != null && addedList.size() > 0) {
            for (CareTeam care : addedList) {
                addCareteamDoctor(care);
            }
        }

        // Observers receive the rows as read, including deleted ones. The notification is sent
        // even when the list is null or empty.
        notifyChangeInList(addedList, Action.GET);
    }

    /**
     * Gets the care team doctors.
     *
     * @param perPersonkey the per person key
     * @return the care team doctors
     */
    public ArrayList<CareTeam> getCareTeamDoctors(final Long perPersonkey) {
        ArrayList<CareTeam> careteamDatalist = new ArrayList<>();
        SharedPreferenceManager preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(context);

        // The stored string "0.0" stands for no saved position. The comparison is exact text, so a
        // value such as "0" or "0.00" counts as a real position. Without a position, the city is
        // used, and "" when none is stored.
        if (!preferenceManager.getStringValue("LATITUDE", "0.0")
                .equals("0.0")) {
            CareTeam careTeam = new CareTeam();
            careteamDatalist = careTeam.getCareTeamListByDistance(
                    context,
                    preferenceManager.getStringValue("LATITUDE",
                            "0.0"), preferenceManager.getStringValue(
                            "LONGITUDE", "0.0"), perPersonkey);
        } else {
            String city = preferenceManager.getStringValue(
                    "CITY", "");
            CareTeam careTeam = new CareTeam();
            careteamDatalist = careTeam.getCareTeamListByCity(context, city, perPersonkey);

        }
        return careteamDatalist;
    }

    /**
     * Initsome thing, server request will be triggered to get it's data.
     *
     * @param personId the person id
     */
    public void init(long personId) {
        this.personId = personId;
        fetchFromServer(personId);
    }

    /**
     * Checks if is empty.
     *
     * @return true, if is empty
     */
    public boolean isEmpty() {
        if (size() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Size.
     *
     * @return the int
     */
    public int size() {

        return careTeams.size();

    }

    /**
     * Fetch from server.
     *
     * @param perPersonkey the per personkey
     */
    public void fetchFromServer(final long perPersonkey) {
        JSONObject json = new JSONObject();
        try {
            // The newest stored timestamp is sent so the server can reply with only newer rows.
            String lastTimeStamp = dbHandler.getMaxTimeStampForCareTeam(
                    perPersonkey, "CareTeam");
            PrxLogger.i(logTag, "lastTimestamp object = " + lastTimeStamp);

            json.put("client", "apa");
            json.put("version", "1.0");
            json.put("personId", perPersonkey);
            json.put("lastTimestamp", lastTimeStamp);
            PrxLogger.i(logTag, "Requested object = " + json);

            // This object is its own listener, so the reply arrives in onResponse below.
            XtrAPIRequestHandler.createRequest(context, json,
                    0,
                    "getcareTeamWithTimeStamp",
                    Constants.patientAppAccess, logTag, true, Request.Priority.HIGH,
                    this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /* (non-Javadoc)
     * @see com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener#onResponse(java.lang.String, java.lang.String)
     */
    @Override
    public void onResponse(String responseText, String tag) {
        if (tag != null) {
            // Only replies tagged with the fetch method name are handled; other tags are ignored.
            if (tag.equals("getcareTeamWithTimeStamp")) {
                String jsonData = "";

                ArrayList<CareTeam> addedList = new ArrayList<>();
                CareTeam careTeam = new CareTeam();
                List<?> addedCareTeamList = careTeam
                        .parseJSONResponse(responseText);
                CareTeam cte;
                for (Object mDC : addedCareTeamList) {
                    cte = CareTeam.class.cast(mDC);
                    PrxLogger.e(logTag + "CareTeam ()", "LastTimestamp =" + cte.getLastTimestamp());
                    // Each row takes the current personId field, not the perPersonkey that was
                    // requested. init sets both to the same value.
                    cte.setPersonUserId(personId);
                    // Rows are joined with commas and wrapped once. For example, two rows give
                    // "[{...},{...}]", the single-string array form that parseJSONForAdd takes.
                    if (!jsonData.isEmpty()) {
                        jsonData += ",";
                    }
                    jsonData += XtrJsonBuilder
                            .buildJSONwithAnnotation(cte, false);
                    addedList.add(cte);
                }

                // The state is set to IDLE before the list is rebuilt, so observers reacting to
                // the GET notification already see IDLE.
                setState(State.IDLE);

                jsonData = "[" + jsonData + "]";
                String[] dataString = {jsonData};

                CareTeam careTeamObj = new CareTeam();
                careTeamObj.parseJSONForAdd(dataString);

                // New rows trigger a full rebuild. With none, the rows are merged into the current
                // list and observers are still notified.
                if (addedList.size() > 0) {// got new care team doctors to add
                    addAll(true);
                } else {// did not find any new items so just notify the
                    // current
                    addAll(false);
                }

            }
        }

    }

    /* (non-Javadoc)
     * @see com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener#onError(com.android.volley.VolleyError)
     */
    @Override
    public void onError(VolleyError error) {

        // With a null context, the state is left unchanged and no message is shown.
        if (context != null) {
            setState(State.IDLE);
            String errorMessage = XtrErrorHelper.getMessage(error, context);
            DeviceUtilities.showToast(context, errorMessage);
        }

    }

    /* (non-Javadoc)
     * @see com.selsadex.subject.XtrListSubject#subscribe(com.selsadex.observer.XtrListObserver)
     */
    @Override
    public void subscribe(XtrListObserver newObserver) {
        observers.add(newObserver);

    }

    /* (non-Javadoc)
     * @see com.selsadex.subject.XtrListSubject#unsubscribe(com.selsadex.observer.XtrListObserver)
     */
    @Override
    public void unsubscribe(XtrListObserver deletedObserver) {
        observers.remove(deletedObserver);

    }

    /* (non-Javadoc)
     * @see com.selsadex.subject.XtrListSubject#notifyChangeInList(java.util.ArrayList, com.selsadex.subject.Action)
     */
    @Override
    public void notifyChangeInList(ArrayList<?> data, Action action) {
        // This locks the Vector's own monitor, so subscribe and unsubscribe from other threads
        // wait until every observer has been called. An observer that unsubscribes on the same
        // thread during the callback makes the iteration throw ConcurrentModificationException.
        synchronized (observers) {
            for (XtrListObserver observer : observers) {
                // The third argument is always 0L from this list.
                observer.updateOnChangeInList(data, action, 0L);
            }
        }

    }

}
