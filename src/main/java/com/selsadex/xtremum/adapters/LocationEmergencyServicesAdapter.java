/*
 * Lists locations, each titled with its name and, when present, its city. Below the title it adds
 * one inflated sub-row for each contact of each account service, showing the service name, the
 * contact value and a button that dials that value through DeviceUtilities. The sub-rows are
 * rebuilt on every getView, because a recycled row's container still holds the previous location's
 * contacts. setLocationList replaces the data without notifying the list view.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.selsadex.model.AccountServiceContact;
import com.selsadex.model.AccountServices;
import com.selsadex.model.Location;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.LinkedList;

public class LocationEmergencyServicesAdapter extends BaseAdapter {
	private LinkedList<Location> locations;
	private Context context;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Shared field reassigned on each getView, so it refers only to the row currently being bound.
	 */
	LocationViewHolder holder;

	public LocationEmergencyServicesAdapter(Activity activity,
			LinkedList<Location> locationList) {
		this.activity = activity;
		context = activity.getApplicationContext();
		this.locations = locationList;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Does not call notifyDataSetChanged; rows show the new list only once the list view is
	 * refreshed.
	 */
	public void setLocationList(LinkedList<Location> locations) {
		this.locations = locations;
	}

	@Override
	public Location getItem(int position) {
		return locations.get(position);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private final class LocationViewHolder {
		XtrTextView titleText;
		LinearLayout servicesLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_emergency_contact,
					null, false);
			holder = new LocationViewHolder();
			holder.titleText = (XtrTextView) convertView
					.findViewById(R.id.txtTitle);
			holder.servicesLayout = (LinearLayout) convertView
					.findViewById(R.id.lnrServices);
			convertView.setTag(holder);
		} else {
			holder = (LocationViewHolder) convertView.getTag();
		}
		Location location = getItem(position);
		String locationName = location.getLocation_name();
		String cityName = location.getCity();
		// For example, "North Clinic" with city "York" becomes "North Clinic, York"; a null or
		// empty city leaves the name as it is.
		if (!TextUtils.isEmpty(cityName)) {
			locationName = locationName + ", " + cityName;
		}
		holder.titleText.setText(locationName);
		addServiceContacts(location, holder.servicesLayout);
		return convertView;
	}

	private void addServiceContacts(Location location,
			LinearLayout serviceLayout) {
		// Clears sub-rows left from the location this recycled row showed before.
		serviceLayout.removeAllViews();
		LinkedList<AccountServices> services = location.getServiceList();
		// Adds one sub-row per contact, with the service name repeated on each. Two services with
		// two contacts each give four sub-rows, and a service with no contacts adds none.
		for (AccountServices accountServices : services) {
			LinkedList<AccountServiceContact> contactList = accountServices
					.getContactForAccountService();
			for (AccountServiceContact contactModel : contactList) {
				View includeView = inflater.inflate(
						R.layout.include_text_with_left_right_image, null);
				XtrTextView txtTitle = (XtrTextView) includeView
						.findViewById(R.id.txtLabel);
				XtrTextView txtSubtext = (XtrTextView) includeView
						.findViewById(R.id.txtSubtext);
				XtrButton imgRight = (XtrButton) includeView
						.findViewById(R.id.btnRight);
				// Held in a final local so that each click listener dials its own contact.
				final String contactValue = contactModel.getContact();
				txtTitle.setText(accountServices.getService_name());
				txtSubtext.setText(contactValue);
				imgRight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DeviceUtilities.dialCall(activity, contactValue);

					}
				});
				serviceLayout.addView(includeView);
			}
		}
	}

}
