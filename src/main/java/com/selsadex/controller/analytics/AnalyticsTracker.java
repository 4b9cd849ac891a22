/*
 * Contract for an analytics backend: initialize with server and site, then send events.
 */
package com.selsadex.controller.analytics;

import android.content.Context;

public interface AnalyticsTracker {
    void init(Context context, String serverAddress, String siteId);

    void sendEvent(Context context, String message);
}
