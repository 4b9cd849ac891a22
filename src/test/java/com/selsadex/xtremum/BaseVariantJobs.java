/*
 * Drives the base variant under Robolectric, starting from the master screen that the Backend
 * rule's masterScreen gives. Each test finds the shown fragment by a recursive search of the
 * fragment managers and clicks its views. It then lets the queued work run through App.settle or
 * App.waitUntil before asserting. The first test checks that with no stored city the search button
 * leads to location selection. The second commits a city to shared preferences first, then walks
 * the category list, a by-name result list with its header search box, and a doctor's detail
 * screen.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.xtremum.fragment.HomeFragment;
import com.selsadex.xtremum.fragment.SearchByNameFragment;
import com.selsadex.xtremum.fragment.SearchDetailFragment;
import com.selsadex.xtremum.fragment.SearchItemListFragment;
import com.selsadex.xtremum.fragment.SearchLocationSelectionFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The base variant (manifest package com.selsadex.xtremum, README): its simple home screen and
 * the online directory search, from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseVariantJobs {

	/**
	 * A JUnit rule, and JUnit makes a new test instance per method, so each test gets its own
	 * backend.
	 */
	@Rule
	public Backend backend = new Backend();

	private XtrMasterScreen master() throws Exception {
		return backend.masterScreen();
	}

	/**
	 * Depth-first search for the first visible fragment of the type. Fragments are checked in list
	 * order, and an added fragment's child manager is searched before its next sibling. Null
	 * entries never match because isInstance(null) is false, and the second test skips them. Gives
	 * null when nothing matches, so callers that dereference the result fail with a
	 * NullPointerException rather than an assertion message.
	 */
	static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		for (Fragment fragment : manager.getFragments()) {
			if (type.isInstance(fragment) && fragment.isVisible())
				return type.cast(fragment);
			if (fragment != null && fragment.isAdded()) {
				T inner = find(fragment.getChildFragmentManager(), type);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	@Test
	public void withoutACityTheHomeScreenAsksForTheLocationFirst() throws Exception {
		XtrMasterScreen master = master();
		View home = find(master.getSupportFragmentManager(), HomeFragment.class).getView();
		// the base variant's own fragment_home: none of the full dashboard's tiles
		assertNull(home.findViewById(R.id.lnrBookAppointment));
		home.findViewById(R.id.btnSearchDoctors).performClick();
		// Settle runs the transaction the click queued; without it the next fragment would not yet
		// be added and find would return null.
		App.settle();
		assertNotNull(find(master.getSupportFragmentManager(), SearchLocationSelectionFragment.class));
	}

	@Test
	public void theDirectoryFindsDoctorsByNameAndListsThePlacesOfACategory() throws Exception {
		XtrMasterScreen master = master();
		// The city is committed before the search click, since the previous test shows the same
		// click opening location selection when no city is stored.
		SharedPreferenceManager preferences = SharedPreferenceManager.getPreferenceManagerInstance(master);
		preferences.addStringValue("CITY", "Pune");
		preferences.commitChanges();
		find(master.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.btnSearchDoctors).performClick();
		App.settle();
		ListView categories = (ListView) find(master.getSupportFragmentManager(), SearchItemListFragment.class).getView()
				.findViewById(R.id.lstSearchItems);
		assertEquals(6, categories.getAdapter().getCount());

		// categories in the order of XtrSearchController.SEARCH_ITEMS_TYPE: blood banks first, then doctors
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		App.settle();
		ListView places = (ListView) find(master.getSupportFragmentManager(), SearchByNameFragment.class).getView()
				.findViewById(R.id.lstSearchResult);
		// Results come from the backend asynchronously, so the wait polls until there is at least
		// one row past the header rows; every item position here is offset by getHeaderViewsCount.
		App.waitUntil(() -> places.getAdapter().getCount() > places.getHeaderViewsCount());
		assertEquals("City Services", ((SearchItem) places.getAdapter().getItem(places.getHeaderViewsCount())).getName());
		assertEquals(1, places.getAdapter().getCount() - places.getHeaderViewsCount());
		// Back pops the by-name screen so the next category can be clicked; the categories
		// reference held from before is reused.
		master.onBackPressed();
		App.settle();

		categories.performItemClick(categories.getChildAt(1), 1, 0);
		App.settle();
		SearchByNameFragment byName = find(master.getSupportFragmentManager(), SearchByNameFragment.class);
		ListView results = (ListView) byName.getView().findViewById(R.id.lstSearchResult);
		// the doctors at the places of the chosen city (two of the three seeded doctors are in Pune)
		App.waitUntil(() -> results.getAdapter().getCount() - results.getHeaderViewsCount() == 2);
		// texts joins the view's texts in order, so this checks that the filter label comes first
		// and the first doctor row follows it.
		assertTrue(App.texts(byName.getView()).startsWith("All hospitals\nDr. Asha Rao\n"));
		// the search box is the list's header
		((EditText) results.getAdapter().getView(0, null, results).findViewById(R.id.edtSearch)).setText("asha");
		// Typing into the header filters the adapter; the wait holds until exactly one result row
		// remains.
		App.waitUntil(() -> results.getAdapter().getCount() - results.getHeaderViewsCount() == 1);
		assertEquals("Asha Rao", ((SearchItem) results.getAdapter().getItem(results.getHeaderViewsCount())).getName());

		// The row view and the position passed are both the first non-header one, so the click
		// handler receives the filtered result.
		results.performItemClick(results.getAdapter().getView(results.getHeaderViewsCount(), null, results), results.getHeaderViewsCount(), 0);
		App.settle();
		View detail = find(master.getSupportFragmentManager(), SearchDetailFragment.class).getView();
		assertEquals("Dr. Asha Rao", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
		// a doctor is booked: no call or e-mail buttons
		assertEquals("Doctor\nGeneral Medicine\nShivajinagar\nBook\nDr. Asha Rao\n", App.texts(detail));
	}
}
