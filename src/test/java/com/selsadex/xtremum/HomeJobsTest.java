/*
 * Drives the app under Robolectric from the splash screen through login to the master screen, then
 * checks each home tile against the server store of the Backend rule. Tests seed that store first,
 * with flags set through flag(), verified accounts, members and appointments, because home() logs
 * in and the app takes its data from the server then. home() follows each started intent by hand
 * to build the next activity. open() turns the next started intent into a live activity, and
 * shown() searches nested fragment managers. App.settle and App.waitUntil let background work
 * finish before a test asserts, and the @After method clears the gms.* system properties that
 * tests set.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.model.PushNotification;
import com.selsadex.model.ReminderTime;
import com.selsadex.model.ToolTip;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.actioncards.XtrBaseLocationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrDayScheduleActionCardItem;
import com.selsadex.view.custom.actioncards.XtrMaritalStatusActionCardItem;
import com.selsadex.xtremum.fragment.CitySelectionFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.Map;

import stub.backend.Tls;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The home dashboard and what its tiles open, from the
 * launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class HomeJobsTest {

	/**
	 * Tests reach into this rule's server store directly, both to arrange data before login and to
	 * read back what the app sent, such as appointments and member fields.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Set by home() and kept as the controller, not just the activity, so a test can drive
	 * lifecycle steps such as pause() and resume().
	 */
	private ActivityController<XtrMasterScreen> master;

	/** Sets an AccountConfiguration flag of the stand-in before the app downloads the table. */
	private void flag(String code, String value) {
		// The table's "rows" entry is a list of row lists, with the flag code in column 3 and its
		// value in column 1. Every row whose code matches is changed, and an unknown code changes
		// nothing. It only has an effect when called before home().
		Map<String, Object> table = (Map<String, Object>) backend.server.getStore().map("tables").get("AccountConfiguration");
		for (Object row : (List<Object>) table.get("rows"))
			if (((List<Object>) row).get(3).equals(code))
				((List<Object>) row).set(1, value);
	}

	/** From the launcher: log in with the seeded account (its phone verified) up to the home tab. */
	private XtrMasterScreen home() throws Exception {
		// Marks every account in the store verified, not only the one used to log in below.
		for (Map<String, Object> account : backend.server.getStore().list("accounts"))
			account.put("isCellPhoneVerified", true);
		// setup() runs create, start and resume. settle() then lets the splash screen's own work
		// finish before App.next follows the activity it started.
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		Activity login = App.next(splash);
		((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("patient@example.com");
		((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("Patient@123");
		((Button) login.findViewById(R.id.btnLogin)).performClick();
		// The next screen may be started from the login activity or from the application context,
		// so both queues are polled. peek leaves the intent queued so that started() can take it.
		App.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Built from the intent that login started, so the master screen receives whatever extras
		// login put in it.
		master = Robolectric.buildActivity(XtrMasterScreen.class, started(login)).setup();
		App.settle();
		return master.get();
	}

	/**
	 * Checks the application's queue first and then the activity's. getNextStartedActivity removes
	 * the intent, so calling it again returns the following intent, or null.
	 */
	private static Intent started(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent != null ? intent : shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Builds the class named by the intent's component and passes it the intent. It throws a
	 * NullPointerException if nothing was started.
	 */
	private static <T extends Activity> T open(Activity from) throws Exception {
		Intent intent = started(from);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/**
	 * Returns the first visible fragment of the type, searching depth first, or null if there is
	 * none.
	 */
	private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
		return (T) find(activity.getSupportFragmentManager(), type);
	}

	private static Fragment find(FragmentManager fm, Class<?> type) {
		if (fm.getFragments() != null)
			for (Fragment f : fm.getFragments()) {
				// Null entries are skipped. A fragment of the right type that is not visible is
				// not returned, but its child fragments are still searched.
				Fragment found = f == null ? null : type.isInstance(f) && f.isVisible() ? f : find(f.getChildFragmentManager(), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void tilesFollowTheFlagsAndTheBadgeCountsNotificationsAndDueReminders() throws Exception {
		// Only this flag is set, so the Health Express tile shows while the library tile and the
		// share icon (imgChat) stay gone.
		flag("ENABLE_HEALTH_EXPRESS", "YES");
		XtrMasterScreen home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.lnrHealthExpress).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lnrHealthLibrary).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgChat).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lnrHealthFeed).getVisibility());
		// INVISIBLE rather than GONE: the badge keeps its place in the layout while it has nothing
		// to show.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.txtNotificatioCount).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btnSearchDoctors).getVisibility());

		// a shared summary arrives, a reminder is due and another one is not: the badge shows 2
		// (once the app's own work after login is done; the push row is written on a thread of its own)
		App.settle();
		// The expected badge is 2: this unread notification plus reminder 1, which is due with
		// canShow true. Reminder 2 has canShow false and is not counted.
		new PushNotification(11, Constants.summaryType, "Asha Rao", 701, System.currentTimeMillis(), 55).add();
		reminder(1, true);
		reminder(2, false);
		// The push row is written on another thread, so the test waits until the table holds
		// exactly one row.
		App.waitUntil(() -> new PushNotification().getAll("", false).size() == 1);
		// Pausing and resuming makes the screen count the badge again, now including these rows.
		master.pause().resume();
		assertEquals("2", ((TextView) home.findViewById(R.id.txtNotificatioCount)).getText().toString());

		// the first-time tips: tapping one marks it viewed and shows the next
		App.settle();
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Search doctors and hospitals in your city", ((TextView) tip.getContentView()).getText());
		tip.getContentView().performClick();
		assertEquals(2, new ToolTip().getToolTips("HomeFragment").size());
		// Tapping a tip replaces the popup, so the latest popup window is now the second tip and
		// must be showing.
		tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		assertEquals("Your things to do: reminders, notifications and profile tasks", ((TextView) tip.getContentView()).getText());
	}

	@Test
	public void choosingACityStoresItAndTheDoctorSearchThenOpensDirectly() throws Exception {
		XtrMasterScreen home = home();
		// with no city yet, the doctor search asks for one first
		home.findViewById(R.id.btnSearchDoctor).performClick();
		App.settle();
		assertNotNull(shown(home, CitySelectionFragment.class));
		// Back closes the city list without choosing, leaving CITY unset for the next step.
		home.onBackPressed();
		App.settle();

		home.findViewById(R.id.rltSubHeader).performClick();
		App.settle();
		ListView cities = (ListView) shown(home, CitySelectionFragment.class).getView().findViewById(R.id.listViewCity);
		// Position 2 of the adapter is the city that gets picked. Position 0 is the
		// current-location row used in the location test.
		assertEquals("Pune", cities.getAdapter().getItem(2));
		assertFalse(App.texts(home).contains("Sub label name"));
		cities.performItemClick(cities.getChildAt(2), 2, 2);
		App.settle();
		// The choice is saved under the CITY preference and also shown in the sub-header.
		assertEquals("Pune", SharedPreferenceManager.getPreferenceManagerInstance(home).getStringValue("CITY"));
		assertEquals("Pune", ((TextView) home.findViewById(R.id.txtSubHeader)).getText().toString());
		// With CITY now set, the same button opens the doctor search directly.
		home.findViewById(R.id.btnSearchDoctor).performClick();
		App.settle();
		assertNotNull(shown(home, DoctorSearchFragment.class));
	}

	/** The device's geocoding service: the addresses it knows, for any position. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Returned for every position. It is static so the test can set it before the app looks up
		 * an address.
		 */
		static List<Address> addresses = List.of();

		@Implementation
		protected static boolean isPresent() {
			// Reporting true makes Geocoder.isPresent() say a geocoder is available.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void theCurrentLocationStoresItsAreaCityAndCoordinatesAndHealthExpressBooksAtTheNearestHospital() throws Exception {
		flag("ENABLE_HEALTH_EXPRESS", "YES");
		// These coordinates come back later in the LATITUDE and LONGITUDE preferences checked in
		// the combined assertion.
		System.setProperty("gms.location.latitude", "19.119");
		System.setProperty("gms.location.longitude", "72.907");
		Address powai = new Address(Locale.getDefault());
		powai.setAddressLine(0, "Powai, Mumbai 400076");
		powai.setSubLocality("Powai");
		powai.setLocality("Mumbai");
		powai.setAdminArea("Maharashtra");
		DeviceGeocoder.addresses = List.of(powai);
		// Turns on the network provider and grants fine location, so only the services code
		// decides the first case below.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		XtrMasterScreen home = home();
		SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(home);
		// while Play services are unavailable (any code but success), the current-location row does nothing
		System.setProperty("gms.available", "1");
		home.findViewById(R.id.rltSubHeader).performClick();
		App.settle();
		ListView withoutServices = (ListView) shown(home, CitySelectionFragment.class).getView().findViewById(R.id.listViewCity);
		// Row 0 is the current-location row. The city list still showing afterwards means the
		// click had no effect.
		withoutServices.performItemClick(withoutServices.getChildAt(0), 0, 0);
		App.settle();
		assertNotNull(shown(home, CitySelectionFragment.class));
		// Clearing the property ends the unavailable case before the next attempt.
		System.clearProperty("gms.available");
		home.onBackPressed();
		App.settle();
		// the wait cancelled and the list left before the address lookup ends: the lookup still stores the place
		List<Runnable> lookups = new ArrayList<>();
		// Async tasks are collected in this list instead of run, so the address lookup can be run
		// only after the progress dialog is cancelled and the list is left.
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		home.findViewById(R.id.rltSubHeader).performClick();
		App.settle();
		ListView left = (ListView) shown(home, CitySelectionFragment.class).getView().findViewById(R.id.listViewCity);
		left.performItemClick(left.getChildAt(0), 0, 0);
		App.settle();
		ShadowDialog.getLatestDialog().cancel();
		home.onBackPressed();
		App.settle();
		assertFalse(lookups.isEmpty());
		// The default executor is restored before the queued lookups run, so any task they start
		// runs normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		lookups.forEach(Runnable::run);
		App.settle();
		// AREA holds the address's sub-locality.
		assertEquals("Powai", prefs.getStringValue("AREA"));
		// Pune picked first (its hospitals first), then the current location
		for (int row : new int[] { 2, 0 }) {
			home.findViewById(R.id.rltSubHeader).performClick();
			App.settle();
			ListView cities = (ListView) shown(home, CitySelectionFragment.class).getView().findViewById(R.id.listViewCity);
			cities.performItemClick(cities.getChildAt(row), row, row);
			App.waitUntil(() -> shown(home, CitySelectionFragment.class) == null);
		}
		// All five preferences are joined with '|' so one assertion shows every value when it
		// fails.
		assertEquals("Powai|Mumbai|Maharashtra|19.119|72.907", prefs.getStringValue("AREA") + "|" + prefs.getStringValue("CITY") + "|"
				+ prefs.getStringValue("STATE") + "|" + prefs.getStringValue("LATITUDE") + "|" + prefs.getStringValue("LONGITUDE"));
		App.settle();
		// The sub-header shows the area and the city, separated by a comma.
		assertEquals("Powai, Mumbai", ((TextView) home.findViewById(R.id.txtSubHeader)).getText().toString());
		home.findViewById(R.id.lnrHealthExpress).performClick();
		App.settle();
		((CheckBox) home.findViewById(R.id.chkConsent)).setChecked(true);
		home.findViewById(R.id.btnStartVideoCall).performClick();
		List<Map<String, Object>> visits = backend.server.getStore().list("appointments");
		App.waitUntil(() -> !visits.isEmpty());
		// Reads the newest appointment, the one this booking created, and checks which hospital
		// location it went to.
		assertEquals("110", visits.get(visits.size() - 1).get("locationId"));
	}

	@Test
	public void shareTheAppWhenTheFlagIsOn() throws Exception {
		flag("ENABLE_SHARE_APP", "YES");
		XtrMasterScreen home = home();
		home.findViewById(R.id.imgChat).performClick();
		// The share icon starts a chooser that wraps an ACTION_SEND intent. That intent's text
		// must carry the app's store listing address.
		Intent chooser = started(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id="));
	}

	@Test
	public void theHealthLibraryPageComesFromThePinnedServer() throws Exception {
		flag("ENABLE_HEALTH_LIBRARY", "YES");
		backend.trust();
		XtrMasterScreen home = home();
		home.findViewById(R.id.lnrHealthLibrary).performClick();
		Activity library = open(home);
		WebView page = (WebView) library.findViewById(R.id.webView1);
		// The page is loaded with loadDataWithBaseURL, so the test waits for that call and then
		// checks the HTML it was given.
		App.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Health library</h1>"));
	}

	/**
	 * Clears the location and services properties so they cannot reach a later test. Clearing a
	 * key that was never set does nothing.
	 */
	@After
	public void forgetTheHostSettings() {
		for (String key : new String[] {"gms.location.latitude", "gms.location.longitude", "gms.available"})
			System.clearProperty(key);
	}

	@Test
	public void healthExpressSchedulesAnEvisitAndOpensTheMeetingOnceTheExpertJoins() throws Exception {
		flag("ENABLE_HEALTH_EXPRESS", "YES");
		backend.trust();
		XtrMasterScreen home = home();
		home.findViewById(R.id.lnrHealthExpress).performClick();
		App.settle();
		// The consent text opens a separate page activity, and the check is on what that page
		// loads.
		home.findViewById(R.id.txtConsent).performClick();
		WebView consent = (WebView) open(home).findViewById(R.id.webView1);
		App.waitUntil(() -> shadowOf(consent).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(consent).getLastLoadDataWithBaseURL().data.contains("<h1>Health Express consent</h1>"));
		home.findViewById(R.id.btnStartVideoCall).performClick();
		// Without the consent box checked, the call button only shows a toast and books nothing.
		assertEquals("Please select consent", ShadowToast.getTextOfLatestToast());

		((CheckBox) home.findViewById(R.id.chkConsent)).setChecked(true);
		home.findViewById(R.id.btnStartVideoCall).performClick();
		List<Map<String, Object>> visits = backend.server.getStore().list("appointments");
		App.waitUntil(() -> !visits.isEmpty());
		Map<String, Object> visit = visits.get(visits.size() - 1);
		App.settle();
		// No meeting screen opens while the stored appointment has no doctorJoined flag.
		assertEquals(null, shadowOf(home).peekNextStartedActivity());
		// Sets the flag on the stored appointment map itself, which the app will read on its next
		// request.
		visit.put("doctorJoined", true);
		// Moves the main looper's clock ahead ten seconds, so main-thread work posted with a delay
		// up to then runs.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		App.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The meeting screen receives the same meetingId that the server stored for the
		// appointment.
		assertEquals(visit.get("meetingId"), started(home).getStringExtra("meetingId"));
	}

	@Test
	public void thingsToDoListsTheCardsAndASwipedCardIsGone() throws Exception {
		XtrMasterScreen home = home();
		new PushNotification(11, Constants.summaryType, "Asha Rao", 701, System.currentTimeMillis(), 55).add();
		new PushNotification(12, Constants.addMemberAction, Constants.yesValue, "Anita").add();
		// Both rows are written on another thread, so the test waits for both before opening the
		// list.
		App.waitUntil(() -> new PushNotification().getAll("", false).size() == 2);
		home.findViewById(R.id.imgLeft).performClick();
		Activity todo = open(home);
		App.settle();
		ListView cards = (ListView) todo.findViewById(R.id.lstThings);
		int count = cards.getAdapter().getCount();
		assertTrue(App.texts(todo), App.texts(todo).contains("Asha Rao"));
		// an added member's card: its message, and neither a shared-by label nor a time
		View added = cards.getAdapter().getView(count - 1, null, cards);
		assertEquals("Anita has been added to your family.", ((TextView) added.findViewById(R.id.txtSharedByName)).getText().toString());
		// The label and the time are joined, so one assertion proves both are blank.
		assertEquals("", ((TextView) added.findViewById(R.id.txtShareByLabel)).getText() + "" + ((TextView) added.findViewById(R.id.txtNotificationTime)).getText());
		// shown notifications leave the table, so the badge no longer counts them
		assertEquals(0, new PushNotification().getAll("", false).size());
		// Swiping the first visible row must remove exactly one card from the adapter.
		swipe(cards.getChildAt(0));
		App.settle();
		assertEquals(count - 1, cards.getAdapter().getCount());
	}

	/** The row of Things to do that shows the card of the given class, or null when there is none. */
	private static View row(ListView list, Class<?> card) {
		// A null adapter ends the loop at once and the method returns null.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (card.isInstance(list.getAdapter().getItem(i)))
				return list.getChildAt(i - list.getFirstVisiblePosition());
		return null;
	}

	@Test
	public void doneSavesTheTypedAreaAndTheDayScheduleAndNoSavedOrSwipedCardReturns() throws Exception {
		// Removing the first member's area and marital status makes the app offer cards asking for
		// them.
		Map<String, Object> self = backend.server.getStore().list("members").get(0);
		self.remove("area");
		self.remove("maritalStatusId");
		XtrMasterScreen home = home();
		home.findViewById(R.id.lnrMyFamily).performClick();
		// Opening the family tab is what loads the action cards, so the test waits until the app
		// holds the "DATA" entry.
		App.waitUntil(() -> ((CoreSystemContext) home.getApplication()).getActionCardItems().containsKey("DATA"));
		App.settle();
		home.findViewById(R.id.lnrHome).performClick();
		App.settle();
		home.findViewById(R.id.imgLeft).performClick();
		Activity todo = open(home);
		App.settle();
		ListView cards = (ListView) todo.findViewById(R.id.lstThings);

		// lunch at half past noon, kept when the list draws the card again
		App.tap(row(cards, XtrDayScheduleActionCardItem.class).findViewById(R.id.lnrLunch));
		TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) ((FragmentActivity) todo).getSupportFragmentManager()
				.findFragmentByTag("TimePicker")).getDialog();
		// Sets 12:30 and confirms, which is stored as "12:30 pm". The adapter is then told to
		// redraw, to prove the card keeps the chosen time.
		picker.updateTime(12, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((BaseAdapter) cards.getAdapter()).notifyDataSetChanged();
		App.settle();
		View done = row(cards, XtrDayScheduleActionCardItem.class).findViewById(R.id.imgDone);
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();
		// Waits for both effects of Done: a schedule saved for patient 701 and the card gone from
		// the list.
		App.waitUntil(() -> new PatientDaySchedule().getDayScheduleByPatientId(701) != null
				&& row(cards, XtrDayScheduleActionCardItem.class) == null);
		assertEquals("12:30 pm", new PatientDaySchedule().getDayScheduleByPatientId(701).getLunch());
		swipe(row(cards, XtrMaritalStatusActionCardItem.class));
		App.waitUntil(() -> row(cards, XtrMaritalStatusActionCardItem.class) == null);
		View location = row(cards, XtrBaseLocationActionCardItem.class);
		((TextView) location.findViewById(R.id.edtBaseLocation)).setText("Baner");
		location.findViewById(R.id.imgDone).performClick();
		App.waitUntil(() -> "Baner".equals(self.get("area")) && cards.getAdapter().getCount() == 0);

		// opened again, Things to do has none of them
		home.findViewById(R.id.imgLeft).performClick();
		Activity again = open(home);
		App.settle();
		assertTrue(App.texts(again), App.texts(again).contains(again.getString(R.string.no_task_available)));
	}

	/**
	 * Simulates a left-to-right drag across the row's vertical middle, sent to the row's parent
	 * list because the list handles the swipe.
	 */
	private static void swipe(View row) {
		long t = SystemClock.uptimeMillis();
		// getTop is relative to the list, so y is the row's middle in the list's own coordinates.
		float y = row.getTop() + row.getHeight() / 2f;
		View list = (View) row.getParent();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moves run in 40 px steps from x = 30. For a list 100 px wide, moves go to 30 and 70,
		// then the finger lifts at 95. Event times grow with x.
		for (int x = 30; x < list.getWidth(); x += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
	}

	@Test
	public void newsAndUpdatesListTheBackendNews() throws Exception {
		XtrMasterScreen home = home();
		home.findViewById(R.id.lnrHealthFeed).performClick();
		Activity news = open(home);
		// The list fills from a request, so the test waits until both news items from the server
		// are in the adapter.
		App.waitUntil(() -> ((ListView) news.findViewById(R.id.lstNewsAndUpdate)).getAdapter().getCount() == 2);
		assertTrue(App.texts(news).startsWith("Notification\nThe new wing adds 20 beds and a play area.\n"));
		// No status text shows in any row.
		assertFalse(App.texts(news).contains("News status"));
	}

	@Test
	public void aNewsItemOpensItsDetailWithItsAttachment() throws Exception {
		backend.trust();
		XtrMasterScreen home = home();
		home.findViewById(R.id.lnrHealthFeed).performClick();
		Activity news = open(home);
		ListView list = (ListView) news.findViewById(R.id.lstNewsAndUpdate);
		App.waitUntil(() -> list.getAdapter().getCount() == 2);
		// Row 1 is clicked. Its detail screen is started after the click is handled, so the test
		// waits for the intent.
		list.performItemClick(list.getChildAt(1), 1, 1);
		App.waitUntil(() -> shadowOf(news).peekNextStartedActivity() != null);
		Activity detail = open(news);
		String texts = App.texts(detail);
		assertTrue(texts, texts.startsWith("Free diabetes screening camp\nTue, 02 Jan, 2024\n") && texts.contains("screening camp on Sunday"));
		// A drawable means the attachment image was fetched and set on the view.
		assertNotNull(((ImageView) detail.findViewById(R.id.imgNews)).getDrawable());
	}

	@Test
	public void getDirectionsShowsTheHospitalOnTheMapAndHandsOffToMaps() throws Exception {
		XtrMasterScreen home = home();
		home.findViewById(R.id.lnrGetDirections).performClick();
		App.settle();
		// a hospital without a fax shows its phone and e-mail only
		assertTrue(App.texts(home).contains("All hospitals\n02025550100\ncentral@cgh.example\nCity General Hospital\n"));
		home.findViewById(R.id.btnDirection).performClick();
		XtrMapActivity map = open(home);
		App.settle();
		// Reads GoogleMap's private markers list by reflection to get the first marker the map
		// screen added.
		Field markers = GoogleMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		Marker marker = ((List<Marker>) markers.get(map.map)).get(0);
		assertEquals(18.5308, marker.getPosition().latitude, 1e-6);
		assertTrue(marker.getTitle().startsWith("Shivajinagar, Pune"));
		map.findViewById(R.id.btnDrive).performClick();
		// Drive starts a view intent whose daddr holds the hospital's latitude and longitude,
		// separated by a comma.
		assertEquals("http://maps.google.com/maps?daddr=18.5308,73.8478", started(map).getDataString());
	}

	@Test
	public void emergencyServicesListTheContactsAndDialOne() throws Exception {
		// Call permission is granted first, so tapping Call starts a tel: intent right away.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		XtrMasterScreen home = home();
		home.findViewById(R.id.lnrEmergerncyContact).performClick();
		App.settle();
		String texts = App.texts(home);
		assertTrue(texts, texts.contains("Central, Pune") && texts.contains("Ambulance\n9820000108\nCall\n"));
		home.findViewById(R.id.btnRight).performClick();
		assertEquals("tel:9820000108", started(home).getDataString());
	}

	/**
	 * Stores a reminder time whose id is also its reminder id, due now. shown sets canShow, which
	 * decides whether it counts in the badge.
	 */
	private static void reminder(long id, boolean shown) {
		ReminderTime time = new ReminderTime();
		time.setReminderTimeId(id);
		time.setReminderId(id);
		time.setReminderTime(System.currentTimeMillis());
		time.setCanShow(shown);
		time.addInSync(true);
	}
}
