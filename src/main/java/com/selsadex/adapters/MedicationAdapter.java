/*
 * Binds one PatientMedication to the shared row. The generic name, status and start date each hide
 * their own line when blank, while the title line is set directly and is not hidden.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.PatientMedication;

import java.util.ArrayList;

/**
 * Fills a medication row: brand name with strength, generic name, status and start date.
 */
public class MedicationAdapter extends FamilyDataAdapter {

	public MedicationAdapter(Context context, ArrayList<XtrSQLWrapper> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must run first: it points holder at this row's views.
		View view = super.getView(position, convertView, parent);
		PatientMedication medication = (PatientMedication) getItem(position);
		holder.titleText.setText(medication.getCompleteDrugName());
		setTextOrHide(holder.doctorNameText, medication.getGenericName());
		setTextOrHide(holder.encounterTypeText, medication.getStatus());
		// formatDate turns an empty or null start date into "", which hides the date line.
		setTextOrHide(holder.dateText, formatDate(medication.getStartDate()));
		setShared(medication.isFromSharing());
		return view;
	}
}
