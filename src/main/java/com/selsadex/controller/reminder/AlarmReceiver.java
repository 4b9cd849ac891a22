/*
 * Handles reminder alarm broadcasts and the boot-completed broadcast. After boot it asks
 * XtrAlarmManager to arm every stored reminder again and stops there. For any other broadcast it
 * acts only when a non-empty TOKEN is stored. It loads the reminder and its time row named by the
 * intent extras and checks that the linked appointment, medication, lab test or imaging record
 * still has its reminder enabled and displayable. If so, it posts a notification when the slot is
 * at most one minute late. Unless the alarm is a snooze, it then schedules the next daily or
 * specific-day occurrence through XtrAlarmManager.updateAlarmForReminder.
 */
package com.selsadex.controller.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        PrxLogger.i("TAG", "ALARM, received the alarm");


        // The boot broadcast carries no reminder extras, so the method returns right after
        // re-arming all stored reminders and never reaches the lookup below.
        if ((intent.getAction()) != null
                && (intent.getAction()).equals("android.intent.action.BOOT_COMPLETED")) {
            PrxLogger.i("TAG", "ALARM, device boot completed");
            XtrAlarmManager.getMyAlarmManagerInstance(context).initAllReminders();
            return;
        }

        // Checking token
        String token = SharedPreferenceManager
                .getPreferenceManagerInstance(context)
                .getStringValue("TOKEN");
        // With no stored token, nothing is shown and no next occurrence is scheduled, so a
        // repeating reminder stops firing until something arms it again.
        if (!DeviceUtilities.isNullOrEmpty(token)) {

            // Get reminder details from intent
            long reminderId = intent.getLongExtra("reminderId", 0);
            // Both ids default to 0 when the extra is absent.
            long reminderTimeId = intent.getLongExtra("reminderTimeId", 0);

            PrxLogger.i("TAG", "ALARM, reminderId = " + reminderId);
            PrxLogger.i("TAG", "ALARM, reminderTimeId = " + reminderTimeId);


            // Get reminder from database
            Reminder reminder = new Reminder().getReminderById(reminderId);
            ReminderTime reminderTime = reminder.getReminderTimeById(reminderTimeId);

            PrxLogger.i("TAG", "ALARM, reminderTimeId from list = " + reminderTime.getReminderTimeId());

            // canShowAlarm stays false when the linked record is not found or the type reaches the
            // default branch. Such reminders never notify, but they are still rescheduled below.
            boolean canShowAlarm = false;
            boolean isSnoozed = false;

            // Check is this alarm is for snooze
            if (intent.hasExtra("isSnooze")) {
                // XtrAlarmManager.snoozeReminder is what sets isSnooze to true and
                // reminderDateTime to the current time plus the snooze period.
                isSnoozed = intent.getBooleanExtra("isSnooze", false);
                if (isSnoozed && intent.hasExtra("reminderDateTime")) {
                    long reminderDateTime = intent.getLongExtra("reminderDateTime", 0);
                    // Replacing the slot time with the snooze time makes the one-minute check
                    // below measure lateness from the snooze moment. For example, a 09:00 slot
                    // snoozed at 09:02 for five minutes is judged against 09:07. This changed time
                    // is also the one passed to addInSync(true).
                    reminderTime.setReminderTime(reminderDateTime);

                }
            }


            // Enum valueOf throws IllegalArgumentException when the stored type string matches no
            // REMINDER_TYPE constant.
            Reminder.REMINDER_TYPE reminderType = Reminder.REMINDER_TYPE.valueOf(reminder.getReminderType());
            long personId = reminder.getPersonId();
            long patientId = reminder.getPatientId();
            // dataAccessId is matched against the id column of whichever record table the reminder
            // type selects below.
            long dataAccessId = reminder.getDataAccessId();


            // Check whether the item behind the reminder still allows showing it
            switch (reminderType) {
                case APPOINTMENT_REMINDER:

                    // The where-clause text is handed to getAll, and only the first row returned
                    // is consulted.
                    String query_appointment = " where personId = "
                            + personId + " and appoimentId = "
                            + dataAccessId;
                    List appointmentList = new PatientAppointment().getAll(query_appointment, false);
                    // A null or empty result leaves canShowAlarm at false.
                    if (appointmentList != null && appointmentList.size() > 0) {
                        PatientAppointment patientAppointment = PatientAppointment.class.cast(appointmentList.get(0));

                        PrxLogger.i("TAG", "ALARM, appointment.isEnableReminder() = " + patientAppointment.isEnableReminder());
                        PrxLogger.i("TAG", "ALARM, appointment.isCanDisplayReminder() = " + patientAppointment.isCanDisplayReminder());
                        if (patientAppointment.isEnableReminder()
                                && patientAppointment.isCanDisplayReminder()) {
                            canShowAlarm = true;
                        } else {
                            canShowAlarm = false;
                        }
                    }
                    break;

                // Medication rows are matched by patientId rather than personId. Their reminder
                // flag is read through isReminderEnabled.
                case MEDICATION_REMINDER:

                    String query_Medication = "  where patientId = "
                            + patientId + " and  patientMedicationId = "
                            + dataAccessId;

                    List patientMedicationsList = new PatientMedication().getAll(query_Medication, false);
                    if (patientMedicationsList != null && patientMedicationsList.size() > 0) {
                        PatientMedication patientMedication = PatientMedication.class.cast(patientMedicationsList.get(0));
                        if (patientMedication.isReminderEnabled()
                                && patientMedication.isCanDisplayReminder()) {
                            canShowAlarm = true;
                        } else {
                            canShowAlarm = false;
                        }
                    }
                    break;

                // Lab tests are matched by patientId and patientLabtestId. Both flags must be
                // true.
                case LABTEST_REMINDER:

                    String query_labtest = "  where patientId = "
                            + patientId + " and patientLabtestId = " + dataAccessId;

                    List labtestList = new PatientLabtest().getAll(query_labtest, false);
                    if (labtestList != null && labtestList.size() > 0) {
                        PatientLabtest patientLabtest = PatientLabtest.class.cast(labtestList.get(0));

                        PrxLogger.i("TAG", "ALARM, appointment.isEnableReminder() = " + patientLabtest.isEnableReminder());
                        PrxLogger.i("TAG", "ALARM, appointment.isCanDisplayReminder() = " + patientLabtest.isCanDisplayReminder());

                        if (patientLabtest.isEnableReminder()
                                && patientLabtest.isCanDisplayReminder()) {

                            canShowAlarm = true;
                        } else {
                            canShowAlarm = false;
                        }
                    }
                    break;

                // Imaging rows are matched against the patientRadiologyId column.
                case IMAGING_REMINDER:

                    String query_radiology = "  where patientId = "
                            + patientId + " and  patientRadiologyId= " + dataAccessId;

                    List patientImagingList = new PatientImaging().getAll(query_radiology, false);
                    if (patientImagingList != null && patientImagingList.size() > 0) {
                        PatientImaging patientImaging = PatientImaging.class.cast(patientImagingList.get(0));
                        if (patientImaging.isEnableReminder()
                                && patientImaging.isCanDisplayReminder()) {
                            canShowAlarm = true;
                        } else {
                            canShowAlarm = false;
                        }
                    }
                    break;

                default:
                    break;
            }

            // Discard the alarm if its time lies more than one minute in the past
            if (canShowAlarm) {

                PrxLogger.i("TAG", "ALARM, reminderTime = " + reminderTime.getReminderTime());
                // Get reminder object for and notify reminder
                if (reminder != null) {

                    PrxLogger.i("TAG", "ALARM, reminderTime = " + reminderTime.getReminderTime());
                    PrxLogger.i("TAG", "ALARM, currentTimeInMillis = " + System.currentTimeMillis());

                    // The slot may be up to 60000 ms late. Take a slot time T. Delivery at T+30 s
                    // gives T+60000 >= T+30000, so the notification is shown. Delivery at T+90 s
                    // fails the test and shows nothing. A past alarm re-armed at boot falls into
                    // that second case.
                    if (reminderTime.getReminderTime() + 60000 >= System.currentTimeMillis()) {

                        PrxLogger.i("TAG", "ALARM, reminderTime is greater than current time");
                        // The time row is flagged as showable and passed to addInSync(true) before
                        // the notification is posted.
                        reminderTime.setCanShow(true);
                        reminderTime.addInSync(true);
                        createNotification(context, reminder, reminderTime);

                    }
                }
            }

            // If this alarm is not a snooze then schedule the next occurrence
            if (!isSnoozed) {
                // Get interval for next date for reminder
                XtrAlarmManager.REPEAT_INTERVAL repeatInterval = XtrAlarmManager.REPEAT_INTERVAL.valueOf(reminder.getRepeatInterval());

                // Set new date time for next alarm if time is daily or
                // selective days
                if (repeatInterval == XtrAlarmManager.REPEAT_INTERVAL.DAILY
                        || repeatInterval == XtrAlarmManager.REPEAT_INTERVAL.SPECIFIC_DAYS) {
                    // Create a new list for reminder time
                    ArrayList<ReminderTime> reminderTimeList = new ArrayList<ReminderTime>();
                    // Only DAILY and SPECIFIC_DAYS reach here, so other repeat intervals fire
                    // once. A snooze firing skips this step because the original, non-snoozed
                    // firing of the slot has already scheduled the next occurrence. A new
                    // ReminderTime is used so that updateAlarmForReminder stores it as a row of
                    // its own with a fresh id.
                    ReminderTime nextReminderTime = new ReminderTime();

                    long nextDateTimeInMillis = 0;
                    // Set the current date time
                    Calendar calendar = Calendar.getInstance();
                    // The next time is counted from the slot time rather than from now, so late
                    // delivery does not shift later occurrences. For example, a Monday 08:00 slot
                    // becomes Tuesday 08:00 when DAILY and the next Monday 08:00 when
                    // SPECIFIC_DAYS.
                    calendar.setTimeInMillis(reminderTime.getReminderTime());
                    switch (repeatInterval) {
                        case DAILY:
                            // One calendar day, keeping the same wall-clock time.
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            nextDateTimeInMillis = calendar.getTimeInMillis();
                            break;

                        case SPECIFIC_DAYS:
                            // Seven calendar days, so each specific-day slot repeats on the
                            // same weekday.
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                            nextDateTimeInMillis = calendar.getTimeInMillis();
                            break;

                        // Unreachable, because the enclosing condition only lets DAILY and
                        // SPECIFIC_DAYS through.
                        default:
                            break;
                    }

                    nextReminderTime.setReminderTime(nextDateTimeInMillis);
                    nextReminderTime
                            .setReminderId(reminderTime.getReminderId());
                    // Keeping the alarm request id gives the next alarm the same PendingIntent
                    // request code and the same notification id as this slot.
                    nextReminderTime.setAlarmRequestId(reminderTime
                            .getAlarmRequestId());
                    nextReminderTime.setTimingSlot(reminderTime.getTimingSlot());

                    // updateAlarmForReminder works on a list, so the single next occurrence is
                    // wrapped in one.
                    reminderTimeList.add(nextReminderTime);

                    // Set new reminder for next occurrence
                    XtrAlarmManager.getMyAlarmManagerInstance(context)
                            .updateAlarmForReminder(reminderTimeList);
                }
            }
        }
    }


    /**
     * Builds and posts the reminder notification. The large icon and the message text depend on
     * the reminder type: imaging reuses the lab icon, and the default branch keeps the app icon
     * with empty text. The text is the patient name followed by the type string. The builder uses
     * the default sound, vibration and lights, and auto-cancel removes the notification when it is
     * tapped.
     */
    public void createNotification(Context context, Reminder reminder,
                                   ReminderTime reminderTime) {

        int notification_small_icon = R.drawable.ic_notification_small;
        int notification_large_icon = R.drawable.app_icon;

        // The notification is stamped with the moment it is posted, not the slot time.
        long when = System.currentTimeMillis();
        String messageText = "";
        String notificationAppName = context
                .getString(R.string.app_name);
        String patientName = reminder.getPatientName();
        Reminder.REMINDER_TYPE reminderType = Reminder.REMINDER_TYPE.valueOf(reminder.getReminderType());
        switch (reminderType) {
            case APPOINTMENT_REMINDER:
                notification_large_icon =R.drawable.ic_appt_ntfn;
                messageText = patientName + context.getString(R.string._s_appointment_reminder);
                break;
            case MEDICATION_REMINDER:
                notification_large_icon =R.drawable.ic_med_ntfn;
                messageText = patientName + context.getString(R.string._s_medication_reminder);
                break;
            case LABTEST_REMINDER:
                notification_large_icon =R.drawable.ic_lab_ntfn;
                messageText = patientName + context.getString(R.string._s_labtest_reminder);
                break;
            case IMAGING_REMINDER:
                notification_large_icon =R.drawable.ic_lab_ntfn;
                messageText = patientName + context.getString(R.string._s_radiology_reminder);
                break;
            default:
                break;
        }

        PrxLogger.i("TAG", "ALARM, Creating notification");

        // Intent that opens ThingsToDoActivity when the notification is tapped
        Intent intent = new Intent(context, ThingsToDoActivity.class);
        // ThingsToDoActivity receives the same reminderId and reminderTimeId keys that the alarm
        // intent uses.
        intent.putExtra("reminderId", reminder.getReminderId());
        intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
        // NEW_TASK lets the activity start from this broadcast context. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it off the back stack and the recents list, and CLEAR_TOP with
        // SINGLE_TOP reuse an instance already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // Using the alarm request id as request code gives each slot its own content
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras when the slot
        // notifies again.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                reminderTime.getAlarmRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), notification_large_icon);

        //  uses support library
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setContentIntent(contentIntent)
                .setContentTitle(notificationAppName)
                .setContentText(messageText)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setSmallIcon(notification_small_icon)
                .setTicker(messageText)
                .setWhen(when);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the alarm request id makes a later notification for the same slot replace
        // the earlier one instead of stacking beside it.
        notificationManager.notify(reminderTime.getAlarmRequestId(),
                builder.build());

        PrxLogger.i("TAG", "ALARM, Notified alerts");
    }

}
