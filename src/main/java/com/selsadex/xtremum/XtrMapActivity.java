/*
 * Shows a map with a marker at the coordinates passed in the Intent, offers a button that opens
 * directions to that point in the Google Maps app, and takes one reading of the device location.
 * onStart builds and connects the API client; onConnected checks the location permission and
 * starts updates, or onRequestPermissionsResult starts them once the permission is granted.
 * onLocationChanged stores the first non-null fix and stops updates, and onStop stops updates and
 * disconnects.
 */
package com.selsadex.xtremum;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.UserLocationUtilCallback;
import com.selsadex.utils.DeviceUtilities;

public class XtrMapActivity extends BaseActivity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,
						GoogleApiClient.OnConnectionFailedListener,LocationListener,UserLocationUtilCallback {

	GoogleMap map;
	private Button driveButton;
	private Context appContext;
	/**
	 * Stays 0.0 when the Intent carries no extras, so the Drive button then routes to 0,0.
	 */
	private double latitude = 0.0, longitude = 0.0;
	String address;

	/**
	 * User Location tracking variables
	 */
	private GoogleApiClient apiClient;
	/**
	 * Null without extras, in which case onMapReady adds no marker.
	 */
	LatLng latLng = null;
	private LocationRequest locationRequest;
	private double currentLatitude = 0.0, currentLongitude = 0.0;
	private UserLocationUtil locationUtil = new UserLocationUtil();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.fragment_map);
		appContext = this.getApplicationContext();

		/**
		 * Getting location values from the Intent
		 */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			latitude = extras.getDouble("latitude");
			longitude = extras.getDouble("longitude");
			address = extras.getString("address");
			latLng = new LatLng(latitude, longitude);
		}

		/**
		 * GoogleMap on FragMent 
		 */
		locationRequest = UserLocationUtil.getLocationRequest();
		try {
			if (map == null) {
				MapFragment mFragment =  (MapFragment) getFragmentManager().findFragmentById(R.id.map);
				mFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						map = googleMap;
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						if (latLng != null) {
							Marker marker = map.addMarker(new MarkerOptions().position(latLng).title(address));
							// Zoom level 16 centred on the marker.
							CameraUpdate update = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16);
							map.animateCamera(update);

						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		driveButton = (Button) findViewById(R.id.btnDrive);
		driveButton.setOnClickListener(this);

	}

	/**
	 * Connects the Google API client when Google Play Services are available
	 */
	@Override
	public void onStart() {
		super.onStart();
		// codeValue only appears in the error toast; availability itself is decided by
		// servicesConnected.
		int codeValue = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		//Check if Google Play Service is Available
		if(locationUtil.servicesConnected(this)){

			// Connection results arrive in onConnected or onConnectionFailed on this activity.
			apiClient = new GoogleApiClient.Builder(this)
			.addApi(Drive.API).addScope(Drive.SCOPE_FILE)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).build();     
			apiClient.connect(); 
		}else{
			Toast.makeText(appContext,"Google Play Service Error "+codeValue, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStop() {

		// apiClient is null when onStart found the services unavailable.
		if (apiClient != null) {

			if(apiClient.isConnected()){
				//Stop the Callback function onLocationChanged()
				stopLocationUpdates(); 
			}
			apiClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * Schedular for Callback function 
	 * void onLocationChanged(Location location)
	 */

	private void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

	}

	/**
	 * Stop the Scheduler 
	 * 
	 */
	private void stopLocationUpdates() {
		// Updates are only removed while the client is connected.
		if(apiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this);
		}

	}

	/**
	 * Button Click
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnDrive) {

			// Example: latitude 12.5 and longitude 77.6 build "daddr=12.5,77.6", a directions
			// request to that point; setClassName sends it to the Maps app component directly.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + latitude
							+ "," + longitude));
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			startActivity(intent);
		}
	}

	@Override
	public void callback(String callBackAction) {

	}

	@Override
	public void callback(String address, String area, String city, String state, String latitude, String longitude, boolean flag) {

	}

	/**
	 * Shared by the permission check in onConnected and the result switch below, which ties the
	 * two together.
	 */
	private static final int PERMISSION_REQUEST_CODE_LOCATION = 100; 

	/**
	 * Google Play Service callback function 
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		//Location permission is checked at runtime on newer Android versions
		final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

		// When this returns false, updates start only from onRequestPermissionsResult with the
		// same request code.
		boolean status = DeviceUtilities.checkIsPermissionGranted(this, LOCATION_PERMISSION, PERMISSION_REQUEST_CODE_LOCATION);
		if(status){
			startLocationUpdates();//Schedule for Callback function onLocationChanged()
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	/**
	 * onLocationChanged is called by Android OS to get the current latitude & Longitude
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			PrxLogger.i("Tag","LOCATION, in onLocationChanged, latitude  = "+ location.getLatitude());
			PrxLogger.i("Tag","LOCATION, in onLocationChanged, longitude = "+ location.getLongitude());

			//Set Latitude and Longitude (Current Location)
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();

			// One fix is enough, so updates stop after the first one.
			stopLocationUpdates();
		}
	}

	@Override
	public void onBackPressed() {
		// finish comes first, then the exit animation from BaseActivity.
		finish();
		backPressAnim();
	}

	/**
	 * Permission Call back function for Android Higher version
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) 
        {
            case PERMISSION_REQUEST_CODE_LOCATION:
                 // An empty grantResults array means the request was cancelled, so updates start
                 // only on an explicit grant.
                 if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                	 startLocationUpdates();
                 }
                 break;
            default:
                 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                 break;
        }       
	}

}
