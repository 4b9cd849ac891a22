package com.selsadex.view.custom.datetimepicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time of day as XtrDateTimePicker shows them. The month is zero-based, as DatePicker
 * and Calendar count it; seconds are dropped.
 */
public class XtrDateTime {

	private final Calendar calendar = Calendar.getInstance();

	/**
	 * A null date stands for now.
	 */
	public XtrDateTime(Date date) {
		if (date != null)
			calendar.setTime(date);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public XtrDateTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour) {
		calendar.clear();
		calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, 0);
	}

	public Date getDate() {
		return calendar.getTime();
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonthOfYear() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinuteOfHour() {
		return calendar.get(Calendar.MINUTE);
	}
}
