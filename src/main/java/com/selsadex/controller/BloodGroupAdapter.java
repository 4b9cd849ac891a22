/*
 * Shows blood group values, loaded once from the Mlov list named "Bloodgroup", with one text cell
 * per grid item.
 */
package com.selsadex.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsadex.R;
import com.selsadex.model.Mlov;
import com.selsadex.view.custom.XtrTextView;

import java.util.ArrayList;

public class BloodGroupAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Mlov> bloodGroups;
	private LayoutInflater inflater;
	private ViewHolder holder;

	public BloodGroupAdapter(Context context)
	{
	    this.context= context;
	    // The list is read only here, so later changes to the stored values need a new adapter.
	    this.bloodGroups  =  new Mlov().getMlovList("Bloodgroup");
	    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Mlov bloodGroup = getItem(position);

		// Each new cell keeps its text view in a ViewHolder tag, so recycled cells skip
		// findViewById.
		if(convertView== null)
		{
			convertView = inflater.inflate(R.layout.grid_item_bloog_group, parent, false);

			holder = new ViewHolder();
			holder.bloodGroupText = (XtrTextView) convertView.findViewById(R.id.txtBloodGroup);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.bloodGroupText.setText(bloodGroup.getValue());

		return convertView;
	}


	@Override
	public int getCount() {
		return bloodGroups.size();
	}


	@Override
	public Mlov getItem(int position) {
		return bloodGroups.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}
	
	final class ViewHolder
	{
		XtrTextView bloodGroupText;
	}

}
