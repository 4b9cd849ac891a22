/*
 * Robolectric tests that drive the launcher's My family tab through its vitals, medication, lab
 * test and radiology pages, then check both the screen text and the records that reach the
 * in-process backend store. Every test calls family() to log in and reach the tab; that call also
 * sets the master field, which container(), shown() and the other helpers read. A test finds each
 * form with shown(), fills it, and for a search field uses pick() to run the search screen and
 * return its result to master. Saves are asynchronous, so each test polls the store with
 * App.waitUntil and then calls App.settle before asserting. Some tests change or add store records
 * before family(), so the app loads that data when it logs in.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.xtremum.fragment.HealthTrendsDetailFragment;
import com.selsadex.xtremum.fragment.HealthTrendsEditFragment;
import com.selsadex.xtremum.fragment.LabTestDetailFragment;
import com.selsadex.xtremum.fragment.MedicationDetailFragment;
import com.selsadex.xtremum.fragment.MyFamilyContainerFragment;
import com.selsadex.xtremum.fragment.MyFamilyFragment;
import com.selsadex.xtremum.fragment.RadiologyDetailFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Health records, part 2, from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsJobsTest {

	/**
	 * JUnit builds a new test instance, and so a new Backend, for each test; tests read and seed
	 * its records through backend.server.getStore(), which keeps a record list per table name.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * family() sets this, and the recreation test replaces it with the activity that App.recreate
	 * returns, so helpers always search the live screen.
	 */
	private XtrMasterScreen master;

	/** Logs in with the seeded account (phone verified) and opens the My family tab. */
	private MyFamilyFragment family() throws Exception {
		master = backend.masterScreen();
		((ViewPager) master.findViewById(R.id.pager)).setCurrentItem(2);
		// The && short-circuits, so container() is checked for null before its child fragment
		// manager is used; the wait ends only once MyFamilyFragment is present inside it.
		App.waitUntil(() -> container() != null
				&& container().getChildFragmentManager().findFragmentByTag("MyFamilyFragment") != null);
		App.settle();
		return (MyFamilyFragment) container().getChildFragmentManager().findFragmentByTag("MyFamilyFragment");
	}

	/**
	 * Scans only the activity's top-level fragments; it returns null until the container has been
	 * added, which the wait in family() depends on.
	 */
	private MyFamilyContainerFragment container() {
		for (Fragment f : master.getSupportFragmentManager().getFragments())
			if (f instanceof MyFamilyContainerFragment)
				return (MyFamilyContainerFragment) f;
		return null;
	}

	private static Fragment page(MyFamilyFragment family, int position) {
		// Asks the pager's adapter for the fragment at a position; the tests use 0 for trends
		// charts, 2 for medications, 5 for lab tests and 6 for radiology, after moving the pager
		// there.
		return (Fragment) family.getPager().getAdapter().instantiateItem(family.getPager(), position);
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T shown(Class<T> type) throws Exception {
		// Works only because the app tags each child fragment with its class's simple name; the
		// unchecked cast depends on that tag never naming another type.
		App.waitUntil(() -> container().getChildFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
		App.settle();
		return (T) container().getChildFragmentManager().findFragmentByTag(type.getSimpleName());
	}

	/** Drags a ruler to the left by the given pixels, slowly, and lets it go. */
	private static void drag(View ruler, float by) {
		long t = android.os.SystemClock.uptimeMillis();
		// Each row is {time offset in ms, x}; y stays at 10. For by = 100 the finger goes 300 →
		// 260 → 160, and for by = -20 it goes 300 → 260 → 280, which is a net drag to the right.
		float[][] moves = { { 0, 300 }, { 0, 300 - 40 }, { 2000, 260 - by }, { 4000, 260 - by } };
		// The final MOVE and the UP are at the same x two seconds apart, so the finger has stopped
		// before it lifts.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) moves[i][0], actions[i], moves[i][1], 10, 0));
	}

	@Test
	public void aReadingAddedForAVitalShowsInItsGroupAndInTheChart() throws Exception {
		MyFamilyFragment family = family();
		master.addImageButton.performClick();
		HealthTrendsDetailFragment groups = shown(HealthTrendsDetailFragment.class);
		ListView groupList = (ListView) groups.getView().findViewById(R.id.lstView);
		assertEquals("Body measurements\n", App.texts(groupList.getAdapter().getView(0, null, groupList)));
		groupList.performItemClick(null, 0, 0);
		HealthTrendsEditFragment edit = shown(HealthTrendsEditFragment.class);
		View weight = edit.getView().findViewWithTag("WGT");
		// Ten pixels make one 0.5 kg tick: 100 px gives 10 ticks, and 74.5 + 5 = 79.5.
		drag(weight, 100); // ten ticks of 0.5 kg up from 74.5
		edit.getView().findViewById(R.id.btnRight).performClick();
		// The store grows to five vitals records when the save lands; the assertion below expects
		// the new weight at index 3.
		App.waitUntil(() -> backend.server.getStore().records("vitals").size() == 5);
		App.settle();
		assertEquals("79.5", String.valueOf(backend.server.getStore().records("vitals").get(3).get("vitalValue")));

		master.onBackPressed();
		App.settle();
		ListView charts = (ListView) page(family, 0).getView().findViewById(R.id.lstTrends);
		View weightChart = charts.getAdapter().getView(1, null, charts);
		LineChart chart = (LineChart) weightChart.findViewById(R.id.chart);
		// The chart's values are read from LineChart's private field "data" by reflection, so this
		// depends on that field name in the charting library.
		java.lang.reflect.Field data = LineChart.class.getDeclaredField("data");
		data.setAccessible(true);
		ArrayList<Entry> values = ((LineData) data.get(chart)).getDataSets().get(0).getYVals();
		assertEquals(2, values.size()); // the newest first
		assertEquals(79.5f, values.get(0).getVal(), 0f);

		long t = android.os.SystemClock.uptimeMillis();
		// A DOWN and an UP at one point 50 ms apart make a tap, which opens the group's detail
		// page.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		HealthTrendsDetailFragment group = shown(HealthTrendsDetailFragment.class);
		String texts = App.texts(master);
		// The screen text is passed as the failure message, so a mismatch shows what was actually
		// on screen.
		assertTrue(texts, texts.contains("Body measurements\nToday\nHeight\n172\n") && texts.contains("Weight\n79.5\n")
				&& texts.contains("Weight\n74.5\n"));

		// the older reading edited: one kilogram down
		((ViewGroup) group.getView().findViewById(R.id.lnrVitalsContainer)).getChildAt(1).performClick();
		edit = shown(HealthTrendsEditFragment.class);
		edit.getView().findViewById(R.id.btnRight).performClick(); // Edit
		// A drag of -20 px is two ticks the other way: 74.5 − 1.0 = 73.5.
		drag(edit.getView().findViewWithTag("WGT"), -20);
		edit.getView().findViewById(R.id.btnRight).performClick(); // Save
		// The map is fetched once and polled by the lambda, so the wait depends on the store
		// updating this same map object in place.
		Map<String, Object> older = backend.server.getStore().records("vitals").get(1);
		App.waitUntil(() -> "73.5".equals(String.valueOf(older.get("vitalValue"))));
		App.settle();
		// The count is still five, so the edit changed the existing reading and did not add one.
		assertEquals(5, backend.server.getStore().records("vitals").size());
		assertTrue(App.texts(master).contains("Weight\n73.5\n"));
	}

	/** Picks the first hit for the text on the search screen that the fragment opened, and hands it back. */
	private void pick(String text) throws Exception {
		Activity search = App.next(master);
		App.settle();
		((EditText) search.findViewById(R.id.edtSearch)).setText(text);
		// The search runs after typing pauses, so settling here lets it start before the hits are
		// polled.
		App.settle(); // the search waits for the typing to pause
		ListView hits = (ListView) search.findViewById(R.id.lstSearch);
		App.waitUntil(() -> hits.getAdapter().getCount() > 0);
		hits.performItemClick(null, 0, 0);
		// Robolectric does not pass results between activities by itself, so the intent master
		// started is taken from its shadow and the search screen's result code and intent are fed
		// back through receiveResult.
		Intent started = shadowOf(master).getNextStartedActivityForResult().intent;
		shadowOf(master).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		App.settle();
	}

	/** The position of the medication of this drug in the medications page's list. */
	private static int medicationRow(ListView list, long drugId) {
		// Skips rows that are not PatientMedication, and medications of other drugs; the loop has
		// no bound, so it assumes the drug is in the list.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof PatientMedication)
				|| ((PatientMedication) list.getAdapter().getItem(row)).getDrugId() != drugId)
			row++;
		return row;
	}

	@Test
	public void aMedicationWithTwoTimingSlotsSetsTwoRemindersAndIsDeletedFromItsPage() throws Exception {
		MyFamilyFragment family = family();
		family.getPager().setCurrentItem(2);
		App.settle();
		master.addImageButton.performClick();
		MedicationDetailFragment detail = shown(MedicationDetailFragment.class);
		View form = detail.getView();
		form.findViewById(R.id.lnrMedicationName).performClick();
		pick("Glycomet");
		Spinner frequency = (Spinner) form.findViewById(R.id.rltFrequency).findViewById(R.id.spinner);
		frequency.setSelection(3); // three times a day, then changed to twice a day (1-0-1)
		App.settle();
		frequency.setSelection(2);
		App.settle();
		((Switch) form.findViewById(R.id.switchReminder)).setChecked(true);
		form.findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> backend.server.getStore().records("medication").size() == 2);
		App.settle();
		Map<String, Object> saved = backend.server.getStore().records("medication").get(1);
		// 904 is the drug id the first search hit carries into the saved record.
		assertEquals(904L, ((Number) saved.get("drugId")).longValue());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) master.getSystemService(Context.ALARM_SERVICE));
		// The 1-0-1 frequency has two timing slots, so two alarms are expected.
		assertEquals(2, alarms.getScheduledAlarms().size());

		// opened from the list, its frequency changed and changed back, Save keeps its two reminders
		ListView list = (ListView) page(family, 2).getView().findViewById(R.id.lstView);
		// This page's fragment was already created when the pager moved to position 2, so its list
		// shows the saved medication.
		int row = medicationRow(list, 904);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		View edited = shown(MedicationDetailFragment.class).getView();
		// As with the vitals form, the first right-button press switches the form to editing and
		// the second one saves.
		edited.findViewById(R.id.btnRight).performClick();
		App.settle();
		frequency = (Spinner) edited.findViewById(R.id.rltFrequency).findViewById(R.id.spinner);
		frequency.setSelection(3);
		App.settle();
		frequency.setSelection(2);
		App.settle();
		edited.findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> master.getString(R.string.medication_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
		// Saving again with the same frequency still leaves two alarms, not four.
		assertEquals(2, alarms.getScheduledAlarms().size());

		// opened from the list, the medication is deleted through the confirmation sheet
		row = medicationRow(list, 904);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		detail = shown(MedicationDetailFragment.class);
		assertTrue(App.texts(master).contains("Frequency\n1 - 0 - 1\n"));
		ViewGroup root = (ViewGroup) detail.getView().findViewById(R.id.rootView);
		// The delete control is the last child of the form's root; tapping it shows a confirmation
		// sheet on the activity, which is tapped next.
		root.getChildAt(root.getChildCount() - 1).performClick();
		master.findViewById(R.id.lnrDeleteConfirmation).performClick();
		App.waitUntil(() -> Boolean.TRUE.equals(saved.get("isDeleted")));
		App.settle();
		// The deleted record's id must be gone from the activity's in-memory medication map as
		// well as marked deleted in the store.
		assertFalse(((XtrMasterScreen) master).getMedicationList().getPatientDataMap().containsKey(saved.get("patientMedicationId")));
	}

	/** Confirms the date and time picker at the time it opens on (now). */
	private void confirmDate() throws Exception {
		App.settle();
		// The picker is a DialogFragment that the activity's fragment manager holds under the tag
		// "fragDateTime"; its positive button accepts the preset time.
		DialogFragment picker = (DialogFragment) master.getSupportFragmentManager().findFragmentByTag("fragDateTime");
		((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	@Test
	public void aLabTestResultEnteredReadsBackWithItsSubtests() throws Exception {
		MyFamilyFragment family = family();
		family.getPager().setCurrentItem(5);
		App.settle();
		master.addImageButton.performClick();
		LabTestDetailFragment detail = shown(LabTestDetailFragment.class);
		View form = detail.getView();
		form.findViewById(R.id.lnrLabTestName).performClick();
		pick("Lipid");
		ViewGroup subtests = (ViewGroup) form.findViewById(R.id.lnrSubLabtest);
		// Picking the test fills in its subtest rows asynchronously; the three rows must exist
		// before values are typed into them.
		App.waitUntil(() -> subtests.getChildCount() == 3);
		((Spinner) form.findViewById(R.id.rltStatus).findViewById(R.id.spinner)).setSelection(1); // already done
		form.findViewById(R.id.rltDateTime).performClick();
		confirmDate();
		((EditText) subtests.getChildAt(0).findViewById(R.id.txtTestData)).setText("182");
		// This button flags the first subtest as abnormal; the third subtest gets a value but no
		// flag, so it reads back as Normal.
		subtests.getChildAt(0).findViewById(R.id.btnFilter).performClick(); // abnormal
		((EditText) subtests.getChildAt(2).findViewById(R.id.txtTestData)).setText("140");
		form.findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> backend.server.getStore().records("labtestResult").size() == 3);
		App.settle();

		ListView list = (ListView) page(family, 5).getView().findViewById(R.id.lstView);
		// Skips non-lab-test rows and other tests until it reaches the one picked by description.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof PatientLabtest)
				|| !"Lipid profile".equals(((PatientLabtest) list.getAdapter().getItem(row)).getDescription()))
			row++;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		shown(LabTestDetailFragment.class);
		App.settle();
		String texts = App.texts(master);
		assertTrue(texts, texts.contains("182 mg/dL, Abnormal\nTotal cholesterol\n140 mg/dL, Normal\nTriglycerides\nHDL cholesterol\n"));
	}

	@Test
	public void aLabTestWithoutItsAbnormalFlagOpensForEditAfterRecreationTakesATextResultAndKeepsItsDateWhenAnEarlierOneIsRefused()
			throws Exception {
		// Both maps are taken before login and changed in place: with isAbnormal removed and the
		// value type set to "TX", the seeded result has no flag and takes text.
		Map<String, Object> test = backend.server.getStore().records("labtest").get(0);
		Map<String, Object> result = backend.server.getStore().records("labtestResult").get(0);
		result.remove("isAbnormal");
		result.put("observedValueType", "TX");
		MyFamilyFragment family = family();
		family.getPager().setCurrentItem(5);
		App.settle();
		ListView list = (ListView) page(family, 5).getView().findViewById(R.id.lstView);
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof PatientLabtest))
			row++;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		shown(LabTestDetailFragment.class);
		// the system recreates the screen: it still shows the stored test
		master = App.recreate(master);
		LabTestDetailFragment detail = shown(LabTestDetailFragment.class);
		detail.getView().findViewById(R.id.btnRight).performClick();
		App.settle();
		// A result with no abnormal flag is shown as Normal.
		assertTrue(App.texts(detail.getView()).contains("Haemoglobin\nNormal\n"));

		// a text result is typed as it is, letter by letter
		EditText value = (EditText) ((ViewGroup) detail.getView().findViewById(R.id.lnrSubLabtest)).getChildAt(0).findViewById(R.id.txtTestData);
		value.setText("");
		// Typing goes through an InputConnection, as a keyboard would, so any input filter on the
		// field applies; the two commits must join to "Positive" letter by letter.
		InputConnection typing = value.onCreateInputConnection(new EditorInfo());
		typing.commitText("P", 1);
		typing.commitText("ositive", 1);
		assertEquals("Positive", value.getText().toString());

		// a date before the birth date is refused, and Save keeps the stored one
		detail.DateTimeSet(new java.util.GregorianCalendar(1980, Calendar.JANUARY, 1, 9, 0).getTime());
		detail.getView().findViewById(R.id.btnRight).performClick();
		// The wait ends when the test record's timestamp has moved on and the typed text has been
		// saved to the result record.
		App.waitUntil(() -> !"01 Jan, 2024 10:00:00 AM".equals(test.get("lastTimestamp")) && "Positive".equals(result.get("observedValueText")));
		// The recommended date in the store still holds its earlier value, showing that the
		// refused date was not saved.
		assertEquals("11 Jan, 2024 09:00:00 AM", test.get("recommendedDate"));
	}

	@Test
	public void aRadiologyReportUploadsAndOpens() throws Exception {
		MyFamilyFragment family = family();
		family.getPager().setCurrentItem(6);
		App.settle();
		master.addImageButton.performClick();
		RadiologyDetailFragment detail = shown(RadiologyDetailFragment.class);
		View form = detail.getView();
		form.findViewById(R.id.lnrRadiologyName).performClick();
		pick("X-ray");
		form.findViewById(R.id.rltAddAttachment).findViewById(R.id.txtLeft).performClick();
		// The storage permissions are granted before the photo option is tapped, so the picker
		// intent is started and no permission request is made.
		shadowOf(master.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		master.findViewById(R.id.rltPhoto).performClick();
		App.settle();
		File report = new File(master.getCacheDir(), "chest.pdf");
		// The file exists before the result is delivered, so the form can read its bytes when it
		// attaches it.
		Files.write(report.toPath(), "%PDF-1.4 chest".getBytes());
		Intent chooser = shadowOf(master).getNextStartedActivityForResult().intent;
		// The file's Uri goes back to the picker intent master started, as a RESULT_OK result.
		shadowOf(master).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
		App.waitUntil(() -> ((ViewGroup) form.findViewById(R.id.lnrAttachmentList)).getChildCount() == 1);
		form.findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> backend.server.getStore().records("radiology_report").size() == 1);
		App.settle();
		Map<String, Object> uploaded = backend.server.getStore().records("radiology_report").get(0);
		// Both ids go through String.valueOf, so a match does not depend on whether the store
		// holds them as Integer or Long.
		assertEquals(String.valueOf(backend.server.getStore().records("radiology").get(0).get("patientRadiologyId")),
				String.valueOf(uploaded.get("patientRadiologyId")));
		// The uploaded bytes are read back from the store's files under the report's id and must
		// equal what was written.
		assertEquals("%PDF-1.4 chest", new String(backend.server.getStore().file("P_RAD_R", uploaded.get("patientRadiologyReportId"))));

		ListView list = (ListView) page(family, 6).getView().findViewById(R.id.lstView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		detail = shown(RadiologyDetailFragment.class);
		ViewGroup attachments = (ViewGroup) detail.getView().findViewById(R.id.lnrAttachmentList);
		attachments.getChildAt(0).findViewById(R.id.txtDocumentName).performClick();
		App.settle();
		Intent opened = shadowOf(master.getApplication()).getNextStartedActivity();
		// Tapping the attachment name starts a view intent with the PDF type, found on the
		// application's shadow.
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("application/pdf", opened.getType());
	}

	@Test
	public void aRadiologyTextReportOpensOnTheCommentPage() throws Exception {
		// Map.of makes immutable maps, so each one is copied into a HashMap the app can update;
		// the text report is linked through patientRadiologyId 861.
		backend.server.getStore().records("radiology").add(new java.util.HashMap<>(Map.of("patientRadiologyId", 861,
				"patientId", 701, "codeId", 962, "radiologyName", "Ultrasound abdomen", "radiologyStatusId", 1201,
				"onDate", "12 Jan, 2024 12:00:00 AM", "isDeleted", false, "lastTimeStamp", "01 Jan, 2024 10:00:00 AM")));
		backend.server.getStore().records("radiology_text_report").add(new java.util.HashMap<>(Map.of("radiologyReportId", 862,
				"patientRadiologyId", 861, "patientId", 701, "reportText", "<b>Liver</b> normal in size.",
				"reportDate", "12 Jan, 2024 12:00:00 AM", "isDeleted", false, "lastTimeStamp", "01 Jan, 2024 10:00:00 AM")));
		MyFamilyFragment family = family();
		family.getPager().setCurrentItem(6);
		App.settle();
		ListView list = (ListView) page(family, 6).getView().findViewById(R.id.lstView);
		// The seeded radiology is the only row this patient's radiology list is expected to show.
		App.waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		RadiologyDetailFragment detail = shown(RadiologyDetailFragment.class);
		ViewGroup comments = (ViewGroup) detail.getView().findViewById(R.id.lnrCommentList);
		// The comment preview shows the report with its HTML tags removed.
		assertTrue(App.texts(master).contains("Comment\nLiver normal in size.\n"));
		comments.getChildAt(0).performClick();
		Activity page = App.next(master);
		App.settle();
		assertTrue(page instanceof com.selsadex.WebViewActivity);
		// The web page gets the raw HTML, tags and all.
		assertEquals("<b>Liver</b> normal in size.",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadData().data);
	}

	@Test
	public void aPlannedLabTestIsRemindedAQuarterHourAheadAndAtEightThatDay() throws Exception {
		MyFamilyFragment family = family();
		family.getPager().setCurrentItem(5);
		App.settle();
		master.addImageButton.performClick();
		View form = shown(LabTestDetailFragment.class).getView();
		// the add form names no test before one is picked
		assertTrue(App.texts(form), App.texts(form).startsWith("Add lab test\nSave\nLab test\nDate and time\n"));
		form.findViewById(R.id.lnrLabTestName).performClick();
		pick("Fasting");
		form.findViewById(R.id.rltDateTime).performClick();
		confirmDate();
		// The time shown on the form is read back as text, so the expected alarm times are derived
		// from the value the form actually holds.
		String planned = ((TextView) form.findViewById(R.id.rltDateTime).findViewById(R.id.txtRight)).getText().toString();
		((Switch) form.findViewById(R.id.switchReminder)).setChecked(true);
		form.findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> backend.server.getStore().records("labtest").size() == 2);
		App.settle();

		Calendar at = Calendar.getInstance();
		// The pattern keeps no seconds, so the parsed time has zero seconds and milliseconds,
		// which matches whole-minute alarm times.
		at.setTime(new java.text.SimpleDateFormat("dd MMM, yyyy hh:mm a", java.util.Locale.ENGLISH).parse(planned));
		// 15 × 60000 = 900000 ms. For a planned 14:30 the alarms are due at 14:15 and at 08:00 the
		// same day.
		long quarterAhead = at.getTimeInMillis() - 15 * 60000;
		at.set(Calendar.HOUR_OF_DAY, 8);
		at.set(Calendar.MINUTE, 0);
		List<Long> times = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) master.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms())
			times.add(alarm.triggerAtTime);
		assertEquals(2, times.size());
		// The trigger times are passed as the failure message; both the quarter-hour reminder and
		// the 08:00 reminder must be scheduled.
		assertTrue(times.toString(), times.contains(quarterAhead) && times.contains(at.getTimeInMillis()));
	}
}
