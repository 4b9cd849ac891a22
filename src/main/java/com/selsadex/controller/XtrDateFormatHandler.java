/*
 * Builds and parses date text with SimpleDateFormat in a fixed locale, which is US when null is
 * passed and for the shared default instance. Each method creates its own formatter per call, so
 * callers share no formatter state. Most formatting methods strip every '.' from their output.
 * Parse failures are printed and then turn into null, the unchanged input string, the current time
 * or 0, depending on the method. The fixed reference dates (1 January 1980, 1 January of year 1,
 * and a 1970 timestamp) are made by changing only some fields of the current calendar.
 */
package com.selsadex.controller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class XtrDateFormatHandler {

	private Locale locale;
	/**
	 * Created lazily by the no-argument getFormatterInstance; the Locale overload never touches it
	 * and returns a fresh handler each time.
	 */
	private static XtrDateFormatHandler defaultInstance;
	
	public XtrDateFormatHandler(Locale locale){
		if(locale == null){
			locale = Locale.US;
		}
		this.locale = locale;
	}

	public static XtrDateFormatHandler getFormatterInstance(){
		if(defaultInstance == null){
			defaultInstance = new XtrDateFormatHandler(Locale.US);
		}
		
		return defaultInstance;
	}	
	
	public static XtrDateFormatHandler getFormatterInstance(Locale locale){
		return new XtrDateFormatHandler(locale);
	}
	
	public SimpleDateFormat getDateFormatter(String format){
		return new SimpleDateFormat(format, locale);
	}
	
	public String getCurrentDateString(String format){
		Date currentDate = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		// Every period is removed from the formatted text, so a pattern or locale that produces
		// dots loses them.
		String dateNow = sdf.format(currentDate).replace(".", "");
		return dateNow;
	}

	public String getDefaultBirthDateString(String format){
		Calendar calendar = Calendar.getInstance();
		// Only day, month and year are set, so the time of day and time zone stay those of the
		// current moment.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.YEAR, 1980);
		Date currentDate = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		// With the pattern "dd.MM.yyyy" this yields "01011980", because the dots are stripped.
		String dateNow = sdf.format(currentDate).replace(".", "");
		return dateNow;
	}
	
	public Date getDefaultBirthDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.YEAR, 1980);
		return calendar.getTime();
	}
	
	public Date getMinCalendarDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.YEAR, 1);
		return calendar.getTime();
	}
	
	public String getCurrentDateString(Calendar calendar, String format){
		Date selectedDate = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		String dateNow = sdf.format(selectedDate).replace(".", "");
		return dateNow;
	}
	
	public String getStringDateFromMillis(long dateTime, String outputFormat){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTime);
		return getCurrentDateString(calendar, outputFormat);
	}

	public Date getDateFromString(String date, String inputFormat){
		SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, locale);
		Date resultdate = null;
		
		try {
			// A null date string throws NullPointerException, which this catch does not handle.
			resultdate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		
		return resultdate;
	}
	
	public Calendar getCalendarFromDateString(String dateString, String format){
		Calendar calendar = Calendar.getInstance();
		Date date = getDateFromString(dateString, format);
		// A failed parse leaves the calendar at the current time instead of signalling an error.
		if(date != null){
			calendar.setTime(date);
		}
		return calendar;
	}
	
	public Date getDateObjectFromString(String date, String inputFormat){
		return getDateFromString(date, inputFormat);
	}
	
	public String changeDateFormat(String dateString, String oldFormat, String newFormat){
		SimpleDateFormat inputFormat = new SimpleDateFormat(oldFormat, locale);
		SimpleDateFormat outputFormat = new SimpleDateFormat(newFormat, locale);
		// Starts as the input so that a parse failure returns the original string unchanged.
		String changedFormat = dateString;
		try {
			changedFormat = outputFormat.format(inputFormat.parse(dateString)).replace(".", "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return changedFormat;
	}
	
	public String changeDateFormat(Date inputDate, String outputFormat){
		SimpleDateFormat format = new SimpleDateFormat(outputFormat, locale);
		return format.format(inputDate).replace(".", "");
	}

	public long getDateFromStringInMillis(String date, String inputFormat){
		SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, locale);
		Date resultdate = null;
		
		try {
			resultdate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		
		// A failed parse returns 0, the same value as the epoch itself.
		return resultdate != null ? resultdate.getTime() : 0;
	}
	
	public String getDefaultLastTimestamp(){
		Calendar currentDate = Calendar.getInstance();
		// Only the year changes, so the result is today's month, day and time in 1970, in the
		// shape dd MMM, yyyy hh:mm:ss a.
		currentDate.set(Calendar.YEAR, 1970);
		return changeDateFormat(currentDate.getTime(), "dd MMM, yyyy hh:mm:ss a");
	}
}
