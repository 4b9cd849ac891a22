package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.PatientLabtest;

import java.util.ArrayList;

/**
 * Fills a lab test row the way RadiologyAdapter does: description, completed or planned, and the
 * done or to-do date taken from the recommended date.
 */
public class LabTestAdapter extends FamilyDataAdapter {

	public LabTestAdapter(Context context, ArrayList<XtrSQLWrapper> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		PatientLabtest labtest = (PatientLabtest) getItem(position);
		setStatusRow(labtest.getDescription(), labtest.getRecommendedDate(),
				labtest.getStatus() == PatientLabtest.LABTEST_STATUS.COMPL, labtest.isFromSharing());
		return view;
	}
}
