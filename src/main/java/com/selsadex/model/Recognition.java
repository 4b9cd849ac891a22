/*
 * Models a news-and-update item stored per person and fetched from the news_updates action of the
 * remote API. A fetch reads the newest stored timestamp for the person and sends it as
 * lastTimestamp. parseResponse then writes each returned item through parseJSONForAdd and tells
 * subscribed list observers with Action.GET. Observers are kept per instance, so they must
 * subscribe to the same object that runs the fetch. Local reads build where-clauses for the
 * inherited getAll, and compareTo orders items by their date text.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.List;

public class Recognition extends XtrSQLWrapper
        implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject, Comparable<Recognition> {

    private int recognitionId;
    private String recognitionName;
    private String accountId;
    private int recogntionTypeId;
    private String recognitionDescription;
    private String image;
    private String lastTimestamp;
    private boolean isDeleted;
    private String thumbnailImage;
    private String recognitionDate;
    private String eventDate;
    private byte[] imageByte;
    private int status;
    private long personId;

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    /**
     * Compares the recognitionDate strings as text, so the order is chronological only when all
     * dates share one zero-padded format. A null date on either item throws NullPointerException.
     */
    @Override
    public int compareTo(Recognition another) {
        return getEventDate().compareTo(another.getEventDate());
    }

    public enum EventStatus {
        NEW, NOT_VIEWED, VIEWED
    }

    @Override
    public String getPrimaryKey() {
        return "recognitionId";
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(this.recognitionId);
    }

    /**
     * Lists twelve fields; imageByte and eventDate are not among them.
     */
    @Override
    public String[] getPojoFields() {
        return new String[]{"recognitionId", "recognitionName", "accountId",
                "recogntionTypeId", "recognitionDescription", "image", "lastTimestamp",
                "isDeleted", "thumbnailImage", "recognitionDate", "status", "personId"};
    }

    public int getRecognition_id() {
        return recognitionId;
    }

    public void setRecognition_id(int recognition_id) {
        recognitionId = recognition_id;
    }

    public String getRecognition_name() {
        return recognitionName;
    }

    public void setRecognition_name(String recognition_name) {
        recognitionName = recognition_name;
    }

    public String getAccount_id() {
        return accountId;
    }

    public void setAccount_id(String account_id) {
        accountId = account_id;
    }

    public int getRecognition_type() {
        return recogntionTypeId;
    }

    public void setRecognition_type(int recognition_type) {
        recogntionTypeId = recognition_type;
    }

    public String getDescription() {
        return recognitionDescription;
    }

    public void setDescription(String description) {
        recognitionDescription = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLast_timestamp() {
        return lastTimestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        lastTimestamp = last_timestamp;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    /**
     * The event date accessors map to recognitionDate, the column that getAllNewsAndUpdate sorts
     * by.
     */
    public String getEventDate() {
        return recognitionDate;
    }

    public void setEventDate(String eventDate) {
        recognitionDate = eventDate;
    }

    public String getThumbUrl() {
        return this.thumbnailImage;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbnailImage = thumbUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Builds the where-clause by joining the arguments as text. For example, type "2" and person
     * 15 give " where recogntionTypeId=2 and isDeleted=0 and personId = 15 order by
     * recognitionDate desc", which puts the newest first and leaves out deleted rows. retrive is
     * passed through to getAll.
     */
    public ArrayList<Recognition> getAllNewsAndUpdate(String recognitionType, long personId, boolean retrive) {

        String query = " where recogntionTypeId=" + recognitionType + " and isDeleted=0" + " and personId = " + personId + " order by recognitionDate desc";
        List<XtrSQLWrapper> all = new Recognition().getAll(query, retrive);
        ArrayList<Recognition> recognitions = new ArrayList<Recognition>();
        for (XtrSQLWrapper xtrSQLWrapper : all) {
            recognitions.add(Recognition.class.cast(xtrSQLWrapper));
        }
        return recognitions;

    }

    /**
     * Unlike getAllNewsAndUpdate, this matches on type alone, so it keeps deleted rows and rows
     * for every person. It returns each recognitionId as a decimal string, so 7 becomes "7".
     */
    public ArrayList<String> getNewEventIdList(String recognitionTypeId) {
        ArrayList<String> events = new ArrayList<String>();

        String query = " where recogntionTypeId=" + recognitionTypeId;
        List<XtrSQLWrapper> all = new Recognition().getAll(query, false);

        for (XtrSQLWrapper xtrSQLWrapper : all) {

            events.add("" + Recognition.class.cast(xtrSQLWrapper).getRecognition_id());
        }

        return events;
    }

    /**
     * Starts a new thread and returns at once. The context must be a CoreSystemContext, or the
     * cast throws on that thread. The reply comes back to this object's onResponse, which parses
     * it with the personId field and not with this argument.
     */
    public void fetchNewsAndUpdate(final Context context, final long personId) {
        Thread oThread = new Thread(new Runnable() {

            public void run() {

                // Asks the database handler for the newest timestamp for this person, passing the
                // simple class name "Recognition", and sends it as lastTimestamp.
                String lastTimestamp = ((CoreSystemContext) context).getDbHandler().getMaxTimeStampFor(personId, 0, Recognition.class.getSimpleName());

                String param = "enterpriseCode=" + Constants.blankBm + "&"
                        + "lastTimestamp=" + lastTimestamp + "&"
                        + "personId=" + personId;
                XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
                apiRequestHandler.setAPIAction("news_updates");
                apiRequestHandler.GET(context, "account", null, null, param, Recognition.this);
            }

        });
        oThread.start();
    }

    /**
     * Runs on the caller's thread up to the request. Unlike fetchNewsAndUpdate, it parses the
     * reply with the personId argument and then reports Action.SUCCESS to the given listener. On a
     * Volley error it only logs and shows a retry toast, so that listener is not called.
     */
    public void fetchNotifications(final Context context, final long personId, final XtrObjectNotifyListener xtrObjectNotifyListener) {
        String lastTimestamp = ((CoreSystemContext) context).getDbHandler().getMaxTimeStampFor(personId, 0, Recognition.class.getSimpleName());
        String param = "enterpriseCode=" + Constants.blankBm + "&"
                + "lastTimestamp=" + lastTimestamp + "&"
                + "personId=" + personId;
        XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
        apiRequestHandler.setAPIAction("news_updates");
        apiRequestHandler.GET(context, "account", null, null, param, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String requestCode) {
                parseResponse(response, personId);
                xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
            }

            @Override
            public void onError(VolleyError err) {
                PrxLogger.d("XtrSQLWrapper", "onError() called with: err = [" + err + "]");
                DeviceUtilities.showToast(context, "Please retry after sometime...");
            }
        });
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new Recognition();
    }

    /**
     * Callback for fetchNewsAndUpdate, which uses the personId field; a value of 0 leaves each
     * parsed item's own personId unchanged.
     */
    @Override
    public void onResponse(String response, String requestCode) {
        parseResponse(response, this.personId);
    }

    @Override
    public void onError(VolleyError err) {

    }

    /**
     * Kept per instance. An observer subscribed twice receives each change twice, and unsubscribe
     * removes one occurrence per call.
     */
    protected ArrayList<XtrListObserver> xtrListObservers = new ArrayList<>();

    @Override
    public void subscribe(XtrListObserver observer) {
        xtrListObservers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer) {
        xtrListObservers.remove(observer);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> list, Action action) {
        for (XtrListObserver observer : xtrListObservers) {
            // Every observer gets this object's personId, not the personIds of the items in the
            // list.
            observer.updateOnChangeInList(list, action, this.personId);
        }
    }

    /**
     * Each parsed item gets personId stamped on it when that value is nonzero. It is then
     * serialized by XtrJsonBuilder, wrapped as a one-element JSON array string and passed to
     * parseJSONForAdd on the list's first item. Observers are notified once, after the loop, with
     * the full list.
     */
    protected void parseResponse(String response, long personId) {
        ArrayList<Recognition> recognition = new Recognition().parseJSONResponse(response);
        ArrayList<Recognition> updateRecognition = new ArrayList<>();
        for (Recognition recog : recognition) {
            if (personId != 0) {
                recog.setPersonId(personId);
            }
            updateRecognition.add(recog);
            String data = XtrJsonBuilder.buildJSON(recog) + "";
            String[] jsonData = {"[" + data + "]"};
            if (updateRecognition.size() > 0) {
                updateRecognition.get(0).parseJSONForAdd(jsonData);
            }
        }
        this.notifyChangeInList(updateRecognition, Action.GET);
    }

    /**
     * Serializes this object on a background thread and returns before that runs. The JSON is
     * built only when the thread starts, so set the fields before calling.
     */
    public void updateStatus() {
        final Recognition recognition = this;
        Thread addThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String data = XtrJsonBuilder.buildJSON(recognition) + "";
                String[] jsonData = {"[" + data + "]"};
                recognition.parseJSONForAdd(jsonData);
            }
        });
        addThread.start();
    }
}
