package org.piwik.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Piwik SDK hit parameters: a map of query parameter to value.
 */
public class TrackMe {

	final Map<String, String> params = new HashMap<String, String>();

	public TrackMe() {
	}

	TrackMe(TrackMe base) {
		params.putAll(base.params);
	}

	public synchronized TrackMe set(QueryParams key, String value) {
		return set(key.toString(), value);
	}

	synchronized TrackMe set(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return this;
	}
}
