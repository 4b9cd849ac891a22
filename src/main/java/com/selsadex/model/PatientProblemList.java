/*
 * Manages a patient's list of diagnoses on top of FamilyDataController, which gets the API action
 * "diagnosis" and the active and inactive status filters built in the constructor. Server replies
 * reach onResponse, where the pending action picks the path. A GET either feeds search results to
 * searchNotifier or loads the downloaded problems and reloads the list. ADD and UPDATE pass
 * currentProblem to addorUpdateData once it carries a server id, and DELETE hands on the reply
 * tag. add must run before an ADD or UPDATE reply, since it records the problem that onResponse
 * completes.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientProblemList extends FamilyDataController<PatientProblem> implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {
    private String diagnosisAction = "diagnosis";
    /**
     * The problem last passed to add; the ADD or UPDATE branch of onResponse completes it and
     * hands it to addorUpdateData.
     */
    private PatientProblem currentProblem;

    public PatientProblemList(Context context, long patientId) {
        super(context, patientId);
        sqlWrapper = new PatientProblem();
        Mlov mlov = new Mlov();
        // Splits the Status Mlov entries by code: the one coded "A", ignoring case, gives
        // activeValue, and every other id joins inActiveValue with " , ". Ids 5 (A), 6 and 7 give
        // activeValue "5" and inActiveValue "6 , 7"; with no "A" entry activeValue stays null, and
        // a later "A" entry overwrites an earlier one.
        List<Mlov> mlovList = mlov.getMlovList("Status");
        String inActiveValue = null;
        String activeValue = null;
        for (Mlov m : mlovList) {
            if (m.getCode().equalsIgnoreCase("A")) {
                activeValue = m.getMlov_id() + "";
            } else {
                if (inActiveValue == null)
                    inActiveValue = m.getMlov_id() + "";
                else
                    inActiveValue += " , " + m.getMlov_id();
            }
        }
        // Both filters use the statusId column, with the id strings built above as their values.
        Bundle bundle = new Bundle();
        bundle.putString("activeKey", "statusId");
        bundle.putString("inActiveKey", "statusId");
        bundle.putString("searchKey", "genericName");
        bundle.putString("activeValue", activeValue);
        bundle.putString("inActiveValue", inActiveValue);
        setConfiguration(bundle);
    }

    private void loadProblems(String response) {
        ArrayList<PatientProblem> itemList = new ArrayList<>();
        List problemList = new PatientProblem().parseJSONResponse(response);
        Mlov mlov = Mlov.getMlovTableHandler();
        // Each parsed problem gets this list's patientId and its status text. It is then
        // serialized on its own and passed to parseJSONForAdd as a one-element JSON array string
        // such as "[{...}]".
        for (PatientProblem problem : (List<PatientProblem>) problemList) {
            problem.setPatientId(patientId);
            problem.setStatus(mlov.getMlovValueByMlovId(problem.getStatusId()));
            itemList.add(problem);
            String jasonStringCreated = XtrJsonBuilder.buildJSON(problem) + "";
            String[] jsonStringArray = new String[]{"[" + jasonStringCreated + "]"};
            problem.parseJSONForAdd(jsonStringArray);
        }
        // After every problem is handed over, the state returns to IDLE. Only when a context
        // exists is the list reloaded, with the app's default list mode and an empty second
        // argument; the context must be a CoreSystemContext or the cast throws ClassCastException.
        setState(State.IDLE);
        if (context != null) {
            CoreSystemContext coreSystemContext = (CoreSystemContext) context;
            loadDataByCriteria(coreSystemContext.getdefaultListMode(), "");
        }
    }

    @Override
    public void onResponse(String response, String tag) {
        // A GET with a searchNotifier set is a search: the reply's docFavCodes value is itself a
        // JSON array in string form, so it is parsed twice. Any failure is logged and the notifier
        // still gets an answer, an empty list.
        if (action == Action.GET) {
            if (searchNotifier != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = new JSONArray(object.getString("docFavCodes"));
                    searchNotifier.notify(new PatientProblem().parseJSONResponse(array.toString()));
                } catch (Exception e) {
                    PrxLogger.e(this.tag, e.getMessage());
                    searchNotifier.notify(new ArrayList());
                }

            } else {
                loadProblems(response);
            }
        } else if (action == Action.UPDATE || action == Action.ADD) {
            try {
                // A new problem (id 0 or below) takes the patientDiagnosisId returned by the server
                // before it is stored locally, so the local row carries the server key.
                if (currentProblem == null || currentProblem.getPatientDiagnosisId() <= 0) {
                    JSONObject object = new JSONObject(response);
                    long prescriptionId = object.getLong("patientDiagnosisId");
                    currentProblem.setPatientDiagnosisId(prescriptionId);
                }
                addorUpdateData(currentProblem, action);
                objectNotifyListener.notifyObjectOnSucess(action);
            } catch (Exception e) {
                PrxLogger.e(this.tag, e.getMessage());
                if (objectNotifyListener != null) {
                    objectNotifyListener.notifyObjectOnError(action);
                }
            }
        } else if (action == Action.DELETE) {
            // The reply tag is passed to delete as its argument.
            delete(tag);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // State returns to IDLE on every error, before the checks below.
        setState(State.IDLE);
        if (context != null && error != null) {
            // A failed plain list load, with no searchNotifier, ends here without a toast. Other
            // failures show the message from XtrErrorHelper, give an empty result to a waiting
            // searchNotifier and report the action to objectNotifyListener.
            if (action == Action.GET && searchNotifier == null)
                return;
            DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
            if (searchNotifier != null)
                searchNotifier.notify(new ArrayList());
            if (objectNotifyListener != null) {
                objectNotifyListener.notifyObjectOnError(action);
            }
        }
    }

    @Override
    protected String getAPIAction() {
        return diagnosisAction;
    }

    @Override
    public void add(XtrSQLWrapper sqlWrapperToAdd, XtrObjectNotifyListener notifyListener) {
        ((PatientProblem) sqlWrapperToAdd).setPatientId(patientId);
        // Kept for onResponse, which needs this same object when the reply arrives. An id of 0 or
        // below selects ADD and anything else UPDATE; action is set before super.add because
        // onResponse later branches on it.
        currentProblem = (PatientProblem) sqlWrapperToAdd;
        if (currentProblem.getPatientDiagnosisId() <= 0) {
            action = Action.ADD;
        } else {
            action = Action.UPDATE;
        }
        if (currentProblem.getPatientDiagnosisId() <= 0) {
            action = Action.ADD;
        } else {
            action = Action.UPDATE;
        }
        super.add(sqlWrapperToAdd, notifyListener);
    }

    @Override
    public boolean checkIsDeleted(PatientProblem currentProblem) {
        return currentProblem.isDeleted();
    }

    @Override
    public void setAndGetXtrSQLWrapper() {
        // Creates the wrapper only when missing, so the one made in the constructor is kept.
        if (sqlWrapper == null) {
            sqlWrapper = new PatientProblem();
        }
    }

    @Override
    public <T> void setExtraValues(T data) {
        // The same enrichment loadProblems applies: this list's patientId, and the status text
        // looked up from statusId.
        Mlov mlov = Mlov.getMlovTableHandler();
        PatientProblem problem = (PatientProblem) data;
        problem.setPatientId(patientId);
        problem.setStatus(mlov.getMlovValueByMlovId(problem.getStatusId()));
    }

    @Override
    public String getSearchKeyValue(PatientProblem data) {
        // Searches match on shortName.
        return data.getShortName();
    }
}
