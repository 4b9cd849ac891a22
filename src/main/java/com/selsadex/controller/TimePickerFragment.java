package com.selsadex.controller;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker fragment, the time counterpart of DatePickerFragment. It opens on the current time
 * in the device's 12/24-hour format and hands the picked time to the listener set through
 * setOnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment {

	private TimePickerDialog.OnTimeSetListener timeSetListener;

	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		this.timeSetListener = onTimeSetListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		return new TimePickerDialog(getActivity(), timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
	}
}
