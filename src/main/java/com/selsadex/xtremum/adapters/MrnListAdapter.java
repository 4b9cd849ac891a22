/*
 * Shows patient MRN records, each with its identifier value as the main text. Below it goes the
 * name and city of the location whose account code matches the record's assigning authority. Each
 * inflated row caches its two text views in a holder on its tag. setMrnList replaces the data
 * without notifying the list view.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsadex.model.Location;
import com.selsadex.model.PatientMRN;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class MrnListAdapter extends BaseAdapter{

	private ArrayList<PatientMRN> mrnList;
	private LayoutInflater inflater;
	
	public MrnListAdapter(Context context, ArrayList<PatientMRN> mrnList){
		this.mrnList = mrnList;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mrnList.size();
	}

	/**
	 * Returns the list the adapter is reading, not a copy.
	 */
	public ArrayList<PatientMRN> getMrnList() {
		return mrnList;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list view.
	 */
	public void setMrnList(ArrayList<PatientMRN> mrnList) {
		this.mrnList = mrnList;
	}

	@Override
	public PatientMRN getItem(int position) {
		return mrnList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MrnViewHolder holder;
		PatientMRN patientMrn;
		// Views are looked up only for a newly inflated row; a recycled row reuses the holder
		// stored in its tag.
		if(convertView == null){
			holder = new MrnViewHolder();
			convertView = inflater.inflate(R.layout.row_mrn_number, null);
			
			holder.mainText = (XtrTextView) convertView.findViewById(R.id.txtMainContent);
			holder.subText = (XtrTextView) convertView.findViewById(R.id.txtSubContent);
			
			convertView.setTag(holder);
		} else{
			holder = (MrnViewHolder) convertView.getTag();
		}
		
		patientMrn = getItem(position);
		holder.mainText.setText(patientMrn.getIdentifierValue());
		// The assigning authority is looked up as a location account code. With no match, the
		// subtitle is cleared. A match shows as, for example, "Central, Leeds".
		Location mrnLocation = new Location().getLocationByAccountCode(patientMrn.getAssigningAuthority());
		if(mrnLocation != null){
			holder.subText.setText( mrnLocation.getLocation_name() + ", " + mrnLocation.getCity());
		} else {
			holder.subText.setText("");
		}

		return convertView;
	}
	
	private final class MrnViewHolder{
		XtrTextView mainText;
		XtrTextView subText;
	}

}
