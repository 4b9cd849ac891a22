/*
 * Converts between a date of birth and an age in whole years, measured against the current date.
 * Each result goes to the optional DobInformer: setAgeUsingDate sends an int age, and
 * setDateUsingAge sends a formatted date string. When no informer is set, both methods compute
 * their result and discard it.
 */
package com.selsadex.model;

import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.observer.DobInformer;

import java.util.Calendar;
import java.util.Date;

public class HandleDobAgeConversion {
    private boolean ageViewShowing;
    private int monthOfYear;
    private int dayOfMonth;
    private DobInformer dobInformer;

    public void setDobInformer(DobInformer dobInformer) {
        this.dobInformer = dobInformer;
    }

    {
        // Day 1 of month 0 is 1 January in Calendar terms. Nothing in this class changes these
        // values, so every date built from an age falls on 1 January.
        dayOfMonth = 1;
        monthOfYear = 0;
    }

    public void setAgeViewShowing(boolean ageViewShowing) {
        this.ageViewShowing = ageViewShowing;
    }

    public boolean isAgeViewShowing() {
        return ageViewShowing;
    }

    public void setAgeUsingDate(Date dob) {
        Calendar currentDate = Calendar.getInstance();
        Calendar preDate = Calendar.getInstance();
        preDate.setTime(dob);
        int extraDays = 0;
        // For example, someone born in June of year Y, with today in March of year Y+34, gets 34 -
        // 1 = 33. A birth year after the current year skips this check, so the age comes out
        // negative.
        if (currentDate.get(Calendar.YEAR) >= preDate.get(Calendar.YEAR)) {
            if (currentDate.get(Calendar.MONTH) < preDate.get(Calendar.MONTH) || (currentDate.get(Calendar.MONTH) == preDate.get(Calendar.MONTH) && currentDate.get(Calendar.DAY_OF_MONTH) < preDate.get(Calendar.DAY_OF_MONTH)))
                extraDays = -1;
        }
        // The reported age is the difference of the years, less one if this year's birthday is still to come
        int age = currentDate.get(Calendar.YEAR) - preDate.get(Calendar.YEAR) + extraDays;
        if (dobInformer != null)
            dobInformer.update(DobInformer.AGE_TYPE.AGE, age);
    }

    public void setDateUsingAge(int age) {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Math.abs makes an age of 30 and an age of -30 both give the year 30 before the current
        // one.
        int changedYear = curYear - Math.abs(age);
        String strDob;
        Calendar cal = Calendar.getInstance();
        // When ageViewShowing is true, the date is 1 January of that year and keeps today's time
        // of day. When it is false, cal is today's date and the age is ignored.
        if (ageViewShowing) {
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cal.set(Calendar.YEAR, changedYear);
        } else {
            cal = calendar;
        }
        // The date is formatted as "dd MMM, yyyy" through XtrDateFormatHandler before it is sent.
        strDob = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(cal.getTime(), "dd MMM, yyyy");
        if (dobInformer != null)
            dobInformer.update(DobInformer.AGE_TYPE.DOB, strDob);
    }
}
