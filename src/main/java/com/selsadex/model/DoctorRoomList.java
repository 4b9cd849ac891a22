/*
 * Holds one user's rooms in memory, syncs them from the server and pushes them to subscribed
 * observers. init sets the user and triggers fetchFromServer, which reads the newest stored
 * DoctorRoom timestamp for that user and sends it URL-encoded as lastTimestamp, using a 1970 date
 * when none exists. onResponse tags each parsed room with the user id, passes it to
 * parseJSONForAdd, sets IDLE and merges through addAll. onError sets IDLE and calls addAll with an
 * empty list, which notifies observers with an empty list. roomList and roomsById are kept in step
 * so each room id appears once.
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

public class DoctorRoomList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {
    private Context context;
    private String logTag = "RoomList";

    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private String lastSyncTimestamp;
    private long userId;
    private State state;

    /**
     * Value getAPIAction reports for this object's requests.
     */
    private String apiAction = "rooms";

    private ArrayList<XtrListObserver> observers = new ArrayList<>();
    private ArrayList<DoctorRoom> roomList = new ArrayList<>();
    /**
     * Maps room id to stored room; addAll checks it so a room is replaced rather than duplicated.
     */
    private LinkedHashMap<Long, DoctorRoom> roomsById = new LinkedHashMap<>();

    public DoctorRoomList(Context context) {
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
     * Returns the backing list itself, so callers share it.
     */
    public ArrayList<DoctorRoom> getDoctorRoomList() {

        return roomList;
    }

    /**
     * Call this before fetchFromServer: the user id selects the stored rows and is written onto
     * every parsed room.
     */
    public void init(long userId) {
        this.userId = userId;
        fetchFromServer();
    }

    public void fetchFromServer() {
        String getParam = "";
        lastSyncTimestamp = dbHandler.getMaxTimeStampFromUserId(userId, "DoctorRoom");
        // Null means there is no stored room for this user; the current time with its year forced
        // to 1970 is used instead.
        if (lastSyncTimestamp == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1970);
            XtrDateFormatHandler formatter = XtrDateFormatHandler.getFormatterInstance();
            lastSyncTimestamp = formatter.changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }
        try {
            String str = (URLEncoder.encode(lastSyncTimestamp, "UTF-8"));
            getParam = "lastTimestamp=" + str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.GET(context, "user", null, null, getParam, null);
    }

    @Override
    protected String getAPIAction() {
        return apiAction;
    }

    /**
     * Replaces any stored room with the same id and appends the new one at the end; for example
     * rooms 5,6,7 plus an incoming 6 become 5,7,6. Observers receive just the incoming batch, or a
     * new empty list when it is null or empty.
     */
    public void addAll(ArrayList<DoctorRoom> list) {
        if (list != null && list.size() > 0) {
            for (DoctorRoom item : list) {
                if (item != null) {
                    if (roomsById.containsKey(item.getRoomId())) {
                        DoctorRoom existingItem = roomsById.get(item.getRoomId());
                        // Uses the stored instance, so the removal matches by identity even
                        // without an equals override.
                        roomList.remove(existingItem);
                        // Dropped from the map first so the re-put id moves to the end, keeping
                        // the map's order equal to the list's.
                        roomsById.remove(existingItem.getRoomId());
                    }
                    roomList.add(item);
                    roomsById.put(item.getRoomId(), item);
                }
            }
            notifyChangeInList(list, action);
        } else {
            notifyChangeInList(new ArrayList(), action);
        }
    }

    @Override
    public void onResponse(String response, String currentAPIAction) {
        // Nothing is done for a null or empty reply, so the state and the observers are left
        // untouched.
        if (response != null && response.length() > 0) {
            // Local batch, separate from the roomList field.
            ArrayList<DoctorRoom> roomsList = new ArrayList<>();
            ArrayList<DoctorRoom> list = new DoctorRoom().parseJSONResponse(response);
            for (XtrSQLWrapper item : list) {
                DoctorRoom room = (DoctorRoom) item;
                room.setUserId(userId);

                // Serialised after setUserId, so the one-element array includes the user id.
                String[] ret = {"[" + new Gson().toJson(room) + "]"};

                room.parseJSONForAdd(ret);
                roomsList.add(room);
            }
            // IDLE is set before the merge, so observers notified by addAll read IDLE.
            setState(State.IDLE);
            addAll(roomsList);
            PrxLogger.e(logTag, "Response =" + response);
        }

    }

    @Override
    public void onError(VolleyError error) {
        PrxLogger.e(logTag, "Error =" + error);
        setState(State.IDLE);
        // An empty batch makes addAll notify observers with a new empty list.
        addAll(new ArrayList<DoctorRoom>());
    }

    @Override
    public void subscribe(XtrListObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer) {
        observers.remove(observer);
    }

    /**
     * Loops over the live observer list; changing that list from inside a callback makes the
     * iterator throw ConcurrentModificationException.
     */
    @Override
    public void notifyChangeInList(ArrayList<?> list, Action action) {
        for (XtrListObserver o : observers) {
            o.updateOnChangeInList(list, action, userId);
        }
    }
}
