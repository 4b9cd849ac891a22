package org.piwik.sdk;

/**
 * Stand-in for the Piwik SDK query parameter names.
 */
public enum QueryParams {
	USER_AGENT("ua");

	private final String value;

	QueryParams(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
