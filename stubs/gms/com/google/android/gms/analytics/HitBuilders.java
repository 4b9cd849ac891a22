/*
 * Each builder's constructor stores its hit type under "&t", each setter stores one parameter and
 * returns the builder for chaining, and build() returns a copy of the map.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders. Each builds the hit's parameter map with the
 * Measurement Protocol names ("&t" hit type, "&ec"/"&ea"/"&el" event, "&utc"/"&utv"/"&utt"/"&utl"
 * timing).
 */
public class HitBuilders {

	public static class HitBuilder {
		final Map<String, String> params = new HashMap<String, String>();

		HitBuilder(String hitType) {
			params.put("&t", hitType);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class AppViewBuilder extends HitBuilder {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			params.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("&el", label);
			return this;
		}
	}

	public static class TimingBuilder extends HitBuilder {
		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder setCategory(String category) {
			params.put("&utc", category);
			return this;
		}

		public TimingBuilder setVariable(String variable) {
			params.put("&utv", variable);
			return this;
		}

		public TimingBuilder setValue(long value) {
			params.put("&utt", Long.toString(value));
			return this;
		}

		public TimingBuilder setLabel(String label) {
			params.put("&utl", label);
			return this;
		}
	}
}
