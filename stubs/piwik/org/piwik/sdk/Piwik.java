package org.piwik.sdk;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the Piwik Android SDK entry point. Trackers keep their events in memory and send
 * nothing.
 */
public class Piwik {

	private static Piwik instance;

	private Piwik() {
	}

	public static synchronized Piwik getInstance(Context context) {
		if (instance == null) {
			instance = new Piwik();
		}
		return instance;
	}

	/**
	 * @throws MalformedURLException when the server address is not a URL
	 */
	public Tracker newTracker(String apiUrl, int siteId) throws MalformedURLException {
		new URL(apiUrl);
		return new Tracker(siteId);
	}
}
