/*
 * Keeps one patient's imaging records in step with the server and the local store, and saves a
 * record together with its report files. A sync starts in fetchFromServer, which runs the base
 * fetch and then requests reports. onResponse dispatches each reply by action and tag, so a report
 * reply stores the reports and then chains a text report request. A save goes from add, to the
 * imaging reply in onResponse, to uploadPendingReports, which posts each new report file and
 * serves its bytes through the XtrFileUploadObserver getters. The flags fetchingFromServer and
 * fetchingTextReport are read by getAPIAction to choose the endpoint, so each must be set before
 * its request goes out.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientImagingList extends FamilyDataController<PatientImaging> implements MedicalDataSearchHandler, XtrAPIRequestHandler.XtrAPIResponseListener, XtrFileUploadObserver, XtrListSubject {

    /**
     * The record being added or updated; onResponse fills in its server id and
     * uploadPendingReports walks its report list.
     */
    private PatientImaging currentImaging;
    /**
     * Positions in currentImaging's report list whose upload still awaits a reply, in posting
     * order; each add-report reply takes the oldest, and onError empties the list.
     */
    private ArrayList<Integer> pendingReportIndexes = new ArrayList<Integer>();
    private boolean search;
    /**
     * fileData and fileNameWithExtension hold the file of the report last handed to POST, and the
     * upload observer getters below return them.
     */
    private byte[] fileData;
    private String fileNameWithExtension;
    /**
     * While true and the action is not DELETE, getAPIAction returns the report endpoint; it is set
     * for the report fetch and for report uploads, and cleared when they finish or fail.
     */
    private boolean fetchingFromServer;
    /**
     * True only while the text report GET in onResponse is being issued, so getAPIAction returns
     * textReportAction for that one call.
     */
    private boolean fetchingTextReport;
    /**
     * The first three strings are endpoint names returned by getAPIAction; the last three are
     * request tags that onResponse compares against.
     */
    private String textReportAction = "radiology_text_report";
    private String defaultAction = "radiology";
    private String reportAction = "radiology_report";
    private String getReportAction = "GETPatientImagingReport";
    private String addReportAction = "AddPatientImagingReport";
    private String getTextReportAction = "GetPatientImagingTextReport";


    /**
     * Builds the list filter from the RadiologyStatus values: the COMPL status id becomes the
     * inactive value, and every other id is joined into the active value.
     */
    public PatientImagingList(Context context, long patientId) {

        super(context, patientId);
        sqlWrapper = new PatientImaging();
        List<Mlov> imagingStatusList = new Mlov().getMlovList("RadiologyStatus");
        String completed = null;
        String activeValue = null;
        // Example: ids 7 (COMPL), 3 and 4 give activeValue "3 , 4" and completed "7". With no
        // non-COMPL entry activeValue stays null, and if several entries are COMPL the last one
        // wins.
        for (Mlov mlov : imagingStatusList) {
            if (mlov.getCode().equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString())) {
                completed = mlov.getMlov_id() + "";
            } else {
                if (activeValue == null) {
                    activeValue = mlov.getMlov_id() + "";
                } else {
                    activeValue = activeValue + " , " + mlov.getMlov_id();
                }
            }
        }

        Bundle config = new Bundle();
        config.putString("activeKey", "radiologyStatusId");
        config.putString("inActiveKey", "radiologyStatusId");
        config.putString("searchKey", "brandName");
        config.putString("activeValue", activeValue);
        config.putString("inActiveValue", completed);
        setConfiguration(config);
    }


    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {

        this.search = search;
    }

    /**
     * Posts the imaging record to addOrUpdatePatientRadiology; the reply goes to the given
     * listener, not to this object's onResponse.
     */
    public void uploadImaging(PatientImaging imaging, PatientImaging.IMAGING_STATUS imagingStatus, XtrAPIRequestHandler.XtrAPIResponseListener listener) {
        JSONObject payload = new JSONObject();
        try {
            // A null or zero id marks a new record, so the timestamp is cleared and patient and
            // status are filled in from the arguments; only an existing record puts its id in the
            // payload.
            if (imaging.getPatientRadiologyId() == null || imaging.getPatientRadiologyId() == 0) {
                imaging.setLastTimestamp(null);
                imaging.setPatientId(patientId);
                int mlovId = Mlov.getMlovTableHandler().getMlovIdByMlovCode(imagingStatus.toString());
                imaging.setPatientRadiologyStatusId((long) mlovId);
                imaging.setStatus(imagingStatus);
            } else {
                payload.put("patientRadiologyId", imaging.getPatientRadiologyId());
            }

            payload.put("codeId", imaging.getCodeId());
            payload.put("radiologyStatusId", imaging.getPatientRadiologyStatusId());
            payload.put("patientId", patientId);
            payload.put("recommededBy", imaging.getRecommededBy());
            payload.put("onDate", imaging.getonDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(context, payload, Request.Method.POST, "addOrUpdatePatientRadiology", Constants.planWriteAccess, tag, true, Request.Priority.IMMEDIATE, listener);

    }

    /**
     * Runs the base fetch under this class's tag, then requests reports newer than the stored
     * maximum timestamp under getReportAction; onResponse later follows that reply with the text
     * report request.
     */
    @Override
    public void fetchFromServer(long clinicId) {
        tag = getClass().getName();
        super.fetchFromServer(clinicId);
        tag = getReportAction;
        lastTimestamp = database.getMaxTimeStampForImagingAndDoc(clinicId, "PatientImagingReport");
        String filter = null;
        // If no timestamp is stored, or it is the text "null", the request carries no filter.
        if (lastTimestamp != null && !lastTimestamp.equalsIgnoreCase("null"))
            filter = "lastTimestamp=" + lastTimestamp;
        // Set before GET so that getAPIAction returns reportAction for this request;
        // handleReportResponse or onError clears it.
        fetchingFromServer = true;
        GET(context, "patient", String.valueOf(clinicId), null, filter, null);

    }


    /**
     * Stores each imaging record from a sync reply under this patient, one at a time as a
     * single-element JSON array, then goes idle and reloads the list.
     */
    private void handleImagingResponse(String jsonData) {
        ArrayList<PatientImaging> imagingList = new ArrayList<PatientImaging>();
        PatientImaging mrdUpads = new PatientImaging();
        ArrayList<PatientImaging> mrdUpdatesList = mrdUpads.parseJSONResponse(jsonData);
        for (PatientImaging mrdUpdate : mrdUpdatesList) {
            mrdUpdate = (PatientImaging) PatientImaging.class.cast(mrdUpdate);
            mrdUpdate.setPatientId(patientId);
            imagingList.add(mrdUpdate);
            String objectInson = XtrJsonBuilder.buildJSON(mrdUpdate) + "";
            String str = "[" + objectInson + "]";
            mrdUpdate.parseJSONForAdd(str);
        }
        setState(State.IDLE);
        // The reload needs the context to be a CoreSystemContext, which supplies the default list
        // mode, and is skipped when no context is set.
        if (context != null)loadDataByCriteria(((CoreSystemContext) context).getdefaultListMode(), "");
    }

    /**
     * Clears fetchingFromServer first, so that the chained text report request and any later
     * requests stop using the report endpoint, then stores each report under this patient.
     */
    private void handleReportResponse(String response) {
        fetchingFromServer = false;
        ArrayList<PatientImagingReport> imagingList = new ArrayList<PatientImagingReport>();
        PatientImagingReport report = new PatientImagingReport();
        ArrayList<PatientImagingReport> mrdUpdatesList = report.parseJSONResponse(response);
        for (PatientImagingReport imagingReport : mrdUpdatesList) {
            imagingReport = (PatientImagingReport) PatientImagingReport.class.cast(imagingReport);
            imagingReport.setPatientId(patientId);
            String objectInson = XtrJsonBuilder.buildJSON(imagingReport) + "";
            String str = "[" + objectInson + "]";
            imagingReport.parseJSONForAdd(str);
        }

    }

    private void handleTextReportResponse(String response) {

        PrxLogger.i("TAG", "REDIOLOGY TEXT = " + response);
        ArrayList<PatientImagingTextReport> imagingList = new ArrayList<>();
        PatientImagingTextReport report = new PatientImagingTextReport();
        ArrayList<PatientImagingTextReport> mrdUpdatesList = report.parseJSONResponse(response);
        for (PatientImagingTextReport imagingReport : mrdUpdatesList) {
            imagingReport = (PatientImagingTextReport) PatientImagingTextReport.class.cast(imagingReport);
            imagingReport.setPatientId(patientId);
            String objectInson = XtrJsonBuilder.buildJSON(imagingReport) + "";
            String str = "[" + objectInson + "]";
            imagingReport.parseJSONForAdd(str);
        }
    }


    /**
     * Dispatches a reply by action. GET replies go to the search or, by tag, to the report, text
     * report or imaging handler; ADD and UPDATE replies finish an imaging save or a report upload;
     * DELETE passes the tag on.
     */
    @Override
    public void onResponse(String response, String tag) {
        if (action == Action.GET) {
            // A set search notifier takes priority over the tag: the reply is read as an array of
            // codes, and only codeId and description are kept from each.
            if (searchNotifier != null) {
                ArrayList<PatientImaging> imagings = new ArrayList<PatientImaging>();
                JSONObject jsonObject = null;
                // A null or empty reply, or a JSON error, still notifies the search, with an empty
                // list or with the items read before the error.
                if (response != null && !response.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            PatientImaging imaging = new PatientImaging();
                            imaging.setCodeId(jsonObject.optLong("codeId"));
                            imaging.setDescription(jsonObject.optString("description"));//This is used as brand name
                            imagings.add(imaging);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                searchNotifier.notify(imagings);
            } else if (tag.equalsIgnoreCase(getReportAction)) {
                handleReportResponse(response);
                this.tag = getTextReportAction;
                lastTimestamp = database.getMaxTimeStampForImagingAndDoc(patientId, "PatientImagingTextReport");
                String filter = null;
                if (lastTimestamp != null && !lastTimestamp.equalsIgnoreCase("null"))
                    filter = "lastTimestamp=" + lastTimestamp;
                // fetchingFromServer was already cleared by handleReportResponse, so with this
                // flag raised getAPIAction falls through to its text report branch.
                fetchingTextReport = true;
                GET(context, "patient", String.valueOf(patientId), null, filter, null);
                fetchingTextReport = false;
            } else if (tag.equalsIgnoreCase(getTextReportAction)) {
                handleTextReportResponse(response);
            } else {
                handleImagingResponse(response);

            }
        } else if (action == Action.UPDATE || action == Action.ADD) {
            // Upload replies are matched to reports by order: the oldest pending index is taken,
            // so replies must come back in posting order for each id to land on the right report.
            if (tag.equalsIgnoreCase(addReportAction)) {
                try {
                    int index = pendingReportIndexes.remove(0);
                    JSONObject jsonObject = new JSONObject(response);
                    long reportId = jsonObject.getLong("patientRadiologyReportId");
                    PatientImagingReport report;
                    report = currentImaging.getPatientImagingReports().get(index);
                    report.setPatientRadiologyReportId(reportId);
                    String jsonStr = "[" + XtrJsonBuilder.buildJSON(report) + "]";
                    report.parseJSONForAdd(jsonStr);
                    // Only the report that uploadPendingReports flagged as the last upload ends
                    // the save with a success.
                    if (report.isLastUpload()) {
                        fetchingFromServer = false;
                        objectNotifyListener.notifyObjectOnSucess(action);
                    }
                } catch (Exception e) {
                    PrxLogger.e(this.tag, e.getMessage());
                    fetchingFromServer = false;
                    if (objectNotifyListener != null) objectNotifyListener.notifyObjectOnError(action);
                }
            } else {
                try {
                    // A new record takes its id from the reply before it is stored; a null
                    // currentImaging also enters this branch and ends in the catch below.
                    if (currentImaging == null || currentImaging.getPatientRadiologyId() == null || currentImaging.getPatientRadiologyId() <= 0) {
                        JSONObject obj = new JSONObject(response);
                        long patientRadiologyId = obj.getLong("patientRadiologyId");
                        currentImaging.setPatientRadiologyId(patientRadiologyId);
                    }

                    // The imaging row is stored first; then its reports are posted carrying the id
                    // set above, or success is reported when it has none.
                    addorUpdateData(currentImaging, action);
                    if (currentImaging.getPatientImagingReports() != null && currentImaging.getPatientImagingReports().size() > 0) {
                        uploadPendingReports();
                    } else {
                        objectNotifyListener.notifyObjectOnSucess(action);
                    }
                } catch (Exception e) {
                    PrxLogger.e(this.tag, e.getMessage());
                    if (objectNotifyListener != null) objectNotifyListener.notifyObjectOnError(action);
                }
            }
        } else if (action == Action.DELETE) {
            delete(tag);
        }
    }

    /**
     * Any failure resets the busy state, the endpoint flag and the report queue.
     */
    @Override
    public void onError(VolleyError error) {
        setState(State.IDLE);
        fetchingFromServer = false;
        pendingReportIndexes.clear();
        // The user is shown a message and listeners are notified unless this is a background GET
        // with no search waiting; a waiting search receives an empty list.
        if (context != null && error != null && (action != Action.GET || searchNotifier != null)) {
            String message = XtrErrorHelper.getMessage(error, context);
            DeviceUtilities.showToast(context, message);
            if (searchNotifier != null) {
                searchNotifier.notify(new ArrayList<>());
            }
            if (objectNotifyListener != null) {
                objectNotifyListener.notifyObjectOnError(action);
            }
        }
    }

    // Chooses the endpoint for the current request: report upload/fetch, text report fetch or imaging
    @Override
    protected String getAPIAction() {
        // DELETE is excluded so that a delete goes to the default endpoint even if a report upload
        // left the flag set; when both flags are set, the report endpoint wins.
        if (fetchingFromServer && action != Action.DELETE) {
            return reportAction;
        } else if (fetchingTextReport) {
            return textReportAction;
        } else {
            return defaultAction;
        }
    }


    /**
     * Starts a save. It clears the report flag so the imaging request uses the default endpoint,
     * records the object as currentImaging for onResponse, and picks ADD for a missing or
     * non-positive id, otherwise UPDATE.
     */
    @Override
    public void add(XtrSQLWrapper xtrSQLWrapper, XtrObjectNotifyListener objectNotifyListener) {
        tag = getClass().getName();
        fetchingFromServer = false;
        ((PatientImaging) xtrSQLWrapper).setPatientId(patientId);
        currentImaging = (PatientImaging) xtrSQLWrapper;
        if (currentImaging.getPatientRadiologyId() == null || currentImaging.getPatientRadiologyId() <= 0)
            action = Action.ADD;
        else
            action = Action.UPDATE;
        super.add(xtrSQLWrapper, objectNotifyListener);
    }

    @Override
    public ArrayList<? extends Object> fetchMedicalData(Context context, String criteria, String value) {
        return null;
    }

    /**
     * Posts every report that has no server id yet, each stamped with the parent's radiology id
     * and this patient. The last report to be posted is flagged so the add-reply handler knows when
     * the batch is done.
     */
    private void uploadPendingReports() {
        // Example: report ids [12, 0, 0] flag index 2 as last, post indexes 1 and 2 and leave
        // count at 1. Ids [12, 7] post nothing, so count equals the size and success is reported
        // at once.
        PatientImagingReport report;
        int count = 0;
        int reportSize = currentImaging.getPatientImagingReports().size();
        // Scanning from the end flags the highest-index report with no id, which is the last one
        // the loop below posts.
        for (int j = reportSize - 1; j >= 0; j--) {
            if (currentImaging.getPatientImagingReports().get(j).getPatientRadiologyReportId() <= 0) {
                currentImaging.getPatientImagingReports().get(j).setLastUpload(true);
                break;
            }
        }
        for (int i = 0; i < currentImaging.getPatientImagingReports().size(); i++) {
            currentImaging.getPatientImagingReports().get(i).setPatientRadiologyId(currentImaging.getPatientRadiologyId());
            currentImaging.getPatientImagingReports().get(i).setPatientId(patientId);
            report = currentImaging.getPatientImagingReports().get(i);
            // Raised before each POST so that getAPIAction returns reportAction; it stays true
            // until the last reply or an error clears it.
            fetchingFromServer = true;
            if (report.getPatientRadiologyReportId() <= 0) {
                action = Action.ADD;
                tag = addReportAction;
                // The index is queued before POST so that the add-report branch of onResponse can
                // match the reply to its report.
                pendingReportIndexes.add(i);
                fileData = report.getFileData();
                fileNameWithExtension = report.getFileName() + "." + report.getFileExtension();
                // Registers this object as the upload observer for the POST; its getters return
                // the file set just above.
                this.addXtrFileUploadObserver(this);
                JSONObject payload = report.getJson();
                POST(context, payload, "patient", String.valueOf(patientId), null, null, this);
            } else {
                count++;
            }
        }
        // The observer is unset once every report has been handled.
        this.addXtrFileUploadObserver(null);
        // When every report already had an id nothing was posted and no reply will come, so
        // success is reported here.
        if (count == reportSize || reportSize <= 0) {
            fetchingFromServer = false;
            objectNotifyListener.notifyObjectOnSucess(action);
        }
    }

    @Override
    public String getFileNameWithExtension() {
        return this.fileNameWithExtension;
    }

    @Override
    public byte[] getFileData() {
        return this.fileData;
    }

    @Override
    public String getFILE_PART_NAME() {
        return "uploadedFile";
    }

    @Override
    public boolean checkIsDeleted(PatientImaging object) {
        return object.getIsDeleted();
    }

    @Override
    public void setAndGetXtrSQLWrapper() {
        if (sqlWrapper == null)
            sqlWrapper = new PatientImaging();

    }

    /**
     * Returns the description field, which onResponse fills from each search result.
     */
    @Override
    public String getSearchKeyValue(PatientImaging object) {
        return object.getDescription();
    }
}
