/*
 * Drives doctor search, the doctor profile and the care team through the app's master screen under
 * Robolectric, with the Backend rule serving requests and keeping a store the tests can read. Each
 * test gets a logged-in master screen and clicks views in order. App.settle or App.waitUntil lets
 * asynchronous work finish before each check. Results are checked on screen through names() and on
 * the server through keptEntries(). Fragments and list rows are found by type and by displayed
 * text, not by fixed index, so the checks survive changes in ordering and layout.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsadex.model.CareTeam;
import com.selsadex.model.Doctor;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.Hospital;
import com.selsadex.subject.Action;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.xtremum.fragment.ByDoctorCareTeamSearchFragment;
import com.selsadex.xtremum.fragment.ByDoctorNameSearchFragment;
import com.selsadex.xtremum.fragment.ByDoctorSpecialitySearchFragment;
import com.selsadex.xtremum.fragment.DoctorDetailsFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;
import com.selsadex.xtremum.fragment.SelectFamilyMemberHospitalFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Doctor search, doctor profile and the care team, from the launcher against the
 * backend stand-in; the local directory comes from the master-data download of the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CareJobsTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own Backend
	 * and its own store.
	 */
	@Rule
	public Backend backend = new Backend();

	/** Logs in from the launcher (phone verified beforehand) and returns the master screen. */
	private XtrMasterScreen master() throws Exception {
		return backend.masterScreen();
	}

	/** Home "Search doctor": the city is picked first, then the search opens. */
	private DoctorSearchFragment openSearch(XtrMasterScreen master) throws Exception {
		master.findViewById(R.id.btnSearchDoctor).performClick();
		App.settle();
		click((ListView) master.findViewById(R.id.listViewCity), "Pune");
		// The second click is what opens the search, now that a city is chosen; that city then
		// appears in the search header.
		master.findViewById(R.id.btnSearchDoctor).performClick();
		App.settle();
		return fragment(master, DoctorSearchFragment.class);
	}

	/** The last added fragment of the type, nested ones included. */
	@SuppressWarnings("unchecked")
	private static <T> T fragment(FragmentActivity activity, Class<T> type) {
		// The list is copied into a growable ArrayList and walked by index because child fragments
		// are appended during the walk. This makes it breadth-first, and a for-each loop would
		// fail on the growing list.
		List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
		T found = null;
		for (int i = 0; i < all.size(); i++) {
			Fragment f = all.get(i);
			if (f == null || !f.isAdded())
				continue;
			// There is no break, so a later match replaces an earlier one: the result is the last
			// added match, searched breadth-first.
			if (type.isInstance(f))
				found = (T) f;
			// The null check covers support-library fragment managers that return null rather than
			// an empty list when they hold no fragments.
			if (f.getChildFragmentManager().getFragments() != null)
				all.addAll(f.getChildFragmentManager().getFragments());
		}
		return found;
	}

	/** Scrolls to the row of the list whose item's name contains the label, and taps it. */
	private static void click(ListView list, String label) throws Exception {
		// position() throws when the label is missing, so a wrong label fails here with the list's
		// contents in the message.
		int i = position(list, label);
		// setSelection scrolls the row into the laid-out children; off-screen rows have no child
		// view to tap.
		list.setSelection(i);
		App.settle();
		// Child views are indexed from the first visible row, so item 12 with rows 9 onward on
		// screen is child 12 - 9 = 3.
		App.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
	}

	private static int position(ListView list, String label) {
		// The match is the first item whose name contains the label as a case-sensitive substring,
		// so a first name alone is enough.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name(list.getAdapter().getItem(i)).contains(label))
				return i;
		throw new AssertionError(label + " not in " + names(list));
	}

	/**
	 * Unknown types fall back to String.valueOf, so a null header item reads "null". That is why
	 * the expected name strings for search results start with "null;".
	 */
	private static String name(Object item) {
		if (item instanceof Doctor)
			return ((Doctor) item).getfNameDoctor() + " " + ((Doctor) item).getlNameDoctor();
		if (item instanceof CareTeam)
			return ((CareTeam) item).getFname() + " " + ((CareTeam) item).getLname();
		if (item instanceof DoctorSpecialization)
			return ((DoctorSpecialization) item).getSpecialization();
		if (item instanceof Hospital)
			return ((Hospital) item).getHospitalLocationName();
		return String.valueOf(item);
	}

	/** The names of a list's items, each followed by ';' (a header row is "null"). */
	private static String names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			out.append(name(adapter.getItem(i))).append(';');
		return out.toString();
	}

	/** The backend's care-team entries of the seeded user that are not deleted. */
	private int keptEntries(String doctorId) {
		// A store row counts when its doctorId, turned to text, equals the id and its isDeleted is
		// anything but Boolean.TRUE. A missing flag therefore counts as kept.
		int n = 0;
		for (Map<String, Object> c : backend.server.getStore().list("careTeam"))
			if (String.valueOf(c.get("doctorId")).equals(doctorId) && !Boolean.TRUE.equals(c.get("isDeleted")))
				n++;
		return n;
	}

	@Test
	public void searchFindsDoctorsByNameHospitalAndSpeciality() throws Exception {
		XtrMasterScreen master = master();
		DoctorSearchFragment search = openSearch(master);
		ByDoctorNameSearchFragment byName = fragment(master, ByDoctorNameSearchFragment.class);
		ListView results = (ListView) byName.getView().findViewById(R.id.lstSearchResult);
		// The leading "null;" is the list's header row; the three doctors follow in adapter order.
		assertEquals("null;Asha Rao;Vikram Shah;Meera Iyer;", names(results));
		assertEquals("Doctors\nPune\n", App.texts(search.getView().findViewById(R.id.inHeader)));

		((EditText) byName.getView().findViewById(R.id.edtSearch)).setText("asha");
		App.settle();
		// A lower-case query still matches the capitalised name, so the name filter ignores case.
		assertEquals("null;Asha Rao;", names(results));

		// the hospital filter (request 129) narrows to the doctors of one location
		View hospitalButton = byName.getView().findViewById(R.id.btnSelectManipalHosiptal);
		// The hospital filter button must be enabled before it can open the hospital list on the
		// master screen.
		assertTrue(hospitalButton.isEnabled());
		hospitalButton.performClick();
		App.settle();
		click((ListView) master.findViewById(R.id.lstHospital), "North Wing");
		// The hospital choice applies on top of the name filter, leaving one row under the header.
		assertEquals("null;Vikram Shah;", names(results));

		((ViewPager) search.getView().findViewById(R.id.pager)).setCurrentItem(1);
		App.settle();
		ByDoctorSpecialitySearchFragment bySpeciality = fragment(master, ByDoctorSpecialitySearchFragment.class);
		click((ListView) bySpeciality.getView().findViewById(R.id.lstSpeciality), "Paediatrics");
		// Speciality results carry no header row, so there is no leading "null;".
		assertEquals("Meera Iyer;", names((ListView) bySpeciality.getView().findViewById(R.id.lstSearchResult)));
	}

	@Test
	public void profileCallsShowsTheWayTogglesTheCareTeamAndBooks() throws Exception {
		// CALL_PHONE is granted up front so the call button can start its dial intent in this
		// test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		XtrMasterScreen master = master();
		openSearch(master);
		ByDoctorNameSearchFragment byName = fragment(master, ByDoctorNameSearchFragment.class);
		click((ListView) byName.getView().findViewById(R.id.lstSearchResult), "Asha");
		DoctorDetailsFragment details = fragment(master, DoctorDetailsFragment.class);
		String shown = App.texts(details.getView());
		assertTrue(shown, shown.contains("Dr. Asha Rao") && shown.contains("General Medicine") && shown.contains("INR 500")
				&& shown.contains("1 CLINICS\nShivajinagar,Pune,Maharashtra,India\nDirection\n"));

		details.getView().findViewById(R.id.btnCall).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call sees the map
		// intent.
		Intent call = shadowOf(master).getNextStartedActivity();
		assertEquals("tel:9820000201", call.getDataString());
		details.getView().findViewById(R.id.btnDirection).performClick();
		Intent map = shadowOf(master).getNextStartedActivity();
		assertEquals(XtrMapActivity.class.getName(), map.getComponent().getClassName());
		// Latitude is compared within 1e-6 because it is a double extra.
		assertEquals(18.5308, map.getDoubleExtra("latitude", 0), 1e-6);

		// The same icon toggles membership. Each wait requires the server store and the master's
		// local list to agree before the next tap.
		details.getView().findViewById(R.id.imgAddToCareTeam).performClick();
		App.waitUntil(() -> keptEntries("201") == 1 && master.getCareTeamList().size() == 1);
		details.getView().findViewById(R.id.imgAddToCareTeam).performClick();
		App.waitUntil(() -> keptEntries("201") == 0 && master.getCareTeamList().size() == 0);
		assertTrue(!master.isDoctorAddedInCareTeam("201"));

		details.getView().findViewById(R.id.btnBook).performClick();
		// Book leads to the member and hospital chooser; waitUntil polls because that screen
		// appears asynchronously.
		App.waitUntil(() -> fragment(master, SelectFamilyMemberHospitalFragment.class) != null);
	}

	@Test
	public void myCareAddsADoctorRefusesItTwiceOffersItsMenuAndBookingAndDeletesIt() throws Exception {
		XtrMasterScreen master = master();
		master.findViewById(R.id.lnrMyCare).performClick();
		App.settle();
		ByDoctorCareTeamSearchFragment care = fragment(master, ByDoctorCareTeamSearchFragment.class);
		ListView team = (ListView) care.getView().findViewById(R.id.lstSearchResult);
		assertTrue(App.texts(care.getView()).contains("Add doctor"));
		assertEquals("My care team\n", App.texts(care.getParentFragment().getView().findViewById(R.id.inHeader)));
		// txtAction is the "Add doctor" action; it opens the name search, where picking a doctor
		// adds it to the team.
		care.getView().findViewById(R.id.txtAction).performClick();
		App.settle();
		ListView found = (ListView) fragment(master, ByDoctorNameSearchFragment.class).getView().findViewById(R.id.lstSearchResult);
		// The Doctor object is kept so that later adds can be made directly through the care-team
		// list.
		Doctor asha = (Doctor) found.getAdapter().getItem(position(found, "Asha"));
		click(found, "Asha");
		App.waitUntil(() -> names(team).equals("Asha Rao;"));
		assertEquals(1, keptEntries("201"));

		// a second add of the same doctor is refused as a duplicate and leaves one entry
		final List<Action> actions = new ArrayList<>();
		// The subscriber records every action the list emits, which lets the test wait for the
		// DUPLICATE outcome.
		master.getCareTeamList().subscribe((items, action, id) -> actions.add(action));
		master.getCareTeamList().addAndUploadCareTeamDoctor(asha);
		App.waitUntil(() -> actions.contains(Action.DUPLICATE));
		assertEquals(1, keptEntries("201"));
		assertTrue(master.isDoctorAddedInCareTeam("201"));

		// the row menu: e-mail the doctor
		View row = team.getAdapter().getView(0, null, team);
		row.findViewById(R.id.imgMenu).performClick();
		App.settle();
		master.findViewById(R.id.lnrSendEmail).performClick();
		Intent mail = shadowOf(master).getNextStartedActivity();
		assertEquals("asha.rao@cgh.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// the row's Book goes to choosing the member and hospital, in the My care tab
		row.findViewById(R.id.btnBook).performClick();
		App.waitUntil(() -> fragment(master, SelectFamilyMemberHospitalFragment.class) != null);
		// Back leaves the booking screen so the care tab's row can be used again.
		master.onBackPressed();
		App.settle();

		row.findViewById(R.id.imgAddToCareTeam).performClick();
		App.waitUntil(() -> keptEntries("201") == 0 && names(team).isEmpty());
		// The local table must also lose the doctor, not only the adapter and the server.
		assertEquals(0, new CareTeam().getAll("where doctorId = '201'", false).size());

		// an add that cannot reach the server leaves the doctor to be added again
		backend.server.stop();
		master.getCareTeamList().addAndUploadCareTeamDoctor(asha);
		App.settle();
		assertFalse(master.isDoctorAddedInCareTeam("201"));
	}
}
