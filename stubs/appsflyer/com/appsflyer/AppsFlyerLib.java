package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (the trackEvent API). Events stay in memory; nothing
 * is sent.
 */
public class AppsFlyerLib {

	/** One tracked in-app event: its name and a copy of its values. */
	public static final class TrackedEvent {
		public final String name;
		public final Map<String, Object> values;

		TrackedEvent(String name, Map<String, Object> values) {
			this.name = name;
			this.values = values;
		}
	}

	/** Events in the order they were tracked. */
	public static final List<TrackedEvent> EVENTS = Collections.synchronizedList(new ArrayList<TrackedEvent>());

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		EVENTS.add(new TrackedEvent(eventName, eventValues == null ? null : new HashMap<String, Object>(eventValues)));
	}
}
