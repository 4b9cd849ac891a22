/*
 * Lets the user pick a city, either from the cities in the local Location table or from the
 * device's current location. The list always starts with a "Use my Current Location" row followed
 * by city names, and typing in the search field refilters it after a short pause. Picking a city
 * stores it in shared preferences with zero coordinates. Picking the first row checks location
 * services and permission, connects the Google API client, and waits for a location fix, or for a
 * 30-second fallback that reads the last known location. The fix goes to an AsyncTaskUserLocation
 * whose callback stores the looked-up address. Both paths end in finishWithSelection, which picks
 * the next screen from the host activity.
 */
package com.selsadex.xtremum.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.UserLocationUtilCallback;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.observer.XtrFragmentOnRequestPermissionsResultListener;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IActivityFragmentController;
import com.selsadex.xtremum.controller.ListCityAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Fragment for selecting the City from the current location, OR from the
 * cities stored in the local database
 */
public class CitySelectionFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		UserLocationUtilCallback,
		XtrFragmentOnRequestPermissionsResultListener,
		XtrFragmentOnResultListener {

	/** The log tag for this class */
	private static final String logTag = CitySelectionFragment.class.getName();

	/** The application context */
	private Context appContext;

	/** The header text asking user to select an option */
	private TextView headerText;

	/** The close button in the header */
	private Button closeButton;

	/**
	 * The {@code XtrClearableEditText} providing interface for search function
	 * for cities
	 */
	private XtrClearableEditText searchEditText;

	/** The list of cities to be displayed the UI */
	private ListView cityListView;

	/** The list of cities for displaying in the UI */
	private ArrayList<com.selsadex.model.Location> cityList = new ArrayList<com.selsadex.model.Location>();

	/**
	 * Shown while waiting for a location fix and dismissed in the address callback.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Package-visible so CitySelectionSearchWatcher can write it; refreshCityList reads it when it
	 * builds its filter.
	 */
	String searchText = ""; // value to store user input data in search areaedit

	/** The {@code ListCityAdapter} used to serve the view for city list */
	private ListCityAdapter cityAdapter;

	private SharedPreferenceManager preferenceManager;

	/**
	 * Last fix seen by onLocationChanged; only written, never read here.
	 */
	private Location currentLocation;

	private DatabaseHandler dbHandler;

	private String fragmentName;

	/**
	 * Built in onStart only when location services are available, so it stays null otherwise.
	 */
	private GoogleApiClient googleApiClient;
	
	private LocationRequest locationRequest;
	
	/**
	 * Used for the services check and the location-off dialog; the location callbacks create their
	 * own UserLocationUtil instances.
	 */
	private UserLocationUtil locationUtil = new UserLocationUtil();


	/**
	 * Stores the caller's name and sets an up/down transition animation.
	 */
	public CitySelectionFragment(String fragmentName) {
		this.fragmentName = fragmentName;
		setAnimationType(TransitionAnimation.UP_DOWN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Call for XML view
		View rootView = inflater.inflate(R.layout.fragment_city_selection,
				container, false);

		View headerView = rootView.findViewById(R.id.inHeader);

		closeButton = (Button) headerView.findViewById(R.id.btnRight);
		headerText = (TextView) headerView.findViewById(R.id.txtHeader);

		cityListView = (ListView) rootView.findViewById(R.id.listViewCity);
		searchEditText = (XtrClearableEditText) rootView
				.findViewById(R.id.edtClrSearch);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		appContext = getActivity().getApplicationContext();
		// The application context must be a CoreSystemContext, or this cast throws.
		dbHandler=((CoreSystemContext)appContext).getDbHandler();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);
		
		locationRequest = UserLocationUtil.getLocationRequest();
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Please wait ...");
		progressDialog.setMessage("Fetching current location ...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		headerText.setText(getString(R.string.city_selection_screen_header));

		closeButton.setVisibility(View.VISIBLE);

		closeButton.setText(getString(R.string.Close));
		closeButton.setOnClickListener(this);

		cityListView.setOnItemClickListener(this);

		// cityList is still empty here, so the adapter starts with only the current-location row
		// until refreshCityList fills it.
		cityAdapter = new ListCityAdapter(getActivity(),
				R.layout.layout_list_item_city, buildCityNameList(cityList));

		cityListView.setAdapter(cityAdapter);
		
		
		// Each keystroke goes through CitySelectionSearchWatcher, which delays the refresh.
		searchEditText.getEditText().addTextChangedListener(
				new CitySelectionSearchWatcher(this)); 

		// load the cities stored in the local database
		refreshCityList();

		// Only CitySelectionActivity forwards activity and permission results here; other hosts
		// are not registered.
		if (getActivity() instanceof CitySelectionActivity) {
			((CitySelectionActivity) getActivity())
					.setXtrFragmentOnResultListener(this);
			((CitySelectionActivity) getActivity())
					.setXtrFragmentOnRequestPermissionsResultListener(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// resp is used only in the error toast.
		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (locationUtil.servicesConnected(getActivity())) {
			googleApiClient = new GoogleApiClient.Builder(appContext)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		} else {
			Toast.makeText(appContext, "Google Play Service Error " + resp, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Removes updates if connected and disconnects; onStart builds a new client next time.
	 */
	@Override
	public void onStop() {
		if (googleApiClient != null) {
			if (googleApiClient.isConnected()) {
				stopLocationUpdates();
			}
			googleApiClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * Reloads cityList and the adapter from the database. With searchText "O'Ne" the tail becomes
	 * " and city like 'O''Ne%' order by city asc", which matches cities that start with the typed
	 * text. The quote is doubled so an apostrophe doesn't end the SQL string.
	 */
	private void refreshCityList() {
		cityList.clear();

		String whereClause = "";
		if (searchText != null && searchText.trim().length() > 0) {
			whereClause += (" and " + "city like '" + searchText.replace("'", "''") + "%'");
		}
		whereClause += " order by city asc";	

		// DISTINCT applies to the city and city_id pair, and rows marked isDeleted are left out.
		String locationQuery = "select DISTINCT city, city_id" + " from Location" + " where isDeleted=0" + whereClause;
		
		com.selsadex.model.Location loc = new com.selsadex.model.Location();
		
		LinkedList<com.selsadex.model.Location> locationList = loc.getAll(locationQuery, true);
		
		for (Object location : locationList) {
			com.selsadex.model.Location currentLocation = com.selsadex.model.Location.class.cast(location);
			cityList.add(currentLocation);
		}
		
		cityAdapter.setCityList(buildCityNameList(cityList));
		cityAdapter.notifyDataSetChanged();
	}

	/**
	 * Row 0 is always the current-location entry, then one row per city whose name is not null.
	 */
	private static ArrayList<String> buildCityNameList(ArrayList<com.selsadex.model.Location> cityList) {
		ArrayList<String> cityNameList = new ArrayList<String>();
		cityNameList.add("Use my Current Location");

		for (com.selsadex.model.Location item : cityList) {
			String cityName = item.getCity();

			if (cityName != null) {
				cityNameList.add(cityName);
			}
		}

		return cityNameList;
	}

	/**
	 * If the client is not connected, this connects it (onConnected then starts updates), shows
	 * the wait dialog and schedules a fallback. If the client is already connected, it only
	 * requests updates.
	 */
	private void fetchCurrentLocation() {
		// onStart builds no client when location services are unavailable, and has shown why.
		if (googleApiClient == null) {
			return;
		}
		if (!googleApiClient.isConnected()) {
			googleApiClient.connect();
			
			if (progressDialog != null) {
				progressDialog.show();
			}
			
			// After 30000 ms, if the client has connected, updates stop and the last known
			// location, when one exists, goes into the same reverse lookup that onLocationChanged
			// starts.
			searchHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (googleApiClient.isConnected()) {
						stopLocationUpdates();
						Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
						if (location != null) {
							PrxLogger.i("Tag",
							"LOCATION, in onLocationChanged, latitude  = "
									+ location.getLatitude());
							PrxLogger.i("Tag",
							"LOCATION, in onLocationChanged, longitude = "
									+ location.getLongitude());
							
							UserLocationUtil locationUtil = new UserLocationUtil();
							locationUtil.new AsyncTaskUserLocation(CitySelectionFragment.this, appContext, location, true).execute();
						}
					}
					
				}
			}, 30000);
		} else {
			startLocationUpdates();
		}

	}

	/**
	 * This method is called whenever an item in the list UI is clicked
	 * */
	@Override
	public void onItemClick(AdapterView<?> adapter, View listItem,
			int position, long id) {

		// Row 0 is the current-location entry. It shows the location-off dialog when network
		// location is disabled; otherwise it fetches the location once permission is held.
		if (position == 0) {
			if (!DeviceUtilities.isNetLocEnabled(appContext)) {
				locationUtil.showLocationServiceOffDialog(
						getActivity().getSupportFragmentManager(), getActivity());
			} else {
				// Request code 100 must match the case in onRequestFragmentPermissionResult, which
				// tries the fetch again once permission is granted.
				if (DeviceUtilities.checkIsPermissionGranted(getActivity(),
						Manifest.permission.ACCESS_FINE_LOCATION,
						100)) {
					fetchCurrentLocation();
				}
			}
		}
		else {
			// position - 1 skips the current-location row; for example, row 3 is cityList index 2.
			com.selsadex.model.Location city = cityList.get(position - 1);
			preferenceManager.setBooleanValue("IS_CITY_SELECTED", true);
			
			// committing latitude and longitude to store as default of the application
			
			preferenceManager.addStringValue("LATITUDE", "0.0");
			preferenceManager.addStringValue("CITY", city.getCity());
			preferenceManager.addStringValue("LONGITUDE", "0.0");
			preferenceManager.addStringValue("AREA", null);
			preferenceManager.addStringValue("STATE", null);
			preferenceManager.addStringValue("ADDRESS", "");
			
			// Changes are committed before setHospitalList runs.
			preferenceManager.commitChanges();

			CoreSystemContext coreSystemContext = (CoreSystemContext)appContext;
			coreSystemContext.setHospitalList();
			XtrGoogleAnalytics.setEvent(appContext,
					getString(R.string.cat_City_Selected),
					getString(R.string.event_City_pickup_), city.getCity());

			finishWithSelection();
		}
	}

	/**
	 * Picks the next step from the host: CitySelectionActivity restarts the splash activity;
	 * XtrMasterScreen, or a HomeContainerFragment parent, reports RESULT_OK to the target fragment
	 * and goes back; any other host opens DoctorSearchFragment.
	 */
	private void finishWithSelection() {
		if (getActivity() instanceof CitySelectionActivity) {
			Intent intent = new Intent();

			// hostContext is inherited. The activity class name is built from the host's package,
			// and the flags clear activities above it and start it as a new task.
			intent.setClassName(appContext, hostContext.getPackageName()
					+ ".SplashScreenForManipal");
			intent.putExtra("from", "CitySelection");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			getActivity().finish();
		} else if (getActivity() instanceof XtrMasterScreen) {
			if (getTargetFragment() != null) {
				getTargetFragment().onActivityResult(
						getTargetRequestCode(),
						Activity.RESULT_OK, null);
			}

			getActivity().onBackPressed();
			
		} else if (getParentFragment() != null && getParentFragment() instanceof HomeContainerFragment) {
			getTargetFragment().onActivityResult(
					getTargetRequestCode(),
					Activity.RESULT_OK, null);

			getActivity().onBackPressed();
			
		} else {
			DoctorSearchFragment doctorSearchFragment = new DoctorSearchFragment(
					HomeFragment.class.getSimpleName());
			((IActivityFragmentController) (getActivity()))
					.switchFragment(doctorSearchFragment);
		}
	}

	/**
	 * IMPLEMENTATION OF METHODS OF INTERFACE {@code UserLocationUtilCallback}
	 * */

	@Override
	public void callback(String address) {
	}

	// IMPLEMENTATION OF METHODS OF INTERFACE DEFINITIONS OF {@code
	// OnConnectionFailedListener} & {@code ConnectionCallbacks}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	

	@Override
	public void onConnected(Bundle connectionHint) {
		// The first fix from these updates arrives in onLocationChanged.
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	/**
	 * A non-null fix stops further updates and starts the reverse lookup with
	 * isFromCurrentLocation true; its result comes back in the seven-argument callback.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			currentLocation = location;
			
			PrxLogger.i("Tag",
					"LOCATION, in onLocationChanged, latitude  = "
							+ location.getLatitude());
			PrxLogger.i("Tag",
					"LOCATION, in onLocationChanged, longitude = "
							+ location.getLongitude());
			stopLocationUpdates();
			UserLocationUtil locationUtil = new UserLocationUtil();
			locationUtil.new AsyncTaskUserLocation(this, appContext, location, true).execute();
		}
		
	}
	
	/**
	 * Precondition: googleApiClient is non-null and connected.
	 */
	private void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}
	
	/**
	 * The connection check lets onStop and both location paths call this without failing on a
	 * dropped connection.
	 */
	private void stopLocationUpdates() {
		if (googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}
	

	/**
	 * The reverse-lookup result becomes the stored location (the hospital list follows it),
	 * LAB_CITY_ID is reset, and the wait dialog closes before leaving.
	 */
	@Override
	public void callback(String address, String area, String city, String state,
			String latitude, String longitude, boolean isFromCurrentLocation) {

		preferenceManager.addStringValue("AREA",
				area);
		preferenceManager.addStringValue("CITY",
				city);
		preferenceManager.addStringValue("STATE",
				state);
		preferenceManager.addStringValue("LATITUDE",
				latitude);
		preferenceManager.addStringValue("LONGITUDE",
				longitude);
		preferenceManager.addStringValue("ADDRESS",
				address);
		// Cleared because the city may have changed.
		preferenceManager.addStringValue("LAB_CITY_ID",
				null);
		preferenceManager.commitChanges();
		((CoreSystemContext) appContext).setHospitalList();
		// A user who has left the screen keeps the stored location, and nothing more is shown.
		if (getActivity() == null) {
			return;
		}

		XtrGoogleAnalytics.setEvent(appContext,
				getString(R.string.cat_City_Selected),
				getString(R.string.event_City_CurrentLocation_), city);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}		
		finishWithSelection();

	}

	/**
	 * Only the close button (btnRight) has an action.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Close button returns to the previous screen
		case R.id.btnRight:
			getActivity().onBackPressed();
			break;
		default:

		}

	}

	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode,
			Intent data) {
	}

	/**
	 * Records that the permission was requested and retries the fetch if it was granted. Only the
	 * first permission and result are read.
	 */
	@Override
	public void onRequestFragmentPermissionResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 100:
			preferenceManager.addRequestedPermission(permissions[0]);
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				fetchCurrentLocation();
			}
			break;
		}
		
	}
	
	/**
	 * Handler() binds to the looper of the thread that builds the fragment. It runs both the
	 * search refresh and the 30-second location fallback.
	 */
	Handler searchHandler = new Handler();
	
	/**
	 * A single instance so that removeCallbacks can cancel a pending refresh before a new one is
	 * posted.
	 */
	Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			refreshCityList();
		}
	};


}
