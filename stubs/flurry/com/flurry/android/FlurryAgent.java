package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Flurry Analytics SDK. Sessions and events stay in memory; nothing is sent.
 */
public final class FlurryAgent {

	/** Event names in the order they were logged. */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	/** Sessions started and not yet ended. */
	public static volatile int openSessions;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static void onEndSession(Context context) {
		openSessions--;
	}

	public static void logEvent(String eventId) {
		EVENTS.add(eventId);
	}
}
