/*
 * Describes one religion and, through getReligionList, loads an account's religions. The load
 * sends a GET through XtrAPIRequestHandler with an empty search, the account code and a fixed
 * page, parses the response as a JSON array and builds a Religion from each element's code and
 * name. Each is inserted at the front of this instance's list, which setSpnrReligionArrayList can
 * swap beforehand, and the listener then hears of success or, on a request error, of the error.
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

public class Religion implements Serializable{
    public String religionCode;
    public String religionName;


    /**
     * Every request asks for page 1 with 4 entries; nothing here changes either value.
     */
    int pageNo = 1;
    int pageSize = 4;
    private String resultKey = "religion";
    /**
     * Filled by getReligionList on this instance; each call adds without clearing, so repeated
     * loads keep earlier entries.
     */
    private ArrayList<Religion> religions = new ArrayList<>();

    /**
     * Keeps the given list by reference, so a later getReligionList inserts into the caller's
     * list.
     */
    public void setSpnrReligionArrayList(ArrayList<Religion> react_spnrStates) {
        this.religions = react_spnrStates;
    }

    /**
     * Getter for religionCode, with the name spelled as it stands.
     */
    public String getReglionCode() {
        return religionCode;
    }

    public void setReligionCode(String religionCode) {
        this.religionCode = religionCode;
    }

    public String getReligionName() {
        return religionName;
    }

    public void setReligionName(String religionName) {
        this.religionName = religionName;
    }

    public ArrayList<Religion> getSpnrReligionArrayList() {
        return religions;
    }


    /**
     * Loads the religions of the Account
     *
     * @param context context
     * @param accountCode accountCode
     * @param listener listener
     */
    public void getReligionList(Context context, final String accountCode, final XtrObjectNotifyListener listener) {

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

                            Religion religion;
                            for (int i = 0; i < jArray.length(); ++i) {
                                JSONObject jObject = jArray.getJSONObject(i);
                                religion = new Religion();
                                // Both keys must be present; a missing one throws JSONException
                                // and stops the loop, leaving earlier elements in the list.
                                religion.setReligionCode(jObject.getString("religionCode"));
                                religion.setReligionName(jObject.getString("religionName"));
                                // Inserting at index 0 reverses the response order: [A, B, C] is
                                // stored as [C, B, A].
                                religions.add(0,religion);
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
