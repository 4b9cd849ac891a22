/*
 * Shows one member's health profile as a horizontally paged set of editing pages, under a header
 * with a title, a back button and a completion progress bar. onCreateView binds the views, and
 * onActivityCreated restores personId, builds the page adapter and sets up the page peeking. It
 * then renders at once if the host activity's family list already has entries; otherwise it
 * subscribes to the list and waits for updateOnChangeInList. refreshView looks up the member,
 * subscribes to its property changes and only then attaches the adapter. Observer callbacks redo
 * their UI work on the UI thread, and nested navigation is forwarded to the parent
 * HomeContainerFragment.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrViewPager;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class ProfileCompletionTabFragment extends BaseFragment implements View.OnClickListener, MemberPropertyObserver, XtrListObserver, IParentFragmentController {
	
	private Context appContext ;
	private LayoutInflater layoutInflater ;
	private XtrViewPager pager;
	private RelativeLayout subHeader;
	private ImageButton backButton;
	private SharedPreferenceManager preferenceManager;
	private TextView headerText ;
	/**
	 * String form of the member id; it must be numeric by the time refreshView parses it, and is
	 * set by the one-argument constructor or restored from saved state.
	 */
	private String personId ;
	private FamilyMemberList familyList ;
	private Member selectedMember ;
	private ProfileCompletionPageAdapter pageAdapter;
	/**
	 * Last selected page, kept so the page listener can tell a backward move from a forward one.
	 */
	private int currentPage=0;
	private ProgressBar progressBar;
	
	public ProfileCompletionTabFragment() {
	}

	/**
	 * Instantiates a new profile completion tab fragment.
	 *
	 * @param personId the id of the member whose profile is shown
	 */
	public ProfileCompletionTabFragment(String personId) {
		this.personId = personId ;
	}
	
	/**
	 * Factory method for this fragment.
	 *
	 * @return the profile completion tab fragment
	 */
	public static ProfileCompletionTabFragment newInstance() {
		ProfileCompletionTabFragment f = new ProfileCompletionTabFragment();
		return f;
	}
	
	/* (non-Javadoc)
	 * @see com.selsadex.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		this.layoutInflater = inflater ;
		View view = inflater.inflate(R.layout.fragment_profile_completion, container, false);
		View header = view.findViewById(R.id.inHeader);
		progressBar = (ProgressBar)header.findViewById(R.id.pbProfileCompletion);
		progressBar.setVisibility(View.VISIBLE);
		// The bar's scale is Constants.defaultIntBD, so member progress values are read against
		// that maximum.
		progressBar.setMax(Constants.defaultIntBD);
		backButton = (ImageButton)header.findViewById(R.id.imgLeft);
		headerText = (TextView) header.findViewById(R.id.txtHeader);
		pager =(XtrViewPager)view.findViewById(R.id.pager);
		subHeader = (RelativeLayout)view.findViewById(R.id.rltSubHeader);
		backButton.setVisibility(View.VISIBLE);
		subHeader.setVisibility(View.GONE);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		// A fragment the system re-creates goes through the no-argument constructor, so the saved
		// id replaces the missing constructor value.
		if (savedInstanceState!= null && savedInstanceState.containsKey("personId") ){
			personId = savedInstanceState.getString("personId") ;	
		}
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		pageAdapter = new ProfileCompletionPageAdapter(getChildFragmentManager());
		String firstName = preferenceManager.getStringValue("FIRSTNAME", "");
		// Provisional title from the stored first name; refreshView replaces it with the selected
		// member's full name.
		headerText.setText(firstName+"'s Health Profile");
		// With clipping off, the padding area still draws pages, so the 12 dp left padding plus
		// the 0.93 page width lets a neighbouring page show at the edge.
		pager.setClipToPadding(false);
		final int margin = DeviceUtilities.convertDpToPx(12, appContext);
		pager.setPageMargin(margin);
		pager.setPadding(margin, 0, 0, 0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// On the last page the padding moves to the right so that page's right edge is
				// inset and the previous page shows on the left; with four titles this fires at
				// position 3.
				if (position==pageAdapter.getCount() - 1) {
					pager.setPadding(0, 0, margin, 0);
				}else{
					// Only a backward move onto the second-to-last page puts the padding back on
					// the left, e.g. from 3 to 2 with four titles; forward moves keep the current
					// padding.
					if (position <= currentPage) {
						if (position == pageAdapter.getCount() - 2) {
							pager.setPadding(margin, 0, 0, 0);
						}
					}
				}
				// Stored after the comparisons, because they need the previous position.
				currentPage = position ;
			}
			
		});

		backButton.setOnClickListener(this);
		
		familyList = ((XtrMasterScreen)getActivity()).getFamilyList();
		// An empty list means the family data is not loaded yet; the subscription makes
		// updateOnChangeInList call refreshView once it changes.
		if(familyList.size() > 0){
			refreshView();
		}else{
			familyList.subscribe(this);
		}
	}
	
	/**
	 * Refreshes the header, progress and pages for the selected member.
	 */
	public void refreshView(){
    	// If no member has this id, nothing is updated and the adapter stays detached, so the
    	// pager shows no pages.
    	selectedMember = familyList.getFamilyMemberById(Long.parseLong(personId));
    	if(null != selectedMember){
    		headerText.setText(selectedMember.getFirstAndLastName() +"'s Health Profile");
    		progressBar.setProgress(selectedMember.getProfileCompletionProgress());
    		selectedMember.subscribe(this);
    		// The adapter is attached only after a member is found, so the pages are never built
    		// without one.
    		pager.setAdapter(pageAdapter);
    	}
	}
	
	/**
	 * Gets the selected member.
	 *
	 * @return the selected member
	 */
	public Member getSelectedMember(){
		return selectedMember ;
	}

	public void moveToNextPage() {
		int currentItem = pager.getCurrentItem();
		// ViewPager clamps the index to its page range, so this has no effect on the last page,
		// and neither does moveToPreviousPage on the first.
		pager.setCurrentItem(currentItem+1, true);
	}

	public void moveToPreviousPage() {
		int currentItem = pager.getCurrentItem();
		pager.setCurrentItem(currentItem-1, true);
		
	}
	
	@Override
	public void onResume() {
		PrxLogger.i("TAG", "TAG, ProfileCompletionTabFragment");
		super.onResume();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;
		case R.id.imgFilter:
			break;
		case R.id.lnrTitleContainer:
			CitySelectionFragment cityDialog = new CitySelectionFragment("") ;
			// The city picker is pushed through the parent container, with this fragment set as
			// its target under request code 128.
			cityDialog.setTargetFragment(this, 128);
			switchBetweenNestedFragment(cityDialog);
			break ;
		default:
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so onActivityCreated can restore the member after re-creation.
		outState.putString("personId", personId);
		super.onSaveInstanceState(outState);
	}
	

	
	/**
	 * Page titles and the page count both come from one string array; FragmentPagerAdapter keeps
	 * created pages in the child FragmentManager, so getItem runs only the first time a position
	 * is needed.
	 */
	public class ProfileCompletionPageAdapter extends FragmentPagerAdapter{

		private String[] pageTitles = null ;
		
		public ProfileCompletionPageAdapter(FragmentManager fm) {
			super(fm);
			// getResources needs the fragment to be attached; the adapter is built in
			// onActivityCreated, where it is.
			pageTitles = getResources().getStringArray(R.array.ProfileCompletionPageArray);
		}
		
		@Override
		public float getPageWidth(int position) {
			// Each page takes 93% of the pager width, leaving the rest for the next page to peek
			// in.
			return 0.93f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}
		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions past 3 return null, so every title in the array gets a page only while the
			// array has at most four entries.
			BaseFragment fragment = null;
			switch(position){
			case 0:
				fragment = new BasicDetailsFragment();
				break;
			case 1:
				fragment = new BodyProfileFragment();
				break;
			case 2:
				fragment = new LifeStyleFragment();
				break;
			case 3:
				fragment = new DayScheduleFragment();
				break;
			default:
				break;
			}
			return fragment;	
		}
		
	}

	/* (non-Javadoc)
	 * @see com.selsadex.xtremum.controller.IParentFragmentController#switchBetweenNestedFragment(android.support.v4.app.Fragment)
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment nestFragment) {
		((HomeContainerFragment)getParentFragment()).switchBetweenNestedFragment(nestFragment);
	}

	@Override
	public void switchBetweenNestedFragment(Fragment newFragment, String tag,
			boolean isReplaceRequired) {
		//Do Nothing ...
	}

	@Override
	public void updateMemberProfileImage(byte[] imageBytes) {
	}

	@Override
	public void updateOnChangeInList(ArrayList<?> changedList, Action action,
			long index) {
		// A null activity means the fragment is detached, so the update is dropped; otherwise the
		// refresh is posted to the UI thread because the notification may arrive on another
		// thread.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					refreshView() ;
				}
				
			});
		}
	}
	@Override
	public void updateMemberPropertyChange(String propertyName,
			String oldValue, String newValue) {
		
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// selectedMember is set in refreshView before this fragment subscribes to it,
					// so it is non-null here.
					progressBar.setProgress(selectedMember.getProfileCompletionProgress());
				}
				
			});
			
		}
		
	}
}
