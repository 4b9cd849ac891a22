/*
 * Models a reminder with its schedule and the list of times at which it fires. The times are not
 * among the listed fields. They are separate ReminderTime rows linked back by reminderId, so
 * addReminder saves the reminder first and then each time. The lookup methods load the reminder
 * row and then attach its times with a second query.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.LinkedList;

public class Reminder extends XtrSQLWrapper {


    public enum REMINDER_TYPE {MEDICATION_REMINDER, LABTEST_REMINDER, APPOINTMENT_REMINDER, IMAGING_REMINDER};


    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long reminderId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long personId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String patientName;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long patientId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long dataAccessId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String message;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long startDate;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private boolean isSnooze;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long endDate;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String reminderType;
    /**
     * Left out of getPojoFields and marked jsonSerialize false, unlike every other field. It is
     * set only through setReminderTime, which the lookup methods call.
     */
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = false)
    private LinkedList<ReminderTime> reminderTimeList;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String repeatInterval;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private boolean isDeleted;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private boolean isSecondaryReminder;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String secondReminderOption;


    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public long getReminderId() {
        return reminderId;
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getDataAccessId() {
        return dataAccessId;
    }

    public void setDataAccessId(long dataAccessId) {
        this.dataAccessId = dataAccessId;
    }

    public String getReminderType() {
        return reminderType;
    }

    public void setReminderType(String reminderType) {
        this.reminderType = reminderType;
    }

    public LinkedList<ReminderTime> getReminderTime() {
        return reminderTimeList;
    }

    public void setReminderTime(LinkedList<ReminderTime> reminderTimeList) {
        this.reminderTimeList = reminderTimeList;
    }

    public String getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(String repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public boolean isSnooze() {
        return isSnooze;
    }

    public void setSnooze(boolean snooze) {
        isSnooze = snooze;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isSecondaryReminder() {
        return isSecondaryReminder;
    }

    public void setSecondaryReminder(boolean secondaryReminder) {
        isSecondaryReminder = secondaryReminder;
    }

    public String getSecondReminderOption() {
        return secondReminderOption;
    }

    public void setSecondReminderOption(String secondReminderOption) {
        this.secondReminderOption = secondReminderOption;
    }

    /**
     * Scans the list in order, skips null entries and returns the first time whose id matches. It
     * returns null when the list is null or has no match.
     */
    public ReminderTime getReminderTimeById(long reminderTimeId) {
        if (reminderTimeList != null) {
            for (int i = 0; i < reminderTimeList.size(); i++) {
                ReminderTime time = reminderTimeList.get(i);
                if (time != null && time.getReminderTimeId() == reminderTimeId) {
                    return time;
                }
            }
        }
        return null;
    }

    @Override
    public String getPrimaryKey() {
        return "reminderId";
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(this.reminderId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new Reminder();
    }

    @Override
    public String[] getPojoFields() {
        // Lists the fourteen scalar fields and leaves out reminderTimeList.
        return new String[]{
                "reminderId",
                "personId",
                "patientName",
                "patientId",
                "dataAccessId",
                "message",
                "startDate",
                "isSnooze",
                "endDate",
                "reminderType",
                "repeatInterval",
                "isDeleted",
                "isSecondaryReminder",
                "secondReminderOption"};
    }

    /**
     * Uses only the first matching row and ignores any later ones. It returns null when nothing
     * matches, and in that case no time query runs. The attached times include those with canShow
     * off.
     */
    public Reminder getReminderById(long id) {
        Reminder reminder = null;
        LinkedList<Reminder> all = getAll("where reminderId = " + id, false);
        if (all.size() > 0) {
            reminder = all.get(0);
            reminder.setReminderTime(new ReminderTime().getReminderTimesByReminderId(reminder.getReminderId()));
        }
        return reminder;
    }

    /**
     * Order matters. The reminder's own addInSync result becomes reminderId before any time is
     * saved, so each time can store that id before its own addInSync result becomes its
     * reminderTimeId. reminderTimeList must not be null, because the for-each loop throws
     * NullPointerException on null; an empty list saves the reminder alone.
     */
    public void addReminder() {

        reminderId = addInSync(false);
        for (ReminderTime each : reminderTimeList) {
            each.setReminderId(reminderId);
            each.setReminderTimeId(each.addInSync(false));
        }
    }


    /**
     * Same steps as getReminderById but matching on dataAccessId, so when several reminders share
     * one dataAccessId only the first returned row is used.
     */
    public Reminder getReminderByDataAccessId(long dataAccessId) {
        Reminder reminder = null;
        LinkedList<Reminder> all = getAll("where dataAccessId = " + dataAccessId, false);
        if (all.size() > 0) {
            reminder = all.get(0);
            reminder.setReminderTime(new ReminderTime().getReminderTimesByReminderId(reminder.getReminderId()));
        }
        return reminder;
    }

    /**
     * Loads every reminder with isDeleted = 0 and attaches only its times with canShow = 1. A
     * reminder whose times are all hidden still appears, just without those times, and the result
     * is copied into an ArrayList.
     */
    public ArrayList<Reminder> getAllReminderToShow(){
        LinkedList<Reminder> all = getAll(" where isDeleted = 0", false);
        for (Reminder reminder : all) {
            reminder.setReminderTime(new ReminderTime().getReminderTimesToShow(reminder.getReminderId()));
        }

       return new ArrayList<>(all);
    }


}
