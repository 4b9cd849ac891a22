/*
 * Group positions index the titles list, which the constructor copies from the map's keys once,
 * and each lookup goes from that title to its entry in the map. The map itself is kept by
 * reference, so lines added to an existing section are counted on the next call to
 * getChildrenCount, while a section added to the map later has no group. Group and child rows each
 * show one string through bind.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Expandable list over ShareData.getDataLists() for SharedDataPreviewActivity: one group per
 * section title, in the map's order, with that section's display lines as its children.
 */
public class SharedDataPreviewAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<String> titles;
	private final LinkedHashMap<String, ArrayList<String>> dataLists;

	public SharedDataPreviewAdapter(Context context, LinkedHashMap<String, ArrayList<String>> dataLists) {
		this.inflater = LayoutInflater.from(context);
		this.dataLists = dataLists;
		// The order of titles is the map's iteration order, so the first key put in becomes group
		// 0.
		this.titles = new ArrayList<String>(dataLists.keySet());
	}

	@Override
	public int getGroupCount() {
		return titles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is read from the section's list on each call: a section holding lines a, b and
		// c gives 3.
		return dataLists.get(titles.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataLists.get(titles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds returns false, so the list does not carry them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bind(convertView, parent, android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return bind(convertView, parent, android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition));
	}

	/**
	 * Group and child rows use different framework layouts, and the list recycles them by kind.
	 */
	private View bind(View convertView, ViewGroup parent, int layout, String text) {
		// A null convertView means there is no row to reuse, so one is inflated without attaching
		// it to the parent.
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	/**
	 * Lets child clicks reach the activity's OnChildClickListener.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
