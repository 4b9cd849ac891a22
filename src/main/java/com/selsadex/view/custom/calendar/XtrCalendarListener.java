package com.selsadex.view.custom.calendar;

import android.view.View;

import java.util.Date;

/**
 * An abstract class rather than an interface, so only onSelectDate must be overridden and the
 * other callbacks default to doing nothing.
 */
public abstract class XtrCalendarListener {

	/**
	 * Called when user select a date in the calendar. This method is required.
	 * 
	 * @param date
	 *            The new selected date.
	 * @param view
	 *            The hosted view.
	 */
	public abstract void onSelectDate(Date date, View view);

	/**
	 * Called when user long-clicks a date in the calendar. This method is optional.
	 * 
	 * @param date
	 *            The long-clicked date.
	 * @param view
	 *            The hosted view.
	 */
	public void onLongClickDate(Date date, View view) {
	}

	/**
	 * Called when calendar change month.
	 * 
	 * @param month
	 *            The new month.
	 * @param year
	 *            The new year.
	 */
	public void onChangeMonth(int month, int year) {
	}

	/**
	 * Called when calendar view is created.
	 */
	public void onCalendarViewCreated() {
	}

}
