package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Google Play services check. It answers from the system property
 * "gms.available" (a ConnectionResult code, SUCCESS when unset).
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return Integer.getInteger("gms.available", ConnectionResult.SUCCESS);
	}
}
