package com.selsadex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This model class handles the operations for a list of Medical Record Numbers
 * (MRN) of a patient. It is both a subject and a listener for the changes
 * occurring in a MRN object. This class extends {@link XtrAPIRequestHandler}
 * for handling and managing the GET or POST requests and also implements
 * {@link XtrAPIResponseListener} and {@link XtrListSubject} for delegating the
 * API requests and observing the changes occurring in MRN object.
 *
 */
public class PatientMRNList extends XtrAPIRequestHandler implements
        XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    public enum METHOD_NAME {
        GET_MRN
    }
	
	/* instance variables */
    private long patientId;
    private String lastTimestamp; // timestamp when entity was last updated
    private Context context;
    private State state;
    private ArrayList<XtrListObserver> observers;
    private ArrayList<PatientMRN> allMrns;
    private ArrayList<PatientMRN> exMrns;
    private DatabaseHandler dbHandler;
    private LinkedHashMap<String, LinkedHashMap<String, PatientMRN>> mrnMapsByAuthority;

    /**
     * Constructor for instantiating
     *
     * Constructs the empty List object; the data is fetched from the server by
     * {@link #init(long)}.
     *
     * @param context
     */

    public PatientMRNList(Context context) {
        this.context = context;
        observers = new ArrayList<>();
        allMrns = new ArrayList<>();
        exMrns = new ArrayList<>();
        // The context must be a CoreSystemContext, otherwise this cast throws ClassCastException.
        dbHandler = ((CoreSystemContext) context).getDbHandler();
        mrnMapsByAuthority = new LinkedHashMap<>();
    }

    public void init(long patientId) {
        // patientId is stored before the fetch, because notifyChangeInList passes it to every
        // observer.
        this.patientId = patientId;
        fetchFromServer(patientId);
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public int size() {
        return allMrns.size();
    }

    /**
     * Returns the list of external MRNs of the patient
     *
     * @return list of external MRNs
     */
    public ArrayList<PatientMRN> getExMrnList() {
        return exMrns;
    }

    /**
     * Returns the list of all MRNs of the patient (external and internal both)
     *
     * @return list of all MRNs
     */
    public ArrayList<PatientMRN> getAllMrnList() {
        return allMrns;
    }

    public void fetchFromServer(long patientId) {
        // The newest stored timestamp for this patient's MRNs is sent as lastTimestamp in the
        // query below.
        lastTimestamp = dbHandler.getMaxTimeStampFor(0L, patientId, "PatientMRN");
        objectNotifyListener = null; // no use of objectNotify here
        // The query starts with "&". For patient 7 it ends with "&lastTimestamp=<stored
        // value>&patientIds=7".
        String query = "&enterprise_code=" + Constants.blankBm + "&lastTimestamp=" + lastTimestamp + "&patientIds=" + patientId;
        setTag(METHOD_NAME.GET_MRN.toString());
        GET(context, "patient", null, "identifier", query, null);
    }

    @Override
    public void onResponse(final String response, String tag) {
        // on success of the GET request
        if (action == Action.GET) {
            // Parsing and database writes run on a new thread. addAll and each observer's
            // updateOnChangeInList are posted back to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    final ArrayList<Object> mrnList = new ArrayList<>();
                    // Every parsed element is treated as a PatientMRN, so any other class fails
                    // the casts below with ClassCastException.
                    mrnList.addAll(new PatientMRN().parseJSONResponse(response));

                    // add data to Database
                    if (mrnList.size() > 0)
                        for (Object mrn : mrnList)
                            ((PatientMRN) mrn).add();
                    // set the correct state of the Subject
                    setState(State.IDLE);
                    // This runs only after every MRN has been passed to add(), so observers are
                    // notified after the database writes.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            addAll(mrnList);
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Method to add an {@link PatientMRN} mrn to the list, which also populates
     * {@code allMrns} and {@code exMrns} ArrayList<PatientMRN>
     *
     * @param mrn : the PatientMRN object to be added
     */
    public void addMRN(PatientMRN mrn) {
        // add to the allMrns list
        LinkedHashMap<String, PatientMRN> mappedMRNList;
        // allMrns gets the entry even when mrn is null, so size() counts nulls passed here
        // directly. addAll skips nulls before calling this.
        allMrns.add(mrn);
        if (mrn != null) {

            // add to the exMrns list if it's external
            if (mrn.getType() != null) {
                // The comparison ignores case. A null type keeps the MRN out of exMrns, while an
                // empty type puts it in.
                if (!mrn.getType().equalsIgnoreCase("TEMP_MRN")
                        && !mrn.getType().equalsIgnoreCase("FCARE_MRN")) {
                    // add MRN if not temp MRN or FCare MRN
                    exMrns.add(mrn);
                }
            }

            mappedMRNList = mrnMapsByAuthority.get(mrn.getAssigningAuthority());
            mappedMRNList = (mappedMRNList != null) ? mappedMRNList
                    : new LinkedHashMap<String, PatientMRN>();
            // Entries are keyed by type within each authority. A later MRN with the same authority
            // and type replaces the earlier one in the map, but both stay in allMrns.
            mappedMRNList.put(mrn.getType(), mrn);
            mrnMapsByAuthority.put(mrn.getAssigningAuthority(), mappedMRNList);
        }
    }

    /**
     * Returns the MRN map indexed by the provided assigningAuthority
     *
     * @param assigningAuthority
     * @return MRN map indexed by the assigningAuthority
     */
    public LinkedHashMap<String, PatientMRN> getMRNMapByAccountCode(
            String assigningAuthority) {
        // This returns null for an authority with no MRNs. It returns the stored map itself, so
        // caller changes show up here.
        return mrnMapsByAuthority.get(assigningAuthority);
    }

    public void addAll(ArrayList<Object> mrnList) {
        /**
         * to populate allMrns and exMrns list and mrnMapsByAuthority map
         */
        ArrayList<PatientMRN> patientMRNs = new ArrayList<>();
        for (Object object : mrnList) {
            patientMRNs.add((PatientMRN) object);
        }
        for (PatientMRN mrn : patientMRNs) {// iterate to all MRNs
            if (mrn != null) {
                addMRN(mrn);
            }
        }
        // Observers receive the list as handed in, including any null entries skipped above.
        notifyChangeInList(mrnList, Action.GET);
    }

	/*- implementation of the interface methods -*/

    @Override
    public void onError(VolleyError error) {
        // show toast on error
        if (context != null && error != null) {
            // DO NOT show the error to the clinician for GET calls
            if (action != Action.GET) {
                DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
            }
        }
    }

    @Override
    public void subscribe(XtrListObserver mrnRecyclerView) {
        observers.add(mrnRecyclerView);
    }

    @Override
    public void unsubscribe(XtrListObserver mrnRecyclerView) {
        observers.remove(mrnRecyclerView);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> modifiedMrnList, Action action) {
        // This iterates observers directly, so subscribing or unsubscribing during a notification
        // can throw ConcurrentModificationException.
        for (XtrListObserver observer : observers)
            observer.updateOnChangeInList(modifiedMrnList, action, patientId);
    }

}
