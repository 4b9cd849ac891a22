/*
 * Shows care-team search pages in a view pager with a sliding tab strip and keeps the header
 * subtitle set to the stored address. onCreateView finds the views and hides the strip, sub-header
 * and header buttons. onActivityCreated builds the pager adapter, subscribes to the activity's
 * care-team list and wires the strip to the pager. Any later change to that list resets the
 * pager's adapter on the UI thread, and onDestroyView ends the subscription. Requests to open a
 * nested fragment go up to the parent container.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

/**
 * Listens to the host activity's care-team list (XtrListObserver) and receives nested-fragment
 * switch requests (IParentFragmentController).
 */
public class CareTeamTabsFragment extends BaseFragment
		implements View.OnClickListener, XtrListObserver,IParentFragmentController {

	private ImageButton chatButton, searchButton;
	private TextView titleText, subtitleText;
	private RelativeLayout subHeaderLayout;
	private XtrSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private CareTeamTypeAdapter pagerAdapter;
	/**
	 * Tab view now marked selected, kept so the page listener can clear it before it marks the
	 * next one.
	 */
	private View selectedTab;
	private Context appContext;
	private SharedPreferenceManager preferenceManager;
	/**
	 * Kept from onCreateView because the adapter's getPageTabView inflates each tab with it.
	 */
	private LayoutInflater layoutInflater;

	public CareTeamTabsFragment() {
	}
	 public static CareTeamTabsFragment newInstance() {
	        return new CareTeamTabsFragment();
	    }
	/**
	 * Sets the inherited toolTipState to 2 and passes the call on only when the current page is
	 * the by-doctor search page. instantiateItem for the current position gives back the page
	 * fragment the pager already holds for it.
	 */
	public void showToolTip() {
		toolTipState = 2;
		
		Fragment fragment=(Fragment)viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
		
		if(fragment instanceof ByDoctorCareTeamSearchFragment)
		{
			((ByDoctorCareTeamSearchFragment)fragment).showToolTip();
		}
		

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		// Call for XML view
		View rootView = inflater.inflate(R.layout.fragment_doctor_search, container, false);

		View headerView = rootView.findViewById(R.id.inHeader);

		chatButton = (ImageButton) headerView.findViewById(R.id.imgChat);
		searchButton = (ImageButton) headerView.findViewById(R.id.imgSearch);
		titleText = (TextView) headerView.findViewById(R.id.txtHeader);
		subHeaderLayout = (RelativeLayout) headerView.findViewById(R.id.rltSubHeader);
		subtitleText = (TextView) headerView.findViewById(R.id.txtSubHeader);

		tabStrip = (XtrSlidingTabStrip) rootView.findViewById(R.id.tabs);
		// The strip starts hidden, but onActivityCreated still wires it to the pager and marks its
		// tabs.
		tabStrip.setVisibility(View.GONE);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		
		subHeaderLayout.setVisibility(View.GONE);
		chatButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);

		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	

	/**
	 * Ends the subscription made in onActivityCreated, so list changes stop calling into a
	 * fragment whose views are gone.
	 */
	@Override
	public void onDestroyView() {
		((XtrMasterScreen)getActivity()).getCareTeamList().unsubscribe(this);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new CareTeamTypeAdapter(getChildFragmentManager());
		
		((XtrMasterScreen)getActivity()).getCareTeamList().subscribe(this);
		
		setAddress();
		titleText.setText(getString(R.string.CareTeamScreenTitle));
		tabStrip.setShouldExpand(true);
		tabStrip.setAllCaps(false);

		viewPager.setAdapter(pagerAdapter);

		// Coordinates page switching with tab highlighting
		tabStrip.setViewPager(viewPager);
		// The strip's first child holds one view per tab; the tab at index 0 is marked because the
		// pager opens on page 0.
		selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(0);
		selectedTab.setSelected(true);
		
		// Moves the selected state between tabs. Going from page 0 to page 2 clears tab 0 and
		// marks tab 2.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (selectedTab != null) {
					selectedTab.setSelected(false);
				}
				selectedTab = ((LinearLayout) tabStrip.getChildAt(0))
						.getChildAt(position);
			
				selectedTab.setSelected(true);
				
				 
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}


	/**
	 * Reads the stored address through UserLocationUtil and writes it to the subtitle on the UI
	 * thread. It does nothing while the fragment is detached.
	 */
	public void setAddress()
	{
		if(getActivity()!=null){
    		getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					String addrs=UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
					subtitleText.setText(addrs);
					
				}
			});
    		
    	}
	
		
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}

	
	
	/**
	 * Pages and titles come from the CareTeamTypeArray string array, so its length sets the page
	 * count.
	 */
	public class CareTeamTypeAdapter extends FragmentStatePagerAdapter
			implements XtrSlidingTabStrip.IconViewTabProvider {

	private String[] tabTitles = null;
		
		public CareTeamTypeAdapter(FragmentManager fm) {
			super(fm);
			
				tabTitles = getResources().getStringArray(R.array.CareTeamTypeArray);
		
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		/**
		 * Returning POSITION_NONE makes the pager drop and rebuild every page on a data change
		 * instead of keeping the old ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		/**
		 * Positions 0, 1 and 2 map to the by-doctor, pharmacy and hospital pages; any other
		 * position returns null.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			
			switch(position)
			{
			case 0:
				fragment = new ByDoctorCareTeamSearchFragment(CareTeamTabsFragment.class.getSimpleName());
			
				break;
			case 1:
				fragment = new PharmacyCareTeamFragment();
				break;
			case 2:
				fragment = new HospitalCareTeamFragment();
				break;
				
		
			}
			
			return fragment;
		}

		/**
		 * Inflates a tab view with no parent and sets its label to the title for that position.
		 */
		@Override
		public View getPageTabView(int position) {
			View tabView = layoutInflater.inflate(R.layout.top_tab_view,null);
			TextView tabName = (TextView) tabView.findViewById(R.id.txtTabName);

			tabName.setText(tabTitles[position]);
			return tabView;
		}

	}


	/**
	 * The list, action and index are ignored. Setting the same adapter again on the UI thread
	 * makes the pager rebuild its pages. Nothing runs while the fragment is detached.
	 */
	@Override
	public void updateOnChangeInList(ArrayList<?> list, Action action,
			long parentListIndex) {
		if(getActivity()!=null)
    		getActivity().runOnUiThread(new Runnable() {
				public void run() {
					viewPager.setAdapter(pagerAdapter);
				}
			});
		
	}

/**
 * This overload does nothing.
 */
@Override
public void switchBetweenNestedFragment(Fragment fragment, String tag,
		boolean addToBackStack) {
	
}

  /**
   * Assumes the parent is a CareTeamContainerFragment; any other parent makes the cast throw
   * ClassCastException.
   */
  @Override 
  public void switchBetweenNestedFragment(Fragment fragment) {
	  CareTeamContainerFragment parentFragmentController =
			  (CareTeamContainerFragment) getParentFragment();  
	  parentFragmentController.switchBetweenNestedFragment(fragment); }
	 
}
