/*
 * Describes one next-of-kin relationship and, through getRelationshipList, loads an account's
 * relationships. The load sends a GET through XtrAPIRequestHandler with a query of an empty
 * search, the account code and a fixed page, parses the response as a JSON array and builds a
 * Relationship from each element's code and name. Each is inserted at the front of this instance's
 * relationships list, and the listener is then told of success; a request error goes to the
 * listener's error callback.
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

public class Relationship implements Serializable {

    String relationshipCode;
    String relationshipName;

    /**
     * Every request asks for page 1 with 4 entries; nothing here changes either value.
     */
    int pageNo = 1;
    int pageSize = 4;
    private String resultKey = "nokRelationshipCode";
    /**
     * Filled by getRelationshipList on this instance; each call adds without clearing, so repeated
     * loads keep earlier entries.
     */
    private ArrayList<Relationship> relationships = new ArrayList<>();

    public ArrayList<Relationship> getRelationshipArrayList() {
        return relationships;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
        this.relationshipName = relationshipName;
    }

    public String getRelationshipCode() {
        return relationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

    /**
     * Loads the next-of-kin relationships of the Account
     *
     * @param context context
     * @param accountCode accountCode
     * @param listener listener
     */
    public void getRelationshipList(Context context, final String accountCode, final XtrObjectNotifyListener listener) {

        XtrAPIRequestHandler xtrapirequesthandler = new XtrAPIRequestHandler();
        // accountCode is joined in as given; e.g. "AC1" gives
        // searchQuery=&accountCode=AC1&pageNo=1&pageSize=4.
        String url = "searchQuery=&" + "accountCode=" + accountCode + "&" +
                "pageNo=" + pageNo + "&" +
                "pageSize=" + pageSize;

        xtrapirequesthandler
                .GET(context, "external", null, resultKey, url, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String response, String action_taken) {
                        JSONArray jArray;
                        try {
                            jArray = new JSONArray(response);

                            Relationship nok;
                            for (int i = 0; i < jArray.length(); ++i) {
                                JSONObject jObject = jArray.getJSONObject(i);
                                nok = new Relationship();
                                // Both keys must be present; a missing one throws JSONException
                                // and stops the loop, leaving earlier elements in the list.
                                nok.setRelationshipCode(jObject.getString("nokRelationshipCode"));
                                nok.setRelationshipName(jObject.getString("nokRelationshipName"));
                                // Inserting at index 0 reverses the response order: [A, B, C] is
                                // stored as [C, B, A].
                                relationships.add(0, nok);
                            }
                            // Reached only when every element parsed; after a JSONException the
                            // trace is printed and neither listener method is called.
                            listener.notifyObjectOnSucess(Action.SUCCESS);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.notifyObjectOnError(Action.ERROR);
                    }

                })
        ;
    }
}
