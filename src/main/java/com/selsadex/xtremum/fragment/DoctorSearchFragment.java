/*
 * Shows a doctor search screen: a header with a back button, a title, a sub-header holding the
 * selected address and a filter button, above a tab strip that drives a ViewPager of up to three
 * search category pages. Arguments and saved state supply searchType and locationId. onCreateView
 * builds a map from category title to page fragment and finds the views. onActivityCreated must
 * run after it, because the adapter it creates reads and may trim categoryTitles and looks up
 * pages in that map. Picking a location opens a selection fragment with request code 128, and its
 * OK result reloads the address and resets the pager.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DoctorSearchFragment extends BaseFragment implements
		View.OnClickListener, IParentFragmentController {

	private View rootView;
	private View fragmentView;
	/**
	 * Public so that other code can reach the strip; onPageSelected also reads its first child to
	 * track the selected tab.
	 */
	public XtrSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Starts as the full resource array and may be shortened by the SearchCategoryAdapter
	 * constructor, so positions index this trimmed list.
	 */
	private String[] categoryTitles;
	private ImageButton leftButton, searchButton, chatButton, filterImageButton;
	private TextView headerText, subHeaderText;
	/**
	 * Keyed by the untrimmed titles, so a page is found by its title and not by its position.
	 */
	private HashMap<String, Fragment> categoryFragments;
	private LayoutInflater inflater;
	private View selectedTab;
	private SearchCategoryAdapter pagerAdapter;
	private LinearLayout titleContainer;
	private Bundle bundle;
	/**
	 * Read from the arguments or saved state; null leaves every tab present except where
	 * searchTarget trims one.
	 */
	private String searchType;
	private Context context;
	private XtrButton filterButton;
	private String searchTarget;
	private SharedPreferenceManager preferenceManager;
	private RelativeLayout subHeaderLayout, filterContainer;
	/**
	 * Stays 0 when neither the arguments nor the saved state carry a locationId.
	 */
	private long locationId;

	/**
	 * searchTarget is handed to each category fragment, and the adapter uses it to decide whether
	 * the care team tab is removed.
	 */
	public DoctorSearchFragment(String searchTarget) {
		super();
		this.searchTarget = searchTarget;
	}
	
	/**
	 * Leaves searchTarget null, so the adapter keeps the care team tab unless searchType removes
	 * it.
	 */
	public DoctorSearchFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		context = getActivity().getApplicationContext();
		bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("searchType")) {
				searchType = bundle.getString("searchType");
			}
			if (bundle.containsKey("locationId")) {
				locationId = bundle.getLong("locationId");
			}
		}

		// Saved state is read after the arguments, so its values win when both hold the same key.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("searchType")) {
				searchType = savedInstanceState
						.getString("searchType");
			}
			if (savedInstanceState.containsKey("locationId")) {
				locationId = savedInstanceState
						.getLong("locationId");
			}
		}

		categoryTitles = getResources().getStringArray(
				R.array.DoctorSearchCategoryArray);
		categoryFragments = new HashMap<String, Fragment>();


		// Both branches fill the same three title keys, so DoctorSearchCategoryArray needs at
		// least three entries or this indexing throws.
		if (DeviceUtilities.isDesirePackage(context)) {
			categoryFragments.put(categoryTitles[0], new SearchByNameFragment(
					searchTarget));
			categoryFragments.put(categoryTitles[1],
					new SearchBySpecilizationFragment(searchTarget));
			categoryFragments.put(categoryTitles[2],
					new SearchByCareTeamFragment(searchTarget));
		} else {
			categoryFragments.put(categoryTitles[0],
					new ByDoctorNameSearchFragment(searchTarget));
			categoryFragments.put(categoryTitles[1],
					new ByDoctorSpecialitySearchFragment(searchTarget));
			categoryFragments.put(categoryTitles[2],
					new ByDoctorCareTeamSearchFragment(searchTarget));
		}


		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_doctor_search, container,
				false);
		fragmentView = rootView;
		View headerLayout = rootView.findViewById(R.id.inHeader);
		leftButton = (ImageButton) headerLayout.findViewById(R.id.imgLeft);
		chatButton = (ImageButton) headerLayout.findViewById(R.id.imgChat);
		searchButton = (ImageButton) headerLayout.findViewById(R.id.imgSearch);
		filterImageButton = (ImageButton) headerLayout
				.findViewById(R.id.imgFilter);
		filterButton = (XtrButton) headerLayout.findViewById(R.id.btnRight);
		headerText = (TextView) headerLayout.findViewById(R.id.txtHeader);
		subHeaderText = (TextView) headerLayout.findViewById(R.id.txtSubHeader);
		subHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.rltSubHeader);
		subHeaderLayout.setVisibility(View.VISIBLE);
		
		tabStrip = (XtrSlidingTabStrip) rootView.findViewById(R.id.tabs);
		titleContainer = (LinearLayout) rootView
				.findViewById(R.id.lnrTitleContainer);
		filterContainer = (RelativeLayout) rootView.findViewById(R.id.lytSearchFilter);

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);

		leftButton.setVisibility(View.VISIBLE);
		chatButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		filterImageButton.setVisibility(View.GONE);
		// Passing true with no fragment only makes the filter button visible, and only when
		// isDesirePackage returns true.
		showFilterButton(true, null);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
		// Built here rather than in onCreateView because its constructor calls getResources and
		// trims categoryTitles before the pager reads the count.
		pagerAdapter = new SearchCategoryAdapter(getChildFragmentManager());
		// A non-null searchType is shown camel-cased as the title only when isDesirePackage
		// returns true; otherwise the generic doctors string is used.
		if (DeviceUtilities.isDesirePackage(context) && searchType != null) {
			headerText.setText(DeviceUtilities.getCamelCase(searchType));
		} else {
			headerText.setText(getString(R.string.doctors));
		}
		loadSelectedAddress();
		tabStrip.setShouldExpand(true);
		tabStrip.setAllCaps(false);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);

		leftButton.setOnClickListener(this);
		filterImageButton.setOnClickListener(this);
		titleContainer.setOnClickListener(this);

		filterButton.setOnClickListener(this);

		// The strip's first child is the LinearLayout that holds one view per tab, so child 0 of
		// it is the first tab, selected by default.
		selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(0);
		selectedTab.setSelected(true);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentPage) {
				// Moves the selected state from the previous tab view to the new one, so only one
				// tab is highlighted at a time.
				if (selectedTab != null) {
					selectedTab.setSelected(false);
				}
				selectedTab = ((LinearLayout) tabStrip.getChildAt(0))
						.getChildAt(currentPage);
				selectedTab.setSelected(true);
				// Stored in a static field on BaseFragment, so the position is shared by all
				// BaseFragment instances.
				BaseFragment.currentTabPosition = currentPage;
				
				((XtrMasterScreen)hostActivity).currentPage = 1;
				// Fetched through instantiateItem, so this is the fragment the pager already shows
				// for the new page.
				Fragment currentFragment = getCurrentFragment();
				if(currentFragment instanceof ByDoctorCareTeamSearchFragment){
					((ByDoctorCareTeamSearchFragment)currentFragment).showToolTip();
				}
				if (currentFragment instanceof SearchBaseFragment) {
					showFilterButton(true, currentFragment);
				} else {
					showFilterButton(false, currentFragment);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// getItem returns the instance held in categoryFragments, so the tooltip is shown on the
		// same fragment that the pager displays.
		Fragment firstFragment = pagerAdapter.getItem(0);
		if (firstFragment instanceof ByDoctorNameSearchFragment) {
			((ByDoctorNameSearchFragment) firstFragment).showToolTip();
		}
	}

	/**
	 * Posts the update to the UI thread and does nothing while the fragment has no activity.
	 */
	private void loadSelectedAddress() {
		if(getActivity() != null){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String selectedAddress = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
				subHeaderText.setText(selectedAddress);
			}
		});
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.imgLeft){
			getActivity().onBackPressed();
		} else if (id ==R.id.imgFilter) {
			// No action for the filter icon
		} else if (id == R.id.lnrTitleContainer) {
			// The kind of location picker follows the same isDesirePackage check that chose the
			// page fragments.
			Fragment locationFragment;
			if (DeviceUtilities.isDesirePackage(context)) {
				locationFragment = new SearchLocationSelectionFragment("");
			} else {
				locationFragment = new CitySelectionFragment("");
			}
			// Request code 128 is the one that onActivityResult checks before resetting the pager.
			locationFragment.setTargetFragment(this, 128);
			((XtrMasterScreen)getActivity()).switchMenuFragment(locationFragment);
		} else if (id == R.id.btnRight) {
			Fragment currentFragment = getCurrentFragment();
			if (currentFragment != null && currentFragment instanceof SearchBaseFragment) {
				((SearchBaseFragment)currentFragment).showFilterMenu(filterContainer, true);
			}
		}
	}
	
	/**
	 * FragmentPagerAdapter.instantiateItem returns the fragment already added for that position,
	 * or creates one through getItem.
	 */
	private Fragment getCurrentFragment() {
		return (Fragment) viewPager.getAdapter().instantiateItem(viewPager,
				viewPager.getCurrentItem());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PrxLogger.i("TAG","ONACTIVITY, in DoctorSearch requestCode = "+requestCode +" resultCode = "+resultCode);
		// The address is refreshed whatever the result, even on a cancelled selection.
		loadSelectedAddress();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 128) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Setting the adapter again makes the pager rebuild its pages, so they
						// pick up the new location.
						viewPager.setAdapter(pagerAdapter);
					}
				});
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {
		// Hands navigation to the enclosing container when it is a known one, and to the master
		// screen otherwise.
		if (getParentFragment() instanceof CareTeamContainerFragment) {
			((CareTeamContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
		} else if (getParentFragment() instanceof HomeContainerFragment) {
			((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
		} else{
			((XtrMasterScreen) getActivity()).switchFragment(fragment);
		}
	}
	
	/**
	 * This overload is left empty, so calls to it change nothing.
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment fragment, String tag, boolean isReplaceFragment) {
				
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the two values read in onCreateView so they survive recreation.
		if (outState != null) {
			outState.putString("searchType", searchType);
			outState.putLong("locationId", locationId);

		}
		super.onSaveInstanceState(outState);
	}

	public class SearchCategoryAdapter extends FragmentPagerAdapter implements
			XtrSlidingTabStrip.IconViewTabProvider {

		public SearchCategoryAdapter(FragmentManager fm) {
			super(fm);
			// Example with titles [A, B, C]: a searchTarget equal to either fragment's simple
			// name, compared ignoring case, removes C and leaves [A, B].
			if (searchTarget != null
					&& (searchTarget
							.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
									.getSimpleName()) || searchTarget
							.equalsIgnoreCase(SelectFamilyMemberHospitalFragment.class
									.getSimpleName()))) {

				List<String> categoryList = new ArrayList<String>();
				Collections.addAll(categoryList, categoryTitles);
				categoryList.remove(getResources().getStringArray(
						R.array.DoctorSearchCategoryArray)[2]);
				categoryTitles = categoryList.toArray(new String[categoryList
						.size()]);
			}
			// Example with [A, B, C]: a non-DOCTOR searchType removes B and C, leaving [A]; DOCTOR
			// removes only C, leaving [A, B]. Removing a title that is already gone does nothing.
			if (searchType != null) {
				List<String> categoryList = new ArrayList<String>();
				Collections.addAll(categoryList, categoryTitles);
				if (!searchType
						.equalsIgnoreCase(XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString())) {
					categoryList.remove(getResources().getStringArray(
							R.array.DoctorSearchCategoryArray)[1]);
				}

				categoryList.remove(getResources().getStringArray(
						R.array.DoctorSearchCategoryArray)[2]);
				categoryTitles = categoryList.toArray(new String[categoryList
						.size()]);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes the trimmed titles, so positions match the tabs that remain.
			return categoryTitles[position];
		}

		@Override
		public int getCount() {
			return categoryTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A new Bundle is built on each call so the page gets the current searchType and
			// locationId.
			Bundle args = new Bundle();
			args.putString("searchType", searchType);
			args.putLong("locationId", locationId);
			// Found by title, so after trimming, position 1 can still map to the right fragment.
			Fragment fragment = categoryFragments.get(categoryTitles[position]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View getPageTabView(int position) {
			// Inflated with no parent because the tab strip adds the view itself.
			View tabView = inflater.inflate(R.layout.top_tab_view, null);
			TextView maintab = (TextView) tabView.findViewById(R.id.txtTabName);
			maintab.setText(categoryTitles[position]);
			// With a non-DOCTOR searchType only one page remains, so the tab and the whole strip
			// are hidden when isDesirePackage returns true.
			if (DeviceUtilities.isDesirePackage(context) && searchType != null
					&& !(searchType
							.equalsIgnoreCase(XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR
									.toString()))) {
				tabView.setVisibility(View.GONE);
				tabStrip.setVisibility(View.GONE);
			}
			return tabView;
		}

	}

	/**
	 * Does nothing unless isDesirePackage returns true; hiding also closes the filter menu of the
	 * given fragment when it is a SearchBaseFragment.
	 */
	public void showFilterButton(boolean show, Fragment fragment) {
		if(DeviceUtilities.isDesirePackage(context)){
			if (show) {
				filterButton.setVisibility(View.VISIBLE);
			} else {
				if (fragment != null && fragment instanceof SearchBaseFragment) {
					((SearchBaseFragment) fragment).showFilterMenu(filterContainer, false);
				}
				filterButton.setVisibility(View.GONE);
			}
		}
	}

}
