package com.helpshift;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Helpshift support SDK. showFAQs opens nothing; it records the config it was
 * given.
 */
public class Helpshift {

	/** Values of the "enableContactUs" config key. */
	public enum ENABLE_CONTACT_US {
		NEVER
	}

	/** The config of each showFAQs call, in order. */
	public static final List<Map<String, Object>> FAQ_CALLS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	public static void showFAQs(Activity activity, Map<String, Object> config) {
		FAQ_CALLS.add(config);
	}
}
