/*
 * Loads the marital status options for an account from the remote "maritalStatus" resource into
 * this object's list. getMaritalStatusList sends one GET for page 1 with page size 4, parses the
 * JSON array reply into new SpnrMaritalStatus items carrying only a code and a name, and then
 * notifies the listener with SUCCESS; a request error goes to the listener as ERROR. The list is
 * filled asynchronously, so callers read getSpnrMaritalStatusArrayList after the success callback.
 */
package com.selsadex.preregistration.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpnrMaritalStatus implements Serializable {
    int pageNo = 1;
    int pageSize = 4;
    private String resourceName = "maritalStatus";
    /**
     * Appended to by every response and never cleared here, so repeated calls accumulate entries
     * from each reply.
     */
    private ArrayList<SpnrMaritalStatus> maritalStatusList = new ArrayList<SpnrMaritalStatus>();
    private String maritalStatusCode;
    private String maritalStatusName;

    public ArrayList<SpnrMaritalStatus> getSpnrMaritalStatusArrayList() {
        return maritalStatusList;
    }


    public String getMaritalStatusCode() {
        return maritalStatusCode;
    }

    public void setMaritalStatusCode(String maritalStatusCode) {
        this.maritalStatusCode = maritalStatusCode;
    }

    public String getMaritalStatusName() {
        return maritalStatusName;
    }

    public void setMaritalStatusName(String maritalStatusName) {
        this.maritalStatusName = maritalStatusName;
    }

    public void getMaritalStatusList(Context ctx, String accCode, final XtrObjectNotifyListener listener) {
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        // For accCode "A1" this gives searchQuery=&accountCode=A1&pageNo=1&pageSize=4, with an
        // empty search term.
        String queryString = "searchQuery=&accountCode=" + accCode + "&pageNo=" + this.pageNo + "&pageSize=" + this.pageSize;

        xtrAPIRequestHandler.GET(ctx, "external", null, resourceName, queryString, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String identifier) {
                try {
                    JSONArray maritalStatusJsonArray = new JSONArray(response);
                    for (int i = 0; i < maritalStatusJsonArray.length(); i++) {
                        JSONObject Obj = maritalStatusJsonArray.getJSONObject(i);
                        SpnrMaritalStatus spnrMaritalStatus = new SpnrMaritalStatus();
                        // getString throws JSONException when a row lacks the key, which jumps to
                        // the catch and stops the loop; rows already added stay in the list.
                        spnrMaritalStatus.setMaritalStatusCode(Obj.getString("maritalStatusCode"));
                        spnrMaritalStatus.setMaritalStatusName(Obj.getString("maritalStatusName"));
                        // Each parsed row goes to the front, so the list holds the reply in
                        // reverse order: A, B, C becomes C, B, A.
                        maritalStatusList.add(0, spnrMaritalStatus);
                    }
                    listener.notifyObjectOnSucess(Action.SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.notifyObjectOnError(Action.ERROR);
            }
        });

    }
}
