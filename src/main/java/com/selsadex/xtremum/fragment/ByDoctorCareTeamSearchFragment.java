/*
 * Shows the care team's doctors in a list fed by the activity's shared CareTeamList, which this
 * fragment subscribes to; changes arrive through updateOnChangeInList and are applied on the UI
 * thread. When source equals this class's simple name, tapping a doctor hands the choice back to
 * the parent's target fragment through onActivityResult and goes back. Otherwise the tap opens
 * that doctor's details. The action text opens a doctor search, and a delayed runnable shows
 * tooltips one at a time, anchored on the adapter's first row.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.ToolTip;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.view.custom.tooltips.XtrToolTips;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class ByDoctorCareTeamSearchFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

	private ListView listView;
	private ProgressBar loadingBar;
	private DoctorAdapter<CareTeam> doctorAdapter;
	private CareTeamList careTeamList;
	/**
	 * Copy of the list handed to the adapter; onItemClick indexes it by the clicked position, so
	 * it must stay in the adapter's order.
	 */
	private ArrayList<CareTeam> doctorList;
	/**
	 * Simple class name of the screen that created this fragment; it picks the item-click
	 * behaviour and the action text, and is null with the no-argument constructor.
	 */
	private String source;

	private Context context;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	private Activity activity;
	private XtrToolTips activeToolTip;
	/**
	 * Index of the next tooltip to show; the runnable resets it to 0 and showToolTips advances it
	 * after each one it displays.
	 */
	private int toolTipIndex = 0;
	/**
	 * Tooltip anchor; it is reloaded from the adapter only when a tooltip has no child view tag,
	 * otherwise the previous anchor is reused.
	 */
	private View firstRowView = null;
	private Handler handler = new Handler();
	// Starts the tooltip sequence only while this screen's page and tab are active
	private Runnable toolTipRunnable = new Runnable() {
		@Override
		public void run() {
			if(((XtrMasterScreen)activity).currentPage==1 && BaseFragment.currentTab==2) {
				toolTipIndex = 0;
				ToolTip toolTip = new ToolTip();
				// Tooltips are looked up by this class's simple name.
				ArrayList<ToolTip> toolTips = toolTip.getToolTips(ByDoctorCareTeamSearchFragment.class.getSimpleName());
				showToolTips(toolTips);
			}
		}
	};

	public ByDoctorCareTeamSearchFragment() {

	}

	public ByDoctorCareTeamSearchFragment(String source) {
		this.source = source;
	}
	public void showToolTip() {
		// Removing the pending run first means repeated calls restart the 2-second delay instead
		// of queuing several tooltip sequences.
		handler.removeCallbacks(toolTipRunnable);
		handler.postDelayed(toolTipRunnable, 2000L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_by_care_team_search, container, false);

		listView = (ListView) rootView.findViewById(R.id.lstSearchResult);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

		setPlaceHolderWithAction(true);
		// Both branches set the same placeholder; only a CareTeamTabsFragment source also gets the
		// add-doctor action text.
		if(!TextUtils.isEmpty(source) && source.equalsIgnoreCase(CareTeamTabsFragment.class.getSimpleName())) {
			setPlaceHolderString(getActivity().getString(R.string.place_holder_for_care_team));
			setActionText(getActivity().getString(R.string.add_doctor));
		}
		else {
			setPlaceHolderString(getActivity().getString(R.string.place_holder_for_care_team));
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		context = (activity).getApplicationContext();
		// Requires the application context to be a CoreSystemContext, or this cast throws.
		dbHandler = ((CoreSystemContext) context).getDbHandler();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		doctorList = new ArrayList<CareTeam>();

		doctorAdapter = new DoctorAdapter<>(getActivity(), source,this);
		listView.setOnItemClickListener(this);
		careTeamList = ((XtrMasterScreen) getActivity()).getCareTeamList();
		// Subscribing before reading the contents lets a load that finishes later still reach this
		// fragment.
		careTeamList.subscribe(this);
		// An empty list that is still loading hides the list and shows the spinner until a GET
		// update arrives.
		if(careTeamList.size() == 0 && careTeamList.getState() == State.DATA_LOADING ){
			listView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		// Copies whatever the list holds now; if it is empty, the placeholder is shown.
		doctorList.addAll(careTeamList.getCareTeamDoctorList());
		doctorAdapter.setDoctorList(doctorList);
		showOrHidePlaceHolder(doctorList,listView);
		listView.setAdapter(doctorAdapter);

	}

	@Override
	public void setOnClickListener(Activity activity, Fragment target) {
		super.setOnClickListener(activity,target);
	}

	/**
	 * Replaces the activity's add button listener; unlike onClick, the search fragment it opens
	 * gets no target fragment, and the button is hidden after the switch.
	 */
	public void addFavourite(final Activity activity) {
		((XtrMasterScreen)activity).addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorSearchFragment doctorFragment = new DoctorSearchFragment(ByDoctorCareTeamSearchFragment.class.getSimpleName());
				((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(doctorFragment);
				((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long rowId) {
		CareTeam doctor = doctorList.get(position);
		// Picker mode: the selected doctor's ids, full name and location are returned instead of
		// opening details.
		if (this.source != null
				&& this.source
				.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
						.getSimpleName())) {
			Intent intent = new Intent();
			intent.putExtra("doctorId", doctor.getDoctorId());
			intent.putExtra("personId", doctor.getPersonId());
			intent.putExtra("doctorName", doctor.getFname() + " " + doctor.getLname());
			intent.putExtra("locationId", doctor.getLocation_id());

			// The result goes to the parent's target fragment with that fragment's own request
			// code, and the back press then leaves this screen.
			Fragment target = getParentFragment().getTargetFragment();
			target.onActivityResult(target.getTargetRequestCode(),
					Activity.RESULT_OK, intent);
			getActivity().onBackPressed();

		} else {
			DoctorDetailsFragment doctorDetailsFragment = DoctorDetailsFragment
					.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("selectedDoctorId", doctor.getDoctorId());
			bundle.putLong("locationId", doctor.getLocation_id());
			bundle.putByteArray("imageBytes",doctor.getImageBytes());
			bundle.putString("from", source);

			doctorDetailsFragment.setArguments(bundle);
			// Forwarding the parent's target lets the details screen return a result to the same
			// fragment.
			doctorDetailsFragment.setTargetFragment(getParentFragment()
					.getTargetFragment());
			((IParentFragmentController) getParentFragment())
					.switchBetweenNestedFragment(doctorDetailsFragment);

		}

	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> items, final Action action, long eventTime) {
		// The callback may come off the UI thread or after detaching; with no activity the update
		// is dropped.
		if(getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (action) {
						case GET:
							// An empty GET keeps the current rows but still hides the loading bar
							// below; the list becomes visible again only if careTeamList itself
							// has entries.
							if (items.size() > 0) {
								doctorList.clear();
								doctorList.addAll((ArrayList<CareTeam>) items);
								doctorAdapter.setDoctorList(doctorList);
                                if(careTeamList.size()>0) {
                                    listView.setVisibility(View.VISIBLE);
                                }
								showOrHidePlaceHolder(doctorList, listView);
								doctorAdapter.notifyDataSetChanged();
							}
							if(loadingBar != null)
								loadingBar.setVisibility(View.GONE);
							break;
						case ADD:
							// ADD ignores the passed items and reloads the whole list from
							// careTeamList.
							doctorList.clear();
							doctorList.addAll(careTeamList.getCareTeamDoctorList());
							doctorAdapter.setDoctorList(doctorList);
							doctorAdapter.notifyDataSetChanged();
							break;
						case DELETE:
							// Removal is left to the adapter with the changed items.
							doctorAdapter.removeItems(items);
							doctorAdapter.notifyDataSetChanged();
							break;
						case DUPLICATE:

							doctorAdapter.notifyDataSetChanged();
							break;
						default:
							break;
					}
					// The placeholder is re-checked after every action, including unknown ones.
					showOrHidePlaceHolder(doctorList,listView);
				}
			});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.txtAction)
		{
			DoctorSearchFragment doctorFragment = new DoctorSearchFragment(ByDoctorCareTeamSearchFragment.class.getSimpleName());
			// This fragment becomes the search's target with request code 128, so a doctor picked
			// there comes back through this fragment's onActivityResult.
			doctorFragment.setTargetFragment(this, 128);
			((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(doctorFragment);
		}
	}

	/**
	 * Shows tooltips one after another: clicking or dismissing one marks it viewed, saves that
	 * status and calls this method again for the next index. The chain stops once the index passes
	 * the list size, when the activity is gone, when the bottom menu is visible, or when the
	 * anchor row is not on screen.
	 */
	private void showToolTips(final ArrayList<ToolTip> toolTips) {
		if(getActivity() != null
				&& (toolTips.size()>toolTipIndex)
				&& !(((XtrMasterScreen)getActivity()).isBottomMenuVisible())) {
			final ToolTip toolTip = toolTips.get(toolTipIndex);
			if(TextUtils.isEmpty(toolTip.getChildViewTag())) {
				firstRowView = doctorAdapter.getFirstRowElement();
			}
			// If the anchor is hidden, nothing is shown and the index stays put, so the next run
			// retries the same tooltip.
			if(firstRowView!=null && firstRowView.isShown()) {
				activeToolTip = new XtrToolTips(context, firstRowView, toolTip.getTooltipText());
				activeToolTip.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {
					@Override
					public void onItemClick(XtrToolTips source, int pos,
											int actionId) {
						if (actionId == firstRowView.getId()) {
							toolTip.setViewed(true);
							toolTip.updateStatus();
							showToolTips(toolTips);
						}
					}
				});
				activeToolTip.setOnDismissListener(new XtrToolTips.OnDismissListener() {
					@Override
					public void onDismiss() {
						// A dismiss counts as viewed only when the first action item's id matches
						// the anchor's id.
						if (activeToolTip.getActionItem(0).getActionId() == firstRowView.getId()) {
							toolTip.setViewed(true);
							toolTip.updateStatus();
							showToolTips(toolTips);
						}
					}
				});
				activeToolTip.show(firstRowView);
				// Incremented right after showing, so the recursive call from either listener
				// picks up the next tooltip.
				toolTipIndex++;
			}
		}
	}

}
