/*
 * Holds one patient's meal plan for a day, as four free-text meal entries keyed by
 * day_schedule_id. It exposes that data to the XtrSQLWrapper base through the column names in
 * getPojoFields and the key methods. getDayScheduleByPatientId runs a query through the inherited
 * getAll and returns the first matching row.
 */
package com.selsadex.model;

import java.util.LinkedList;

public class PatientDaySchedule extends XtrSQLWrapper {
    private static final long serialVersionUID = 1L;

    private int day_schedule_id;
    private long patientId;
    private String breakfast;
    private String lunch;
    private String snacks;
    private String dinner;

    @Override
    public String[] getPojoFields() {
        // Each name matches a declared field exactly, so renaming a field means changing its entry
        // here as well.
        return new String[] { "day_schedule_id", "patientId", "breakfast", "lunch", "snacks", "dinner" };
    }

    public int getDay_schedule_id() {
        return day_schedule_id;
    }

    public void setDay_schedule_id(int day_schedule_id) {
        this.day_schedule_id = day_schedule_id;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long pid) {
        this.patientId = pid;
    }

    public String getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    public String getLunch() {
        return lunch;
    }

    public void setLunch(String lunch) {
        this.lunch = lunch;
    }

    public String getSnacks() {
        return snacks;
    }

    public void setSnacks(String snacks) {
        this.snacks = snacks;
    }

    public String getDinner() {
        return dinner;
    }

    public void setDinner(String dinner) {
        this.dinner = dinner;
    }

    @Override
    public String getPrimaryKey() {
        return "day_schedule_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        // The int key as decimal text, so a schedule whose id was never set reports "0".
        return String.valueOf(day_schedule_id);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new PatientDaySchedule();
    }

    public PatientDaySchedule getDayScheduleByPatientId(long pid) {
        // pid is appended straight into the where clause; for example, 7 gives " where patientId =
        // 7".
        LinkedList<XtrSQLWrapper> schedules = getAll(" where patientId = " + pid, false);
        // Several rows may match, but only the first one returned by getAll is used; null comes
        // back when none match, so callers must check.
        if (schedules.size() > 0) {
            return (PatientDaySchedule) schedules.get(0);
        }
        return null;
    }

}
