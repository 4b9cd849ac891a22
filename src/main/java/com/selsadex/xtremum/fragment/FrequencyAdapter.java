/*
 * Shows the frequency spinner's closed, selected item as only the bracketed part of its value,
 * right-aligned, and leaves the drop-down rows to the parent adapter.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.Mlov;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

/**
 * Hack to adjust formatting of Frequency Spinner FOR DISPLAY (SELECTED VIEW)
 * ONLY
 */
@SuppressWarnings("rawtypes")
final class FrequencyAdapter extends
		SpinnerAdapter<Mlov> {
	final MedicationDetailFragment fragment;

	FrequencyAdapter(MedicationDetailFragment fragment, Context context, int textResourceId,
			int dropDownResourceId,
			ArrayList frequencyList) {
		super(context, textResourceId, dropDownResourceId,
				frequencyList);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner reuses the parent's drop-down row, so txtContentName must exist in
		// that row layout.
		View view = super.getDropDownView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(R.id.txtContentName);
		String strVal = getItem(position).getValue();
		// Keeps the text from the first '(' on, so Twice daily (1-0-1) becomes (1-0-1). A value
		// without '(' is shown whole.
		if (strVal.contains("(")) {
			strVal = strVal.substring(strVal.indexOf("(")).trim();
		}
		textView.setGravity(Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		textView.setText(strVal);
		return view;

	}
}
