package org.piwik.sdk;

/**
 * Stand-in for the Piwik SDK hit builder: copies the base parameters and adds the event fields.
 */
public class TrackHelper {

	private final TrackMe base;

	private TrackHelper(TrackMe base) {
		this.base = base;
	}

	public static TrackHelper track(TrackMe base) {
		return new TrackHelper(base);
	}

	public EventBuilder event(String category, String action) {
		return new EventBuilder(new TrackMe(base).set("e_c", category).set("e_a", action));
	}

	public static class EventBuilder {
		private final TrackMe trackMe;

		EventBuilder(TrackMe trackMe) {
			this.trackMe = trackMe;
		}

		public EventBuilder name(String name) {
			trackMe.set("e_n", name);
			return this;
		}

		public void with(Tracker tracker) {
			tracker.track(trackMe);
		}
	}
}
