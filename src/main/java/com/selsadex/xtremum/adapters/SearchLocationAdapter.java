/*
 * Feeds location-name suggestions to a filterable view such as an autocomplete field. The filter
 * from getFilter passes the typed text to UserLocationUtil.autocomplete. publishResults then swaps
 * the results into locations, which getCount, getItem and getView read instead of ArrayAdapter's
 * own storage.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selsadex.controller.UserLocationUtil;
import com.selsadex.model.LocationName;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class SearchLocationAdapter extends ArrayAdapter<LocationName> implements Filterable {
	private ArrayList<LocationName> locations = new ArrayList<LocationName>();
	UserLocationUtil locationUtil = new UserLocationUtil();
	private Context context;
	LayoutInflater inflater;
	private int layoutResId;
	
	public SearchLocationAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		this.layoutResId = textViewResourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public LocationName getItem(int position) {
		return locations.get(position);
	}

	static final class ViewHolder {
		TextView locationNameView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The context given to the constructor must be an Activity for this cast. The row
			// layout passed as textViewResourceId must contain txtLocationName.
			convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.locationNameView = (TextView) convertView.findViewById(R.id.txtLocationName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.locationNameView.setText(locations.get(position).getName());
		
		return convertView;
	}
	
	@Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android runs performFiltering on a worker thread, so the autocomplete lookup
                // happens off the UI thread, while publishResults runs on the UI thread.
                FilterResults filterResults = new FilterResults();
                // A null constraint returns results with null values and count 0. The current list
                // is then kept and the data set is invalidated.
                if (constraint != null) {
                	ArrayList<LocationName> found = locationUtil.autocomplete(constraint.toString());
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.values != null) {
                    locations = (ArrayList<LocationName>) results.values;
                }
                // A count of 0 invalidates the data set rather than only reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

}
