/*
 * Lists the care team doctors held by the host activity's shared care team list, and tracks
 * changes to it as an observer. onActivityCreated copies the current doctors into careTeams and
 * shows a progress bar while the shared list is empty and still loading. Later changes arrive
 * through updateOnChangeInList and are applied on the UI thread. Tapping a doctor does one of two
 * things. When the screen was opened from BookAppointmentFragment, the choice goes back to the
 * parent's target fragment. Otherwise the doctor's details open in the parent's nested container.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Location;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class SearchByCareTeamFragment extends FamilyDetailsBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

	private ArrayList<CareTeam> careTeams;
	private Context appContext;
	private String sourceFragmentName;

	private DoctorAdapter doctorAdapter;
	private ProgressBar loadingProgressBar;
	private CareTeamList careTeamList;

	private ListView searchResultListView;

	private SharedPreferenceManager preferenceManager;

	private DatabaseHandler dbHandler;

	public SearchByCareTeamFragment() {

	}

	/**
	 * sourceFragmentName decides what a tap on a doctor does, so it is also saved in
	 * onSaveInstanceState for a recreated instance built through the no-argument constructor.
	 */
	public SearchByCareTeamFragment(String sourceFragmentName) {
		this.sourceFragmentName = sourceFragmentName;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onActivityCreated.
		outState.putString("SearchByCareTeamFragment.sourceFragmentName", sourceFragmentName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_by_care_team_search,
				container, false);

		searchResultListView = (ListView) rootView.findViewById(R.id.lstSearchResult);
		loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

		setPlaceHolderWithAction(true);
		setPlaceHolderString(getActivity().getString(
				R.string.place_holder_for_care_team));
		setActionText(getActivity().getString(R.string.add_doctor));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The saved value is used only when no constructor argument set the name.
		if (sourceFragmentName == null && savedInstanceState != null) {
			sourceFragmentName = savedInstanceState
					.getString("SearchByCareTeamFragment.sourceFragmentName");
		}
		appContext = getActivity().getApplicationContext();
		setPlaceHolderString(getActivity().getString(
				R.string.place_holder_for_care_team));
		// Assumes the application context is a CoreSystemContext.
		dbHandler = ((CoreSystemContext) appContext).getDbHandler();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);

		careTeams = new ArrayList<CareTeam>();
		doctorAdapter = new DoctorAdapter<CareTeam>(getActivity(), sourceFragmentName,
				this);
		searchResultListView.setOnItemClickListener(this);

		// Assumes the host activity is an XtrMasterScreen; subscribing makes updateOnChangeInList
		// receive later changes to this shared list.
		careTeamList = ((XtrMasterScreen) getActivity()).getCareTeamList();
		careTeamList.subscribe(this);

		// The progress bar replaces the list only while nothing is loaded yet; the GET branch of
		// updateOnChangeInList hides it again.
		if (careTeamList.size() == 0
				&& careTeamList.getState() == State.DATA_LOADING) {
			searchResultListView.setVisibility(View.GONE);
			loadingProgressBar.setVisibility(View.VISIBLE);
		}

		// careTeams is a separate list filled from the shared one, so clearing it later does not
		// touch careTeamList.
		careTeams.addAll(careTeamList.getCareTeamDoctorList());

		doctorAdapter.setDoctorList(careTeams);
		showOrHidePlaceHolder(careTeams, searchResultListView);

		searchResultListView.setAdapter(doctorAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// position indexes careTeams, the same list handed to the adapter, so both must stay in
		// step.
		CareTeam cTeam = careTeams.get(position);
		if (sourceFragmentName != null
				&& sourceFragmentName
						.equalsIgnoreCase(BookAppointmentFragment.class
								.getSimpleName())) {

			Intent intent = new Intent();
			intent.putExtra("doctorId", cTeam.getDoctorId());
			intent.putExtra("personId", cTeam.getPersonId());
			intent.putExtra("doctorName",
					cTeam.getFname() + " " + cTeam.getLname());
			intent.putExtra("locationId",
					cTeam.getLocation_id());

			// The location name is added only when the lookup finds a location, so the receiver
			// may get locationId without locationName.
			Location location = new Location()
					.getLocationByLocationId(cTeam.getLocation_id());
			if (location != null) {
				intent.putExtra("locationName",
						location.getLocation_name());
			}
			// The result is handed straight to the parent's target fragment with its own request
			// code, then the back press closes this screen.
			Fragment targetFragment = getParentFragment().getTargetFragment();
			targetFragment.onActivityResult(targetFragment.getTargetRequestCode(),
					Activity.RESULT_OK, intent);
			getActivity().onBackPressed();
		} else {

			DoctorDetailsFragment doctorDetailsFragment = DoctorDetailsFragment
					.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("selectedDoctorId",
					cTeam.getDoctorId());
			bundle.putLong("locationId",
					cTeam.getLocation_id());
			doctorDetailsFragment.setArguments(bundle);

			((IParentFragmentController) getParentFragment())
					.switchBetweenNestedFragment(doctorDetailsFragment);

		}

	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> list, final Action action,
			long patientId) {
		// Once the fragment is detached getActivity is null, and the update is dropped.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (action) {
					case GET:

						// An empty GET result keeps the previous rows, but the progress bar is
						// still hidden below.
						if (list.size() > 0) {
							careTeams.clear();
							careTeams.addAll((ArrayList<CareTeam>) list);
							doctorAdapter.setDoctorList(careTeams);
							// The list was hidden during the initial load; it comes back only when
							// the shared list holds doctors.
							if (careTeamList.size() > 0) {
								searchResultListView.setVisibility(View.VISIBLE);
							}
							showOrHidePlaceHolder(careTeams, searchResultListView);
							doctorAdapter.notifyDataSetChanged();
						}

						if (loadingProgressBar != null)
							loadingProgressBar.setVisibility(View.GONE);

						break;
					case ADD:
						doctorAdapter.notifyDataSetChanged();
						break;
					// DELETE has no break, so after removing the items it falls into the DUPLICATE
					// case and refreshes the adapter.
					case DELETE:
						doctorAdapter.removeItems(list);
					case DUPLICATE:
						doctorAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
					// The placeholder is rechecked after every action, including ADD and DELETE.
					showOrHidePlaceHolder(careTeams, searchResultListView);

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// The action button opens a doctor search that names ByDoctorCareTeamSearchFragment as its
		// source.
		if (v.getId() == R.id.txtAction) {
			DoctorSearchFragment doctorSearchFragment = new DoctorSearchFragment(
					ByDoctorCareTeamSearchFragment.class.getSimpleName());
			((IParentFragmentController) getParentFragment())
					.switchBetweenNestedFragment(doctorSearchFragment);
		}

	}

}
