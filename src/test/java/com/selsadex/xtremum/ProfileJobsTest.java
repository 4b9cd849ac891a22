/*
 * Drives the Profile tab of the master screen under Robolectric and checks what reaches the
 * backend's store and the local database. Each test starts from the backend rule's logged-in
 * master screen and finds views through helpers that walk the fragment managers: the tab's
 * container fragment, the fragment tagged by the top of the screen's profile back stack, or a page
 * of the completion wizard nested one level deeper. Clicks are followed by App.settle, and
 * asynchronous saves are awaited with App.waitUntil and a condition on the store before the
 * assertions read them.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.helpshift.Helpshift;
import com.selsadex.WebViewActivity;
import com.selsadex.model.Member;
import com.selsadex.model.Option;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.xtremum.fragment.BasicDetailsFragment;
import com.selsadex.xtremum.fragment.BodyProfileFragment;
import com.selsadex.xtremum.fragment.DayScheduleFragment;
import com.selsadex.xtremum.fragment.LifeStyleFragment;
import com.selsadex.xtremum.fragment.ProfileCompletionTabFragment;
import com.selsadex.xtremum.fragment.ProfileContainerFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/**
 * The Profile tab: the summary, the profile wizard, linked hospitals, feedback,
 * about and help, from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * JUnit builds a fresh rule for each test with true passed to its constructor; its server
	 * store is what records() and the waits below read.
	 */
	@Rule
	public Backend backend = new Backend(true);

	/** Logs in from the launcher (the seeded phone marked verified first) and opens the Profile tab. */
	private XtrMasterScreen profileTab() throws Exception {
		XtrMasterScreen master = backend.masterScreen();
		// The tab is switched and then settled, so callers can look up the profile fragments right
		// away.
		master.findViewById(R.id.lnrProfile).performClick();
		App.settle();
		return master;
	}

	/**
	 * Returns the first ProfileContainerFragment among the activity's top-level fragments; the
	 * AssertionError gives a readable failure instead of a null pointer later.
	 */
	private static Fragment profileContainer(XtrMasterScreen master) {
		for (Fragment f : master.getSupportFragmentManager().getFragments())
			if (f instanceof ProfileContainerFragment)
				return f;
		throw new AssertionError("no profile tab");
	}

	/** The view of the screen on top of the Profile tab. */
	private static View profileView(XtrMasterScreen master) {
		// The container's child manager holds each profile screen under a tag, and the tag on top
		// of profileBackStack names the screen now shown; peek reads that top without removing it.
		return profileContainer(master).getChildFragmentManager().findFragmentByTag(master.profileBackStack.peek()).getView();
	}

	/** A page of the profile wizard. */
	private static <T extends Fragment> T page(XtrMasterScreen master, Class<T> type) {
		// The wizard sits two managers deep: the container's child manager holds it under its
		// class's simple name, and the wizard's own child manager holds the pages, so both levels
		// must be walked.
		Fragment wizard = profileContainer(master).getChildFragmentManager()
				.findFragmentByTag(ProfileCompletionTabFragment.class.getSimpleName());
		// Pages are matched with isInstance, so the first page of the type or a subtype is
		// returned; a page the wizard has not created yet fails the test.
		for (Fragment p : wizard.getChildFragmentManager().getFragments())
			if (type.isInstance(p))
				return type.cast(p);
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private static String percentage(XtrMasterScreen master) {
		// String.valueOf turns the CharSequence into a String; the expected values end in a space,
		// so the text is compared whole, not trimmed.
		return String.valueOf(((TextView) master.findViewById(R.id.txtProfileCompletionStatus)).getText());
	}

	/**
	 * Each call reads the rows as the store holds them at that moment, so lambdas passed to
	 * waitUntil see new rows on every check.
	 */
	private List<Map<String, Object>> records(String object) {
		return backend.server.getStore().records(object);
	}

	@Test
	public void theSummaryShowsTheMemberAndItsCompletion() throws Exception {
		// from My family, whose add button shows, a tap on the Profile tab opens the profile
		XtrMasterScreen master = backend.masterScreen();
		// My family is opened first so the tap on the Profile tab is a real switch from another
		// tab.
		App.tap(master.findViewById(R.id.lnrMyFamily));
		assertEquals(View.VISIBLE, master.findViewById(R.id.btnAdd).getVisibility());
		App.tap(master.findViewById(R.id.lnrProfile));
		// The Profile tab is page index 3 of the pager.
		assertEquals(3, ((ViewPager) master.findViewById(R.id.pager)).getCurrentItem());
		// The shown texts are collected once, and each expected value is looked for within them,
		// with that value as the failure message.
		String texts = App.texts(master);
		for (String shown : new String[] {"Ravi Kumar", "9876543210", "patient@example.com", "Email verified"})
			assertTrue(shown, texts.contains(shown));
		// area, marital status, blood group, height, weight and BMI of 8 + 3 lifestyle questions
		assertEquals("54% ", percentage(master));
		// The summary must also have loaded a drawable into the profile image.
		assertNotNull(((ImageView) master.findViewById(R.id.imgProfileImage)).getDrawable());
	}

	@Test
	public void aPhotoAndTheBodyProfileReachTheBackendAndRaiseTheCompletion() throws Exception {
		XtrMasterScreen master = profileTab();
		// Tapping the details container opens the completion wizard, whose page with the profile
		// image is BasicDetailsFragment.
		App.tap(master.findViewById(R.id.rltProfileDetailsContainer));
		// Both storage permissions are granted before the image is tapped, so the photo flow runs
		// without a permission prompt in the test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		page(master, BasicDetailsFragment.class).getView().findViewById(R.id.imgProfileImage).performClick();
		// The photo option row is looked up on the activity, not on the page's view.
		master.findViewById(R.id.rltPhoto).performClick();
		App.settle();
		// The next started activity is the chooser; answering it with RESULT_OK and a file Uri
		// hands the photo back as if picked.
		Intent chooser = shadowOf(master).getNextStartedActivity();
		File photo = File.createTempFile("photo", ".png");
		// The file holds only the four leading bytes of the PNG signature: 0x89 followed by the
		// letters P, N and G.
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		shadowOf(master).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload runs asynchronously after the result, so the test polls until the store has a
		// PHOTO file for patient 701.
		App.waitUntil(() -> backend.server.getStore().file("PHOTO", 701) != null);

		// a birth date picked, Next stores it with the member
		BasicDetailsFragment basic = page(master, BasicDetailsFragment.class);
		// The birth date row's right-hand text opens the date picker, a dialog fragment tagged
		// mDatePicker in the page's child manager.
		basic.getView().findViewById(R.id.rltBirthDate).findViewById(R.id.txtRight).performClick();
		App.settle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) basic.getChildFragmentManager()
				.findFragmentByTag("mDatePicker")).getDialog();
		// DatePicker months count from zero, so month index 6 is the seventh month, as the stored
		// text below shows.
		picker.updateDate(1986, 6, 20);
		// The positive button commits the date to the page; Next then saves it with the member,
		// which is read back from the local Member table.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		basic.getView().findViewById(R.id.btnNext).performClick();
		App.settle();
		assertEquals("20 Jul, 1986 12:00:00 AM", new Member().<Member>getAll("where patientId = 701", false).get(0).getDateOfBirth());

		BodyProfileFragment body = page(master, BodyProfileFragment.class);
		// only the stored weight shows when it was updated: glucose and blood pressure show their units alone
		String shown = App.texts(body.getView());
		// The exact newline-joined order checks that only weight has a value and an updated-on
		// line, while glucose and the two blood pressure fields show only their units.
		assertTrue(shown, shown.contains("74.5\nUpdated on 01 Jan, 2024 10:00 AM\nkg\nmg/dL\nmmHg\nmmHg\nNext\n"));
		((EditText) body.getView().findViewById(R.id.edtSystolic)).setText("120");
		((EditText) body.getView().findViewById(R.id.edtDiastolic)).setText("80");
		// a lone decimal point is no reading
		((EditText) body.getView().findViewById(R.id.edtGlucose)).setText(".");
		// Next is pressed with systolic 120, diastolic 80 and a glucose text of only a decimal
		// point; the wait looks for a vitals row of patient 701 with value 120.
		body.getView().findViewById(R.id.btnNext).performClick();
		App.waitUntil(() -> records("vitals").stream().anyMatch(v -> Store.same(v.get("patientId"), 701)
				&& Store.lng(v.get("vitalValue")) == 120));
		App.settle();
		// The completion goes from 54 to 72, which matches 6 and then 8 of 11 items with the
		// fraction dropped, since 8 / 11 is 72.7.
		assertEquals("72% ", percentage(master));
	}

	@Test
	public void aChangedLifestyleAnswerAndTheDayScheduleAreSavedAndReadBack() throws Exception {
		XtrMasterScreen master = profileTab();
		master.findViewById(R.id.rltProfileDetailsContainer).performClick();
		App.settle();
		// The answer is changed twice, so the second save must replace the first; index 2 stores
		// option 12 and index 1 stores option 11, as the wait's ternary pairs them.
		for (String answer : new String[] {"Used to", "Never"}) {
			LifeStyleFragment lifestyle = page(master, LifeStyleFragment.class);
			// The first question row in lnrQuestions holds the smoking spinner, and the selection
			// is set by index, not by text.
			Spinner smoking = (Spinner) ((LinearLayout) lifestyle.getView().findViewById(R.id.lnrQuestions)).getChildAt(0)
					.findViewById(R.id.spinner);
			smoking.setSelection(answer.equals("Never") ? 1 : 2);
			App.settle();
			lifestyle.getView().findViewById(R.id.btnNext).performClick();
			// Each loop pass waits for a live row, one not flagged isDeleted, with that pass's
			// option id; the single live row counted after the loop shows the first answer was
			// flagged deleted.
			App.waitUntil(() -> records("mhx_question_response").stream().anyMatch(r -> !Store.bool(r.get("isDeleted"))
					&& Store.same(r.get("templateCategoryOptionId"), answer.equals("Never") ? 11 : 12)));
			App.settle();
		}
		// the earlier answer is gone
		assertEquals(1, records("mhx_question_response").stream().filter(r -> !Store.bool(r.get("isDeleted"))).count());
		// The breakfast time is written straight into the row's text, and Done saves the day
		// schedule together with the member.
		View schedule = page(master, DayScheduleFragment.class).getView();
		((TextView) schedule.findViewById(R.id.rltBreakfast).findViewById(R.id.txtRight)).setText("07:30 AM");
		schedule.findViewById(R.id.btnDone).performClick();
		// A change in the member's lastTimestamp shows it was sent again; its birth date stays the
		// seeded one because this test picks no date.
		App.waitUntil(() -> !Store.same(backend.server.getStore().member(701).get("lastTimestamp"), "01 Jan, 2024 10:00:00 AM"));
		assertEquals("15 Jun, 1985 12:00:00 AM", backend.server.getStore().member(701).get("dateOfBirth"));
		// The schedule is read back from the local table by patient id.
		assertEquals("07:30 AM", new PatientDaySchedule().getDayScheduleByPatientId(701).getBreakfast());
		App.settle();
		// the wizard opened again shows the new answer
		master.findViewById(R.id.rltProfileDetailsContainer).performClick();
		App.settle();
		// The spinner is looked up again after the wizard reopens, so the check reads the
		// selection the rebuilt page shows.
		Spinner smoking = (Spinner) ((LinearLayout) page(master, LifeStyleFragment.class).getView()
				.findViewById(R.id.lnrQuestions)).getChildAt(0).findViewById(R.id.spinner);
		assertEquals("Never", ((Option) smoking.getSelectedItem()).getOption_name());
		// One item more than at the start: 7 of 11 is 63.6, shown as 63.
		assertEquals("63% ", percentage(master));
	}

	@Test
	public void linkedHospitalsListTheMrnsOfTheChosenMember() throws Exception {
		XtrMasterScreen master = profileTab();
		master.findViewById(R.id.lnrLinkedHospitals).performClick();
		App.settle();
		// profileView gives the screen now on top of the tab; the first family row is clicked
		// through the AdapterView with position 0 and id 0.
		AdapterView<?> family = (AdapterView<?>) profileView(master).findViewById(R.id.lstFamilyList);
		family.performItemClick(family.getChildAt(0), 0, 0);
		App.settle();
		String texts = App.texts(master);
		assertTrue(texts, texts.contains("CGH0001234"));
		// the instruction writes to the helpline of the configuration
		profileView(master).findViewById(R.id.txtInstruction).performClick();
		// The instruction text starts a mail intent, and the first entry of its EXTRA_EMAIL array
		// must be the configured helpline.
		Intent mail = shadowOf(master).getNextStartedActivity();
		assertEquals("help@demohealth.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void feedbackForAHospitalIsStoredWithItsAnswers() throws Exception {
		XtrMasterScreen master = profileTab();
		// The feedback form is reached through imgAdd and then lnrFeedback, and it is read from
		// the fragment in frmMainScreenContainer, not from the profile tab.
		App.tap(master.findViewById(R.id.imgAdd));
		App.tap(master.findViewById(R.id.lnrFeedback));
		View view = master.getSupportFragmentManager().findFragmentById(R.id.frmMainScreenContainer).getView();
		LinearLayout questions = (LinearLayout) view.findViewById(R.id.lnrQuestionsContainer);
		RadioGroup first = (RadioGroup) questions.getChildAt(0).findViewById(R.id.rgQuestion);
		// The first question's fourth radio button is checked by its view id, the third question's
		// input gets a typed answer, and the second family member is chosen.
		first.check(first.getChildAt(3).getId());
		((EditText) questions.getChildAt(2).findViewById(R.id.edtInput)).setText("Short wait");
		((Spinner) view.findViewById(R.id.rltFamilyMember).findViewById(R.id.spinner)).setSelection(1);
		App.settle();
		view.findViewById(R.id.btnRight).performClick();
		// Sending without a hospital location only shows the location toast; the form goes out
		// after the location spinner also has a selection.
		assertEquals("Select hospital location", ShadowToast.getTextOfLatestToast());

		((Spinner) view.findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner)).setSelection(1);
		App.settle();
		view.findViewById(R.id.btnRight).performClick();
		// Once the first feedback row arrives, the success toast and the ids chosen by the two
		// spinners are checked: person 602 and location 100.
		App.waitUntil(() -> !backend.server.getStore().list("feedback").isEmpty());
		App.settle();
		assertEquals(master.getString(R.string.FeedbackSuccessMsg), ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = backend.server.getStore().list("feedback").get(0);
		assertEquals("602", Store.str(sent.get("personId")));
		assertEquals("100", Store.str(sent.get("locationId")));
		// the second-to-last question lists its answers from the best one down
		String answers = String.valueOf(sent.get("responses"));
		// The responses are checked only as text, for option ids 2804 and 2805 and the typed
		// answer, not for their structure.
		assertTrue(answers, answers.contains("2804") && answers.contains("Short wait") && answers.contains("2805"));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheLegalPages() throws Exception {
		XtrMasterScreen master = profileTab();
		master.findViewById(R.id.lnrAboutApp).performClick();
		App.settle();
		View about = profileView(master);
		// V(1.0) is the version line in the about screen's text.
		assertTrue(App.texts(master).contains("V(1.0)"));
		// The three arrays are parallel: clicking rows[i] must start WebViewActivity with
		// actions[i] and load a page that contains titles[i].
		int[] rows = {R.id.rltTermsCondition, R.id.rltPrivacyPolicy, R.id.rltAttributions};
		String[] actions = {"LoadEULA", "LoadPrivacyPolicy", "attribution"};
		String[] titles = {"<h1>Terms of use</h1>", "<h1>Privacy policy</h1>", "<h1>Attributions</h1>"};
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent page = shadowOf(master).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(actions[i], page.getStringExtra("action"));
			// the page is fetched from the stand-in over https
			WebView web = (WebView) Robolectric.buildActivity(WebViewActivity.class, page).setup().get().findViewById(R.id.webView1);
			// The intent is replayed into a real WebViewActivity, and the page arrives
			// asynchronously, so the wait ends only once loadDataWithBaseURL has been called.
			App.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data, shadowOf(web).getLastLoadDataWithBaseURL().data.contains(titles[i]));
		}
	}

	@Test
	public void helpShowsTheFaqWithoutContactUsAndDialsTheCallCentre() throws Exception {
		XtrMasterScreen master = profileTab();
		master.findViewById(R.id.lnrReportAProblem).performClick();
		App.settle();
		// CALL_PHONE is granted before the call row is tapped, and the test then expects
		// ACTION_CALL rather than a dialer intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		View help = profileView(master);
		help.findViewById(R.id.lnrFAQ).performClick();
		// FAQ_CALLS records the options of each FAQ call, and the last one must set contact-us to
		// NEVER.
		assertEquals(Helpshift.ENABLE_CONTACT_US.NEVER, Helpshift.FAQ_CALLS.get(Helpshift.FAQ_CALLS.size() - 1).get("enableContactUs"));
		help.findViewById(R.id.lnrCallUs).performClick();
		Intent call = shadowOf(master).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:18001234567", call.getDataString());
	}
}
