/*
 * PatientMedicationList is the FamilyDataController for one patient's medications: it configures
 * filtering on statusId, searching on brandName and the server action "medication", and reacts to
 * replies according to the action currently in progress. A plain GET reply is parsed on a
 * background thread, text labels are filled from Mlov ids, locally stored reminder flags are kept,
 * all rows are saved in one batch and the list is reloaded. A GET with a searchNotifier is a
 * favourite-drug search whose results go straight to that notifier. ADD and UPDATE replies are
 * applied to pendingMedication, which add must have set first, then stored before the listener
 * hears of success.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientMedicationList extends FamilyDataController<PatientMedication> {
  private static final String TAG = "PatientMedicationList";

  /**
   * Set by add and read when the ADD or UPDATE reply arrives; only the latest add is remembered,
   * so a second add before the first reply replaces it.
   */
  private PatientMedication pendingMedication;
  private String apiAction9 = "medication";

  /**
   * Leaves sqlWrapper unset; setAndGetXtrSQLWrapper creates it on demand.
   */
  public PatientMedicationList() {

  }

  public PatientMedicationList(Context context, long patientId) {
    super(context, patientId);

    sqlWrapper = new PatientMedication();

    // Finds the MedicationStatus codes ACT and DISCONT; if either is missing its id stays 0, and
    // when a code appears twice the last match wins.
    List<Mlov> mlovList = new Mlov().getMlovList("MedicationStatus");

    long activeStatusMlovId = 0;
    long completedStatusMlovId = 0;
    for (Mlov status : mlovList) {
      if (
          status.getCode().equalsIgnoreCase("ACT")) {
        activeStatusMlovId = status.getMlov_id();
      } else if(status.getCode().equalsIgnoreCase("DISCONT")) {
        completedStatusMlovId = status.getMlov_id();
      }
    }

    // Active and inactive lists both filter on statusId, using the ACT and DISCONT ids found above
    // as the values.
    Bundle params = new Bundle();
    params.putString("inActiveKey", "statusId");
    params.putString("activeKey", "statusId");
    params.putString("searchKey", "brandName");
    params.putString("activeValue", String.valueOf(activeStatusMlovId));
    params.putString("inActiveValue", String.valueOf(completedStatusMlovId));
    setConfiguration(params);
  }

  @Override
  public <T> void setExtraValues(T xtrWrapper) {
    // Fills only status, remark and frequency; parseResponse additionally fills doseUnit, duration
    // and dose.
    Mlov mlov = Mlov.getMlovTableHandler();
    PatientMedication medication = PatientMedication.class.cast(xtrWrapper);
    medication.setStatus(mlov.getMlovValueByMlovId(medication.getStatusId()));
    medication.setRemark(mlov.getMlovValueByMlovId(medication.getRemarkId()));
    medication.setFrequency(mlov.getMlovValueByMlovId(medication.getFrequencyId()));
  }

  @Override
  public void onResponse(String response, String identifier) {
    if (action == Action.GET) {
      // A set searchNotifier makes this GET a favourite-drug search, where doctorFavDrugs holds a
      // JSON array as a string. On a parse failure the error is logged and the notifier gets an
      // empty list.
      if (searchNotifier != null) {
        try {
          JSONObject obj = new JSONObject(response);
          String doctorFavDrugs = obj.getString("doctorFavDrugs");
          JSONArray jsonArr = new JSONArray(doctorFavDrugs);
          // Parsing doctorFavDrugs as an array makes a value that is not a JSON array fail into
          // the catch before parseJSONResponse sees it.
          doctorFavDrugs = jsonArr.toString();
          List<PatientMedication> patientMedications = new PatientMedication().parseJSONResponse(doctorFavDrugs);
          searchNotifier.notify(patientMedications);

        } catch (Exception e) {
          PrxLogger.e(TAG, e.getMessage());
          searchNotifier.notify(new ArrayList<XtrSQLWrapper>());
        }
      } else {
        parseResponse(response);
      }
    } else if (action == Action.UPDATE || action == Action.ADD) {
      handleAddOrUpdateResponse(response);
    } else if (action == Action.DELETE) {
      // The identifier passed with the reply selects the entry that the base delete removes.
      delete(identifier);
    }

  }

  @Override
  public void onError(VolleyError error) {
    // The state returns to IDLE on every error; a toast and notifications follow only when context
    // and error exist and the request was not a plain list GET, so a failed refresh stays silent.
    setState(State.IDLE);
    if (this.context != null && error != null && (action != Action.GET || searchNotifier != null)) {
      DeviceUtilities.showToast(this.context, XtrErrorHelper.getMessage(error, this.context));
      if (searchNotifier != null) {
        searchNotifier.notify(new ArrayList<XtrSQLWrapper>());
      }
      if (objectNotifyListener != null) {
        objectNotifyListener.notifyObjectOnError(action);
      }

    }
  }

  private void handleAddOrUpdateResponse(String response) {
    try {
      // A new medication takes its server-assigned id and dosage from the response
      if (pendingMedication == null || pendingMedication.getPatientMedicationId() <= 0) {
        JSONObject object = new JSONObject(response);
        JSONArray medicationsArray = object.getJSONArray("patientMedications");
        // When several entries come back, each one overwrites the pending medication, so the last
        // entry's id and dosage remain.
        for (int k = 0; k < medicationsArray.length(); k++) {
          JSONObject obj = medicationsArray.getJSONObject(k);
          pendingMedication.setPatientMedicationId(obj.getLong("patientMedicationId"));
          if(obj.has("dosage")) {
            pendingMedication.setDosage(obj.getString("dosage"));
          }
          if(obj.has("dosageId")) {
            pendingMedication.setDosageId(obj.getLong("dosageId"));
          }
        }
      }
      // Stored locally before listeners hear of success. Any exception is logged and the listener
      // gets an error.
      addorUpdateData(pendingMedication, action);
      objectNotifyListener.notifyObjectOnSucess(action);
    } catch (Exception ex) {
      PrxLogger.e(TAG, ex.getMessage());
      if (objectNotifyListener != null) {
        objectNotifyListener.notifyObjectOnError(action);
      }
    }
  }

  /**
   * Runs on a new thread, so setState, the save and loadDataByCriteria all happen off the thread
   * that received the reply.
   */
  protected void parseResponse(final String responseJson) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<PatientMedication> patientMedications = new ArrayList<>();
        List<PatientMedication> responcePatMedications = new PatientMedication().parseJSONResponse(responseJson);
        String patientMedicationStr = "";
        PatientMedication patMedication;
        Mlov mlovTableHandler = Mlov.getMlovTableHandler();
        for (PatientMedication patientMedication : responcePatMedications) {
          patMedication = PatientMedication.class.cast(patientMedication);
          patMedication.setRemark(mlovTableHandler.getMlovValueByMlovId(patMedication.getRemarkId()));
          patMedication.setDoseUnit(mlovTableHandler.getMlovValueByMlovId(patMedication.getDoseUnitId()));
          patMedication.setFrequency(mlovTableHandler.getMlovValueByMlovId(patMedication.getFrequencyId()));
          patMedication.setDuration(mlovTableHandler.getMlovValueByMlovId(patMedication.getDurationId()));
          // A doseId of 0 keeps the dose text that came in the JSON instead of replacing it with
          // an Mlov lookup.
          if (patMedication.getDoseId() != 0) {
            patMedication.setDose(mlovTableHandler.getMlovValueByMlovId(patMedication.getDoseId()));
          }

          patMedication.setStatus(mlovTableHandler.getMlovValueByMlovId(patMedication.getStatusId()));

          // Keep the locally stored reminder settings
          PatientMedication existingMedication = patMedication.getMedicationByMedicationId(patMedication.getPatientMedicationId());
          if (existingMedication != null) {
            patMedication.setReminderEnabled(existingMedication.isReminderEnabled());
            patMedication.setCanDisplayReminder(existingMedication.isCanDisplayReminder());
          }

          patientMedications.add(patMedication);

          // Joins each row's JSON with commas; two medications give "[{...},{...}]" once wrapped
          // below.
          if (!patientMedicationStr.isEmpty()) {
            patientMedicationStr += ",";
          }
          String JsonStr = "" + XtrJsonBuilder.buildJSON(patMedication);
          patientMedicationStr += JsonStr;
        }

        String[] pojoJson = {"[" + patientMedicationStr + "]"};

        // The whole array is saved in one call made through the first row; an empty reply saves
        // nothing but still resets the state and reloads.
        if (patientMedications.size() > 0) {
          PatientMedication aPatientMedication = patientMedications.get(0);
          aPatientMedication.parseJSONForAdd(pojoJson);
        }

        setState(State.IDLE);

        if (PatientMedicationList.this.context != null) {
          // The context must be a CoreSystemContext, otherwise this cast throws
          // ClassCastException; the list reloads in its default mode with empty criteria.
          DataListMode coverModeValue = ((CoreSystemContext) PatientMedicationList.this.context).getdefaultListMode();
          loadDataByCriteria(coverModeValue, "");
        }
      }
    }).start();
  }

  @Override
  protected String getAPIAction() {
    // Server action name that the base controller uses for this list's requests.
    return apiAction9;
  }

  @Override
  public void add(XtrSQLWrapper iXtrWrapper, XtrObjectNotifyListener objectNotifyListener) {
    // An id of 0 or below marks a new medication: it is sent as ADD with the start date set to the
    // current time in the pattern "dd MMM, yyyy hh:mm:ss a". Otherwise it is sent as UPDATE.
    if (((PatientMedication) iXtrWrapper).getPatientMedicationId() <= 0) {
      action = Action.ADD;
      ((PatientMedication) iXtrWrapper).setStartDate(XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy hh:mm:ss a"));
      ((PatientMedication) iXtrWrapper).setPatientId(patientId);
    } else {
      action = Action.UPDATE;
    }
    ((PatientMedication) iXtrWrapper).setPatientId(patientId);
    // Must be stored before super.add sends the request, because handleAddOrUpdateResponse reads
    // it when the reply arrives.
    pendingMedication = (PatientMedication) iXtrWrapper;
    super.add(iXtrWrapper, objectNotifyListener);
  }

  @Override
  public void setAndGetXtrSQLWrapper() {
    if (sqlWrapper == null) {
      sqlWrapper = new PatientMedication();
    }
  }

  @Override
  public boolean checkIsDeleted(PatientMedication response) {
    // Entries flagged as deleted are treated as deleted by the base controller.
    return response.isDeleted();
  }
  @Override
  public String getSearchKeyValue(PatientMedication response) {
    // Search text is matched against the brand name, in line with the searchKey configured in the
    // constructor.
    return response.getBrandName();
  }
}
