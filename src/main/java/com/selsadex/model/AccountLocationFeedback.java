/*
 * Sends a set of answers keyed by question id, together with a location id and a person id, to the
 * server in one POST. sendFeedback turns the map into a JSON array of answer objects, wraps it
 * with locationId and personId, and shows a progress dialog during the request. When the result
 * arrives it dismisses the dialog and shows a toast, and it leaves the screen through
 * onBackPressed only on success.
 */
package com.selsadex.model;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.selsadex.R;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.utils.DeviceUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLocationFeedback {

    private Long personId;
    private Long locationId;
    private String comment;

    /**
     * Keyed by question id; each value supplies the answer mode and an optional score id and score
     * text.
     */
    private HashMap<Integer,Feedback> accountLocationFeedbackResponces;


    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public HashMap<Integer, Feedback> getAccountLocationFeedbackResponces() {
        return accountLocationFeedbackResponces;
    }

    public void setAccountLocationFeedbackResponces(HashMap<Integer, Feedback> accountLocationFeedbackResponces) {
        this.accountLocationFeedbackResponces = accountLocationFeedbackResponces;
    }

    public void sendFeedback(final Activity activity) {
        // Nothing is sent and no dialog is shown when there are no answers.
        if( accountLocationFeedbackResponces == null || accountLocationFeedbackResponces.size() <=0) {
            return;
        }

        try {

            final ProgressDialog progressDialog = new ProgressDialog(activity);

            progressDialog.setTitle("Please wait ...");
            progressDialog.setMessage("Sending feedback request ...");
            progressDialog.setIndeterminate(true);
            // Cancelling only hides the dialog; the request below still runs and its callbacks
            // still fire.
            progressDialog.setCancelable(true);

            progressDialog.show();

            // This local array hides the field of the same name, hence this. on the map in the
            // loop.
            JSONArray accountLocationFeedbackResponces = new JSONArray();
            // HashMap order is unspecified, so the order of answers in the array is not fixed.
            for (Map.Entry<Integer, Feedback> entry : this.accountLocationFeedbackResponces.entrySet())
            {
                Integer questionId = entry.getKey();
                Feedback feedback = entry.getValue();

                JSONObject feedbackObject = new JSONObject();
                feedbackObject.put("questionId",questionId);
                feedbackObject.put("answerModeId",feedback.getAnswer_mode_id());
                // getScoreId and getScoreText must not return null, as trim is called on them;
                // blank values are left out of the object.
                if( feedback.getScoreId().trim().length() > 0) {
                    feedbackObject.put("scoreId",feedback.getScoreId());
                }
                if( feedback.getScoreText().trim().length() > 0) {
                    feedbackObject.put("scoreText",feedback.getScoreText());
                }

                accountLocationFeedbackResponces.put(feedbackObject);
            }



            JSONObject jsonObject = new JSONObject();
            // The payload has the shape
            // {"locationId":..,"personId":..,"accountLocationFeedbackResponces":[{"questionId":3,"answerModeId":..,"scoreText":"ok"}]}.
            jsonObject.put("locationId",locationId);
            jsonObject.put("personId",personId);
            jsonObject.put("accountLocationFeedbackResponces",accountLocationFeedbackResponces);


            XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
            xtrAPIRequestHandler.POST(activity.getApplicationContext(), jsonObject, "patient", null, "feedback", null, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                @Override
                public void onResponse(String response, String fullResponse) {
                    if( progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if( activity != null) {
                        // The UI work goes through runOnUiThread, so it runs on the main thread
                        // whichever thread calls the listener.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceUtilities.showToastWithMessage(activity, activity.getString(R.string.FeedbackSuccessMsg));
                                activity.onBackPressed();
                            }
                        });
                    }

                }

                @Override
                public void onError(final VolleyError error) {
                    if( progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if( activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceUtilities.showToastWithMessage(activity, XtrErrorHelper.getMessage(error, activity.getApplicationContext()));
                            }
                        });

                    }
                }
            });


        } catch (JSONException e) {
            // A JSON building error is printed, and no request is sent because the POST comes
            // after every put.
            e.printStackTrace();
        }

    }
}
