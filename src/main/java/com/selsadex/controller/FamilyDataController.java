/*
 * Keeps one patient's records of type T in memory, each of which must also be an XtrSQLWrapper,
 * and tells subscribed list observers when they change. Records are held both in patientDataList,
 * newest insert first, and in dataById, keyed by the numeric primary key, and the mutating methods
 * update both. Data comes from a server GET keyed by the newest stored timestamp, or from database
 * queries in loadDataByCriteria. Text search filters off the main thread and posts the rebuild
 * back to it. init calls setAndGetXtrSQLWrapper before the fetch that reads sqlWrapper.
 */
package com.selsadex.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.model.DataListMode;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.QikwellAppointment;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public abstract class FamilyDataController<T> extends
        XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    public String entityName = "patient";

    /**
     * Attached activity context
     */
    public Context context;
    public long patientId;
    protected ArrayList<XtrListObserver> listObservers;
    public DatabaseHandler database;
    protected State state;

    /**
     * Keyed by the record's primary key parsed as a long, so keys must be numeric strings.
     */
    private LinkedHashMap<Long, T> dataById;

    public ArrayList<T> patientDataList;
    public String lastTimestamp;


    /**
     * Holds the last database query results, the base that text search filters.
     */
    public ArrayList<T> criteriaDataList;
    protected String searchKey;

    protected String inActiveKey;
    protected String inActiveValue;
    protected String activeKey;
    protected String activeValue;
    private XtrAlarmManager alarmManager;
    public XtrSQLWrapper sqlWrapper;
    public boolean applyStateFilter = true;

    /**
     * Leaves the context, database, lists and observers null, so only the other constructor gives
     * a working controller.
     */
    public FamilyDataController(){

    }

    /**
     * The context must be a CoreSystemContext, because the database handler is taken from it.
     */
    public FamilyDataController(Context context, long patientId) {
        this.listObservers = new ArrayList<XtrListObserver>();
        this.context = context;
        this.patientId = patientId;
        database = ((CoreSystemContext) this.context).getDbHandler();

        dataById = new LinkedHashMap<>();
        this.patientDataList = new ArrayList<T>();
        this.criteriaDataList = new ArrayList<T>();

        alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(context);

    }

    public void setConfiguration(Bundle bundle){
        if(bundle.containsKey("inActiveKey")){
            inActiveKey = bundle.getString("inActiveKey");
        }
        if(bundle.containsKey("inActiveValue")){
            inActiveValue = bundle.getString("inActiveValue");
        }
        if(bundle.containsKey("activeKey")){
            activeKey = bundle.getString("activeKey");
        }
        if(bundle.containsKey("activeValue")){
            activeValue = bundle.getString("activeValue");
        }
        if(bundle.containsKey("searchKey")){
            searchKey = bundle.getString("searchKey");
        }
    }

    public ArrayList<T> getPatientDataList(){
        return patientDataList;
    }

    // when the data is loaded on the basis of patient id eg medication,
    // problems
    public int size() {
        return this.patientDataList.size();
    }

    public boolean isEmpty() {
        return this.size() > 0 ? false : true;
    }

    public void fetchFromServer(long patientId){
        // The query carries the newest timestamp stored for this patient under the wrapper's
        // simple class name. The notify listener is cleared so this GET reports to no earlier
        // caller.
        lastTimestamp = database.getMaxTimeStampFor(0, patientId, sqlWrapper.getClass().getSimpleName());
        objectNotifyListener = null;
        GET(context, "patient", String.valueOf(patientId), null, "lastTimestamp="+lastTimestamp, null);
    }

    public void setState(State state) {
        this.state = state;
    }

    public abstract boolean checkIsDeleted(T sqlWrapper);

    public abstract void setAndGetXtrSQLWrapper();

    public abstract String getSearchKeyValue(T sqlWrapperObj);

    public void init(long patientId) {
        this.patientId = patientId;
        setAndGetXtrSQLWrapper();
        fetchFromServer(patientId);
    }

    public void subscribe(XtrListObserver observer) {
        listObservers.add(observer);
    }

    public void unsubscribe(XtrListObserver observer) {
        listObservers.remove(observer);
    }

    public void notifyChangeInList(ArrayList<?> dataList, Action action) {
        for (XtrListObserver observer : listObservers) {
            observer.updateOnChangeInList(dataList, action, patientId);
        }
    }

    @Override
    public void onResponse(String response, String url) {

    }

    @Override
    public void onError(VolleyError error) {
        // Failed GET requests show no toast, so background fetches fail silently; other actions
        // show the mapped error message.
        if (context != null && action!=Action.GET)
            DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
    }

    public T getDataObjectByPosition(int position) {
        return patientDataList.get(position);
    }

    public T getDataById(long id) {
        return dataById.get(id);
    }

    public State getState() {
        return state;
    }

    public void addAll(ArrayList<T> allData) {
        // Iterates a copy, so the loop still works when the caller passes a list that addToList
        // changes. Null entries are skipped, and observers get the passed list, not the cache.
        ArrayList<T> allDataTmp = new ArrayList<>(allData);
        for (T xtrSQLWrapper : allDataTmp) {
            if(xtrSQLWrapper!=null)
                addToList(xtrSQLWrapper);
        }
        notifyChangeInList(allData,Action.GET);
    }

    /**
     * entityId must name a cached record. The record is removed from memory, its database row is
     * deleted, and then observers and the notify listener get DELETE.
     */
    public void delete(String entityId) {      long primaryKeyValue = 0;
        primaryKeyValue = Long.parseLong(entityId);
        T qikwellSQLWrapper = dataById.get(primaryKeyValue);
        remove(qikwellSQLWrapper);

        // Delete entry from opened table
        XtrSQLWrapper deleteEntry = (XtrSQLWrapper) qikwellSQLWrapper;
        deleteEntry.deleteByRow(null);

        notifyChangeInList(patientDataList,Action.DELETE);
        objectNotifyListener.notifyObjectOnSucess(Action.DELETE);
    }

    public <T> void setExtraValues(T sqlWrapper) {}

    @SuppressWarnings("unchecked")
    public void addToList(T sqlWrapper) {
        // Except for appointments, a record whose key is already cached replaces the old one.
        // Inserting at index 0 reverses input order: adding a, b, c leaves c, b, a. A record
        // flagged by checkIsDeleted is not added, and its older copy is already gone, so a deleted
        // update drops it.
        Long key = Long.parseLong(((XtrSQLWrapper)sqlWrapper).getPrimaryKeyValue());
        if(!(sqlWrapper instanceof QikwellAppointment)) {
            if (dataById.containsKey(key)) {
                T medQikwell = dataById.get(key);
                this.patientDataList.remove(medQikwell);
                dataById.remove(key);
            }
        }
        if (!checkIsDeleted(sqlWrapper)) {
            setExtraValues(sqlWrapper);
            this.patientDataList.add(0, sqlWrapper);
            dataById.put(Long.parseLong(((XtrSQLWrapper) sqlWrapper).getPrimaryKeyValue()), sqlWrapper);
        }
    }

    public void remove(T sqlWrapper) {
        // Records with a null or empty primary key are not removed, and list removal matches by
        // equals.
        if(!DeviceUtilities.isNullOrEmpty(((XtrSQLWrapper) sqlWrapper).getPrimaryKeyValue())) {
            Long key = Long.parseLong(((XtrSQLWrapper) sqlWrapper).getPrimaryKeyValue());
            this.patientDataList.remove(sqlWrapper);
            dataById.remove(key);
        }
    }

    public void add(XtrSQLWrapper sqlWrapper, XtrObjectNotifyListener objectNotifyListener){
        this.objectNotifyListener=objectNotifyListener;
        PUT(context, sqlWrapper, entityName, String.valueOf(patientId), null, null);
    }

    @SuppressWarnings("unused")
    public LinkedHashMap<Long, T> getPatientDataMap() {
        return dataById;
    }

    public void addorUpdateData(T serverObj, Action action){

        Long key = Long.parseLong(((XtrSQLWrapper) serverObj).getPrimaryKeyValue());


        // Only UPDATE drops the cached copy first. For other actions an existing key keeps its old
        // object in the list while the map points at the new one.
        if (action == Action.UPDATE) {
            if (dataById.containsKey(key)) {
                T qikwellSQLWrapper = dataById.get(key);
                this.patientDataList.remove(qikwellSQLWrapper);
                dataById.remove(key);
            }
        }

        this.patientDataList.add(0, serverObj);
        dataById.put(key,serverObj);

        ArrayList<T> dataList = new ArrayList<T>();
        dataList.add(serverObj);
        // The object's own JSON, wrapped as a one-element JSON array, is handed to its
        // parseJSONForAdd.
        String removeTagJSON = "" + XtrJsonBuilder.buildJSON((XtrSQLWrapper) serverObj);
        String dataParseJSON[] = { "[" + removeTagJSON + "]" };
        ((XtrSQLWrapper) serverObj).parseJSONForAdd(dataParseJSON);

        notifyChangeInList(patientDataList, action);
    }

    public void loadDataByCriteria(DataListMode mode, String txtSearch) {

        // Values are joined into the SQL text as given, so activeValue must already be a SQL value
        // list. For patient 42, activeKey status and activeValue 1,2, Active mode yields where
        // patientId=42 and  status in ( 1,2 ) .
        String condition = "where patientId" + "=" + patientId;
        if(applyStateFilter){
            switch (mode) {
                case Active:
                    condition += " and  " + activeKey + " in ( " + activeValue +" ) ";
                    break;

                case Inactive:
                    condition += " and " + inActiveKey + " NOT IN ( " + activeValue + " )";
                    break;

                default:
                    break;
            }
        }

        LinkedList cursor = sqlWrapper.getAll(condition, false);
        ArrayList<T> filteredList = new ArrayList<T>();
        criteriaDataList.clear();
        criteriaDataList.addAll(cursor);

        // With search text, the filter runs later on a worker thread; without it, the cache is
        // rebuilt at once from the query results.
        if (!DeviceUtilities.isNullOrEmpty(txtSearch)) {

            loadDataByCriteria(txtSearch);
        } else {
            filteredList.addAll(cursor);
            resetAndAddNewList(filteredList);

        }

    }

    public void loadDataByCriteria(final String txtSearch) {

        // An empty criteria list is first filled from the cache, so search works before any
        // database query.
        if (criteriaDataList == null
                || criteriaDataList.size() <= 0) {
            criteriaDataList.addAll(patientDataList);
        }
        // The snapshot keeps the worker from reading a list that the main thread may change
        // meanwhile.
        final ArrayList<T> criteriaSnapshot = new ArrayList<T>(criteriaDataList);
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {

			/*
             * (non-Javadoc)
			 *
			 * @see java.lang.Runnable#run()
			 */
            public void run() {

                ArrayList<T> newList = new ArrayList<T>();
                final ArrayList<T> filteredList = new ArrayList<>();

                newList.addAll(criteriaSnapshot);
                for (T sqlWrapper : newList) {
                    // Matching is a case-insensitive substring test, so para matches Paracetamol,
                    // and records with a null key never match. getSearchKeyValue runs on the
                    // worker thread and overwrites the shared searchKey field.
                    searchKey = getSearchKeyValue(sqlWrapper);
                    if (searchKey != null
                            && searchKey
                            .toLowerCase()
                            .contains(
                                    txtSearch.toLowerCase()))
                        filteredList.add(sqlWrapper);
                }

                // The rebuild and the observer notification run on the main thread.
                mainHandler.post(new Runnable() {
                    public void run() {
                        resetAndAddNewList(filteredList);
                    }
                });
            }

        }).start();

    }

    /**
     * Clearing both collections first makes the cache exactly the filtered list, in reverse order,
     * and addAll then notifies observers with GET.
     */
    public void resetAndAddNewList(ArrayList<T> filteredList) {

        patientDataList.clear();
        dataById.clear();
        addAll(filteredList);
    }

}
