/*
 * Shows each Groups entry as a row in the row_fragment_list layout, filling only the title with
 * the group name. The subtitle, verified icon and frequency area are hidden on every bind. Each
 * inflated row caches its views in a GroupViewHolder on its tag.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.model.Groups;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, which is kept, not copied.
	 */
	List<Groups> groups = new ArrayList<Groups>();
	private LayoutInflater inflater;
	Context context;

	public GroupsAdapter(Context context, List<Groups> groups) {
		this.context = context;
		this.groups = groups;
		inflater = LayoutInflater.from(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Groups getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_fragment_list, parent,
					false);
			holder = new GroupViewHolder();
			holder.titleText = (XtrTextView) convertView
					.findViewById(R.id.txtTitleName);
			holder.subTitleText = (XtrTextView) convertView
					.findViewById(R.id.txtSubTitle1);
			holder.verifiedIcon = (ImageView) convertView
					.findViewById(R.id.imgVerified);
			holder.frequencyLayout=(LinearLayout)convertView.findViewById(R.id.lnrFrequency);
			
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		Groups group = getItem(position);
		holder.titleText.setText(group.getGroupName());
		// RadiologyAdapter uses the same layout and shows the subtitle and verified icon there, so
		// this adapter hides them on each bind.
		holder.subTitleText.setVisibility(View.GONE);
		holder.verifiedIcon.setVisibility(View.GONE);
		holder.frequencyLayout.setVisibility(View.GONE);
		return convertView;
	}

	final class GroupViewHolder {
		XtrTextView titleText;
		XtrTextView subTitleText;
		ImageView verifiedIcon;
		LinearLayout frequencyLayout;
	}

}
