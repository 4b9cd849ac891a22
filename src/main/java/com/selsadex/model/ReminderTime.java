/*
 * Stores one firing time of a reminder, linked to its parent by reminderId, with an alarm request
 * id, a slot name and a canShow flag. Reminder saves these after saving itself and loads them back
 * through the two reminderId queries here. The second of those queries keeps only rows with
 * canShow = 1.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

import java.util.LinkedList;

public class ReminderTime extends XtrSQLWrapper {

    public enum TIMING_SLOT {MORNING, AFTERNOON, EVENING, NIGHT, CUSTOM}

    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long reminderTimeId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long reminderId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long reminderTime;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private int alarmRequestId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private String timingSlot;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private boolean canShow;


    public ReminderTime() {

    }

    /**
     * Copies all six fields one by one. timingSlot shares the same immutable String, so no later
     * change to one object reaches the other. The argument must not be null.
     */
    public ReminderTime(ReminderTime reminderTime) {
        this.reminderTimeId = reminderTime.reminderTimeId;
        this.reminderId = reminderTime.reminderId;
        this.reminderTime = reminderTime.reminderTime;
        this.alarmRequestId = reminderTime.alarmRequestId;
        this.timingSlot = reminderTime.timingSlot;
        this.canShow = reminderTime.canShow;
    }

    public long getReminderTimeId() {
        return reminderTimeId;
    }

    public void setReminderTimeId(long reminderTimeId) {
        this.reminderTimeId = reminderTimeId;
    }

    public long getReminderId() {
        return reminderId;
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getAlarmRequestId() {
        return alarmRequestId;
    }

    public void setAlarmRequestId(int alarmRequestId) {
        this.alarmRequestId = alarmRequestId;
    }

    public String getTimingSlot() {
        return timingSlot;
    }

    public void setTimingSlot(String timingSlot) {
        this.timingSlot = timingSlot;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    @Override
    public String getPrimaryKey() {
        return "reminderTimeId";
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(this.reminderTimeId);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new ReminderTime();
    }


    /**
     * Builds the clause by joining the id, so 7 gives "where reminderId = 7".
     */
    public LinkedList<ReminderTime> getReminderTimesByReminderId(long reminderId){
        return getAll("where reminderId = " + reminderId, false);
    }
    /**
     * Puts canShow = 1 ahead of the parent match, so 7 gives "where canShow = 1 and reminderId =
     * 7".
     */
    public LinkedList<ReminderTime> getReminderTimesToShow(long reminderId){
        return getAll("where canShow = 1 and reminderId = " + reminderId, false);
    }

    @Override
    public String[] getPojoFields() {
        // Lists all six fields, with the key first.
        return new String[]{
                "reminderTimeId",
                "reminderId",
                "reminderTime",
                "alarmRequestId",
                "timingSlot",
                "canShow"};
    }
}
