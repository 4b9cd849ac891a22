/*
 * Schedules, reschedules and cancels reminder alarms through the system AlarmManager. Every alarm
 * targets AlarmReceiver with reminderId and reminderTimeId extras, and its request code is the
 * time row's alarm request id. Because of that, setting, snoozing and cancelling the same time row
 * all address one PendingIntent, and a new set replaces the alarm already pending for it. The
 * class is a process-wide singleton holding the Context from its first creation. Cancelling
 * methods also delete the reminder's stored rows.
 */
package com.selsadex.controller.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selsadex.PrxLogger;
import com.selsadex.model.Constants;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;

import java.util.ArrayList;
import java.util.LinkedList;

public class XtrAlarmManager {
    private static XtrAlarmManager instance;
    /**
     * Set only by the first getMyAlarmManagerInstance call and used for every AlarmManager and
     * PendingIntent call afterwards.
     */
    private Context context;

    private XtrAlarmManager() {

    }

    private XtrAlarmManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context argument
     * of any later call is ignored.
     */
    public static synchronized XtrAlarmManager getMyAlarmManagerInstance(
            Context context) {
        if (instance == null) {
            instance = new XtrAlarmManager(context);
        }
        return instance;
    }


    /**
     * This method sets reminder.
     *
     * @param reminder  the reminder object
     * @param operation the operation which can be add/update to add or alter it.
     */
    public void setAlarmForReminder(Reminder reminder, String operation) {

        // Only addValue stores the reminder first. Any other operation string, such as updateValue
        // from initAllReminders, only schedules its times.
        if (operation.equals(Constants.addValue)) {
            reminder.addReminder();
        }

        // One Intent serves every time row. Its reminderTimeId extra is overwritten on each pass,
        // while the per-row request code keys a separate PendingIntent.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminder.getReminderId());
        intent.putExtra("dataAccessId", reminder.getDataAccessId());

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        LinkedList<ReminderTime> timeList = reminder.getReminderTime();
        // A null or empty time list schedules nothing.
        if (timeList != null) {

            for (ReminderTime reminderTime : timeList) {

                intent.putExtra("reminderTimeId",
                        reminderTime.getReminderTimeId());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, reminderTime.getAlarmRequestId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                PrxLogger.i("TAG", "ALARM, SET, pendingIntent content= " + pendingIntent.describeContents());
                PrxLogger.i("TAG", "ALARM, SET, pendingIntent= " + pendingIntent);
                PrxLogger.i("TAG", "ALARM, SET, alarmRequestId= " + reminderTime.getAlarmRequestId());
                // RTC_WAKEUP wakes the device at the wall-clock time. A time already past is
                // delivered right away, and AlarmReceiver then drops it if it is more than a
                // minute late.
                alarm.set(AlarmManager.RTC_WAKEUP,
                        reminderTime.getReminderTime(), pendingIntent);

            }
        }

    }

    /**
     * This method sets all reminders from DB. Usually called when Device is
     * boot completed.
     */
    public void initAllReminders() {
        // An empty where clause loads every reminder; updateValue schedules them without storing
        // them again. Their times are stored apart, so each reminder gets its own before it is set.
        LinkedList list = new Reminder().getAll("", false);
        for (int i = 0; i < list.size(); i++) {
            Reminder reminder = (Reminder) list.get(i);
            reminder.setReminderTime(new ReminderTime().getReminderTimesByReminderId(reminder.getReminderId()));
            setAlarmForReminder(reminder, Constants.updateValue);
        }

    }

    /**
     * This method cancels all reminders.
     */
    public void cancelAllReminders() {

        // Cancels every alarm and also deletes the reminders and their time rows. Their times are
        // stored apart, so each reminder gets its own before it is cancelled.
        LinkedList list = new Reminder().getAll("", false);
        for (int i = 0; i < list.size(); i++) {
            Reminder reminder = (Reminder) list.get(i);
            reminder.setReminderTime(new ReminderTime().getReminderTimesByReminderId(reminder.getReminderId()));
            cancelReminder(reminder);
        }

    }

    /**
     * This method cancels the reminder that belongs to the given data access id.
     *
     */
    public void cancelAllRemindersByAccessId(long dataAccessId) {

        // Only the one reminder returned for this data access id is cancelled. A null result does
        // nothing.
        Reminder reminder = new Reminder()
                .getReminderByDataAccessId(dataAccessId);
        if (reminder != null) {
            cancelReminder(reminder);
        }

    }

    /**
     * Cancels the alarms of the given time rows and deletes those rows. The reminder row itself is
     * kept. The Intent needs the same component, and each row its own request code, to match the
     * PendingIntents that were scheduled.
     */
    public void cancelOldReminders(long reminderId,
                                   ArrayList<ReminderTime> timeList) {
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminderId);

        for (ReminderTime reminderTime : timeList) {

            intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    reminderTime.getAlarmRequestId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            alarm.cancel(pendingIntent);
            reminderTime.deleteByRow(null);
        }

    }

    /**
     * This method is used to update alarm manager for reminder
     * (AlarmReceiver).
     *
     * @param timeList the time list
     */
    public void updateAlarmForReminder(ArrayList<ReminderTime> timeList) {
        // Each time is stored through addInSync(false) before its alarm is set. The id returned
        // becomes reminderTimeId, so the alarm extra names the stored row that AlarmReceiver later
        // loads. Setting the id must happen before the extra is written.
        ReminderTime reminderTime;

        for (int i = 0; i < timeList.size(); i++) {
            reminderTime = timeList.get(i);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("reminderId", reminderTime.getReminderId());
            long reminderTimeId = reminderTime.addInSync(false);
            reminderTime.setReminderTimeId(reminderTimeId);

            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    reminderTime.getAlarmRequestId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.set(AlarmManager.RTC_WAKEUP, reminderTime.getReminderTime(),
                    pendingIntent);

        }
    }

    /**
     * The snooze time is the current time plus the chosen period, for example FIVE_MIN adding
     * 300000 ms, which is 5 × 60 × 1000. Because the request code is the slot's alarm request id,
     * AlarmManager.set replaces any alarm already pending for that slot's PendingIntent.
     */
    public void snoozeReminder(ReminderTime reminderTime,
                               SNOOZE_TIMING snoozeTimer) {

        long currentDateTimeInMillis = System.currentTimeMillis();
        switch (snoozeTimer) {
            case FIVE_MIN:
                currentDateTimeInMillis = currentDateTimeInMillis
                        + 300000L;
                break;

            case FIFTEEN_MIN:
                currentDateTimeInMillis = currentDateTimeInMillis
                        + 900000L;
                break;

            case THIRTY_MIN:
                currentDateTimeInMillis = currentDateTimeInMillis
                        + 1800000L;
                break;

            case ONE_HOUR:
                currentDateTimeInMillis = currentDateTimeInMillis
                        + 3600000L;
                break;

            // Unreachable for the four constants. It would leave the snooze time at the current
            // time.
            default:
                break;
        }


        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminderTime.getReminderId());
        intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
        // AlarmReceiver reads these two extras: isSnooze to skip scheduling the next occurrence,
        // and reminderDateTime to stand in for the slot time.
        intent.putExtra("isSnooze", true);
        intent.putExtra("reminderDateTime", currentDateTimeInMillis);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                reminderTime.getAlarmRequestId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PrxLogger.i("TAG", "ALARM, SNOOZE, pendingIntent content= " + pendingIntent.describeContents());
        PrxLogger.i("TAG", "ALARM, SNOOZE, pendingIntent= " + pendingIntent);
        PrxLogger.i("TAG", "ALARM, SNOOZE, alarmRequestId= " + reminderTime.getAlarmRequestId());
        PrxLogger.i("TAG", "ALARM, SNOOZE, time= " + currentDateTimeInMillis);
        alarm.set(AlarmManager.RTC_WAKEUP, currentDateTimeInMillis,
                pendingIntent);

    }

    /**
     * This method cancel reminder based on reminder id.
     *
     * @param reminder the reminder object
     */
    public void cancelReminder(Reminder reminder) {
        // Cancels the alarm of every loaded time row, deletes each time row and then the reminder
        // row. The reminder's time list must already be loaded, as cancelAllReminders does.
        PrxLogger.i("TAG", "REMINDER, cancelReminder = " + reminder.getDataAccessId());
        PrxLogger.i("TAG", "REMINDER, cancelReminder = " + reminder.getReminderType().toString());
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminder.getReminderId());
        LinkedList<ReminderTime> reminderTimesList = reminder.getReminderTime();
        for (ReminderTime reminderTime : reminderTimesList) {

            intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    reminderTime.getAlarmRequestId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            alarm.cancel(pendingIntent);
            reminderTime.deleteByRow(null);
        }

        reminder.deleteByRow("");
    }

    /**
     * Re-arms each loaded time with its stored slot time without storing anything. Matching
     * request codes replace the alarms already pending.
     */
    public void updateReminder(Reminder reminder) {
        ReminderTime reminderTime;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminder.getReminderId());

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        LinkedList<ReminderTime> reminderTimesList = reminder.getReminderTime();
        for (ReminderTime rTime : reminderTimesList) {

            reminderTime = rTime;

            intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    reminderTime.getAlarmRequestId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.set(AlarmManager.RTC_WAKEUP, reminderTime.getReminderTime(),
                    pendingIntent);

        }
    }

    /**
     * In snoozeReminder these map to 5, 15, 30 and 60 minutes.
     */
    public enum SNOOZE_TIMING {
        FIVE_MIN, FIFTEEN_MIN, THIRTY_MIN, ONE_HOUR
    }

    /**
     * AlarmReceiver reschedules only DAILY, one day on, and SPECIFIC_DAYS, seven days on. The
     * other intervals fire once.
     */
    public enum REPEAT_INTERVAL {
        DAILY, ON_SAME_DAY, A_DAY_BEFORE, PICK_A_DATE,
        SPECIFIC_DAYS
    }

    public enum REMINDER_DURATION {
        FIVE_DAYS, TEN_DAYS, TWENTY_DAYS, THIRTY_DAYS;

        /**
         * Returns 5, 10, 20 or 30 for the four constants. The default branch cannot be reached, so
         * the 0 start value is never returned.
         */
        public final int getDays() {
            int dur = 0;

            switch (this) {
                case FIVE_DAYS:
                    dur = 5;
                    break;

                case TEN_DAYS:
                    dur = 10;
                    break;

                case TWENTY_DAYS:
                    dur = 20;
                    break;

                case THIRTY_DAYS:
                    dur = 30;
                    break;

                default:
                    break;
            }


            return dur;
        }
    }
}
