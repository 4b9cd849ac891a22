package org.piwik.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Piwik SDK tracker. Each hit is kept in memory as its query parameters
 * ("e_c", "e_a", "e_n", "uid", "ua", "idsite"); nothing is sent.
 */
public class Tracker {

	/** Hits of all trackers, in order. */
	public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final int siteId;
	private String userId;

	Tracker(int siteId) {
		this.siteId = siteId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	void track(TrackMe trackMe) {
		Map<String, String> hit = new HashMap<String, String>(trackMe.params);
		hit.put("idsite", String.valueOf(siteId));
		if (userId != null) {
			hit.put("uid", userId);
		}
		EVENTS.add(hit);
	}
}
