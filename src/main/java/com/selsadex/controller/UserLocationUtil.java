package com.selsadex.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.model.LocationName;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location helper of the city and location screens: the location request, the play-services
 * check, the "location off" dialog, place search by name, the stored area and city, and the
 * address lookup task. Place names and addresses come from the platform Geocoder.
 */
public class UserLocationUtil {

	private static final String TAG = UserLocationUtil.class.getSimpleName();

	public static LocationRequest getLocationRequest() {
		return new LocationRequest();
	}

	public boolean servicesConnected(FragmentActivity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			PrxLogger.e(TAG, "Google Play services unavailable: " + resultCode);
		}
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Asks to turn location on. Yes opens the system location settings; No only dismisses.
	 */
	public void showLocationServiceOffDialog(FragmentManager fragmentManager, final FragmentActivity activity) {
		XtrDialogFragment dialogFragment = new XtrDialogFragment();
		dialogFragment.setMessage(activity.getString(R.string.NoLocationService));
		dialogFragment.setPositiveButtonLabel(activity.getString(R.string.Yes));
		dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		dialogFragment.setNegativeButtonLabel(activity.getString(R.string.No));
		dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogFragment.show(fragmentManager, "LocationService");
	}

	/**
	 * Places matching the typed text, for SearchLocationAdapter's filter (runs off the UI thread).
	 * The reference is the place's address text, which AsyncTaskUserLocation looks up again. Empty
	 * when there is no geocoder or the lookup fails.
	 */
	public ArrayList<LocationName> autocomplete(String input) {
		ArrayList<LocationName> result = new ArrayList<LocationName>();
		if (!Geocoder.isPresent()) {
			return result;
		}
		try {
			List<Address> addresses = new Geocoder(CoreSystemContext.getInstance(), Locale.getDefault()).getFromLocationName(input, 10);
			for (Address address : addresses) {
				LocationName locationName = new LocationName();
				locationName.setName(getAddressText(address));
				locationName.setReference(locationName.getName());
				result.add(locationName);
			}
		} catch (Exception e) {
			PrxLogger.e(TAG, "autocomplete: " + e);
		}
		return result;
	}

	/**
	 * The stored location as "area, city", or only the city when no area is stored; "" when
	 * neither is.
	 */
	public static String getSelectedAddressWithAreaAndCity(SharedPreferenceManager preferenceManager) {
		String area = preferenceManager.getStringValue("AREA", null);
		String city = preferenceManager.getStringValue("CITY", null);
		if (DeviceUtilities.isNullOrEmpty(city)) {
			return DeviceUtilities.isNullOrEmpty(area) ? "" : area;
		}
		return DeviceUtilities.isNullOrEmpty(area) ? city : area + ", " + city;
	}

	private static String getAddressText(Address address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
		}
		return text.length() > 0 ? text.toString() : address.getFeatureName();
	}

	/**
	 * Looks up the address of a location fix, or of a place reference from autocomplete, and
	 * reports address, area, city, state and coordinates, or the error, to the callback on the UI
	 * thread.
	 */
	public class AsyncTaskUserLocation extends AsyncTask<Object, Object, Object> {

		private UserLocationUtilCallback callback;
		private Context context;
		private Location location;
		private String reference;
		private boolean flag;

		public AsyncTaskUserLocation(UserLocationUtilCallback callback, Context context, Location location, boolean flag) {
			this.callback = callback;
			this.context = context;
			this.location = location;
			this.flag = flag;
		}

		public AsyncTaskUserLocation(UserLocationUtilCallback callback, Context context, String reference, boolean flag) {
			this.callback = callback;
			this.context = context;
			this.reference = reference;
			this.flag = flag;
		}

		/**
		 * Returns the Address found, or the error text.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			if (!Geocoder.isPresent()) {
				return "Geocoder not available";
			}
			try {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				List<Address> addresses = location != null
						? geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1)
						: geocoder.getFromLocationName(reference, 1);
				if (addresses != null && !addresses.isEmpty()) {
					return addresses.get(0);
				}
				return "No address found";
			} catch (Exception e) {
				PrxLogger.e(TAG, "address lookup: " + e);
				return String.valueOf(e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Address)) {
				callback.callback((String) result);
				return;
			}
			Address address = (Address) result;
			// A location fix keeps its own coordinates; a reference takes the place's.
			double latitude = location != null ? location.getLatitude() : address.getLatitude();
			double longitude = location != null ? location.getLongitude() : address.getLongitude();
			callback.callback(getAddressText(address), address.getSubLocality(), address.getLocality(), address.getAdminArea(),
					String.valueOf(latitude), String.valueOf(longitude), flag);
		}
	}
}
