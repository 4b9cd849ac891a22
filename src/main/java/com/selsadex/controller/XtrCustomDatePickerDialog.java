package com.selsadex.controller;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * DatePickerDialog used by DatePickerFragment. It declares mDatePicker itself, because
 * DatePickerFragment finds the picker through this class's declared fields to set its limits and
 * hide the day field.
 */
public class XtrCustomDatePickerDialog extends DatePickerDialog {

	private DatePicker mDatePicker;

	/**
	 * Arguments come in DatePickerDialog's order: year, 0-based month, day of month. DatePickerFragment
	 * passes them in that order (its locals named dayOfMonth and monthOfYear hold the month and the
	 * day), so they are handed on unchanged.
	 */
	public XtrCustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
		mDatePicker = getDatePicker();
	}
}
