/*
 * Keeps one user's location working-hour records in memory, loads them from the server and tells
 * subscribed observers. init stores the user id and calls fetchFromServer, which reads the newest
 * stored timestamp for that user and sends it as the lastTimestamp query parameter. onResponse
 * parses the reply, stamps each record with the user id, passes it to parseJSONForAdd, sets the
 * state to IDLE and merges the batch through addAll. onError sets IDLE and notifies observers with
 * an empty list. The list and the id map are changed together so each id appears once.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class DoctorLocationWorkingHoursList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    private Context context;
    private String logTag = "WorkingHoursList";

    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private String lastSyncTimestamp;
    private long userId;
    private State state;

    /**
     * Returned by getAPIAction for the requests this object sends.
     */
    private String apiAction5 = "user_location_working_hours";

    private ArrayList<XtrListObserver> observers = new ArrayList<>();
    private ArrayList<DoctorLocationWorkingHours> workingHoursList = new ArrayList<>();
    /**
     * Index by working-hour id that addAll uses to find a record to replace; kept in step with
     * workingHoursList.
     */
    private LinkedHashMap<Long, DoctorLocationWorkingHours> workingHoursById = new LinkedHashMap<>();

    public DoctorLocationWorkingHoursList(Context context) {
        this.context = context;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        dbHandler = ((CoreSystemContext) context).getDbHandler();
    }

    /**
     * Returns the state of this object
     *
     * @return state object of this
     */
    public State getState() {
        return state;
    }

    /**
     * Sets the state of this object
     *
     * @param state State object
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * Returns the live field, not a copy, so changes made by callers alter this object's list.
     */
    public ArrayList<DoctorLocationWorkingHours> getDoctorLocationWorkingHoursList() {

        return workingHoursList;
    }

    /**
     * Sets the user whose rows are queried and whose id is stamped on parsed records; userId stays
     * 0 if fetchFromServer runs first.
     */
    public void init(long userId) {
        this.userId = userId;
        fetchFromServer();
    }

    public void fetchFromServer() {
        String getParam = "";
        lastSyncTimestamp = dbHandler.getMaxTimeStampFromUserId(userId, "DoctorLocationWorkingHours");
        // No stored row for this user: the current moment with its year set to 1970 is used, so
        // the request still carries a timestamp in the same format.
        if (lastSyncTimestamp == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1970);
            XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
            lastSyncTimestamp = formatter.changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }
        try {
            // The format holds spaces and a comma, which URLEncoder turns into '+' and '%2C'.
            String str = (URLEncoder.encode(lastSyncTimestamp, "UTF-8"));
            getParam = "lastTimestamp=" + str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.GET(context, "user", null, null, getParam, null);
    }

    @Override
    protected String getAPIAction() {
        return apiAction5;
    }

    /**
     * Merges records by id, then notifies observers with only the incoming batch, not the merged
     * list. Example: holding ids 1,2 and receiving 2,3, the old 2 is removed and the new one
     * appended, leaving 1,2,3 with the new 2 in place. Null items are skipped but still reach
     * observers inside the batch; a null or empty batch notifies with a new empty list.
     */
    public void addAll(ArrayList<DoctorLocationWorkingHours> list) {
        if (list != null && list.size() > 0) {
            for (DoctorLocationWorkingHours item : list) {
                if (item != null) {
                    if (workingHoursById.containsKey(item.getUserLocationWorkingHourId())) {
                        // The stored object is removed rather than the incoming one, so the list
                        // removal finds it even if equals is not overridden.
                        DoctorLocationWorkingHours existingItem = workingHoursById.get(item.getUserLocationWorkingHourId());
                        workingHoursList.remove(existingItem);
                        // Removing the key before put moves the id to the end of the LinkedHashMap
                        // to match the list, since put on an existing key keeps its old position.
                        workingHoursById.remove(existingItem.getUserLocationWorkingHourId());
                    }
                    workingHoursList.add(item);
                    workingHoursById.put(item.getUserLocationWorkingHourId(), item);
                }
            }
            notifyChangeInList(list, action);
        } else {
            notifyChangeInList(new ArrayList(), action);
        }
    }

    @Override
    public void onResponse(String response, String currentAPIAction) {
        // A null or empty reply changes nothing: the state is not reset and observers are not
        // notified.
        if (response != null && response.length() > 0) {
            ArrayList<DoctorLocationWorkingHours> workingHoursList = new ArrayList<>();
            ArrayList<DoctorLocationWorkingHours> list = new DoctorLocationWorkingHours().parseJSONResponse(response);
            for (XtrSQLWrapper item : list) {
                DoctorLocationWorkingHours workingHours = (DoctorLocationWorkingHours) item;
                // Set before serialising so the JSON below carries this user's id.
                workingHours.setUserId(userId);

                // Wraps the single record as a one-element JSON array for parseJSONForAdd.
                String[] ret = {"[" + new Gson().toJson(workingHours) + "]"};

                workingHours.parseJSONForAdd(ret);
                workingHoursList.add(workingHours);
            }
            // Set before addAll so observers already see IDLE when they are notified.
            setState(State.IDLE);
            addAll(workingHoursList);
            PrxLogger.e(logTag, "Response =" + response);
        }

    }

    @Override
    public void onError(VolleyError error) {
        PrxLogger.e(logTag, "Error =" + error);
        setState(State.IDLE);
        notifyChangeInList(new ArrayList(), action);
    }

    @Override
    public void subscribe(XtrListObserver observer) {
        // No duplicate check: an observer added twice is notified twice, and each unsubscribe
        // removes one entry.
        observers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer) {
        observers.remove(observer);
    }

    /**
     * Passes userId with every change so observers can tell whose list changed. Observers must not
     * subscribe or unsubscribe from inside updateOnChangeInList, since changing the ArrayList
     * during the loop makes its iterator throw ConcurrentModificationException.
     */
    @Override
    public void notifyChangeInList(ArrayList<?> list, Action action) {
        for (XtrListObserver o : observers) {
            o.updateOnChangeInList(list, action, userId);
        }
    }
}
