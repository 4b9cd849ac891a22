package org.piwik.sdk.tools;

import android.os.Build;

/**
 * Stand-in for the Piwik SDK device helper.
 */
public class DeviceHelper {

	/**
	 * The VM's http.agent, else one built the same way from the build fields.
	 */
	public static String getUserAgent() {
		String agent = System.getProperty("http.agent");
		if (agent != null && !agent.isEmpty()) {
			return agent;
		}
		return "Dalvik/" + System.getProperty("java.vm.version") + " (Linux; U; Android "
				+ Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
	}
}
