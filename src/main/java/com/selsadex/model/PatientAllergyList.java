/*
 * Keeps one person's allergy list in step with the server. A GET either refreshes the stored
 * allergies or, when a search listener is present, returns favourite drugs to that listener. The
 * inherited action field routes each reply. add records the allergy being saved in pendingAllergy
 * and sets action before handing off to the parent. onResponse later finds that allergy through
 * pendingAllergy, fills in its server id if needed and stores it. searchMode only chooses which
 * endpoint name getAPIAction returns.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientAllergyList extends FamilyDataController<PatientAllergy> implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    /**
     * getAPIAction returns this name while searchMode is true and defaultActionName otherwise.
     */
    private String searchActionName = "medication";
    private String defaultActionName = "allergies";
    private boolean searchMode;
    /**
     * Set by each add call and read back in onResponse for ADD and UPDATE, so a second add before
     * the first reply arrives replaces the allergy that reply will update.
     */
    private PatientAllergy pendingAllergy;

    public PatientAllergyList(Context context, long personId) {

        super(context, personId);
        sqlWrapper = new PatientAllergy();
        // The active and inactive keys name the same isActive field and differ only in the values
        // "1" and "0"; the search key names genericName.
        Bundle configBundle = new Bundle();
        configBundle.putString("inActiveKey", "isActive");
        configBundle.putString("activeKey", "isActive");
        configBundle.putString("searchKey", "genericName");
        configBundle.putString("activeValue", "1");
        configBundle.putString("inActiveValue", "0");
        setConfiguration(configBundle);
    }


    /**
     * Return search status
     *
     * @return - True: Search data, False: Default Data
     */
    public boolean isSearch() {
        return searchMode;
    }

    /**
     * Set search status
     *
     * @param search - True: Search data, False: Default Data
     */
    public void setSearch(boolean search) {
        searchMode = search;
    }

    /**
     * Parses the fetched allergies, decorates each one, writes the whole batch through
     * parseJSONForAdd, then sets state to IDLE and reloads the list.
     */
    private void storeFetchedAllergies(String jsonString) {

        List<XtrSQLWrapper> dataObjects = new ArrayList<XtrSQLWrapper>();
        List<XtrSQLWrapper> allergies = new PatientAllergy().parseJSONResponse(jsonString);
        String jsonAllergies = "";

        PatientAllergy patientAllergy;
        for (XtrSQLWrapper wrapper : allergies) {
            patientAllergy = PatientAllergy.class.cast(wrapper);
            if (patientAllergy.getIsActive()) {
                patientAllergy.setStatus("Active");
            } else {
                patientAllergy.setStatus("Inactive");
            }
            // Every fetched record gets the same allergy type id: the one Mlov returns for the
            // code "DRG".
            long drugAllergyId = new Mlov().getMlovIdByMlovCode("DRG");
            patientAllergy.setAllergyTypeId(drugAllergyId);
            patientAllergy.setPatientId(patientId);
            dataObjects.add(patientAllergy);
            // Adds a comma before every entry but the first, so two records give "{a},{b}" and,
            // once bracketed, "[{a},{b}]"; an empty reply gives "[]".
            if (!jsonAllergies.isEmpty()) {
                jsonAllergies += ",";
            }
            jsonAllergies += XtrJsonBuilder.buildJSON(patientAllergy);
        }
        jsonAllergies = "[" + jsonAllergies + "]";
        String[] params = new String[1];
        params[0] = jsonAllergies;
        new PatientAllergy().parseJSONForAdd(params);

        // The reload runs only when a context exists, because the list mode is read from it as a
        // CoreSystemContext.
        setState(State.IDLE);
        if (context != null) {
            loadDataByCriteria(((CoreSystemContext) context).getdefaultListMode(), "");
        }
    }


    /**
     * parse Response from server
     *
     * @param response - Server response string
     */
    @Override
    public void onResponse(String response, String elementId) {

        // A GET with a search listener is a favourite-drug search, and its reply wraps the array
        // under "doctorFavDrugs". Any other GET is the patient's own allergy list. A search reply
        // that fails to parse is logged, and the listener gets an empty list.
        if (action == Action.GET) {
            if (searchNotifier != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray favDrugsList = new JSONArray(jsonObject.getString("doctorFavDrugs"));

                    parseFavouriteDrugs(favDrugsList.toString());
                }catch (Exception e){
                    PrxLogger.e(tag, e.getMessage());
                    searchNotifier.notify(new ArrayList<PatientAllergy>());
                }
            } else {
                storeFetchedAllergies(response);
            }
        } else if (action == Action.UPDATE || action == Action.ADD) {

            try {
                // An UPDATE of an allergy that already has a positive id skips parsing the reply.
                // A new allergy takes its id from the reply.
                if (pendingAllergy != null && pendingAllergy.getPatientAllergyId() > 0) {
                    //Do nothing, instance already contains pid
                } else {
                    // For a reply such as {"patientAllergyIds":[57]}, getString yields the array
                    // text, which is parsed again, and element 0 gives id 57.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray allergyArray = new JSONArray(jsonObject.getString("patientAllergyIds"));
                    long patientallergyId = allergyArray.getLong(0);
                    pendingAllergy.setPatientAllergyId(patientallergyId);
                }
                // The id must be set before addorUpdateData so the stored copy carries the server
                // key. Any parse or store exception skips the success notice and reports an error
                // instead.
                addorUpdateData(pendingAllergy, action);
                objectNotifyListener.notifyObjectOnSucess(action);

            } catch (Exception e) {
                PrxLogger.e(tag, e.getMessage());
                if (objectNotifyListener != null) {
                    objectNotifyListener.notifyObjectOnError(action);
                }
            }

        } else if (action == Action.DELETE) {
            delete(elementId);
        }
    }


    /**
     * Parse response from Server by type of data
     *
     * @param favDrugs - Server response String
     */
    private void parseFavouriteDrugs(String favDrugs) {

        ArrayList<PatientAllergy> arrList = new ArrayList<>();

        // A null or empty payload still notifies the listener, with an empty list.
        if (favDrugs == null || favDrugs.equals("")) {
            searchNotifier.notify(arrList);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(favDrugs);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    PatientAllergy patientAllergy = new PatientAllergy();
                    // The opt getters fall back to 0, "" and false when a key is missing, so a
                    // sparse entry still becomes an allergy.
                    patientAllergy.setDrugId(jsonObject.optInt("drugId"));
                    patientAllergy.setAllergyName(jsonObject.optString("brandName"));
                    patientAllergy.setGenericName(DeviceUtilities.toCamelCase(jsonObject.optString("genericName")));
                    patientAllergy.setIsActive(jsonObject.optBoolean("isActive"));
                    arrList.add(patientAllergy);
                }

                // Sorts by generic name with non-alphanumeric characters stripped and case
                // ignored. For example, "Co-Amoxiclav" becomes "CoAmoxiclav" and sorts before
                // "cobalt", because after "co" the letter a precedes b.
                Collections.sort(arrList, new Comparator<PatientAllergy>() {
                    @Override
                    public int compare(PatientAllergy lhs, PatientAllergy rhs) {

                        String lhsName = lhs.getGenericName().replaceAll("[^a-zA-Z0-9]+", "");
                        String rhsName = rhs.getGenericName().replaceAll("[^a-zA-Z0-9]+", "");

                        return lhsName.compareToIgnoreCase(rhsName);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            searchNotifier.notify(arrList);
        }
    }


    /**
     * Parse response from Server if error occurs
     *
     * @param error - Volley error
     */
    @Override
    public void onError(VolleyError error) {

        // The state goes back to IDLE before either early return, so it is reset on every error.
        setState(State.IDLE);
        if (context == null) {
            return;
        }

        // A failed plain list fetch, with no search listener, is silent: no toast and no listener
        // call.
        if (error == null || (action == Action.GET && searchNotifier == null)) {
            return;
        }

        DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));

        // A search caller still gets a reply, as an empty list, after the toast.
        if (searchNotifier != null) {
            ArrayList<PatientAllergy> arrayList = new ArrayList<>();
            searchNotifier.notify(arrayList);
        }

        if (objectNotifyListener != null) {
            objectNotifyListener.notifyObjectOnError(action);
        }
    }


    @Override
    protected String getAPIAction() {
        if (searchMode) {
            return searchActionName;
        } else {
            return defaultActionName;
        }
    }

    @Override
    public void add(XtrSQLWrapper wrapper,
            XtrObjectNotifyListener objectNotifyListener) {

        PatientAllergy allergy = (PatientAllergy) wrapper;
        // An id of zero or below means the allergy has never been saved, so it is sent as ADD;
        // otherwise it is sent as UPDATE.
        if (allergy.getPatientAllergyId() <= 0) {
            action = Action.ADD;
            allergy.setPatientId(patientId);
        } else {
            action = Action.UPDATE;
        }
        allergy.setPatientId(patientId);

        // The action and pendingAllergy must be set before super.add, because onResponse reads
        // both to handle the reply.
        pendingAllergy = allergy;

        super.add(wrapper, objectNotifyListener);

    }

    @Override
    public boolean checkIsDeleted(PatientAllergy modelObject) {
        return modelObject.isDeleted();
    }

    @Override
    public void setAndGetXtrSQLWrapper() {
        // Recreates the wrapper only when it has been cleared, leaving an existing one in place.
        if (sqlWrapper == null) {
            sqlWrapper = new PatientAllergy();
        }
    }

    @Override
    public String getSearchKeyValue(PatientAllergy modelObject) {
        return modelObject.getAllergyName();
    }
}
