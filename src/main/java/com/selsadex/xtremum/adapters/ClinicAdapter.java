/*
 * Shows a list of Location rows for choosing a clinic, one row each with the name, an area and
 * city line, and a distance when the location has one. getView recycles rows through a
 * ClinicViewHolder kept in each row's tag.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.model.Location;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ClinicAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getItem read it directly.
	 */
	private ArrayList<Location> locations;
	private LayoutInflater inflater;

	public ClinicAdapter(Context context, ArrayList<Location> locations) {
		this.locations = locations;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Location getItem(int position) {
		return locations.get(position);
	}

	/**
	 * Every position reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ClinicViewHolder holder;

		if (null == convertView) {
			holder = new ClinicViewHolder();
			// Inflated with no parent, so the layout root's own layout params are not applied.
			convertView = inflater.inflate(
					R.layout.row_select_clinic_location, null);
			holder.mainContent = (TextView) convertView
					.findViewById(R.id.txtMainContent);
			holder.subContent = (TextView) convertView
					.findViewById(R.id.txtSubContent);
			holder.rightContent = (TextView) convertView
					.findViewById(R.id.txtRightContent);
			convertView.setTag(holder);
		} else {
			holder = (ClinicViewHolder) convertView.getTag();
		}

		Location location = getItem(position);

		holder.mainContent.setText(location.getLocation_name());
		// The second line is the area, a comma and the city, or only the city when the area is
		// null or empty.
		String content = location.getArea();
		if (!DeviceUtilities.isNullOrEmpty(content))
			content = content + ", " + location.getCity();
		else
			content = location.getCity();
		holder.subContent.setText(content);
		double distance = location.getDistance();
		// A zero or negative distance hides the right-hand text, so a recycled row does not keep
		// an earlier distance.
		if (distance > 0.0) {
			DecimalFormat df = new DecimalFormat("#.0");
			// Treated as meters. 1000 or more shows kilometres, so 2500 shows "2.5 KMs" and 2000
			// shows "2.0 KMs". Less shows meters, so 500 shows "500.0 Meter".
			String finalDistance = (distance >= 1000.0) ? df
					.format(distance / 1000) + " KMs" : distance
					+ " Meter";
			holder.rightContent.setVisibility(View.VISIBLE);
			holder.rightContent.setText(finalDistance);
		} else {
			holder.rightContent.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ClinicViewHolder {
		TextView mainContent;
		TextView subContent;
		TextView rightContent;
	}

}
