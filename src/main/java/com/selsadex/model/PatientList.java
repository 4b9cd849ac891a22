/*
 * Fetches pages of patient search results from the server and posts new patient appointments, both
 * through the inherited request handler. getPatientSearchList sends a GET whose reply reaches
 * onResponse, which parses the patients and hands them to searchNotifier. addNewPatientAppointment
 * passes its own anonymous listener to POST, so its replies never reach onResponse. Both methods
 * set the shared apiAction field, which getAPIAction returns.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This model class fetches the patient search list from the server and
 * posts new patient appointments.
 */
public class PatientList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    /**
     * Tag used when logging each search response.
     */
    private String logTag = "PatientSearchList";

    private String infoReadAction = "PatientInfoRead";
    private String apiAction = "search";
    private ArrayList<Patient> patientList;
    ArrayList<Patient> searchResults = null;
    private ArrayList<XtrListObserver> observers;
    private Context context;
    private PatientSearchListState searchListState;
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;

    /**
     * This constructor leaves observers, context and the other fields null, so subscribe or a
     * search call needs an instance built with the Context constructor.
     */
    public PatientList(){

    }

    @Override
    protected String getAPIAction() {
        return apiAction;
    }

    public enum PatientSearchListState{
        IDEAL,
        DATA_LOADING;
    }

    public PatientSearchListState getState() {
        return searchListState;
    }

    public void setState(PatientSearchListState state) {
        this.searchListState = state;
    }

    /**
     * initializing the Patient search list
     */
    public PatientList(Context context){
        patientList = new ArrayList<Patient>();
        observers = new ArrayList<XtrListObserver>();
        this.context = context;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        // The passed context must be a CoreSystemContext, or this cast throws ClassCastException.
        dbHandler = ((CoreSystemContext) this.context).getDbHandler();
    }

    /**
     * Requests one page of the patient search list from the server
     * @param pageNo
     * @param pageSize
     * @param searchString
     */
    public void getPatientSearchList(int pageNo, int pageSize, String searchString) {
        // The values are joined in as given, e.g. "ann", page 2, size 20 gives
        // "searchString=ann&pageNo=2&pageSize=20".
        String query = "searchString=" + searchString + "&pageNo=" + pageNo+"&pageSize="+pageSize;
        // Set again here because addNewPatientAppointment may have switched apiAction to
        // "patient".
        apiAction = "search";
        setAction(Action.GET);
        GET(context, "patient", null, null, query, null);
    }

    @Override
    public void onResponse(String response, String tag) {
        String data = null;
        // A null or empty response is dropped, and searchNotifier is not called.
        if(response != null && response.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when "searchPatients" is missing. The exception
                // is printed, and the search listener gets an empty list.
                data = jsonObject.getString("searchPatients").toString();
            } catch (JSONException e) {
                e.printStackTrace();
                if (searchNotifier != null)
                    searchNotifier.notify(new ArrayList<Patient>());
            }
            searchResults = new ArrayList<Patient>();
            // After a JSONException data is still null, so the listener is not notified a second
            // time.
            if(data != null && data.trim().length() > 0 && searchNotifier != null) {
                searchNotifier.notify(new Patient().parseJSONResponse(data));
            }
            // The whole response is logged for every non-empty reply, including ones that failed
            // to parse.
            PrxLogger.e(logTag, "Response =" + response);
        }

    }


    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void subscribe(XtrListObserver listObserver) {
        observers.add(listObserver);
    }

    @Override
    public void unsubscribe(XtrListObserver listObserver) {
        observers.remove(listObserver);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> modifiedListItems, Action action) {

    }

    public void addNewPatientAppointment(final Context context, JSONObject jsonObject, final XtrObjectNotifyListener listener) {
        // This changes apiAction for this instance, so getAPIAction returns "patient" until
        // getPatientSearchList sets it back to "search".
        apiAction = "patient";
        POST(context, jsonObject, null, null, null, null, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String tag) {
                // Success is reported as soon as any response arrives, and the body is not read.
                listener.notifyObjectOnSucess(Action.SUCCESS);
            }

            @Override
            public void onError(VolleyError error) {
                listener.notifyObjectOnError(Action.ERROR);
                if(context != null) {
                    // The toast is shown on the context passed to this method, while the error
                    // text is looked up with the context this instance was built with.
                    DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, PatientList.this.context));
                }
            }
        });
    }

}
