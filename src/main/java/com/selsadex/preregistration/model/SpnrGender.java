/*
 * Loads the gender options for an account from the remote "gender" resource and keeps them in this
 * object's list. getGenderList sends one GET for page 1 with page size 4, turns each element of
 * the JSON array reply into a new SpnrGender holding only a code and a name, then tells the
 * listener SUCCESS; a request error is passed on as ERROR. The list fills asynchronously, so
 * callers should read getSpnrGenderArrayList only after the success callback.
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

public class SpnrGender implements Serializable {
    int pageNo = 1;
    int pageSize = 4;
    private String resourceName = "gender";
    /**
     * Filled by the response callback and never cleared here, so a second call to getGenderList
     * adds to the entries already present.
     */
    private ArrayList<SpnrGender> genderList = new ArrayList<SpnrGender>();
    private String genderCode;
    private String genderName;

    public ArrayList<SpnrGender> getSpnrGenderArrayList() {
        return genderList;
    }


    public String getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public String getGenderName() {
        return genderName;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public void getGenderList(Context ctx, String accCode, final XtrObjectNotifyListener listener) {
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        // With accCode "A1" this yields searchQuery=&accountCode=A1&pageNo=1&pageSize=4; the
        // search term is left empty.
        String queryString = "searchQuery=&accountCode=" + accCode + "&pageNo=" + pageNo + "&pageSize=" + pageSize;

        xtrAPIRequestHandler.GET(ctx, "external", null, resourceName, queryString, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String identifier) {
                try {
                    JSONArray genderJsonArray = new JSONArray(response);
                    for (int i = 0; i < genderJsonArray.length(); i++) {
                        JSONObject Obj = genderJsonArray.getJSONObject(i);
                        SpnrGender spnrGender = new SpnrGender();
                        spnrGender.setGenderCode(Obj.getString("genderCode"));
                        spnrGender.setGenderName(Obj.getString("genderName"));
                        // Inserting at index 0 reverses the reply's order: rows A, B, C end up in
                        // the list as C, B, A.
                        genderList.add(0, spnrGender);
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
