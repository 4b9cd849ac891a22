/*
 * Dialog fragment that opens a date picker at today or at a date passed in its arguments, and can
 * bound the picker between a minimum and a maximum time. onCreate reads the mode and start date,
 * and onCreateDialog builds the dialog with them. The bounds reach the picker only if the setters
 * are called before the dialog is built. Selections pass through an inner listener that checks the
 * bounds and then calls the listener from setDateSetListener. That listener is read at selection
 * time, so it may be set after the dialog appears.
 */
package com.selsadex.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment {

    public DatePickerDialog.OnDateSetListener dateSetListener;
    private int pickerId = -1;
    /**
     * Created only in onCreate when arguments exist, and read by onCreateDialog, so the fragment
     * needs arguments, as both newInstance methods give it.
     */
    private Calendar calendar;
    /**
     * Both bounds are epoch milliseconds, and 0 means no bound.
     */
    private long minDate;
    private long maxDate;

    public enum PICKER_ID{
        ALL_FIELDS, MONTH_AND_YEAR;
    }

    public static DatePickerFragment newInstance(int datePickerId) {
        DatePickerFragment fragmentDatePicker = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("datePickerId", datePickerId);
        fragmentDatePicker.setArguments(args);

        return fragmentDatePicker;
    }

    public static DatePickerFragment newInstance(int datePickerId, String onDate) {
        DatePickerFragment fragmentDatePicker = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("datePickerId", datePickerId);
        args.putString("date", onDate);
        fragmentDatePicker.setArguments(args);

        return fragmentDatePicker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle !=null){
            pickerId = bundle.getInt("datePickerId");
            calendar =Calendar.getInstance(Locale.US);
            if(bundle.containsKey("date")){// if default date is mentioned
                String date=bundle.getString("date");
                if(date!=null && date.trim().length()>0){
                    // The string is parsed by the Date(String) constructor, so it must be in a
                    // form that constructor accepts; a null or blank string keeps the current
                    // date.
                    Date d=new Date(date);
                    calendar.setTime(d);
                }
            }
        }
    }

    public void setMaxDate(long maxDate) {
        this.maxDate =maxDate;
    }

    public void setMinDate(long minDate) {
        this.minDate =minDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return createDatePickerDialog(calendar);
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener)
    {
        this.dateSetListener= onDateSetListener;
    }

    private XtrCustomDatePickerDialog createDatePickerDialog(Calendar calendar){

        Calendar c= calendar;
        int year        = c.get(Calendar.YEAR);
        // month is 0-based, matching the constructor's (year, month, day) order.
        int month  = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // A day is rejected only when it falls in the same year and month as the bound.
                // For a minimum on day 10 of some month, picking day 5 of that month returns
                // without notifying. Other months are left to the limits set on the picker below.
                if (minDate !=0l) {
                    Calendar cal = Calendar.getInstance(Locale.US);
                    cal.setTimeInMillis(minDate);
                    if (cal.get(Calendar.YEAR) == selectedYear && cal.get(Calendar.MONTH) == selectedMonth && selectedDay < cal.get(Calendar.DATE)) {
                        return;
                    }
                }
                if(maxDate !=0l){
                    Calendar cal = Calendar.getInstance(Locale.US);
                    cal.setTimeInMillis(maxDate);
                    if (cal.get(Calendar.YEAR) == selectedYear && cal.get(Calendar.MONTH) == selectedMonth && selectedDay > cal.get(Calendar.DATE)) {
                        return;
                    }
                }

                if (dateSetListener !=null)
                    dateSetListener.onDateSet(view, selectedYear, selectedMonth, selectedDay);
            }
        };
        XtrCustomDatePickerDialog datePicker = new XtrCustomDatePickerDialog(getActivity(), onDateSetListener, year,month, day);

        try
        {

            // Bounds and day hiding reach the picker only if the dialog's runtime class declares a
            // field named mDatePicker.
            Field[] dateDialogFields= datePicker.getClass().getDeclaredFields();
            for (Field dateDialogField : dateDialogFields) {
                if (dateDialogField.getName().equals("mDatePicker"))
                {
                    dateDialogField.setAccessible(true);
                    DatePicker dp= (DatePicker)dateDialogField.get(datePicker);

                    if (maxDate !=0l) {
                        dp.setMaxDate(maxDate);
                    }

                    // With no minimum set, the default birth date from XtrDateFormatHandler
                    // becomes the minimum and is stored in the field, so the selection check above
                    // uses it too.
                    if (minDate ==0l) {
                        Date date = XtrDateFormatHandler.getFormatterInstance().getDefaultBirthDate();
                        minDate = date.getTime();
                    }
                    dp.setMinDate(minDate);
                    Field[] datePickerFields = dateDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if(pickerId == PICKER_ID.MONTH_AND_YEAR.ordinal()) {
                            if ("mDayPicker".equals(datePickerField.getName())
                                    || "mDaySpinner".equals(datePickerField.getName())) {
                                datePickerField.setAccessible(true);
                                Object dayPicker = new Object();
                                dayPicker = datePickerField.get(dp);
                                ((View) dayPicker).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        // Reflection errors are swallowed, so the dialog is still returned with whatever steps ran
        // before the error.
        return datePicker;
    }
}
