package com.google.android.gms.common;

/**
 * Stand-in for the Google Play services connection result: only the success code.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
