/*
 * Binds one PatientProblem to the shared row: the doctor subtitle is hidden, and the status and
 * diagnosis date hide their lines when blank.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.PatientProblem;

import java.util.ArrayList;

/**
 * Fills a problem row: description, status and the date it was diagnosed on.
 */
public class ProblemAdapter extends FamilyDataAdapter {

	public ProblemAdapter(Context context, ArrayList<XtrSQLWrapper> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sets holder to this row's views, so it has to run before the lines below.
		View view = super.getView(position, convertView, parent);
		PatientProblem problem = (PatientProblem) getItem(position);
		holder.titleText.setText(problem.getDescription());
		holder.doctorNameText.setVisibility(View.GONE);
		setTextOrHide(holder.encounterTypeText, problem.getStatus());
		// formatDate returns "" for a null or empty diagnosis date, and that hides the date line.
		setTextOrHide(holder.dateText, formatDate(problem.getDiagnosedOn()));
		setShared(problem.isFromSharing());
		return view;
	}
}
