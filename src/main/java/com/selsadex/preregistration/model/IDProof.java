/*
 * Describes one ID proof type and, through getIDProofList, loads the ID proof types of an account.
 * The load sends a GET through XtrAPIRequestHandler with a query of an empty search, the account
 * code and a fixed page number and size, then parses the response text as a JSON array. Each
 * element becomes a new IDProof with only its type set, added to this instance's proofs list, and
 * the listener is then told of success; a request error goes to the listener's error callback
 * instead.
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

public class IDProof implements Serializable {
    String code;
    String type;

    /**
     * Every request asks for page 1 with 4 entries; nothing here changes either value.
     */
    int pageNo = 1;
    int pageSize = 4;
    private String resultKey = "idProofType";
    /**
     * Filled by getIDProofList on this same instance; each call adds to it without clearing, so
     * repeated loads keep earlier entries.
     */
    private ArrayList<IDProof> proofs = new ArrayList<>();

    public String getIdProofCode() {
        return code;
    }

    public void setIdProofCode(String code) {
        this.code = code;
    }

    public ArrayList<IDProof> getIDProofArrayList() {
        return proofs;
    }

    public String getIdProofType() {
        return type;
    }

    public void setIdProofType(String type) {
        this.type = type;
    }

    /**
     * Loads the ID proof types of the Account
     *
     * @param context context
     * @param accountCode accountCode
     * @param listener listener
     */
    public void getIDProofList(Context context, final String accountCode, final XtrObjectNotifyListener listener) {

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

                            IDProof idProof;
                            for (int i = 0; i < jArray.length(); ++i) {
                                JSONObject jObject = jArray.getJSONObject(i);
                                idProof = new IDProof();
                                // Only idProofType is read, so the code field of each parsed entry
                                // stays null; a missing key throws JSONException.
                                idProof.setIdProofType(jObject.getString("idProofType"));
                                // Appending keeps the response order: [A, B, C] is
                                // stored as [A, B, C].
                                proofs.add(idProof);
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
