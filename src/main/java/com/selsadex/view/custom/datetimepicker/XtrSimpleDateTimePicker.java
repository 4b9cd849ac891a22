/*
 * Helper that shows the date-time dialog. make removes any dialog already registered under the
 * shared tag and keeps the title, date, listener and fragment manager. show then builds the
 * fragment and adds it under that same tag.
 */
package com.selsadex.view.custom.datetimepicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Date;

public class XtrSimpleDateTimePicker {
	private CharSequence title;
	private Date date;
	private XtrOnDateTimeSetListener dateTimeListener;
	private FragmentManager fragmentManager;

	private XtrSimpleDateTimePicker(final CharSequence title, final Date date,
			final XtrOnDateTimeSetListener dateTimeListener, final FragmentManager fragmentManager) {

		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		final Fragment replyDialog = fragmentManager.findFragmentByTag("fragDateTime");
		if (replyDialog != null) {
			transaction.remove(replyDialog);
		}
		// Committed even when nothing was removed. The commit is scheduled rather than run at
		// once, so the removal runs before later queued transactions such as the one show adds.
		transaction.commit();

		this.title = title;
		this.date = date;
		this.dateTimeListener = dateTimeListener;
		this.fragmentManager = fragmentManager;
	}

	public static XtrSimpleDateTimePicker make(final CharSequence title, final Date date,
			final XtrOnDateTimeSetListener dateTimeListener, final FragmentManager fragmentManager) {
		return new XtrSimpleDateTimePicker(title, date, dateTimeListener, fragmentManager);
	}

	public void show() {
		final XtrDateTimePicker dateTime = XtrDateTimePicker.newInstance(title, date);
		dateTime.setOnDateTimeSetListener(dateTimeListener);
		dateTime.show(fragmentManager, "fragDateTime");
	}
}
