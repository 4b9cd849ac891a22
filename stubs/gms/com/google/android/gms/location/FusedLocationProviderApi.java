package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the fused location provider. It reports one fixed location, read from the system
 * properties "gms.location.latitude" and "gms.location.longitude" (default: Bengaluru city
 * centre, 12.9716, 77.5946). A location request gets that fix once, on the main looper.
 */
public class FusedLocationProviderApi {

	private final Set<LocationListener> listeners = new HashSet<LocationListener>();

	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		Location location = new Location("fused");
		location.setLatitude(Double.parseDouble(System.getProperty("gms.location.latitude", "12.9716")));
		location.setLongitude(Double.parseDouble(System.getProperty("gms.location.longitude", "77.5946")));
		location.setTime(System.currentTimeMillis());
		return location;
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		listeners.add(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(getLastLocation(client));
				}
			}
		});
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		listeners.remove(listener);
	}
}
