package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Google Play services check: the stand-in services are always there.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
