/*
 * Manages one patient's documents against the server and the local store, built on
 * FamilyDataController. add sends a document whose fileId is at or below zero as a POST, with its
 * file bytes going through the upload observer, and sends an existing one as a PUT. The inherited
 * action field records which request is in flight, and onResponse and onError branch on it.
 * currentDocument is set by add and read by the upload callbacks and by onResponse, so one add
 * must finish before the next starts. A GET reply is parsed into PatientDocument items, and the
 * list then reloads from the store.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PatientDocumentList extends FamilyDataController<PatientDocument> implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrFileUploadObserver, XtrListSubject {

    private PatientDocument currentDocument;
    private String documentAction = "document";

    public PatientDocumentList(Context context, long patientId) {
        super(context, patientId);
        // The base needs a wrapper instance to query with; setAndGetXtrSQLWrapper recreates it if
        // it is ever null.
        sqlWrapper = new PatientDocument();
        applyStateFilter = false;
    }

    /**
     * This clears action, so the reply matches no branch in onResponse and is not handled under
     * whatever action the previous call left.
     */
    public void updateDocumentCommentOrFileName(Long fileId, String fileName, String comment) {
        action = null;
        JSONObject j = new JSONObject();
        try {
            j.put("fileId", fileId);
            j.put("fileName", fileName);
            j.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(context, j, Request.Method.POST, "updateDocumentFileNameOrComment", Constants.patientAppAccess, tag, true, Request.Priority.NORMAL, this);
    }

    private String fileAction = "file";

    @Override
    public void onResponse(String response, String responseCode) {

        if (action == Action.GET) {
            ArrayList<XtrSQLWrapper> items = new ArrayList<XtrSQLWrapper>();
            // Each parsed item is serialised back to JSON and handed to parseJSONForAdd as a
            // one-element JSON array string.
            for (XtrSQLWrapper item : new PatientDocument().parseJSONResponse(response)) {
                items.add(item);
                String element = "" + XtrJsonBuilder.buildJSON(item);
                item.parseJSONForAdd(new String[]{"[" + element + "]"});
            }
            setState(State.IDLE);
            if (context != null) {
                loadDataByCriteria(DataListMode.Both, "");
            }

        } else if (action == Action.UPDATE || action == Action.ADD) {
            try {
                // A new document has no server id yet, so the reply's fileId (for example
                // {"fileId": 42}) is copied in before the local save, and the stored row is keyed
                // by the server id.
                if (currentDocument == null || currentDocument.getFileId() <= 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    long fileId = jsonObject.getLong("fileId");
                    currentDocument.setFileId(fileId);
                }
                super.addorUpdateData(currentDocument, action);
                objectNotifyListener.notifyObjectOnSucess(action);
            } catch (Exception e) {
                PrxLogger.e(tag, e.getMessage());
                if (objectNotifyListener != null) {
                    objectNotifyListener.notifyObjectOnError(action);
                }
            }
        } else if (action == Action.DELETE) {
            delete(responseCode);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Failed GETs are silent; any other failed request shows a toast and tells the listener.
        if (context != null && error != null && action != Action.GET) {
            DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
            if (objectNotifyListener != null) {
                objectNotifyListener.notifyObjectOnError(action);
            }
        }
    }

    @Override
    protected String getAPIAction() {
        // GET requests use "document"; ADD, UPDATE, DELETE and a cleared action all use "file".
        return action == Action.GET ? this.documentAction : this.fileAction;
    }

    @Override
    public void add(XtrSQLWrapper data, XtrObjectNotifyListener objectNotifyListener) {
        this.objectNotifyListener = objectNotifyListener;
        ((PatientDocument) data).setPatientId(patientId);
        currentDocument = (PatientDocument) data;
        if (((PatientDocument) data).getFileId() <= 0) {
            try {
                action = Action.ADD;
                // Registering this object makes the upload take its file name, bytes and part name
                // from getFileNameWithExtension, getFileData and getFILE_PART_NAME, all of which
                // read currentDocument.
                addXtrFileUploadObserver(this);
                JSONObject jsonObject = data.getJson();
                // getFileData must be non-null here, or the length lookup throws
                // NullPointerException.
                jsonObject.put("fileLength", ((PatientDocument) data).getFileData().length);
                POST(context, jsonObject, "patient", String.valueOf(patientId), null, null, this);
            } catch (JSONException e) {
            }
        } else {
            action = Action.UPDATE;
            addXtrFileUploadObserver(null);
            PUT(context, data, entityName, null, null, null);

        }
    }

    @Override
    public String getFileNameWithExtension() {
        // Joins fileName and fileType, so "scan" and "pdf" give "scan.pdf"; fileExtension is not
        // used.
        return currentDocument.getFileName() + "." + currentDocument.getFileType();
    }


    @Override
    public byte[] getFileData() {
        return currentDocument.getFileData();
    }

    @Override
    public String getFILE_PART_NAME() {
        return "uploadedFile";
    }

    @Override
    public boolean checkIsDeleted(PatientDocument sqlInstance) {
        return sqlInstance.getIsDeleted();
    }

    @Override
    public void setAndGetXtrSQLWrapper() {
        if (sqlWrapper == null) {
            sqlWrapper = new PatientDocument();
        }
    }

    @Override
    public String getSearchKeyValue(PatientDocument sqlInstance) {
        return sqlInstance.getFileName();
    }
}
