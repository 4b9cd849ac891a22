/*
 * Dialog fragment that opens a date picker set to today and, in month-and-year mode, hides the day
 * column through reflection. onCreate reads the mode from the "datePickerId" argument. The dialog
 * is given the listener from setDateSetListener when it is built, so that listener must be set
 * before the dialog is created.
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

public class DateAndTimePicker extends DialogFragment {

    public DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Stays -1 when no arguments are given, which matches no enum ordinal, so every field is
     * shown.
     */
    private int pickerId = -1;
    public enum PICKER_ID{
        ALL_FIELDS, MONTH_AND_YEAR;
    }

    /**
     * Puts the picker mode in the arguments bundle of a new DatePickerFragment and returns it.
     */
    public static DatePickerFragment newInstance(int datePickerId) {
        DatePickerFragment fragmentDatePicker = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("datePickerId", datePickerId);
        fragmentDatePicker.setArguments(args);

        return fragmentDatePicker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle !=null){
            pickerId = bundle.getInt("datePickerId");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return createDatePickerDialog();
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener)
	{
		this.dateSetListener= onDateSetListener;
	}

    private DatePickerDialog createDatePickerDialog(){

        Calendar c= Calendar.getInstance();

        int year        = c.get(Calendar.YEAR);
        // month is 0-based. This matches the constructor's (year, month, day) order.
        int month  = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateSetListener, year,month, day);

        try
        {

            // Looks for the dialog's declared field named mDatePicker, then for a field named
            // mDayPicker or mDaySpinner in that field's declared type. The column is hidden only
            // when the mode equals MONTH_AND_YEAR's ordinal, 1.
            Field[] dateDialogFields= datePicker.getClass().getDeclaredFields();

            for (Field dateDialogField : dateDialogFields) {
                if (dateDialogField.getName().equals("mDatePicker"))
                {
                    dateDialogField.setAccessible(true);
                    DatePicker dp= (DatePicker)dateDialogField.get(datePicker);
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
        {}
        // Reflection failures are swallowed, so the dialog is still returned, with the day column
        // visible.
        return datePicker;
    }
}
