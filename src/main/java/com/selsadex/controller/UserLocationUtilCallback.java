package com.selsadex.controller;

/**
 * Result of UserLocationUtil.AsyncTaskUserLocation, delivered on the UI thread.
 */
public interface UserLocationUtilCallback {

	/**
	 * The lookup failed; the text says why.
	 */
	void callback(String error);

	/**
	 * The resolved place. Latitude and longitude come as text, as they are stored in the
	 * preferences; the flag is the one given to the task.
	 */
	void callback(String address, String area, String city, String state, String latitude, String longitude, boolean flag);
}
