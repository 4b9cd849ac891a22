/*
 * Runs the full variant's booking, events and payment flows under Robolectric against the Backend
 * rule's server, asserting on both the screens and the server's store. Private helpers build the
 * flows: chooseMemberAndHospital and bookingForm fill the booking form up to a slot through
 * pickFirstSlot. checkout and pay drive the payment web view. keptAppointment seeds appointments
 * into the store before master() starts the app, and events and filter open the appointment list.
 * find and await locate fragments across nested managers, advancing queued work with App.settle
 * between lookups. Some tests also play the other side of the network, posting to the server or
 * fetching its https pages themselves.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.controller.ZoomMeetingActivity;
import com.selsadex.xtremum.fragment.BookAppointmentFragment1;
import com.selsadex.xtremum.fragment.ByDoctorNameSearchFragment;
import com.selsadex.xtremum.fragment.DescribeProblemFragment;
import com.selsadex.xtremum.fragment.EventsDetailFragment;
import com.selsadex.xtremum.fragment.PaymentDetailsFragment;
import com.selsadex.xtremum.fragment.PaymentFragment;
import com.selsadex.xtremum.fragment.SelectFamilyMemberHospitalFragment;
import com.selsadex.xtremum.fragment.TimeSlotTabFragment;
import com.selsadex.xtremum.fragment.UpcomingEventsFragment1;
import com.selsadex.xtremum.fragment.WebViewFragment;
import com.selsadex.xtremum.fragment.XtrPayUMoney;
import com.selsadex.xtremum.manipal.fragment.HomeFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Booking, events and payments from the launcher, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	/**
	 * A JUnit rule, renewed for each test method; tests read and change its store directly, and
	 * call backend.trust() before flows that reach its https pages.
	 */
	@Rule
	public Backend backend = new Backend();

	/** Logs in from the launcher with the seeded account, its phone verified, up to the master screen. */
	private XtrMasterScreen master() throws Exception {
		return backend.masterScreen();
	}

	/** The added fragment of the given type anywhere in the screen, or null. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		// A null fragment list counts as empty. Unlike the base-variant search, an added fragment
		// matches whether or not it is visible, and each child manager is searched depth-first
		// before the next sibling.
		if (manager.getFragments() != null)
			for (Fragment f : manager.getFragments()) {
				if (f == null || !f.isAdded())
					continue;
				if (type.isInstance(f))
					return (T) f;
				T inner = find(f.getChildFragmentManager(), type);
				if (inner != null)
					return inner;
			}
		return null;
	}

	/**
	 * Polls up to ten settles for the fragment to appear. It then settles once more, so the found
	 * fragment's own queued work has run before the caller reads its view. On failure the message
	 * lists the fragment tree and the latest toast, to show where navigation stopped.
	 */
	private static <T extends Fragment> T await(XtrMasterScreen master, Class<T> type) throws Exception {
		// settle lets the app's delayed posts run, as time passes
		for (int i = 0; i < 10 && find(master.getSupportFragmentManager(), type) == null; i++)
			App.settle();
		App.settle();
		T found = find(master.getSupportFragmentManager(), type);
		if (found == null)
			throw new AssertionError(type.getSimpleName() + " not shown; shown: " + shown(master.getSupportFragmentManager())
					+ "; last toast: " + ShadowToast.getTextOfLatestToast());
		return found;
	}

	/** The added fragments of a manager and, in brackets, those inside each, for a failure's message. */
	private static String shown(FragmentManager manager) {
		StringBuilder out = new StringBuilder();
		// A null list is read as empty, so the recursion ends at managers without fragments.
		for (Fragment f : manager.getFragments() == null ? List.<Fragment>of() : manager.getFragments())
			if (f != null && f.isAdded())
				out.append(f.getClass().getSimpleName()).append('[').append(shown(f.getChildFragmentManager())).append("] ");
		return out.toString();
	}

	/**
	 * Home "Book appointment", the member of that first name (null: the one offered) and the
	 * hospital at the given spinner position, Next. Gives what the chooser showed before Next.
	 */
	private String chooseMemberAndHospital(XtrMasterScreen master, String member, int hospital) throws Exception {
		find(master.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.lnrBookAppointment).performClick();
		SelectFamilyMemberHospitalFragment select = await(master, SelectFamilyMemberHospitalFragment.class);
		Spinner members = (Spinner) select.getView().findViewById(R.id.rltFamilyMember).findViewById(R.id.spinner);
		// The loop does not stop at a match, so if several members share the first name the last
		// one is selected; null leaves the spinner's default.
		for (int i = 0; member != null && i < members.getCount(); i++)
			if (member.equals(((Member) members.getItemAtPosition(i)).getFname()))
				members.setSelection(i);
		((Spinner) select.getView().findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner)).setSelection(hospital);
		// Settle lets the spinner listeners run before the text is captured, so the returned text
		// includes whatever the chooser shows for that member and hospital.
		App.settle();
		String shown = App.texts(select.getView());
		select.getView().findViewById(R.id.btnRight).performClick();
		App.settle();
		return shown;
	}

	/**
	 * Booking up to a chosen slot: Central, a follow-up for a health check-up, Dr. Asha Rao from
	 * the doctor picker, "Fever", the first free slot.
	 */
	private BookAppointmentFragment1 bookingForm(XtrMasterScreen master) throws Exception {
		// Hospital position 1 with the default member; other tests use position 2 for the partner
		// widget and 3 for the case with no hospital ID.
		chooseMemberAndHospital(master, null, 1);
		BookAppointmentFragment1 book = await(master, BookAppointmentFragment1.class);
		((Spinner) book.getView().findViewById(R.id.rltVisitReason).findViewById(R.id.spinner)).setSelection(2);
		((Spinner) book.getView().findViewById(R.id.rltScheduleFor).findViewById(R.id.spinner)).setSelection(1);
		// Settling after both selections lets their listeners run, including the schedule one that
		// can raise a refusal dialog, before the doctor picker opens.
		App.settle();
		book.getView().findViewById(R.id.rltDoctor).performClick();
		ListView doctors = (ListView) await(master, ByDoctorNameSearchFragment.class).getView().findViewById(R.id.lstSearchResult);
		// The count includes the header row, so more than one item means at least one doctor has
		// arrived.
		App.waitUntil(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 1);
		View row = doctors.getAdapter().getView(doctors.getHeaderViewsCount(), null, doctors);
		assertTrue(App.texts(row), App.texts(row).startsWith("Dr. Asha Rao\nGeneral Medicine"));
		// After Book, the flow goes on with the same form fragment, so its view is reused for the
		// next rows.
		row.findViewById(R.id.btnBook).performClick();
		App.settle();
		book.getView().findViewById(R.id.rltProblems).performClick();
		DescribeProblemFragment problem = await(master, DescribeProblemFragment.class);
		((EditText) problem.getView().findViewById(R.id.edtSearch)).setText("Fever");
		// The complaint is confirmed with the header button; it reaches the server as
		// chiefComplaint.
		problem.getView().findViewById(R.id.btnRight).performClick();
		App.settle();
		pickFirstSlot(master, book);
		return book;
	}

	/** The 30-day slot pager, the first day that has a free morning slot, its first slot. */
	private String pickFirstSlot(XtrMasterScreen master, Fragment form) throws Exception {
		form.getView().findViewById(R.id.rltDateAndTime).performClick();
		TimeSlotTabFragment tabs = await(master, TimeSlotTabFragment.class);
		ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.pager);
		// Pages through up to 30 days. After each page change and settle, every day fragment the
		// pager holds is checked, not only the current page, so the slot can come from a
		// neighbouring page the pager kept.
		for (int page = 0; page < 30; page++) {
			pager.setCurrentItem(page);
			App.settle();
			for (Fragment day : tabs.getChildFragmentManager().getFragments()) {
				// Day fragments without a view are skipped, as are days whose morning grid has no
				// adapter or no items.
				GridView grid = day == null || day.getView() == null ? null : (GridView) day.getView().findViewById(R.id.gvMorningSlots);
				if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0) {
					// A null view at position 0 picks the first morning slot. The form's
					// date-and-time row then holds the slot as dd MMM, yyyy hh:mm a, which the
					// double-booking test parses.
					grid.performItemClick(null, 0, 0);
					App.settle();
					return ((TextView) form.getView().findViewById(R.id.rltDateAndTime).findViewById(R.id.txtRight)).getText().toString();
				}
			}
		}
		// Reached only when no checked day offered a morning slot.
		throw new AssertionError("no free slot in 30 days");
	}

	/**
	 * Tests both read the fields the app posted and add maps to this list, and they expect the
	 * server to see the additions, as the double-booking test relies on.
	 */
	private List<Map<String, Object>> appointments() {
		return backend.server.getStore().list("appointments");
	}

	/**
	 * Dialog fragments sit in the owner's child manager under a tag. The decor view lets buttons
	 * of the dialog layout be found. Throws if the tag is absent, so callers wait for it first.
	 */
	private static View dialogView(Fragment owner, String tag) {
		Dialog dialog = ((DialogFragment) owner.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void bookingTheSeededDoctorStoresTheAppointmentAndOpensItsDetail() throws Exception {
		XtrMasterScreen master = master();
		BookAppointmentFragment1 book = bookingForm(master);
		String slot = ((TextView) book.getView().findViewById(R.id.rltDateAndTime).findViewById(R.id.txtRight)).getText().toString();
		// The click's request is asynchronous, so the test waits on the server store rather than
		// the screen.
		book.getView().findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> appointments().size() == 1);
		Map<String, Object> booked = appointments().get(0);
		// Compared as text, since String.valueOf makes a number and a string of the same digits
		// equal.
		assertEquals("201", String.valueOf(booked.get("doctorId")));
		assertEquals("Fever", booked.get("chiefComplaint"));
		assertEquals("CGH0001234", booked.get("_exMrn"));
		assertEquals("501 603 FOLLOWUP", booked.get("visitTypeId") + " " + booked.get("reasonForVisitId") + " " + booked.get("appointmentType"));

		// the member has a hospital number at this hospital, so payment is offered; "pay later" goes on to the detail
		App.waitUntil(() -> book.getChildFragmentManager().findFragmentByTag("PaymentRequired") != null);
		dialogView(book, "PaymentRequired").findViewById(R.id.btnCancel).performClick();
		EventsDetailFragment detail = await(master, EventsDetailFragment.class);
		String shown = App.texts(detail.getView());
		assertTrue(shown, shown.contains("Dr. Asha Rao") && shown.contains(slot) && shown.contains("Fever") && shown.contains("Central"));
		// The appointment must also be in the app's local table under the id the server assigned.
		assertNotNull(new PatientAppointment().getAppointmentyByAppointmentId(Long.parseLong(String.valueOf(booked.get("appoimentId")))));
	}

	@Test
	public void aBookedSlotIsGoneAndASecondBookingOfItIsRefusedWithTheCallTheClinicDialog() throws Exception {
		XtrMasterScreen master = master();
		BookAppointmentFragment1 book = bookingForm(master);
		String slot = ((TextView) book.getView().findViewById(R.id.rltDateAndTime).findViewById(R.id.txtRight)).getText().toString();
		// meanwhile another booking takes the slot
		LocalDateTime at = LocalDateTime.parse(slot, DateTimeFormatter.ofPattern("dd MMM, yyyy hh:mm a", Locale.ENGLISH));
		// The clash shares only the doctor, the time and not being cancelled with the new booking;
		// the person is another one.
		appointments().add(new HashMap<>(Map.of("appoimentId", 9001L, "doctorId", "201", "personId", 999L, "_userId", 999L,
				"isCancelled", false, "appointmentDate", at.format(DateTimeFormatter.ofPattern("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH)))));
		book.getView().findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
		assertEquals("To reschedule this appointment, please call the clinic at 02025550101", message);
		// Still one: the refused booking added nothing to the store.
		assertEquals(1, appointments().size());

		// the slot pager no longer offers it
		ShadowDialog.getLatestDialog().dismiss();
		// The slot pager is reopened on the same form, and the first slot offered must now differ
		// from the taken one.
		String next = pickFirstSlot(master, book);
		assertFalse(slot + " offered again", next.equals(slot));
	}

	@Test
	public void aFollowUpForAPatientWithoutAHospitalIdThereIsRefused() throws Exception {
		XtrMasterScreen master = master();
		// Hospital position 3, where the default member has no hospital ID.
		chooseMemberAndHospital(master, null, 3);
		Spinner schedule = (Spinner) await(master, BookAppointmentFragment1.class).getView().findViewById(R.id.rltScheduleFor)
				.findViewById(R.id.spinner);
		// Choosing follow-up raises the refusal dialog, and the spinner is expected back at
		// position 0.
		schedule.setSelection(1);
		App.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A follow-up visit can be booked only for a patient who has a hospital ID (MRN) at this hospital.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals(0, schedule.getSelectedItemPosition());
	}

	/** Books, Proceed to pay, the checkout page of the stand-in gateway shown unpaid. */
	private WebView checkout(XtrMasterScreen master) throws Exception {
		// The server's https pages are reached later in this flow, so trust is set before the app
		// starts.
		backend.trust();
		BookAppointmentFragment1 book = bookingForm(master);
		book.getView().findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> book.getChildFragmentManager().findFragmentByTag("PaymentRequired") != null);
		// Proceed starts the payment. The server then holds one transaction whose txnid is also
		// stored on the appointment as transactionNumber.
		dialogView(book, "PaymentRequired").findViewById(R.id.btnProceed).performClick();
		WebView page = (WebView) await(master, XtrPayUMoney.class).getView().findViewById(R.id.webViewPayU);
		Map<String, Object> transaction = backend.server.getStore().list("transactions").get(0);
		assertEquals(transaction.get("txnid"), appointments().get(0).get("transactionNumber"));
		// The checkout is loaded as HTML data, so the shadow's last loadDataWithBaseURL is checked
		// once it is set and settled.
		App.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		App.settle();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data,
				shadowOf(page).getLastLoadDataWithBaseURL().data.contains(transaction.get("txnid") + ": 500 INR</p><p>Status: UNPAID"));
		return page;
	}

	/** The browser's part: Pay goes to the gateway, whose redirect the web view starts loading. */
	private static void pay(WebView page) throws Exception {
		// The first href in the checkout HTML is the gateway's Pay link.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find());
		HttpsURLConnection gateway = DeviceUtilities.getHttpsUrlConnection(new URL(link.group(1)));
		// Redirects are not followed, so the Location header, the URL the gateway sends the
		// browser back to, can be read and handed to the web view.
		gateway.setInstanceFollowRedirects(false);
		String back = gateway.getHeaderField("Location");
		// Finishes the current load so the web view client's callbacks run before the next
		// navigation, as they would in a browser.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		// Loading the return URL lets the app's web view client see it and handle the payment
		// result.
		page.loadUrl(back);
		App.settle();
	}

	/**
	 * Paid means the local appointment's transaction status id equals the id the Mlov table gives
	 * for PAYG_SUCC. Both sides are compared as text, so their boxed types need not match.
	 */
	private static boolean paid(Map<String, Object> booked) {
		PatientAppointment local = new PatientAppointment().getAppointmentyByAppointmentId(Long.parseLong(String.valueOf(booked.get("appoimentId"))));
		return String.valueOf(local.getTransactionStatusId()).equals(String.valueOf(Mlov.getMlovTableHandler().getMlovIdByMlovCode("PAYG_SUCC")));
	}

	@Test
	public void payingForTheAppointmentAtTheCheckoutLeavesItUnpaid() throws Exception {
		XtrMasterScreen master = master();
		// Following the return URL without the gateway's post: the transaction is expected to stay
		// INIT and the appointment unpaid, while the booking toast still shows.
		pay(checkout(master));
		EventsDetailFragment detail = await(master, EventsDetailFragment.class);
		assertEquals(master.getString(R.string.AppointmentBookedMsg), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.getView().findViewById(R.id.rltTransactionDetails).getVisibility());
		assertEquals("INIT", backend.server.getStore().list("transactions").get(0).get("transactionStatus"));
		assertFalse(paid(appointments().get(0)));
	}

	@Test
	public void aPaymentTheGatewayPostsPaidShowsTheAppointmentPaid() throws Exception {
		XtrMasterScreen master = master();
		WebView page = checkout(master);
		Map<String, Object> transaction = backend.server.getStore().list("transactions").get(0);
		// The paid post reaches the server before the browser returns, so the transaction is
		// already paid when the app handles the return URL.
		gatewayPostsPaid(master, transaction);
		pay(page);
		EventsDetailFragment detail = await(master, EventsDetailFragment.class);
		assertTrue(paid(appointments().get(0)));
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.rltTransactionDetails).getVisibility());
		assertTrue(App.texts(detail.getView()), App.texts(detail.getView()).contains(String.valueOf(transaction.get("txnid"))));
	}

	/** The gateway's side, which only a test plays: it posts the transaction back to the hospital as paid. */
	private void gatewayPostsPaid(Activity app, Map<String, Object> transaction) throws Exception {
		// Plain http on the server's port, sending the token the app keeps in shared preferences
		// under TOKEN.
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server.getPort()
				+ "/XtrWS/services/patient/ip_advance_payment").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Authorization", SharedPreferenceManager.getPreferenceManagerInstance(app).getStringValue("TOKEN"));
		// The body names the transaction by its txnid; a 200 reply means the server took the
		// status.
		post.getOutputStream().write(("{\"transactionNumber\": \"" + transaction.get("txnid")
				+ "\", \"transactionStatus\": \"success\", \"paymentGatewayTransactionId\": \"403993715\"}").getBytes());
		assertEquals(200, post.getResponseCode());
	}

	/** An appointment of the seeded member with Dr. Asha Rao at Central, kept by the backend stand-in. */
	private Map<String, Object> keptAppointment(long id, LocalDateTime at, String complaint) {
		// Map.of takes at most ten pairs, so the fields are split over two calls. They are copied
		// into a HashMap so tests can put values in it; the cancel and reschedule tests wait on
		// the server changing this same map.
		Map<String, Object> a = new HashMap<>(Map.of("appoimentId", id, "appointmentIdentifier", "APT" + id, "personId", 601L,
				"doctorId", "201", "doctorName", "Asha Rao", "locationId", "100", "accountName", "City General Hospital",
				"chiefComplaint", complaint, "visitTypeId", "501", "reasonForVisitId", 601L));
		// appointmentDate uses the store's dd MMM, yyyy hh:mm:ss a form.
		a.putAll(Map.of("isCancelled", false, "isDeleted", false, "lastTimestamp", "01 Jan, 2024 10:00:00 AM",
				"_userId", 501L, "appointmentDate", at.format(DateTimeFormatter.ofPattern("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH))));
		// Tests call this before master(), so the appointment is in the store before the app first
		// asks for it.
		appointments().add(a);
		return a;
	}

	/**
	 * Gives the texts of each row between header and footer, each followed by a line of two
	 * dashes; an empty or adapterless list gives an empty string. getView with a null convertView
	 * builds every row, so rows off screen are read too.
	 */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.append(App.texts(list.getAdapter().getView(i, null, list))).append("--\n");
		return out.toString();
	}

	private UpcomingEventsFragment1 events(XtrMasterScreen master) throws Exception {
		// The home screen's imgSearch opens the appointment list.
		find(master.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.imgSearch).performClick();
		return await(master, UpcomingEventsFragment1.class);
	}

	/**
	 * The filter button opens a popup window, and the list item at choice is clicked in it; the
	 * events test uses 1 for past appointments and 0 to go back to upcoming.
	 */
	private static void filter(UpcomingEventsFragment1 events, int choice) throws Exception {
		events.getView().findViewById(R.id.btnFilter).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listViewpopup)).performItemClick(null, choice, 0);
		App.settle();
	}

	@Test
	public void eventsListUpcomingAndPastAppointmentsWithTheirDetailAndCancelStrikesOneThrough() throws Exception {
		// Three days ahead is upcoming and the fixed past date is past; the deleted one lies in
		// the upcoming range but must not be listed.
		Map<String, Object> upcoming = keptAppointment(9101, LocalDate.now().plusDays(3).atTime(10, 0), "Headache");
		keptAppointment(9102, LocalDateTime.of(2024, 1, 10, 11, 0), "Fever and cough");
		// a deleted one is not listed
		keptAppointment(9103, LocalDate.now().plusDays(5).atTime(9, 0), "Rash").put("isDeleted", true);
		XtrMasterScreen master = master();
		UpcomingEventsFragment1 events = events(master);
		ListView list = (ListView) events.getView().findViewById(R.id.lstView);
		App.waitUntil(() -> rows(list).contains("Asha Rao"));
		String date = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH));
		assertEquals("Ravi's Appointment\nDr.Asha Rao\nCentral, " + date + " 10:00 AM\nUnpaid\nCancel\n--\n", rows(list));
		filter(events, 1);
		assertEquals("Ravi's Appointment\nDr.Asha Rao\nCentral, 10 Jan, 2024 11:00 AM\nUnpaid\nCancel\n--\n", rows(list));
		// Back to upcoming, so the first row is the upcoming appointment again.
		filter(events, 0);

		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
		EventsDetailFragment detail = await(master, EventsDetailFragment.class);
		String shown = App.texts(detail.getView());
		assertTrue(shown, shown.contains("APT9101\nVisit type\nClinic visit\nDoctor\nDr.Asha Rao\nPatient\nRavi Kumar\nDate and time\n" + date + " 10:00 AM"));
		assertTrue(shown, shown.contains("Headache") && shown.endsWith("CGH0001234\n" + master.getString(R.string.CancelAppointment) + "\n"));

		App.tap(detail.getView().findViewById(R.id.lnrDelete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation posts the cancel, and the wait is on the seeded map, which the server
		// updates.
		App.waitUntil(() -> Boolean.TRUE.equals(upcoming.get("isCancelled")));
		App.settle();
		assertEquals(master.getString(R.string.CancelRequestSuccessMsg), ShadowToast.getTextOfLatestToast());
		// The app's local table must record the cancel as well.
		assertTrue(new PatientAppointment().getAppointmentyByAppointmentId(9101).getIsCancelled());
		// Upcoming still lists it, struck through, as AppointmentsAdapter draws a cancelled one
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue((((TextView) row.findViewById(R.id.txtDoctorName)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void reschedulingMovesTheAppointmentToTheNewSlot() throws Exception {
		// Forty days ahead, beyond the 30 pages pickFirstSlot browses, so the move can be detected
		// by the stored date's prefix changing.
		Map<String, Object> kept = keptAppointment(9101, LocalDate.now().plusDays(40).atTime(10, 0), "Headache");
		XtrMasterScreen master = master();
		UpcomingEventsFragment1 events = events(master);
		ListView list = (ListView) events.getView().findViewById(R.id.lstView);
		App.waitUntil(() -> rows(list).contains("Asha Rao"));
		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
		EventsDetailFragment detail = await(master, EventsDetailFragment.class);
		// the detail hides its Reschedule link; its wired listener is what the job runs
		detail.getView().findViewById(R.id.lnrDateTime).findViewById(R.id.txtRight).performClick();
		BookAppointmentFragment1 form = await(master, BookAppointmentFragment1.class);
		assertTrue(App.texts(form.getView()), App.texts(form.getView()).contains("Headache\nVisit type\nClinic visit"));
		String slot = pickFirstSlot(master, form);
		form.getView().findViewById(R.id.btnRight).performClick();
		App.waitUntil(() -> !String.valueOf(kept.get("appointmentDate")).startsWith(LocalDate.now().plusDays(40)
				.format(DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH))));
		// The form shows minutes only and the store keeps seconds, so :00 is inserted: 09:30 AM
		// becomes 09:30:00 AM.
		assertEquals(slot.replace(" AM", ":00 AM").replace(" PM", ":00 PM"), kept.get("appointmentDate"));
		// Rescheduled in place, so no second appointment is created.
		assertEquals(1, appointments().size());
		App.settle();
		assertEquals(master.getString(R.string.AppointmentRescheduleMsg), ShadowToast.getTextOfLatestToast());
	}

	/** Home "Pay bills" with Ravi's hospital ID chosen. */
	private PaymentFragment payBills(XtrMasterScreen master) throws Exception {
		find(master.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.lnrPayBills).performClick();
		PaymentFragment payment = await(master, PaymentFragment.class);
		ListView mrns = (ListView) payment.getView().findViewById(R.id.lstMRN);
		// The hospital IDs load from the server; the first row is chosen once the seeded ID is
		// listed.
		App.waitUntil(() -> rows(mrns).contains("CGH0001234"));
		mrns.performItemClick(mrns.getAdapter().getView(0, null, mrns), 0, 0);
		App.settle();
		return payment;
	}

	@Test
	public void payingAnInPatientAdvanceOpensTheCheckoutUnpaidAndShowsTheReceiptOnceTheGatewayPostsItPaid() throws Exception {
		backend.trust();
		// A deposit with a fraction, so the sums below show whether the fraction is kept.
		backend.server.getStore().list("hospitalPatients").get(0).put("currentDepositAmount", 5000.5);
		XtrMasterScreen master = master();
		payBills(master).getView().findViewById(R.id.btnRight).performClick();
		PaymentDetailsFragment details = await(master, PaymentDetailsFragment.class);
		assertTrue(App.texts(details.getView()), App.texts(details.getView()).contains("Estimated treatment charges\n20000 INR\nDeposit already paid\n5000.5 INR"));
		EditText deposit = (EditText) details.getView().findViewById(R.id.rltDepositPaid).findViewById(R.id.edtData);
		// typed as the keyboard hands it in: whole numbers, as the amount is read
		EditText amount = (EditText) details.getView().findViewById(R.id.edtAmountToPay);
		amount.onCreateInputConnection(new EditorInfo()).commitText("2000.", 1);
		// The trailing point is dropped, so the amount sent is whole.
		assertEquals("2000", amount.getText().toString());
		details.getView().findViewById(R.id.btnRight).performClick();
		WebView page = (WebView) await(master, XtrPayUMoney.class).getView().findViewById(R.id.webViewPayU);
		Map<String, Object> transaction = backend.server.getStore().list("transactions").get(0);
		assertEquals("IP_ADV_PAY", transaction.get("serviceCode"));
		App.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		App.settle();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(transaction.get("txnid") + ": 2000 INR</p><p>Status: UNPAID"));
		assertEquals("INIT", transaction.get("transactionStatus"));
		// The deposit is unchanged until the gateway reports the payment.
		assertEquals(5000.5, backend.server.getStore().list("hospitalPatients").get(0).get("currentDepositAmount"));

		gatewayPostsPaid(master, transaction);
		pay(page);
		App.waitUntil(() -> master.getSupportFragmentManager().findFragmentByTag("Transaction") != null);
		App.settle();
		String receipt = App.texts(((DialogFragment) master.getSupportFragmentManager().findFragmentByTag("Transaction")).getDialog()
				.getWindow().getDecorView());
		assertTrue(receipt, receipt.contains(transaction.get("txnid") + "\n") && receipt.contains(transaction.get("depositNumber") + "\n")
				&& receipt.contains("2000\n") && receipt.contains("Ravi Kumar"));
		// After the paid post and the return, the server adds the payment: 5000.5 + 2000 = 7000.5.
		assertEquals(7000.5, backend.server.getStore().list("hospitalPatients").get(0).get("currentDepositAmount"));
		// Close shows the new deposit, paise kept, and leaves the payment screens
		((DialogFragment) master.getSupportFragmentManager().findFragmentByTag("Transaction")).getDialog().findViewById(R.id.btnClose).performClick();
		App.settle();
		assertEquals("7000.5 INR", deposit.getText().toString());
		assertNull(find(master.getSupportFragmentManager(), PaymentDetailsFragment.class));
	}

	@Test
	public void anInPatientAdvanceLeftBeforeTheHospitalRefusesItsIdShowsNothing() throws Exception {
		// the hospital no longer knows the ID: its reply is the refusal 1763
		backend.server.getStore().list("hospitalPatients").remove(0);
		XtrMasterScreen master = master();
		PaymentFragment payment = payBills(master);
		// Held from before the click and compared with an empty list at the end, so any error
		// raised when the late reply arrives shows up there.
		List<Throwable> crashes = App.crashes();
		// Kept now, because a removed fragment no longer returns its manager.
		FragmentManager stack = payment.getFragmentManager();
		payment.getView().findViewById(R.id.btnRight).performClick();
		// back, before the reply comes
		master.backPressed();
		// Runs the pop at once, so the fragment is gone before the refusal is handled.
		stack.executePendingTransactions();
		assertFalse(payment.isAdded());
		App.settle();
		// The late refusal must not surface as the no-record toast once the screen has left.
		assertNotEquals(master.getString(R.string.NoRecordFound), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), crashes);
	}

	@Test
	public void thePaymentScreensKeepTheirValuesWhenTheSystemRecreatesThem() throws Exception {
		backend.trust();
		XtrMasterScreen master = master();
		payBills(master).getView().findViewById(R.id.btnRight).performClick();
		await(master, PaymentDetailsFragment.class);
		// App.recreate gives a new activity, so fragments are looked up again in it; the restored
		// screen must still show the deposit.
		XtrMasterScreen again = App.recreate(master);
		PaymentDetailsFragment details = await(again, PaymentDetailsFragment.class);
		assertTrue(App.texts(details.getView()), App.texts(details.getView()).contains("Deposit already paid\n5000.0 INR"));
		((EditText) details.getView().findViewById(R.id.edtAmountToPay)).setText("2000");
		details.getView().findViewById(R.id.btnRight).performClick();
		await(again, XtrPayUMoney.class);
		// A second recreation while the checkout is up must still load the page for the same
		// transaction's txnid and amount.
		WebView page = (WebView) await(App.recreate(again), XtrPayUMoney.class).getView().findViewById(R.id.webViewPayU);
		App.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		App.settle();
		Map<String, Object> transaction = backend.server.getStore().list("transactions").get(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(transaction.get("txnid") + ": 2000 INR</p><p>Status: UNPAID"));
	}

	/** The browser's part: a page of the stand-in over https. */
	private static String browse(String url) throws Exception {
		// Spaces are encoded because the widget URL carries a patient name containing one.
		return DeviceUtilities.convertStreamToString(DeviceUtilities.getHttpsUrlConnection(new URL(url.replace(" ", "%20"))).getInputStream());
	}

	/** North Wing (location 101) books through the partner's web widget. */
	@SuppressWarnings("unchecked")
	private void northWingBooksThroughThePartner() {
		// The table is a list of row lists: column 3 holds the key and column 8 the location id.
		// Column 1 is set to NO for ENABLE_ONLINE_AMS at location 101. Callers run this before
		// master(), so the app reads the changed table.
		List<Object> rows = (List<Object>) ((Map<String, Object>) backend.server.getStore().map("tables").get("AccountConfiguration")).get("rows");
		for (Object row : rows)
			if (((List<Object>) row).get(3).equals("ENABLE_ONLINE_AMS") && ((List<Object>) row).get(8).equals("101"))
				((List<Object>) row).set(1, "NO");
	}

	@Test
	public void aHospitalWithoutOnlineBookingOpensThePartnerWidgetWhoseBookingShowsInEvents() throws Exception {
		northWingBooksThroughThePartner();
		backend.trust();
		XtrMasterScreen master = master();
		// Anita has no partner id yet: the app registers her with the partner first
		String chooser = chooseMemberAndHospital(master, "Anita", 2);
		// without a hospital or Fast care ID there, the chooser offers Fast care in words
		assertTrue(chooser, chooser.contains("North Wing , Pune\nRegister for a Fast care ID\nOptional\n"
				+ "With a Fast care ID, you need not register again at the hospital's front desk.\nKnow more\n"
				+ "It looks like this family member has no hospital ID or Fast care ID at this hospital yet.\n"));
		WebViewFragment widget = await(master, WebViewFragment.class);
		assertEquals(master.getString(R.string.book_appointment), ((TextView) widget.getView().findViewById(R.id.txtHeader)).getText().toString());
		WebView page = (WebView) widget.getView().findViewById(R.id.myWebView);
		App.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The member's store entry gets vendorUserId once the app has registered the member with
		// the partner, and the widget URL must carry that id.
		Map<String, Object> anita = backend.server.getStore().member(702);
		App.waitUntil(() -> anita.get("vendorUserId") != null);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.matches("https://127\\.0\\.0\\.1:\\d+/XtrWS/pages/widget/chain/CGH\\?userid=" + anita.get("vendorUserId")
				+ "&patient_name=Anita Kumar&sub_source=2"));

		// the widget names the hospital; its Book takes a doctor's first free slot
		String html = browse(url);
		assertTrue(html, html.contains("City General Hospital"));
		// The widget's first link is a doctor's Book link. Fetching it books on the server, and
		// loading it in the web view lets the app see that navigation.
		Matcher book = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(book.find());
		assertTrue(browse(book.group(1)).contains("Appointment booked"));
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		page.loadUrl(book.group(1));
		App.settle();
		// imgLeft closes the widget, back returns home, and the events list is opened anew so it
		// loads the partner booking.
		widget.getView().findViewById(R.id.imgLeft).performClick();
		App.settle();
		master.onBackPressed();
		await(master, HomeFragment.class);
		ListView list = (ListView) events(master).getView().findViewById(R.id.lstView);
		App.waitUntil(() -> rows(list).contains("Anita Kumar's Appointment\nWith Dr. Asha Rao\n"));
		// the widget gives no clinic address: the date follows the doctor
		assertTrue(rows(list), rows(list).matches("(?s).*Anita Kumar's Appointment\nWith Dr\\. Asha Rao\n\\d\\d \\w{3}, \\d{4} .*"));
	}

	@Test
	public void thePartnerWidgetLoadsTheSamePageWhenTheSystemRecreatesIt() throws Exception {
		northWingBooksThroughThePartner();
		backend.trust();
		XtrMasterScreen master = master();
		chooseMemberAndHospital(master, "Anita", 2);
		WebView page = (WebView) await(master, WebViewFragment.class).getView().findViewById(R.id.myWebView);
		App.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		WebView again = (WebView) await(App.recreate(master), WebViewFragment.class).getView().findViewById(R.id.myWebView);
		App.waitUntil(() -> shadowOf(again).getLastLoadedUrl() != null);
		// Equal URLs mean the recreated screen reuses the same partner user id instead of
		// registering the member again.
		assertEquals(shadowOf(page).getLastLoadedUrl(), shadowOf(again).getLastLoadedUrl());
	}

	@Test
	public void anEvisitRowHidesStartAndItsWiredStartJoinsTheMeeting() throws Exception {
		Map<String, Object> evisit = keptAppointment(9201, LocalDate.now().plusDays(2).atTime(11, 0), "Follow-up call");
		// Visit type 502 and a meeting id make this seeded appointment the e-visit that the test
		// names.
		evisit.put("visitTypeId", "502");
		evisit.put("meetingId", "MTG9201");
		XtrMasterScreen master = master();
		ListView list = (ListView) events(master).getView().findViewById(R.id.lstView);
		App.waitUntil(() -> rows(list).contains("Asha Rao"));
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Start shows only where the account's e-visit setting is on, and the stand-in leaves it off
		assertEquals(View.GONE, row.findViewById(R.id.btnStart).getVisibility());
		// performClick runs the click listener even on a view that is gone, which is how the wired
		// Start is reached.
		row.findViewById(R.id.btnStart).performClick();
		// The started activity is read from the shadow without launching it; its extras carry the
		// meeting id and the member's first name.
		App.waitUntil(() -> shadowOf(master).peekNextStartedActivity() != null);
		Intent meeting = shadowOf(master).getNextStartedActivity();
		assertEquals(ZoomMeetingActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("MTG9201", meeting.getStringExtra("meetingId"));
		assertEquals("Ravi", meeting.getStringExtra("displayName"));
	}
}
