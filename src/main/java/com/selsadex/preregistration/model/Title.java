/*
 * Loads name prefix options for an account from the remote "prefix" resource into this object's
 * list. getTitleList sends one GET for page 1 with page size 4, turns each JSON array element into
 * a new Title holding a prefix code and name, and then reports SUCCESS to the listener; request
 * errors reach it as ERROR. Read getSpnrTitleArrayList only after the success callback, because
 * the list fills asynchronously.
 */
package com.selsadex.preregistration.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Title {
    int pageNo = 1;
    int pageSize = 4;
    private String resourceName = "prefix";
    /**
     * Filled by the response callback and never cleared here, so calling getTitleList twice adds
     * both replies' rows.
     */
    private ArrayList<Title> titleList = new ArrayList<Title>();
    private String prefixCode;
    private String prefixName;

    public ArrayList<Title> getSpnrTitleArrayList() {
        return titleList;
    }


    public String getPrefixCode() {
        return prefixCode;
    }

    public void setPrefixCode(String prefixCode) {
        this.prefixCode = prefixCode;
    }

    public String getPrefixName() {
        return prefixName;
    }

    public void setPrefixName(String prefixName) {
        this.prefixName = prefixName;
    }

    public void getTitleList(Context ctx, String accCode, final XtrObjectNotifyListener listener) {
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        // For accCode "A1" this yields searchQuery=&accountCode=A1&pageNo=1&pageSize=4, with the
        // search term empty.
        String queryString = "searchQuery=&accountCode=" + accCode + "&pageNo=" + this.pageNo + "&pageSize=" + this.pageSize;

        xtrAPIRequestHandler.GET(ctx, "external", null, resourceName, queryString, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String identifier) {
                try {
                    JSONArray titleJsonArray = new JSONArray(response);
                    for (int i = 0; i < titleJsonArray.length(); i++) {
                        JSONObject Obj = titleJsonArray.getJSONObject(i);
                        Title spnrTitle = new Title();
                        spnrTitle.setPrefixCode(Obj.getString("prefixCode"));
                        spnrTitle.setPrefixName(Obj.getString("prefixName"));
                        // Inserting at index 0 reverses the reply: prefixes A, B, C end up as C,
                        // B, A.
                        titleList.add(0, spnrTitle);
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
