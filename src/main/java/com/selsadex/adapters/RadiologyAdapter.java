package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.PatientImaging;

import java.util.ArrayList;

/**
 * Fills a radiology row: description, completed or planned, and the done or to-do date. Only COMPL
 * counts as completed.
 */
public class RadiologyAdapter extends FamilyDataAdapter {

	public RadiologyAdapter(Context context, ArrayList<XtrSQLWrapper> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		PatientImaging imaging = (PatientImaging) getItem(position);
		setStatusRow(imaging.getDescription(), imaging.getonDate(),
				imaging.getStatus() == PatientImaging.IMAGING_STATUS.COMPL, imaging.isFromSharing());
		return view;
	}
}
