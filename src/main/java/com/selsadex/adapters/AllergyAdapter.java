/*
 * Binds one PatientAllergy to the row FamilyDataAdapter prepares. The allergy name goes to the
 * title, the reaction to the first subtitle and the status to the right title. The date line is
 * hidden, and a blank reaction or status hides its own line.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.R;
import com.selsadex.model.PatientAllergy;

import java.util.ArrayList;

/**
 * Fills an allergy row: name, reaction and status. A reaction equal to the "reaction" label
 * counts as none, as in AllergyDetailsFragment.
 */
public class AllergyAdapter extends FamilyDataAdapter {

	public AllergyAdapter(Context context, ArrayList<XtrSQLWrapper> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must come first: it sets holder to this row's views, which every line below writes
		// through.
		View view = super.getView(position, convertView, parent);
		PatientAllergy allergy = (PatientAllergy) getItem(position);
		String reaction = allergy.getReactionName();
		if (reaction != null && reaction.equalsIgnoreCase(context.getString(R.string.reaction))) {
			reaction = null;
		}
		holder.titleText.setText(allergy.getAllergyName());
		setTextOrHide(holder.doctorNameText, reaction);
		setTextOrHide(holder.encounterTypeText, allergy.getStatus());
		holder.dateText.setVisibility(View.GONE);
		setShared(allergy.isFromSharing());
		return view;
	}
}
