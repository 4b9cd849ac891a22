/*
 * Sends tap events to a Piwik server through one shared, eagerly created instance. init creates
 * the tracker. sendEvent does nothing until a tracker exists; after that it tags the tracker with
 * any stored user id and records an event named by the message.
 */
package com.selsadex.controller.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;

import java.net.MalformedURLException;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackHelper;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.tools.DeviceHelper;

public class XtrPiwikAgent implements AnalyticsTracker {
    private static String logTag = XtrPiwikAgent.class.getSimpleName();
    private static XtrPiwikAgent eventWriter = new XtrPiwikAgent();
    private Tracker tracker;
    private final TrackMe trackMe = new TrackMe();

    public static XtrPiwikAgent getInstance() {
        return eventWriter;
    }

    @Override
    public void init(Context context, String serverAddress, String siteId) {
        this.tracker = getTracker(context, serverAddress, siteId);
    }

    /**
     * Returns the cached tracker if one exists, so later calls ignore their server and site
     * arguments. An empty site id falls back to 1, and a non-numeric one throws. A malformed
     * server address logs a warning and returns null, leaving the tracker unset.
     */
    public synchronized Tracker getTracker(final Context mContext, String serverAddress, String siteId) {
        if (this.tracker != null) {
            return this.tracker;
        }
        try {
            int id = 1;

            if (!TextUtils.isEmpty(siteId))
                id = Integer.parseInt(siteId);

            this.tracker = Piwik.getInstance(mContext).newTracker(serverAddress, id);

        } catch (MalformedURLException e) {
            PrxLogger.w("PIWIK:Tracker", "url is malformed");
            return null;
        }
        return this.tracker;
    }


    @Override
    public void sendEvent(Context mContext, String msg) {
        if (this.tracker != null) {

            SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mContext);

            if (preferenceManager.getStringValue("USERID") != null)
                this.tracker.setUserId(preferenceManager.getStringValue("USERID"));

            // Reuses one TrackMe carrying the device user agent and records category A_TAP EVENT,
            // action CLICK ON, and the uppercased message as the name.
            TrackHelper.track(this.trackMe.set(QueryParams.USER_AGENT, DeviceHelper.getUserAgent())).event("A_Tap event".toUpperCase(), "click on".toUpperCase()).name(msg.toUpperCase()).with(this.tracker);
            PrxLogger.d(logTag, "sendEvent() called with: " + "context = [" + mContext + "], msg = [" + msg + "]");
        }
    }
}
