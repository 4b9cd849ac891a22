/*
 * Shows a list of plain strings, one label per row. Each row gets a fixed background colour when
 * it is first inflated, and recycled rows keep it.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class SearchMedicalAdapter extends BaseAdapter {
	
	ArrayList<String> items;
	private Context context;
	private LayoutInflater inflater;
	
	public SearchMedicalAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		// The caller's list is kept as the same object, so setList's additions also appear in the
		// caller's list.
		this.items = items;
		
		inflater = LayoutInflater.from(context.getApplicationContext());
		
	}

	public void setList(ArrayList<String> items) {
		// Appends rather than replaces, then notifies observers so the list redraws with the
		// combined items.
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	private final class ViewHolder {
		TextView labelView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_filtered_data, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.labelView = (TextView) convertView.findViewById(R.id.txtLabelName);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.container_background));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.labelView.setText(items.get(position));
		return convertView;
	}
	
	
	
}
