package us.zoom.sdk;

/**
 * Stand-in for the Zoom SDK meeting listener: receives meeting events.
 */
public interface MeetingServiceListener {

	void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
