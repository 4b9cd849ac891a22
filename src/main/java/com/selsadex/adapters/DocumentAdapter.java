/*
 * Binds one PatientDocument to the shared row: the right title is hidden, and the comment and
 * creation-date lines are hidden by setTextOrHide when blank.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.PatientDocument;

import java.util.ArrayList;

/**
 * Fills a document row: file name, its tag (comment) and creation date.
 */
public class DocumentAdapter extends FamilyDataAdapter {

	public DocumentAdapter(Context context, ArrayList<XtrSQLWrapper> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs first so that holder points at this row's views before any of them is filled.
		View view = super.getView(position, convertView, parent);
		PatientDocument document = (PatientDocument) getItem(position);
		holder.titleText.setText(document.getFileName());
		setTextOrHide(holder.doctorNameText, document.getComment());
		holder.encounterTypeText.setVisibility(View.GONE);
		// formatDate returns "" for a null or empty date, so the date line is hidden rather than
		// shown empty.
		setTextOrHide(holder.dateText, formatDate(document.getCreationDate()));
		setShared(document.isFromSharing());
		return view;
	}
}
