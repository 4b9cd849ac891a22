/*
 * Keeps a patient's test packages in a newest-first list and a map by patientTestPackageId, merges
 * server replies into both, and tells subscribed observers about each batch with a code: 21 from
 * addAll and 22 from removeAll. init records the patient and calls fetchFromServer, which reads a
 * timestamp through the database handler. A reply tagged getPatientTestPackageWithTimestamp is
 * parsed in onResponse and merged by addAll. fetchMedicalData runs a separate search and returns
 * its results without touching the stored collections.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.TestPackageListObserver;
import com.selsadex.subject.TestPackageListSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientTestPackageList implements MedicalDataSearchHandler, XtrAPIRequestHandler.XtrAPIResponseListener, TestPackageListSubject {
    /**
     * Sent as the request tag in fetchMedicalData.
     */
    private static final  String tag=PatientTestPackageList.class.getSimpleName();
    private long patientId;
    private TestPackageListState state;
    private ArrayList<PatientTestPackage> activeTestPackages;
    private ArrayList<PatientTestPackage> inactiveTestPackages;

    /**
     * Positions count from the newest insert, since packages are added at index 0; an index
     * outside 0 to size()-1 throws IndexOutOfBoundsException.
     */
    public PatientTestPackage getTestPackage(int position) {
        return testPackages.get(position);
    }

    private ArrayList<TestPackageListObserver> observers;
    /**
     * testPackages and testPackagesById must hold the same packages; each method here that adds or
     * removes one changes both.
     */
    private ArrayList<PatientTestPackage> testPackages;
    private LinkedHashMap<Long, PatientTestPackage> testPackagesById;
    private DatabaseHandler dbHandler;
    private SharedPreferenceManager preferenceManager;
    private Context context;
    private String lastTimestamp;

    public PatientTestPackageList(Context context) {
        observers = new ArrayList<>();
        testPackages = new ArrayList<>();
        activeTestPackages = new ArrayList<>();
        inactiveTestPackages = new ArrayList<>();
        testPackagesById = new LinkedHashMap<>();
        this.context = context;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        // The cast requires a CoreSystemContext; any other Context throws ClassCastException here.
        dbHandler = ((CoreSystemContext) this.context).getDbHandler();
    }

    public PatientTestPackage getTestPackageByAllergyId(long allergyId) {
        // The key is a patientTestPackageId; null comes back when no package has it.
        return testPackagesById.get(allergyId);
    }

    public TestPackageListState getState() {
        return state;
    }

    public void setState(TestPackageListState state) {
        this.state = state;
    }

    public void addorUpdateTestPackage(PatientTestPackage testPackage, String tag) {
        // tag must not be null. With Constants.updateValue, a package already stored under the
        // same id is first taken out of both collections, so the new one replaces it.
        if (tag.equals(Constants.updateValue)) {
            if (testPackagesById.containsKey(testPackage.getPatientTestPackageId())) {
                PatientTestPackage existPatientrTestPackage = testPackagesById.get(testPackage.getPatientTestPackageId());
                testPackages.remove(existPatientrTestPackage);
                testPackagesById.remove(existPatientrTestPackage.getPatientTestPackageId());
            }
        }
        // The package goes to the front, keeping the list newest first.
        testPackages.add(0, testPackage);
        testPackagesById.put(testPackage.getPatientTestPackageId(), testPackage);
        ArrayList<PatientTestPackage> list = new ArrayList<>();
        list.add(testPackage);
    }

    public void removeTestPackage(PatientTestPackage testPackage) {
        // The list entry is found by List.remove(Object), the map entry by id.
        testPackages.remove(testPackage);
        testPackagesById.remove(testPackage.getPatientTestPackageId());
    }

    public ArrayList<PatientTestPackage> getPatientTestPackageList() {
        // Returns the live list, not a copy; changes made through it do not reach
        // testPackagesById.
        return testPackages;
    }

    public LinkedHashMap<Long, PatientTestPackage> getPatientTestPackagesMap() {
        return testPackagesById;
    }

    public void addAll(ArrayList<PatientTestPackage> list) {
        for (PatientTestPackage testPackage : list) {
            // A package whose id is already stored replaces that entry: the old one leaves the
            // main list, the map and both the active and inactive lists.
            if (testPackagesById.containsKey(testPackage.getPatientTestPackageId())) {
                PatientTestPackage existPatientrTestPackage = testPackagesById.get(testPackage.getPatientTestPackageId());
                activeTestPackages.remove(existPatientrTestPackage);
                inactiveTestPackages.remove(existPatientrTestPackage);
                testPackages.remove(existPatientrTestPackage);
                testPackagesById.remove(existPatientrTestPackage.getPatientTestPackageId());
            }
            // Only packages not flagged deleted are put back, so a server copy with isDeleted true
            // removes the package. Stored [A id 1] with reply [A' id 1 deleted, B id 2] leaves
            // [B]; a reply [X, Y] ends with Y first, then X.
            if (!testPackage.getIsDeleted()) {
                testPackages.add(0, testPackage);
                testPackagesById.put(testPackage.getPatientTestPackageId(), testPackage);
            }
        }
        // Observers get the whole incoming list, deleted packages included, with code 21.
        notifyChangeInTestPackageList(list, 21);
    }

    public void removeAll(ArrayList<PatientTestPackage> list) {
        for (PatientTestPackage testPackage : list) {
            removeTestPackage(testPackage);
        }
        // Code 22 goes out with the list as given, after each package is removed.
        notifyChangeInTestPackageList(list, 22);
    }

    public ArrayList<PatientTestPackage> getActivePatientTestPackageList() {
        return activeTestPackages;
    }

    public ArrayList<PatientTestPackage> getInActivePatientTestPackageList() {
        return inactiveTestPackages;
    }

    /**
     * Stores the patient id and prepares the test package request parameters.
     *
     * @param p_patientId
     */
    public void init(long p_patientId) {
        // fetchFromServer runs first and sets the lastTimestamp field; the local variable declared
        // next hides that field, so the value logged and put below is null.
        this.patientId = p_patientId;
        fetchFromServer(patientId);
        String lastTimestamp = null;
        PrxLogger.i("TAG", "TIMESTAMP, PatientTestPackageReport  = " + lastTimestamp);
        JSONObject patientTokenAccessObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key rather than storing it, so this
            // object gets no lastTimestamp entry.
            patientTokenAccessObject.put("lastTimestamp", lastTimestamp);
            patientTokenAccessObject.put("patientId", this.patientId);
            patientTokenAccessObject.put("versionId", Constants.blankU);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int size() {
        return testPackages.size();
    }

    public boolean isEmpty() {
        return (size() <= 0);
    }

    /**
     * A package from one object of a server reply. The opt getters fill in defaults for missing
     * keys: 0 for numbers, "" for text, false for isDeleted. So a package without isDeleted is
     * kept. The server key is "testpackageId" with a lowercase p, and no package name is read.
     */
    private static PatientTestPackage toTestPackage(JSONObject jsonObject) {
        PatientTestPackage testPackage = new PatientTestPackage();
        testPackage.setPatientTestPackageId(jsonObject.optLong("patientTestPackageId"));
        testPackage.setTestPackageId(jsonObject.optInt("testpackageId"));
        testPackage.setEncounterId(jsonObject.optInt("encounterId"));
        testPackage.setOnDate(jsonObject.optString("onDate"));
        testPackage.setLastTimestamp(jsonObject.optString("lastTimestamp"));
        testPackage.setIsDeleted(jsonObject.optBoolean("isDeleted"));
        return testPackage;
    }

    /**
     * Reads the latest stored timestamp for the patient and builds the request parameters.
     */
    public void fetchFromServer(long patientsId) {
        // Keeps in the lastTimestamp field what getMaxTimeStampFor returns for this patient's
        // PatientTestPackage rows; if that is null, put drops the lastTimestamp key below.
        lastTimestamp = dbHandler.getMaxTimeStampFor("PatientTestPackage", patientsId, true);
        JSONObject patientTokenAccessObject = new JSONObject();
        try {
            patientTokenAccessObject.put("client", "apa");
            patientTokenAccessObject.put("version", "1.0");
            // Uses the patientsId argument, not the patientId field.
            patientTokenAccessObject.put("patientId", patientsId);
            patientTokenAccessObject.put("lastTimestamp", lastTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the observer unless it is already subscribed.
     *
     * @param testPackageListObserver
     */
    @Override
    public void subscribe(TestPackageListObserver testPackageListObserver) {
        if (!observers.contains(testPackageListObserver)) {
            observers.add(testPackageListObserver);
        }
    }

    @Override
    public void unsubscribe(TestPackageListObserver testPackageListObserver) {
        // Removing an observer that is not subscribed does nothing.
        observers.remove(testPackageListObserver);
    }

    @Override
    public void notifyChangeInTestPackageList(ArrayList<PatientTestPackage> updatedList, int code) {
        // Observers are called in subscription order. Subscribing or unsubscribing from inside the
        // callback changes the list during this loop and can throw
        // ConcurrentModificationException.
        for (TestPackageListObserver testPackageListObserver : observers) {
            testPackageListObserver.updateChangeInTestPackageList(updatedList, code);
        }
    }

    @Override
    public void onResponse(String response, String tag) {
        // Each array item becomes a package stamped with this list's patientId; toTestPackage
        // reads no patientId, so the reply cannot supply one.
        if (tag.equals("getPatientTestPackageWithTimestamp")) {
            ArrayList<PatientTestPackage> list = new ArrayList<>();
            try {
                final JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PatientTestPackage newPatientTestPackage = toTestPackage(jsonObject);
                    newPatientTestPackage.setPatientId(patientId);
                    PrxLogger.i("TAG", "TIMESTAMP, lastTimestamp while adding from objec" + newPatientTestPackage.getLastTimestamp());
                    list.add(newPatientTestPackage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A malformed item stops the loop, but the packages parsed before it are still merged,
            // because addAll runs after the catch; a reply that is not an array merges an empty
            // list and still notifies observers. IDEAL is set before the merge, so observers
            // called from addAll already see it.
            setState(TestPackageListState.IDEAL);
            this.addAll(list);
        } else if (tag.equals("addOrUpdatePatientAllergy")) {

        }
    }

    public enum TestPackageListState {
        IDEAL, DATA_LOADING
    }

    @Override
    public void onError(VolleyError error) {
    }

    @Override
    public ArrayList<PatientTestPackage> fetchMedicalData(Context context, String query, String searchType) {
        // Builds a first-page search (pageNo 1, lastSearchResultNo 0, Constants.defaultPageSize
        // results).
        ArrayList<PatientTestPackage> doctorFavDrugs = new ArrayList<>();
        JSONObject drug = new JSONObject();
        try {
            drug.put("searchQuery", query);
            drug.put("lastSearchResultNo", 0);
            drug.put("maxNoOfSearchResult", Constants.defaultPageSize);
            drug.put("searchAllergy", true);
            drug.put("pageNo", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request uses the context given to the constructor, not the context argument, and its
        // returned string is read right away.
        String drugListResponse = XtrAPIRequestHandler.createSynchronousRequest(this.context, drug, 0, "searchDrugsFromViewForPatientApp", Constants.patientAppAccess, tag,
                true, Request.Priority.IMMEDIATE);
        // A null or empty reply returns an empty list.
        if (drugListResponse != null && (!drugListResponse.equals(""))) {
            try {
                JSONObject object = new JSONObject(drugListResponse);
                // doctorFavDrugs holds a JSON array in string form; each item goes through
                // toTestPackage, so patientId stays null.
                JSONArray array = new JSONArray(object.getString("doctorFavDrugs"));
                for (int i = 0; i < array.length(); i++) {
                    doctorFavDrugs.add(toTestPackage(array.getJSONObject(i)));
                }
                // The comparator calls every pair equal and Collections.sort is stable, so the
                // server order is kept.
                Collections.sort(doctorFavDrugs, new Comparator<PatientTestPackage>() {
                    @Override
                    public int compare(PatientTestPackage detail1, PatientTestPackage detail2) {
                        return 0;
                    }
                });
            } catch (JSONException e) {
                // A parse error partway through still returns the packages read so far.
                e.printStackTrace();
            }
        }
        return doctorFavDrugs;
    }
}
