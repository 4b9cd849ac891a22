/*
 * Dialog fragment that lets the user choose a date and a time in one alert dialog and reports the
 * result as a Date. newInstance stores the title and the start date in the fragment arguments.
 * onAttach must run before onCreateDialog, which reads those arguments, fills a date picker and a
 * time picker, and wires two buttons that swap which picker is shown. When the positive button is
 * pressed, the inner listener reads both pickers back, builds a Date and hands it to the listener
 * given through setOnDateTimeSetListener.
 */
package com.selsadex.view.custom.datetimepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.selsadex.R;

import java.util.Date;

public class XtrDateTimePicker extends DialogFragment {

	private Context activity;
	private Bundle dialogArguments;
	private XtrDateTimePicker.ConfirmClickListener clickListener;
	private XtrOnDateTimeSetListener dateTimeListener;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Created here because onCreateDialog relies on it already existing when it attaches it to
		// both buttons.
		clickListener = new XtrDateTimePicker.ConfirmClickListener();
	}

	public static XtrDateTimePicker newInstance(final CharSequence title, final Date initDate) {
		final XtrDateTimePicker dateTimePicker = new XtrDateTimePicker();

		final Bundle args = new Bundle();
		args.putCharSequence("dialogTitle", title);
		args.putSerializable("initDate", initDate);
		dateTimePicker.setArguments(args);

		return dateTimePicker;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		dialogArguments = getArguments();

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(dialogArguments.getCharSequence("dialogTitle"));
		// Both buttons share one listener, and it acts only on the positive button, so the
		// negative one simply closes the dialog.
		builder.setNegativeButton(android.R.string.no, clickListener);
		builder.setPositiveButton(android.R.string.yes, clickListener);

		final AlertDialog replyDialog = builder.create();
		final LayoutInflater inflater = replyDialog.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.date_time_picker, null);

		final Date initDate = (Date) dialogArguments.getSerializable("initDate");
		final XtrDateTime dateTime = new XtrDateTime(initDate);

		final LinearLayout dateButton = (LinearLayout) layout.findViewById(R.id.lnrDateButton);
		final LinearLayout timeButton = (LinearLayout) layout.findViewById(R.id.lnrTimeButton);
		datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
		timePicker = (TimePicker) layout.findViewById(R.id.time_picker);

		datePicker.init(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), null);
		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				// INVISIBLE rather than GONE means the hidden date picker still takes up its space
				// in the layout.
				datePicker.setVisibility(View.INVISIBLE);
				timePicker.setVisibility(View.VISIBLE);
				dateButton.setVisibility(View.VISIBLE);
				timeButton.setVisibility(View.GONE);
			}
		});
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				datePicker.setVisibility(View.VISIBLE);
				timePicker.setVisibility(View.INVISIBLE);
				dateButton.setVisibility(View.GONE);
				timeButton.setVisibility(View.VISIBLE);

			}
		});

		// setHour and setMinute exist only from API 23; older releases need the deprecated
		// setters.
		if (Build.VERSION.SDK_INT >= 23) {
			timePicker.setHour(dateTime.getHourOfDay());
			timePicker.setMinute(dateTime.getMinuteOfHour());
		} else {
			// noinspection deprecation
			timePicker.setCurrentHour(dateTime.getHourOfDay());
			// noinspection deprecation
			timePicker.setCurrentMinute(dateTime.getMinuteOfHour());
		}

		replyDialog.setView(layout);
		return replyDialog;
	}

	private final class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				int hour, minute;
				// Same API 23 split as when the picker was filled.
				if (Build.VERSION.SDK_INT >= 23) {
					hour = timePicker.getHour();
					minute = timePicker.getMinute();
				} else {
					// noinspection deprecation
					hour = timePicker.getCurrentHour();
					// noinspection deprecation
					minute = timePicker.getCurrentMinute();
				}

				// Rebuilds the value from what the pickers show now, not from the start date.
				final XtrDateTime dateTime = new XtrDateTime(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(), hour, minute);

				// The listener is not restored when the fragment is recreated, so it may be absent.
				if (dateTimeListener != null) {
					dateTimeListener.DateTimeSet(dateTime.getDate());
				}
			}
		}
	}

	public void setOnDateTimeSetListener(XtrOnDateTimeSetListener dateTimeListener) {
		this.dateTimeListener = dateTimeListener;
	}

	/**
	 * Set in onCreateDialog and read by the confirm listener, so they hold pickers only once the
	 * dialog has been created.
	 */
	DatePicker datePicker;
	TimePicker timePicker;
}
