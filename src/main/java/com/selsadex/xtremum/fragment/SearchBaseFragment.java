/*
 * Base search screen that shows a result list with a search box as its header, a text shown when
 * there are no results, and a filter panel, and feeds these choices to an XtrSearchController
 * through a shared XtrSearchFilter. onCreateView inflates the views and reads searchType from the
 * arguments or the saved state. initController links one searchItems list, the filter, the adapter
 * and the list view to the controller, and the controller reports back through
 * updateOnChangeInList, which is moved onto the UI thread. Typing is debounced through a Handler
 * so that refreshSearchItem runs 100 ms after the last edit. showFilterMenu keeps filter choices
 * in fields until the apply button copies them into the filter.
 */
package com.selsadex.xtremum.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.model.XtrSearchFilter;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.SearchItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that acts as a base for search fragments.
 */
public class SearchBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener, XtrListObserver {

	/**
	 * The same list instance is handed to both the controller and the adapter, so updates clear
	 * and refill it in place instead of replacing it.
	 */
	protected List<SearchItem> searchItems;
	protected FragmentActivity hostActivity;
	protected XtrSearchFilter searchFilter;
	protected LayoutInflater layoutInflater;
	protected EditText searchEditText;
	protected XtrSearchController searchController;
	/**
	 * Latest text of the search box; it starts empty and is copied into the filter's name on each
	 * refresh.
	 */
	protected String nameQuery = "";
	protected View headerView;
	protected SearchItemAdapter itemAdapter;
	/**
	 * Read from the "searchType" bundle key. It is lower-cased for the hint and empty-list text
	 * and passed to SEARCH_ITEMS_TYPE.valueOf, so it must be set before onCreateView reaches those
	 * lines and must match a constant name exactly.
	 */
	public String searchType;
	protected String listMode = "";
	protected ProgressBar searchLoadingBar;
	protected LinearLayout specialityLayout;
	protected LinearLayout doctorSearchLayout;
	protected XtrListView resultListView;
	protected ProgressBar loadingBar;

	/**
	 * Seek-bar distance rules: 0 to 25 in steps of 5, with 25 shown as "25+".
	 */
	private final int maxDistance = 25;
	private final int distanceStep = 5;
	private final int minDistance = 0;
	/**
	 * Holds the pending debounced search so that loadSearchItems can cancel and repost it.
	 */
	public Handler handler = new Handler();
	/**
	 * Choices from the filter panel that are not yet applied; the apply button copies them into
	 * searchFilter.
	 */
	boolean verifiedChecked = false;
	boolean nonVerifiedChecked = false;
	boolean verifiedFilterSet = false;
	boolean onlyPraxifiedChecked = false;
	boolean availableNowChecked = false;
	int distance = 0;
	private String tag = SearchBaseFragment.class.getSimpleName();

	/**
	 * A single runnable instance, so removeCallbacks in loadSearchItems can find and drop the one
	 * that is still waiting.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			refreshSearchItem();
		}
	};

	

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		layoutInflater = inflater;
		rootView = layoutInflater.inflate(R.layout.fragment_base_search, container, false);
		specialityLayout = (LinearLayout) rootView.findViewById(R.id.lnrSpeciality);
		doctorSearchLayout = (LinearLayout) rootView.findViewById(R.id.lnrDoctorSearch);
		resultListView = (XtrListView) rootView.findViewById(R.id.lstSearchResult);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

		// The header is inflated without a parent and then attached to the list as its header row,
		// which puts the search box above the results.
		headerView = layoutInflater.inflate(R.layout.header_fragment_by_name_search, null);
		searchEditText = (EditText) headerView.findViewById(R.id.edtSearch);
		searchLoadingBar = (ProgressBar) headerView.findViewById(R.id.pbLoadingEdtbx);
		resultListView.addHeaderView(headerView);
		resultListView.setOnItemClickListener(this);
		// If fragment is not restarting then get passed arguments otherwise
		// from saved instance state
		extractBundle(getArguments() != null ? getArguments() : savedInstanceState);
		// Set before addPlaceHolderView, which fills its label from placeHolderText when it builds
		// the view.
		setPlaceHolderString(getString(R.string.no_record_found) + " " + searchType.toLowerCase());
		addPlaceHolderView();
		searchEditText.setHint(getString(R.string.SearchHint) + " " + searchType.toLowerCase());
		return rootView;
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		hostActivity = getActivity();

		// EditText listener
		if (searchEditText != null) {
			// onTextChanged stores the text, and afterTextChanged schedules the search and
			// switches from the main loader to the small one inside the box; updateUi hides both
			// when results arrive.
			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					nameQuery = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					hideLoader();
					loadSearchItems();
					searchLoadingBar.setVisibility(View.VISIBLE);
				}
			});
		}
		// Starts each activity creation with the verified and distance choices cleared.
		resetFilters();
	}



	/**
	 * Initializes the controller
	 */
	protected void initController() {
		// Must run after onCreateView, because it uses resultListView. The controller, the adapter
		// and this fragment share searchItems and searchFilter from here on.
		searchItems = new ArrayList<SearchItem>();
		searchController = new XtrSearchController();
		searchFilter = new XtrSearchFilter();
		searchController.setXtrSearchFilter(searchFilter);
		searchController.subscribed(this);
		searchController.addItemList(searchItems);
		searchController.addListView(resultListView, getActivity());
		itemAdapter = new SearchItemAdapter(getActivity(), listMode);
		itemAdapter.setDoctorList(searchItems);
		resultListView.setAdapter(itemAdapter);
		searchController.setAdapter(itemAdapter);

	}

	/**
	 * Schedules a refresh of the search items, replacing any pending one.
	 */
	public void loadSearchItems() {
		// Debounce: typing "a" then "b" within 100 ms cancels the first post, so only one refresh
		// runs, 100 ms after "b".
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(searchRunnable, 100); // Schedule searching in 1/10
													// second from now.
	}

	/**
	 * Fills the search filter with the stored location, the search type and
	 * the name query.
	 */
	protected void refreshSearchItem() {
		// Location comes from shared preferences; latitude and longitude default to "0.0" when
		// they are not stored.
		SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(context);
		String city = sharedPreferenceManager.getStringValue("CITY");
		String latitude = sharedPreferenceManager.getStringValue("LATITUDE", "0.0");
		String longitude = sharedPreferenceManager.getStringValue("LONGITUDE", "0.0");
		// Each new query resets the page number and page size to the filter's defaults. The method
		// only writes into searchFilter, which the controller holds through setXtrSearchFilter.
		searchFilter.setPageNo(String.valueOf(searchFilter.defaultPageNo));
		searchFilter.setPageSize(String.valueOf(searchFilter.defaultPageSize));
		searchFilter.setCity(city);
		searchFilter.setLatitiude(latitude);
		searchFilter.setLongitude(longitude);
		searchFilter.setSearchType(searchType);
		searchFilter.setName(nameQuery);
		
	}

	// Handle response of update by the observers
	@Override
	public void updateOnChangeInList(final ArrayList<?> items, final Action action, long listAdapterSize) {

		// Does nothing when the fragment is detached or before initController has created the
		// adapter. The update is then moved onto the UI thread before it touches the list.
		if (getActivity() != null && null != itemAdapter) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					switch (action) {
					case SUCCESS:
						searchItems.clear();
						// SUCCESS replaces the shared list's contents; ERROR empties it so the
						// empty-list text appears. Other actions leave the list as it is but still
						// refresh the view and hide the loaders.
						searchItems.addAll(0, (ArrayList<SearchItem>) items);
						itemAdapter.setDoctorList(searchItems);
						break;
					case ERROR:
						searchItems.clear();
						break;
					default:
						break;
					}
					itemAdapter.notifyDataSetChanged();
					showOrHidePlaceHolder(searchItems);
					updateUi();
				}

			});
		}
	}

	/**
	 * Update result view
	 */
	protected void updateUi() {

		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		if (searchLoadingBar != null) {
			searchLoadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * When fragment is not restarting then extract passed arguments from bundle
	 * and in case of fragment restart, extract arguments from bundle which was
	 * saved in onSaveInstanceState.
	 * 
	 * @param bundle
	 *            Passed bundle or bundle from savedInstanceState
	 */
	protected void extractBundle(Bundle bundle) {
		// When the bundle is null or has no "searchType" key, searchType keeps its current value.
		if (null != bundle && bundle.containsKey("searchType")) {
			searchType = bundle.getString("searchType");
		} 
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// searchType is saved only when set, so that extractBundle can restore the same type after
		// a restart.
		if (null != searchType) {
			outState.putString("searchType", searchType);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setPlaceHolderString(String placeHolderString) {
		placeHolderFlag = false;
		super.setPlaceHolderString(placeHolderString);
	}

	/**
	 * Shows or hides the place holder depending upon the if it is empty or not.
	 * If it is empty (size == 0) then show, else hide.
	 * 
	 * @param list
	 *            list to be checked for emptiness
	 */
	public void showOrHidePlaceHolder(List<?> list) {
		// A null or empty list shows the empty-list view, and a list with items hides it. Nothing
		// happens while placeHolderView is still null.
		if (list != null && list.size() > 0) {
			if (placeHolderView != null) {
				placeHolderView.setVisibility(View.GONE);
			}
		} else {
			if (placeHolderView != null) {

				placeHolderView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void addPlaceHolderView() {
		// Inflated without a parent and appended as the last child of rootView, which therefore
		// must be a ViewGroup. It starts hidden until showOrHidePlaceHolder decides.
		placeHolderView = layoutInflater.inflate(R.layout.include_layout_placeholder, null);
		placeHolderView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		XtrTextView txtStart = (XtrTextView) placeHolderView.findViewById(R.id.txtStart);
		XtrTextView txtAction = (XtrTextView) placeHolderView.findViewById(R.id.txtAction);
		txtStart.setVisibility(View.INVISIBLE);
		txtAction.setVisibility(View.INVISIBLE);
		XtrTextView txtLabel = (XtrTextView) placeHolderView.findViewById(R.id.txtLabel);
		txtLabel.setText(placeHolderText);
		((ViewGroup) rootView).addView(placeHolderView);
		placeHolderView.setVisibility(View.GONE);

	}

	/**
	 * Show the loading bar
	 */
	protected void showLoader() {
		// Unlike updateUi, this has no null check, so loadingBar must already be set by
		// onCreateView.
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide the loading bar
	 */
	protected void hideLoader() {
		loadingBar.setVisibility(View.GONE);
	}



	/**
	 * Show a layout containing all filter feature and hide the screen
	 * 
	 * @param layout
	 *            view containing filter features
	 */
	public void showFilterMenu(RelativeLayout layout, boolean visible) {
		final RelativeLayout l = layout;
		// Throws IllegalArgumentException if searchType does not match a SEARCH_ITEMS_TYPE
		// constant name.
		final XtrSearchController.SEARCH_ITEMS_TYPE type = XtrSearchController.SEARCH_ITEMS_TYPE.valueOf(searchType);
		final Handler hadler = new Handler();
		XtrButton right = (XtrButton) l.findViewById(R.id.btnRight);
		XtrButton left = (XtrButton) l.findViewById(R.id.btnLeft);
		final ImageView imageView = (ImageView) l.findViewById(R.id.imgBlur);
		
		// Tapping the blurred backdrop closes both the backdrop and the panel without applying
		// anything.
		imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imageView.setVisibility(View.GONE);
            	l.setVisibility(View.GONE);
            }
        });
		if (visible) {
			
			// Takes a snapshot of the parent fragment, which must be a BaseFragment, to use as the
			// blurred backdrop.
			final Bitmap bitmapFromView = ((BaseFragment)getParentFragment()).getBitmapFromView();
             
			/**
	         * Blur the snapshot of the parent on a background thread, then
	         * show it through the handler on the UI thread.
	         */
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                // The blur runs off the UI thread, and the result is posted back through
	                // hadler, which was created on the thread that called showFilterMenu.
	                final Bitmap bitmap = XtrBitmapUtil.fastblur(context, bitmapFromView, 12);
	                hadler.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        imageView.setImageBitmap(bitmap);
	                        imageView.setVisibility(View.VISIBLE);
	                    }
	                });
	            }
	        }).start();
	        
			l.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Apply starts from a cleared filter. The verified flag is copied only when
					// the user touched a checkbox and one of them is checked, and a distance of 0
					// means no distance filter.
					searchFilter.clear();
					if (verifiedFilterSet) {
						if (verifiedChecked || nonVerifiedChecked) {
							searchFilter.setFltrSetForVerifiedNonVerified(verifiedFilterSet);
							searchFilter.setVerified(verifiedChecked);
						}
					}
					if (distance > 0) {
						searchFilter.setDistance(String.valueOf(distance));
					}

					// Results are reloaded only when the speciality layout is hidden and the
					// result list is showing; the list is emptied and the loader shown first.
					if (specialityLayout.getVisibility() == View.GONE
							&& resultListView.getVisibility() == View.VISIBLE) {
						searchItems.clear();
						itemAdapter.setDoctorList(searchItems);
						itemAdapter.notifyDataSetChanged();
						showLoader();
						refreshSearchItem();
					}
					l.setVisibility(View.GONE);
				}
			});

			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reset clears the pending choices and redraws the options, so the checkboxes
					// and slider show the cleared values.
					resetFilters();
					showFilterOptions(l, type);
				}
			});
			// Reopening the menu restores the pending choices from the applied filter; for
			// example, a filter with the flag set and verified false gives nonVerifiedChecked
			// true.
			if (searchFilter.isFltrSetForVerifiedNonVerified()) {
				verifiedChecked = searchFilter.isVerified();
				if (searchFilter.isVerified()) {
					verifiedChecked = searchFilter.isVerified();
				} else {
					nonVerifiedChecked = !searchFilter.isVerified();
				}

			}

			// The applied distance is stored as a string and parsed back into the slider value.
			if (!DeviceUtilities.isNullOrEmpty(searchFilter.getDistance())) {
				distance = Integer.valueOf(searchFilter.getDistance());
			}
			showFilterOptions(l, type);
			XtrButton btnCancel = (XtrButton) l.findViewById(R.id.filterbtnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					l.setVisibility(View.GONE);
				}
			});
			((XtrMasterScreen) getActivity()).bottomMenuAnimation(l, false);
		} else {
			l.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Show the valid filter option according to item type
	 * 
	 * @param layout
	 *            layout containing different filter feature
	 * @param type
	 *            type of the search item for which this filters is being called
	 */
	private void showFilterOptions(RelativeLayout layout, XtrSearchController.SEARCH_ITEMS_TYPE type) {

		// AMBULANCE, PHARMACY and LABORATORY show the verified and non-verified checkboxes, and
		// HOSPITAL adds nothing. DOCTOR shows the only-praxified box and hides the available-now
		// box. Any other type returns before the distance slider is set up.
		switch (type) {
		case AMBULANCE:
		case PHARMACY:
		case LABORATORY:
			final LinearLayout linearLayoutVerified = (LinearLayout) layout.findViewById(R.id.filterverified);
			linearLayoutVerified.setVisibility(View.VISIBLE);
			final CheckBox verifiedChkbx = (CheckBox) linearLayoutVerified.findViewById(R.id.chkBx);
			verifiedChkbx.setText(getString(R.string.filter_verified));
			verifiedChkbx.setChecked(verifiedChecked);

			final LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.filternonVerified);
			linearLayout.setVisibility(View.VISIBLE);
			final CheckBox notVerifiedChkbx = (CheckBox) linearLayout.findViewById(R.id.chkBx);
			notVerifiedChkbx.setText(getString(R.string.filter_non_verified));
			notVerifiedChkbx.setChecked(nonVerifiedChecked);

			// Cleared after the setChecked calls above, because a listener left from an earlier
			// call may still be attached and set it. From here on, only a user toggle sets it.
			verifiedFilterSet = false;

			verifiedChkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					verifiedFilterSet = true;
					verifiedChecked = isChecked;
					// The two boxes exclude each other: checking one unchecks the other, whose own
					// listener then records false.
					if (isChecked && notVerifiedChkbx.isChecked()) {
						notVerifiedChkbx.setChecked(false);
					}
				}
			});

			notVerifiedChkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					verifiedFilterSet = true;
					nonVerifiedChecked = isChecked;
					if (isChecked && verifiedChkbx.isChecked()) {
						verifiedChkbx.setChecked(false);
					}
				}
			});
			break;

		case HOSPITAL:
			break;
		case DOCTOR:
			LinearLayout linearLayoutAvailableNow = (LinearLayout) layout.findViewById(R.id.filterAvailableNow);
			linearLayoutAvailableNow.setVisibility(View.GONE);
			CheckBox availableNowChkbx = (CheckBox) linearLayoutAvailableNow.findViewById(R.id.chkBx);
			availableNowChkbx.setText(getString(R.string.filter_available_now));

			LinearLayout linearLayoutOnlyPreaxified = (LinearLayout) layout.findViewById(R.id.filteronlySelsadex);
			linearLayoutOnlyPreaxified.setVisibility(View.VISIBLE);
			CheckBox onlyPreaxifiedChkbx = (CheckBox) linearLayoutOnlyPreaxified.findViewById(R.id.chkBx);
			onlyPreaxifiedChkbx.setText(getString(R.string.filter_only_praxified));
			onlyPreaxifiedChkbx.setChecked(onlyPraxifiedChecked);

			availableNowChkbx.setChecked(availableNowChecked);

			onlyPreaxifiedChkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onlyPraxifiedChecked = isChecked;
				}
			});
			availableNowChkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					availableNowChecked = isChecked;
				}
			});

			break;
		default:
			return;
		}

		// The distance filter is shown for every supported type
		LinearLayout linearLayoutSearchWithIn = (LinearLayout) layout.findViewById(R.id.filtersearchWithinRadius);
		linearLayoutSearchWithIn.setVisibility(View.VISIBLE);
		final SeekBar seekBarDistance = (SeekBar) linearLayoutSearchWithIn.findViewById(R.id.filterSeekBarDistance);
		final XtrTextView tvDistance = (XtrTextView) linearLayoutSearchWithIn.findViewById(R.id.filterTVDistance);
		// The slider starts at the pending distance, which is either restored from the filter or 0
		// after a reset.
		seekBarDistance.setProgress(distance);
		seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Snaps progress to steps of 5: 0 stays 0, 1 to 4 become 5, and larger values
				// round down through integer division, so 12 gives 10 and 27 gives 25. setProgress
				// then calls back with the snapped value, which maps to itself, so the callback
				// does not loop.
				if (progress < distanceStep) {
					if (progress == minDistance && progress >= 0) {
						distance = 0;
					} else {
						distance = distanceStep;
					}
				} else {
					distance = Math.round(progress / distanceStep) * distanceStep;
				}
				seekBar.setProgress(distance);

				if (distance == maxDistance) {
					tvDistance.setText(distance + "+ " + getString(R.string.unit_km));
				} else {
					tvDistance.setText(distance + getString(R.string.unit_km));
				}
			}
		});
	}

	/**
	 * Reset all filter to default value
	 */
	final void resetFilters() {
		// Clears only the verified and distance choices; the doctor-only checkbox choices keep
		// their values.
		verifiedFilterSet = false;
		verifiedChecked = false;
		nonVerifiedChecked = false;
		distance = 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is read through the list, which includes the header row. Ambulance rows do
		// nothing. Any other item is stored on the application context and then opened in a
		// SearchDetailFragment that gets the same searchType.
		SearchItem selectedModel = (SearchItem) parent.getItemAtPosition(position);
		if (!(selectedModel instanceof Ambulance)) {
			CoreSystemContext context = (CoreSystemContext) getActivity().getApplicationContext();
			context.setTransientSearchItemSearchDetail(selectedModel);	
			SearchDetailFragment searchDetailFragment = new SearchDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("searchType", searchType);
			searchDetailFragment.setArguments(bundle);
			// Get the parent of the fragment to switch the fragment
			HomeContainerFragment homeFragment = (HomeContainerFragment) (getParentFragment().getParentFragment());
			homeFragment.switchBetweenNestedFragment(searchDetailFragment);
			
		}
	}
}
