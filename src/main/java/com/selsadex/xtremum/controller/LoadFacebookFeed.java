/*
 * Fetches page posts from the Graph API on a background thread and keeps only photo posts from one
 * named page. Each kept post is stored in the local database, and stored posts are added to a list
 * the caller passed in. The calling activity must implement the load listener. After the task
 * ends, the progress bar is hidden on the UI thread and that same list is handed to the listener.
 * The feed address may be overridden by an account configuration value.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FacebookFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadFacebookFeed extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Context context;
    private ProgressBar progressBar;
    private int feedLimit;
    private XtrAPIRequestHandler requestHandler;
    private OnFacebookFeedLoadListener listener;
    private DatabaseHandler databaseHandler;
    private ArrayList<FacebookFeed> feeds;
    /**
     * Defaults for the request address, the accepted status type and the page author name; only
     * the address can be replaced at run time.
     */
    private String feedUrl = "https://graph.facebook.com/PAGE_ID/feed?access_token=YOUR_APP_ID%7CYOUR_APP_SECRET", statusType = "added_photos", pageName = "Sample Clinic";

    public LoadFacebookFeed(Activity activity, ProgressBar progressBar, int feedLimit, ArrayList<FacebookFeed> feeds) {
        this.activity = activity;
        context = activity.getApplicationContext();
        this.progressBar = progressBar;
        this.feedLimit = feedLimit;
        requestHandler = new XtrAPIRequestHandler();
        databaseHandler = DatabaseHandler.getInstance(context);
        this.feeds = feeds;
        // The cast fails with ClassCastException if the activity does not implement the listener.
        listener = (OnFacebookFeedLoadListener) activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... urls) {
        String result;
        //Fetch the facebook feed url from configuration
        String stringFeedUrl = "";
        AccountConfiguration accountConfiguration = AccountConfiguration.getAcTableHandler()
                .getAccountConfigurationByCodeAndEnterpriseCode("FACEBOOK_PAGE_URL", Constants.blankBm);
        // A missing configuration or an empty value leaves the default address in place.
        if (accountConfiguration != null) stringFeedUrl = accountConfiguration.getValue();
        if (!TextUtils.isEmpty(stringFeedUrl)) feedUrl = stringFeedUrl;
        // Blocks this worker thread until the response arrives; an empty result skips parsing and
        // the list is delivered unchanged.
        result = XtrAPIRequestHandler.createThirdPartySynchronusApiRequest(context, 0,
                feedUrl, "FACEBOOK", Request.Priority.IMMEDIATE, null);
        if (!TextUtils.isEmpty(result)) {
            try {
                PrxLogger.d("TAG", "DATA, result = " + result);
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    FacebookFeed feed = new FacebookFeed();
                    JSONObject data = jsonArray.getJSONObject(i);
                    // Both filters compare case-insensitively; a missing status_type reads as an
                    // empty string and the post is skipped.
                    if (!data.optString("status_type").equalsIgnoreCase(statusType)) {
                        continue;
                    }
                    // getJSONObject throws when "from" is absent, which ends parsing for all later
                    // posts.
                    JSONObject from = data.getJSONObject("from");
                    String from_name = from.optString("name");
                    if (!from_name.equalsIgnoreCase(pageName)) continue;
                    feed.setFeed_id(data.optString("id"));
                    feed.setMessage(data.optString("message"));
                    feed.setPicture_url("https://graph.facebook.com/" + data.optString("object_id") + "/picture");
                    // Reformats the timestamp from zoned ISO form to "yyyy-MM-dd HH:mm:ss" for
                    // storage.
                    String dTime = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(data.optString("created_time"), "yyyy-MM-dd'T'HH:mm:ssZZZZ", "yyyy-MM-dd HH:mm:ss");
                    feed.setCreatedTime(dTime);
                    ContentValues values = new ContentValues();
                    values.put("feed_id", feed.getFeed_id());
                    values.put("message", feed.getMessage());
                    values.put("picture_url", feed.getPicture_url());
                    values.put("createdTime", feed.getCreatedTime());
                    values.put("imageByte", feed.getImageByte());
                    values.put("status", DatabaseHandler.EventStatus.NEW.ordinal());
                    long rowID = databaseHandler.insertRecord("FacebookFeed", null, values);
                    // Only a successful insert adds the post. Each one goes to the front, so kept
                    // posts appear in reverse response order, ahead of earlier entries.
                    if (rowID != -1) {
                        feed.setStatus(DatabaseHandler.EventStatus.NEW.ordinal());
                        feeds.add(0, feed);
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop, but posts already added stay in the list.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Hides the bar only when it is visible; a null bar is allowed.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        listener.onFacebookFeedLoad(feeds);
    }
}
