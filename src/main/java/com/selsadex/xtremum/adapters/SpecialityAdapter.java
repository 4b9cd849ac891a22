/*
 * Lists doctor specializations by name, one text row each, from a list the caller supplies through
 * setSpecializationList. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.model.DoctorSpecialization;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class SpecialityAdapter extends BaseAdapter {
	/**
	 * Null until setSpecializationList is called, so getCount and getItem need that call first.
	 */
	private ArrayList<DoctorSpecialization> specializations;
	private Context context;
	LayoutInflater inflater;
	ViewHolder holder;
	
	public SpecialityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return specializations.size();
	}

	@Override
	public DoctorSpecialization getItem(int position) {
		return specializations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void removeAllItem() {
		// Clears the same list object that was passed to setSpecializationList, and does not
		// notify observers.
		specializations.clear();
	}

	private final class ViewHolder {
		TextView labelView;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.row_filtered_data, null, false);
			holder = new ViewHolder();
			holder.labelView = (TextView) view.findViewById(R.id.txtLabelName);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		DoctorSpecialization item = getItem(position);
		holder.labelView.setText(item.getSpecialization());
		
		return view;
	}

	public void setSpecializationList(ArrayList<DoctorSpecialization> specializations) {
		// Keeps the caller's list as is and does not notify observers, so callers redraw the list
		// themselves.
		this.specializations = specializations;
	}
}
