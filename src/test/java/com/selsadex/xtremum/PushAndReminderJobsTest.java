/*
 * Exercises push handling, medication reminders and the background services under Robolectric.
 * Messages are delivered through GoogleCloudMessaging, the started GCMIntentService is run by
 * hand, and the posted notifications and their tap intents are read from the shadow
 * NotificationManager. Reminders are built the way the medication screen builds them and set
 * through XtrAlarmManager. Tests then move the shadow clock, fire the next scheduled alarm on the
 * shadow AlarmManager and idle the main looper so the alarm's work runs before the assertions.
 * Most tests log in first, since alarms and shared data act on the stored session and family.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selsadex.CoreSystemContext;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.controller.analytics.XtrPiwikAgent;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PushNotification;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.xtremum.controller.services.AppStatusService;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Push messages, reminders and the background services: messages handed
 * to the push stand-in, alarms fired on Robolectric's AlarmManager, the boot broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
@Config(instrumentedPackages = "com.selsadex.controller.reminder")
public class PushAndReminderJobsTest {

	/**
	 * The Backend is built with no argument here; its server store holds the accounts, push
	 * devices, share logs and configuration read below.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * The Robolectric application, which is also cast to CoreSystemContext wherever its fields or
	 * alarm ids are read.
	 */
	private Application app;
	/**
	 * The same preferences the app reads: the session TOKEN, USER_EMAIL, GCM_REG_ID and the
	 * partial-registration flag.
	 */
	private SharedPreferenceManager prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = SharedPreferenceManager.getPreferenceManagerInstance(app);
	}

	/** Logs in from the launcher (phone already verified) and waits for the family to be stored. */
	private Activity logIn() throws Exception {
		Activity master = backend.masterScreen();
		// The family sync is awaited only when the registration is not partial, until member 702
		// and medication 811 are stored; a missing flag defaults to true and also skips the wait.
		if (!prefs.getBooleanValue("IS_REGISTERPARTIAL", true))
			App.waitUntil(() -> new Member().getMemberByPatientId(702) != null
				&& new PatientMedication().getAll(" where patientMedicationId = 811", false).size() > 0);
		return master;
	}

	/** Google's service delivers a message; the system runs the service that the receiver started. */
	private void push(String... keyValues) throws Exception {
		Bundle data = new Bundle();
		// keyValues must come in key, value pairs, and each pair becomes one string extra of the
		// message.
		for (int i = 0; i < keyValues.length; i += 2)
			data.putString(keyValues[i], keyValues[i + 1]);
		GoogleCloudMessaging.getInstance(app).deliver(data);
		// Idling the main looper lets the receiver handle the delivery and start its service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Other services may have been started first, so they are skipped until the
		// GCMIntentService intent turns up; that intent is then handled once.
		while (!started.getComponent().getClassName().equals(GCMIntentService.class.getName()))
			started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Intent tap(Notification notification) {
		// Unwraps the notification's content PendingIntent to the Intent it would start when
		// tapped.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void theInstallRegistersForPushAndTheProfileDialogSendsItToTheServer() throws Exception {
		// Push registration happens at install time, before any login, so the registration id is
		// awaited first.
		App.waitUntil(() -> prefs.getStringValue("GCM_REG_ID") != null);
		// The first account is marked partially registered, and the test relies on the login then
		// showing the ProfileCompletion dialog.
		backend.server.getStore().list("accounts").get(0).put("isRegistrationPartial", true);
		XtrMasterScreen master = (XtrMasterScreen) logIn();
		List<Map<String, Object>> devices = backend.server.getStore().list("pushDevices");
		// The device list is cleared, so the row awaited below must come from the dialog's Save
		// and not from the login.
		devices.clear();
		App.waitUntil(() -> master.getSupportFragmentManager().findFragmentByTag("ProfileCompletion") != null);
		android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) master.getSupportFragmentManager()
				.findFragmentByTag("ProfileCompletion");
		dialog.getDialog().findViewById(R.id.btnSave).performClick();
		App.waitUntil(() -> !devices.isEmpty());
		assertEquals(prefs.getStringValue("GCM_REG_ID"), devices.get(0).get("pushDevice"));
		// The row pairs the stored registration id with user 501.
		assertEquals(501L, ((Number) devices.get(0).get("userId")).longValue());
	}

	@Test
	public void withoutALoginSharesAreDroppedAndNewsOpensTheSplash() throws Exception {
		// Without a session, the shared prescription and the appointment message post nothing,
		// while the news message still posts a notification whose tap opens the splash screen
		// named by its class.
		push(Constants.actionKey, "PRESCRIPTION", "shareLogId", "881", "pid", "701");
		push(Constants.actionKey, "ADD_APPT");
		assertTrue(notifications().isEmpty());
		push(Constants.actionKey, "NEWSUPT", Constants.recognitionIdKey, "862");
		assertEquals("com.selsadex.xtremum.manipal.SplashScreenForManipal", tap(notifications().get(0)).getComponent().getClassName());
	}

	@Test
	public void newsAndContactMessagesUpdateTheAppAndPostTheirNotifications() throws Exception {
		logIn();
		push(Constants.actionKey, "NEWSADD", Constants.recognitionIdKey, "861");
		// NEWSADD sets forceRefresh and keeps its recognition id 861 in retryCount on the
		// application context.
		CoreSystemContext context = (CoreSystemContext) app;
		assertTrue(context.forceRefresh);
		assertEquals(861, context.retryCount);
		Notification news = notifications().get(0);
		assertEquals(NewsAndUpdateActivity.class.getName(), tap(news).getComponent().getClassName());

		// The server-side member gets the new email before the EM_UP message, and the wait checks
		// that the local member picks up that address.
		backend.server.getStore().member(702).put("email", "anita@example.com");
		push(Constants.actionKey, "EM_UP", "patientName", "Anita", "patientId", "702", "contact", "anita@example.com");
		App.waitUntil(() -> "anita@example.com".equals(new Member().getMemberByPatientId(702).getEmail()));
		// a family member's address is not the signed-in user's
		assertEquals("patient@example.com", prefs.getStringValue("USER_EMAIL"));
		// Two notifications in all: the news one and the contact update.
		assertEquals(2, notifications().size());
	}

	private Notification posted(int notificationId) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
	}

	private String text(int notificationId) {
		return posted(notificationId).extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void familyImportAndReportMessagesPostTheirTextsAndKeepTheirCards() throws Exception {
		logIn();
		// Each text(id) below reads the notification posted under that id after all six messages.
		push(Constants.actionKey, "ADD_MEMBER", "actionValue", "YES", "patientName", "Kamala", "suid", "501");
		// This reply carries suid 999, not this account's user id 501, yet its rejection text is
		// still posted under id 7.
		push(Constants.actionKey, "IMP_REQ", "actionValue", "NO", "patientName", "Kamala", "suid", "999");
		push(Constants.actionKey, "IMPORT_DATA", "patientId", "702");
		push(Constants.actionKey, "CP_UP", "patientName", "Anita", "patientId", "702", "contact", "9876500009");
		push(Constants.actionKey, "SUMMARY", "shareLogId", "882", "pid", "701", "objects", "[\"RADRPT\"]");
		push(Constants.actionKey, "NEWSDEL", Constants.recognitionIdKey, "861");
		assertEquals("Kamala has been added to your family.", text(4));
		assertEquals("Kamala rejected your request to import health records.", text(7));
		assertEquals("Your health records have been imported.", text(3));
		assertEquals("Anita updated the mobile number.", text(10));
		assertEquals("Radiology Report Received.", text(2));
		// Id 0 holds a news notification after NEWSDEL, and its tap opens the news screen.
		assertEquals(NewsAndUpdateActivity.class.getName(), tap(posted(0)).getComponent().getClassName());

		// a card for each, but the import reply only when it answers this account (suid = USERID)
		Set<String> cards = new HashSet<>();
		// getAll with an empty clause lists every stored card, and the actions go into a set, so
		// order and duplicates do not matter; SUMMARY with RADRPT is stored as RAD_REPORT and
		// NEWSDEL adds no card.
		for (Object row : new PushNotification().getAll("", false))
			cards.add(((PushNotification) row).getAction());
		assertEquals(Set.of("ADD_MEMBER", "IMPORT_DATA", "CP_UP", "RAD_REPORT"), cards);
	}

	@Test
	public void aSharedPrescriptionOpensFromItsNotificationWithItsItems() throws Exception {
		logIn();
		// The share log is put in the store before the push, since opening the share reads its MED
		// 811 and PRB 821 objects.
		backend.server.getStore().list("shareLogs").add(new java.util.LinkedHashMap<>(Map.of("shareLogId", 881,
				"patientId", 701, "sharedBy", "Asha Rao", "objects", Map.of("MED", List.of(811), "PRB", List.of(821)))));
		push(Constants.actionKey, "PRESCRIPTION", "shareLogId", "881", "pid", "701", Constants.sharedByKey, "Asha Rao");
		Notification shared = notifications().get(0);
		// The sharer's name from the message extra is shown with a Dr. prefix.
		assertEquals("Prescription shared by Dr.Asha Rao", shared.extras.getString(Notification.EXTRA_TEXT));

		// The tap intent is replayed into ThingsToDoActivity, whose Go button opens the preview,
		// and App.next is asked for the activity it started.
		Activity things = Robolectric.buildActivity(ThingsToDoActivity.class, tap(shared)).setup().get();
		App.settle();
		things.findViewById(R.id.btnGo).performClick();
		App.settle();
		Activity preview = App.next(things);
		assertTrue(String.valueOf(preview), preview instanceof SharedDataPreviewActivity);
		App.waitUntil(() -> App.texts(preview).contains("Medications"));
		ExpandableListView items = (ExpandableListView) preview.findViewById(R.id.elvSharedData);
		// Clicking the first group of the expandable list shows the medication's name.
		items.performItemClick(items.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(App.texts(preview).contains("Paracip 500"));
	}

	private static PatientMedication storedMedication() {
		// Reads medication 811 from the local table; get(0) fails when it is not stored.
		return (PatientMedication) new PatientMedication().getAll(" where patientMedicationId = 811", false).get(0);
	}

	/** The medication's reminder switched on or off and saved, as its detail screen does. */
	private static void switchReminder(boolean on) throws Exception {
		// Both the enabled and display flags are set and saved through add, then the wait holds
		// until the stored row has the flag, so the next alarm sees the change.
		PatientMedication medication = storedMedication();
		medication.setReminderEnabled(on);
		medication.setCanDisplayReminder(on);
		medication.add();
		App.waitUntil(() -> storedMedication().isReminderEnabled() == on);
	}

	/** A daily reminder for the medication, built and set as MedicationDetailFragment does. */
	private Reminder medicationReminder(long time) throws Exception {
		// The medication is switched on before the reminder is built, because a disabled one shows
		// nothing when its alarm fires.
		switchReminder(true);
		Reminder reminder = new Reminder();
		reminder.setDataAccessId(811);
		reminder.setPersonId(601);
		reminder.setPatientId(701);
		reminder.setPatientName("Ravi Kumar");
		reminder.setMessage("");
		reminder.setReminderType(Reminder.REMINDER_TYPE.MEDICATION_REMINDER.toString());
		reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.DAILY.toString());
		reminder.setStartDate(ShadowSystem.currentTimeMillis());
		ReminderTime slot = new ReminderTime();
		// Each time slot takes its own request id from the application, and this single slot's
		// time is what the alarm triggers at.
		slot.setAlarmRequestId(((CoreSystemContext) app).getNextAlarmRequestId());
		slot.setReminderTime(time);
		slot.setTimingSlot(ReminderTime.TIMING_SLOT.MORNING.toString());
		reminder.setReminderTime(new LinkedList<>(List.of(slot)));
		// The alarm is set with Constants.addValue, the way a new reminder is added.
		XtrAlarmManager.getMyAlarmManagerInstance(app).setAlarmForReminder(reminder, Constants.addValue);
		return reminder;
	}

	@Test
	public void aDailyMedicationReminderFiresAndSetsTheNextAlarmADayLater() throws Exception {
		logIn();
		// One hour ahead is 3600000 ms, and the next alarm must trigger at exactly that time.
		long at = ShadowSystem.currentTimeMillis() + 3600000;
		medicationReminder(at);
		assertEquals(at, alarms().peekNextScheduledAlarm().getTriggerAtMs());

		// The clock is moved to the trigger time before firing, so the alarm fires on time.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = notifications().get(0);
		assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).startsWith("Ravi Kumar"));
		assertEquals(ThingsToDoActivity.class.getName(), tap(reminder).getComponent().getClassName());
		// A daily reminder sets its next alarm 86400000 ms, one day, after the one that fired.
		assertEquals(at + 86400000L, alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}

	private void fireAfter(Duration wait) {
		// Moves the shadow clock by wait, fires whichever alarm is next whatever its time, and
		// idles the main looper so the receiver's work runs.
		ShadowSystemClock.advanceBy(wait);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLateDisabledOrLoggedOutAlarmShowsNothing() throws Exception {
		logIn();
		long at = ShadowSystem.currentTimeMillis() + 3600000;
		medicationReminder(at);
		// After 62 minutes the alarm set one hour ahead is two minutes late: nothing shows, yet
		// the daily alarm still moves a day on.
		fireAfter(Duration.ofMinutes(62));
		assertTrue(notifications().isEmpty());
		assertEquals(at + 86400000L, alarms().peekNextScheduledAlarm().getTriggerAtMs());

		switchReminder(false);
		// 1378 more minutes bring the elapsed time to exactly one day; with the reminder off
		// nothing shows, and the next alarm is two days after the first.
		fireAfter(Duration.ofMinutes(24 * 60 - 62));
		assertTrue(notifications().isEmpty());
		assertEquals(at + 2 * 86400000L, alarms().peekNextScheduledAlarm().getTriggerAtMs());

		switchReminder(true);
		fireAfter(Duration.ofDays(1));
		assertEquals(1, notifications().size());
		// Clearing TOKEN ends the session, so the next alarm shows nothing and leaves no alarm
		// scheduled.
		prefs.addStringValue("TOKEN", null);
		prefs.commitChanges();
		fireAfter(Duration.ofDays(1));
		assertEquals(1, notifications().size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aReminderSetBeforeLogOutDoesNotFireAfterTheNextLogIn() throws Exception {
		Activity master = logIn();
		medicationReminder(ShadowSystem.currentTimeMillis() + 3600000);
		master.findViewById(R.id.lnrProfile).performClick();
		App.settle();
		master.findViewById(R.id.lnrSettings).performClick();
		App.settle();
		// Logging out goes through Profile, Settings and the confirm dialog; the wait checks that
		// the token is cleared and every stored reminder is deleted, so the next login has none to
		// set again.
		master.findViewById(R.id.rltLogout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil(() -> prefs.getStringValue("TOKEN") == null && new Reminder().getAll("", false).isEmpty());
		logIn();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aSnoozedReminderShowsAgainOnceAndACancelledOneIsGone() throws Exception {
		logIn();
		XtrAlarmManager alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(app);
		Reminder cancelled = medicationReminder(ShadowSystem.currentTimeMillis() + 3600000);
		// Cancelling removes both the scheduled alarm and the stored reminder, which is looked up
		// by its id.
		alarmManager.cancelReminder(cancelled);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(null, new Reminder().getReminderById(cancelled.getReminderId()));

		Reminder reminder = medicationReminder(ShadowSystem.currentTimeMillis() + 60000);
		long now = ShadowSystem.currentTimeMillis();
		// Snoozing the first slot for FIVE_MIN leaves one alarm, 300 s after now when the
		// difference is counted in whole seconds.
		alarmManager.snoozeReminder(reminder.getReminderTime().get(0), XtrAlarmManager.SNOOZE_TIMING.FIVE_MIN);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(300, (alarms().peekNextScheduledAlarm().getTriggerAtMs() - now) / 1000);
		// The snoozed alarm shows once and then schedules nothing more, unlike the daily alarm.
		fireAfter(Duration.ofMinutes(5));
		assertEquals(1, notifications().size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void closingTheAppFromTheRecentsListIsReported() throws Exception {
		// The configuration table is stored as columns plus rows, so the ENABLE_PIWIK row is found
		// through the index of the code column and its value cell is set to YES.
		Map<String, Object> config = (Map<String, Object>) backend.server.getStore().map("tables").get("AccountConfiguration");
		List<Object> columns = (List<Object>) config.get("columns");
		for (Object row : (List<Object>) config.get("rows"))
			if ("ENABLE_PIWIK".equals(((List<Object>) row).get(columns.indexOf("code"))))
				((List<Object>) row).set(columns.indexOf("value"), "YES");
		// Starting the splash screen starts AppStatusService, and the test waits by reflection
		// until the agent's private tracker field is set.
		Robolectric.buildActivity(SplashScreenForCH.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppStatusService.class.getName(), started.getComponent().getClassName());
		java.lang.reflect.Field tracker = XtrPiwikAgent.class.getDeclaredField("tracker");
		tracker.setAccessible(true);
		App.waitUntil(() -> tracker.get(XtrPiwikAgent.getInstance()) != null);

		// The service is created and started as the system would do it, then onTaskRemoved, the
		// callback for a task removed from recents, must record APP CLOSED as the tracker's last
		// event.
		Robolectric.buildService(AppStatusService.class, started).create().startCommand(0, 1).get().onTaskRemoved(null);
		assertEquals("APP CLOSED", org.piwik.sdk.Tracker.EVENTS.get(org.piwik.sdk.Tracker.EVENTS.size() - 1).get("e_n"));
	}

	@Test
	public void remindersAreSetAgainAfterAReboot() throws Exception {
		logIn();
		long at = ShadowSystem.currentTimeMillis() + 3600000;
		medicationReminder(at);
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
		assertEquals(null, alarms().peekNextScheduledAlarm());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(at, alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}
}
