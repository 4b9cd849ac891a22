/*
 * Feeds a list or spinner with city names from its own list. Normal rows and drop-down rows are
 * both built through one shared method, which reuses recycled rows and their cached label.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class ListCityAdapter extends ArrayAdapter<String> {
	private ArrayList<String> cities;
	private LayoutInflater inflater;

	public ListCityAdapter(Context context, int resource,
			ArrayList<String> cities) {
		super(context, resource);
		this.cities = cities;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Count and items come from the held list, not from ArrayAdapter's own storage.
		return cities.size();
	}

	@Override
	public String getItem(int position) {
		return cities.get(position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	/**
	 * Swaps the backing list only; rows refresh once notifyDataSetChanged is called.
	 */
	public void setCityList(ArrayList<String> cities){
		this.cities=cities;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View row;
		CityViewHolder viewHolder;
		// A fresh row is inflated once and its label is cached in the tag; recycled rows read the
		// holder back instead of searching the layout again.
		if (convertView == null) {
			row = inflater
					.inflate(R.layout.row_filtered_data, parent, false);
			viewHolder = new CityViewHolder();
			viewHolder.label = (TextView) row
					.findViewById(R.id.txtLabelName);
			row.setTag(viewHolder);
		} else {
			row = convertView;
			viewHolder = (CityViewHolder) row.getTag();
		}

		String city = getItem(position);
		viewHolder.label.setText(city);
		return row;
	}
}
