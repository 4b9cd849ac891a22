package com.google.android.gms.maps;

/**
 * Stand-in for the map-ready callback of MapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
