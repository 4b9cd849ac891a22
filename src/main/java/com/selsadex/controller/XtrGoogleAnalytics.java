/*
 * Sends Google Analytics hits through the app tracker that the application object hands out. Each
 * method therefore needs the context's application context to be a CoreSystemContext, or the cast
 * fails. setEvent sends an event, setScreen a screen view, and setTiming a timing hit.
 */
package com.selsadex.controller;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selsadex.CoreSystemContext;

public class XtrGoogleAnalytics 
{
	public static void setEvent(Context contex, String category, String action, String label) 
	{
	    // Get tracker.
		Tracker tracker = ((CoreSystemContext) contex.getApplicationContext()).getTracker(CoreSystemContext.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .build());		
	}
	
	public static void setScreen(Context contex, String screenName) 
	{
	    // Get tracker.
		Tracker tracker = ((CoreSystemContext) contex.getApplicationContext()).getTracker(CoreSystemContext.TrackerName.APP_TRACKER);
		tracker.setScreenName(screenName);
		// The screen name is set on the tracker before the view hit is built, so the hit carries
		// it.
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public static void setTiming(Context contex, String category,Long timeOld, Long timeNew) 
	{
		// Both Longs are unboxed, so neither may be null; timeOld 1000 and timeNew 1750 send 750.
		long timeDiff = timeNew - timeOld;
		// Get tracker.
		Tracker tracker = ((CoreSystemContext) contex.getApplicationContext()).getTracker(CoreSystemContext.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.TimingBuilder()
								.setCategory(category) 
								.setValue(timeDiff)
								.setVariable("variable")
								.setLabel("label")
								.build());
	}
}
