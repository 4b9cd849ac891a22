/*
 * Pre-registers a family member from the master screen's '+' menu through three pages: personal
 * details, address, and payment and consent. It then checks what reaches the server store, the MRN
 * refresh, the confirmation dialog, leaving before the reply, and the personal page's validation.
 * openForm() logs in, picks the member and hospital, and returns the container fragment once the
 * personal page shows. submit() fills every page and presses Next on the last one without waiting
 * for the reply. pick() drives the search activity round trip by hand, and choose() selects
 * spinner rows by the text their views render.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.model.PatientMRN;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.xtremum.fragment.AddressDetailsFragment;
import com.selsadex.xtremum.fragment.PaymentConsentFragment;
import com.selsadex.xtremum.fragment.PersonalDetailsFragment;
import com.selsadex.xtremum.fragment.PreRegistrationFragment;
import com.selsadex.xtremum.fragment.SelectFamilyMemberHospitalFragment;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Pre-registering a family member at a hospital, from the '+' menu, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PreRegistrationJobsTest {

	/**
	 * Tests read the "preRegistrations" list of this rule's server store to see what the app
	 * submitted.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Set by openForm(). find(Class) and pick() both work through it, so it must run first.
	 */
	private XtrMasterScreen master;

	/** Logs in with the seeded account (phone verified) and opens the '+' menu's Pre-registration for Anita at City General Hospital. */
	private PreRegistrationFragment openForm() throws Exception {
		master = backend.masterScreen();
		App.tap(master.findViewById(R.id.imgAdd));
		App.tap(master.findViewById(R.id.lnrPreRegistration));
		SelectFamilyMemberHospitalFragment select = find(SelectFamilyMemberHospitalFragment.class);
		View view = select.getView();
		// The member spinner fills from a request, so the test waits until it has more than one
		// entry before choosing.
		App.waitUntil(() -> ((Spinner) view.findViewById(R.id.rltFamilyMember).findViewById(R.id.spinner)).getCount() > 1);
		App.settle();
		choose((Spinner) view.findViewById(R.id.rltFamilyMember).findViewById(R.id.spinner), "Anita");
		choose((Spinner) view.findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner), "Central");
		// The right button moves to the form, and the test waits until the personal details page
		// exists.
		view.findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> find(PersonalDetailsFragment.class) != null);
		App.settle();
		// Returns the container fragment rather than a page, because it holds the pager and the
		// preRegistration model.
		return find(PreRegistrationFragment.class);
	}

	private static void choose(Spinner spinner, String text) {
		// The first row whose rendered text contains the text is selected.
		for (int i = 0; i < spinner.getCount(); i++)
			if (text(spinner.getAdapter().getView(i, null, spinner)).contains(text)) {
				spinner.setSelection(i);
				// Idling the main looper lets the selection callback run before the caller's next
				// step.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		// A missing entry fails the test and names the text it looked for.
		throw new AssertionError(text + " not in the spinner");
	}

	/**
	 * A TextView gives its text, and a ViewGroup joins its children's text with spaces. Any other
	 * view gives an empty string.
	 */
	private static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder out = new StringBuilder();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				out.append(text(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T find(Class<T> type) {
		return (T) find(master.getSupportFragmentManager(), type);
	}

	private static Fragment find(FragmentManager manager, Class<?> type) {
		if (manager.getFragments() == null)
			return null;
		for (Fragment f : manager.getFragments()) {
			// Null fragments and fragments not added are skipped. Matching uses the exact class,
			// not subclasses, and does not check visibility.
			if (f == null || !f.isAdded())
				continue;
			if (f.getClass() == type)
				return f;
			// Searches depth first into each fragment's child manager before moving to the next
			// sibling.
			Fragment inner = find(f.getChildFragmentManager(), type);
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** Clicks a picker row, lets SearchPreRegistrationEntityActivity load the stand-in's list and picks the entry with the text. */
	private void pick(View row, String text) throws Exception {
		row.performClick();
		// The request is captured before App.next takes the intent, because receiveResult needs
		// the original intent to match the request.
		Intent request = shadowOf(master).peekNextStartedActivityForResult().intent;
		Activity search = App.next(master);
		ListView list = (ListView) search.findViewById(R.id.lstSearch);
		App.waitUntil(() -> list.getChildCount() > 0);
		// Every visible row containing the text is clicked, with its child index as the position
		// and 0 as the id.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).contains(text))
				list.performItemClick(list.getChildAt(i), i, 0);
		// The search screen finishes itself after a pick. Its result code and data are then handed
		// to the master screen by hand.
		App.waitUntil(() -> search.isFinishing());
		shadowOf(master).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		App.settle();
	}

	/** Fills the personal details page; an ID proof of null leaves the ID proof unchosen. */
	private void personalDetails(View v, String nationality, String idProof, String number) throws Exception {
		v.findViewById(R.id.edtTitlePH).performClick();
		choose((Spinner) v.findViewById(R.id.lnrName).findViewById(R.id.spinner), "Mrs.");
		choose((Spinner) v.findViewById(R.id.rltGender).findViewById(R.id.spinner), "Female");
		choose((Spinner) v.findViewById(R.id.rltMaritalStatus).findViewById(R.id.spinner), "Married");
		choose((Spinner) v.findViewById(R.id.rltReligion).findViewById(R.id.spinner), "Hindu");
		choose((Spinner) v.findViewById(R.id.rltRelationship).findViewById(R.id.spinner), "Spouse");
		// Nationality comes from the search screen through pick(), not from a spinner.
		pick(v.findViewById(R.id.lnrNationality), nationality);
		if (idProof != null) {
			choose((Spinner) v.findViewById(R.id.rltIDProof).findViewById(R.id.spinner), idProof);
			// The number goes into the alphanumeric field of the proof-type row, the same field
			// idNumber() returns.
			idNumber(v).setText(number);
		}
		((EditText) v.findViewById(R.id.rltKinName).findViewById(R.id.edtData)).setText("Ravi Kumar");
		((EditText) v.findViewById(R.id.rltPhoneNumber).findViewById(R.id.edtData)).setText("9876543210");
	}

	private static EditText idNumber(View personal) {
		return (EditText) personal.findViewById(R.id.rltProofType).findViewById(R.id.edtDataAlphanumeric);
	}

	/** Fills the three pages for Anita and submits them. */
	private void submit() throws Exception {
		// Nothing here waits for the server's reply, so callers wait on the store themselves.
		openForm();
		View personal = find(PersonalDetailsFragment.class).getView();
		personalDetails(personal, "Indian", "Aadhaar", "123456789012");
		personal.findViewById(R.id.btnNext).performClick();
		App.settle();

		View a = find(AddressDetailsFragment.class).getView();
		pick(a.findViewById(R.id.lnrCountryOfResidence), "India");
		// Picking the pin code fills state, city and area, so the test waits until the area shows
		// before typing the address.
		pick(a.findViewById(R.id.lnrPinCode), "411038");
		// the pin code fills state, city and area from the address master
		App.waitUntil(() -> "Kothrud".equals(((TextView) a.findViewById(R.id.lnrCityArea).findViewById(R.id.txtMedicalData)).getText().toString()));
		((EditText) a.findViewById(R.id.rltAddress).findViewById(R.id.edtData)).setText("21 Karve Road");
		a.findViewById(R.id.rltSameAsKin).findViewById(R.id.switchReminder).performClick();
		a.findViewById(R.id.btnNext).performClick();
		App.settle();

		View p = find(PaymentConsentFragment.class).getView();
		ListView modes = (ListView) p.findViewById(R.id.lstPaymentPreference);
		// The first payment mode is chosen, and it is stored as "Cash" in the first test.
		modes.performItemClick(modes.getChildAt(0), 0, 0);
		p.findViewById(R.id.switchConsent).performClick();
		p.findViewById(R.id.btnNext).performClick();
	}

	@Test
	public void aFamilyMemberIsPreRegisteredFromThePlusMenuAndGetsAFastCareMrn() throws Exception {
		submit();
		List<Map<String, Object>> stored = backend.server.getStore().list("preRegistrations");
		App.waitUntil(() -> stored.size() == 1);
		Map<String, Object> r = stored.get(0);
		// The fields are joined with spaces so one assertion covers them. The codes are what the
		// app mapped from the chosen labels, for example "Mrs." to MRS and "Married" to M.
		assertEquals("702 CGH MRS Anita Kumar F M HIN IN Aadhaar card 123456789012 SPO", r.get("patientId") + " " + r.get("accountCode") + " "
				+ r.get("titleCode") + " " + r.get("firstName") + " " + r.get("lastName") + " " + r.get("genderCode") + " "
				+ r.get("maritalStatusCode") + " " + r.get("religionCode") + " " + r.get("nationalityCode") + " " + r.get("idProofType")
				+ " " + r.get("idProofNo") + " " + r.get("nokRelationshipCode"));
		assertEquals("IN 411038 MH PNQ PNQ-KOT 21 Karve Road Ravi Kumar 9876543210 Cash", r.get("countryCode") + " " + r.get("pincodeName")
				+ " " + r.get("stateCode") + " " + r.get("cityCode") + " " + r.get("cityAreaCode") + " " + r.get("address") + " "
				+ r.get("emrContactName") + " " + r.get("emrContactNo") + " " + r.get("paymentMode"));

		// the MRN refresh brings the new FastCare ID of the hospital
		CoreSystemContext app = (CoreSystemContext) master.getApplicationContext();
		// The MRN refresh runs after the submission, so the test waits for one MRN for patient 702
		// at account "CGH".
		App.waitUntil(() -> app.getPatientMrnListByAccountCode(702, "CGH").size() == 1);
		PatientMRN mrn = app.<PatientMRN>getPatientMrnListByAccountCode(702, "CGH").get(0);
		// The identifier is "FC" followed by the preRegistrationId the server gave the stored row.
		assertEquals("FCARE_MRN FC" + r.get("preRegistrationId"), mrn.getType() + " " + mrn.getIdentifierValue());

		App.waitUntil(() -> master.getSupportFragmentManager().findFragmentByTag("confirmation") != null);
		View dialog = ((DialogFragment) master.getSupportFragmentManager().findFragmentByTag("confirmation")).getDialog().getWindow().getDecorView();
		assertEquals(master.getString(R.string.fast_care_complete), ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
		// The dialog's centre button starts the master screen again.
		dialog.findViewById(R.id.btnCenter).performClick();
		assertEquals(XtrMasterScreen.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPreRegistrationLeftBeforeItsReplyIsStoredAndOpensNoDialog() throws Exception {
		// Collects errors thrown while the test runs. The list must still be empty after the reply
		// has been handled.
		List<Throwable> crashes = App.crashes();
		submit();
		// what the exit dialog's Exit does, before the reply comes
		master.backPressed();
		// Pending fragment transactions are run so the form's removal is applied before the null
		// check.
		master.getSupportFragmentManager().executePendingTransactions();
		assertNull(find(PreRegistrationFragment.class));
		List<Map<String, Object>> stored = backend.server.getStore().list("preRegistrations");
		App.waitUntil(() -> stored.size() == 1);
		App.settle();
		// Once the form is gone, the reply is still stored but opens no confirmation dialog.
		assertNull(master.getSupportFragmentManager().findFragmentByTag("confirmation"));
		assertEquals(List.of(), crashes);
	}

	@Test
	public void thePersonalDetailsPageAsksForTitleIdProofTenCharacterPanAndPassportAndTakesAPassport() throws Exception {
		View form = openForm().getView();
		View personal = find(PersonalDetailsFragment.class).getView();
		// blank fields show no floating label, and the date of birth shows without the age row
		assertEquals("I do not have an ID proof\nID proof\nSelect\nIssue date\nSelect\nExpiry date\nSelect\nUser name\nAnita\nKumar\n"
				+ "Religion\nSelect\nDate of birth\n02 Feb, 1988\nGender\nSelect\nMarital status\nSelect\nID details\nNext of kin details\n"
				+ "Next of kin relationship\nSelect\nNationality\nSelect age\nNext\n", App.texts(personal));
		personal.findViewById(R.id.btnNext).performClick();
		// Next with no title chosen stops at the first rule and shows the select-title toast.
		assertEquals(master.getString(R.string.select_title), ShadowToast.getTextOfLatestToast());
		// a birth date whose birthday comes tomorrow gives the age of the last one
		date(personal.findViewById(R.id.rltBirthDate), LocalDate.now().minusYears(30).plusDays(1));
		assertEquals(Integer.valueOf(29), find(PreRegistrationFragment.class).preRegistration.getAge());

		// A null ID proof leaves the proof unchosen, so Next shows the ID proof toast.
		personalDetails(personal, "Indian", null, null);
		personal.findViewById(R.id.btnNext).performClick();
		assertEquals(master.getString(R.string.please_enter_id_proof_details), ShadowToast.getTextOfLatestToast());

		choose((Spinner) personal.findViewById(R.id.rltIDProof).findViewById(R.id.spinner), "PAN");
		// "ABCDE123" has 8 characters, so the ten-character rule sets an error on the number field
		// instead of showing a toast.
		idNumber(personal).setText("ABCDE123");
		personal.findViewById(R.id.btnNext).performClick();
		assertEquals(master.getString(R.string.please_select_ten_digit), String.valueOf(idNumber(personal).getError()));

		// Choosing "Other" as nationality makes a passport number required. The error is set on
		// the passport field and the pager stays on page 0.
		pick(personal.findViewById(R.id.lnrNationality), "Other");
		personal.findViewById(R.id.btnNext).performClick();
		EditText passport = (EditText) personal.findViewById(R.id.rltPassportNumber).findViewById(R.id.edtDataAlphanumeric);
		assertEquals(master.getString(R.string.please_enter_passport_number), String.valueOf(passport.getError()));
		App.settle();
		assertEquals(0, ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem());

		// a passport with its issue and expiry dates goes through
		passport.setText("K1234567");
		// Issue today and expiry ten years later pass, so Next moves the pager to page 1.
		date(personal.findViewById(R.id.rltIssueDate), LocalDate.now());
		date(personal.findViewById(R.id.rltExpiryDate), LocalDate.now().plusYears(10));
		personal.findViewById(R.id.btnNext).performClick();
		App.settle();
		assertEquals(1, ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Sets a date row of the personal details page through its date picker. */
	private void date(View row, LocalDate day) throws Exception {
		row.findViewById(R.id.txtRight).performClick();
		App.settle();
		// The picker dialog lives in the personal page's child fragment manager under the tag
		// "mDatePicker", not in the activity's manager.
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) find(PersonalDetailsFragment.class).getChildFragmentManager()
				.findFragmentByTag("mDatePicker")).getDialog();
		// DatePicker months run from 0 and LocalDate months from 1, hence the minus one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}
}
