/*
 * Runs a two-step doctor search: the user picks a specialization from a filterable local list,
 * then sees server results for it. Typing in the specialization box reruns the local filter once
 * typing pauses for 200 ms, using the base class's handler. Tapping a specialization clears the
 * name query and the old results, then loads new items. refreshSearchItem puts the chosen
 * specialization id on the search filter and fetches from the server. The close button returns to
 * the specialization list. specializations is both the adapter's data and the index for taps, so
 * the two must stay in step.
 */
package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.model.DoctorSpecialization;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.SpecialityAdapter;

import java.util.ArrayList;

public class SearchBySpecilizationFragment extends SearchBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

	private XtrListView specialityListView;
	private XtrImageButton closeButton;
	private EditText specialitySearchEditText;

	private SpecialityAdapter specialityAdapter;

	private TextView specialityNameText;

	private ArrayList<DoctorSpecialization> specializations;
	private DoctorSpecialization selectedSpeciality;
	private RelativeLayout searchInfoBar;

	public SearchBySpecilizationFragment() {
	}

	/**
	 * listMode is kept on the base class for its own use.
	 */
	public SearchBySpecilizationFragment(String listName) {
		super();
		this.listMode = listName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		specialityListView = (XtrListView) rootView
				.findViewById(R.id.lstSpeciality);
		specialitySearchEditText = (EditText) rootView.findViewById(R.id.edtSearch);
		specialityNameText = (TextView) rootView
				.findViewById(R.id.txtSpecialityName);
		closeButton = (XtrImageButton) rootView.findViewById(R.id.imgClose);
		searchInfoBar = (RelativeLayout) rootView
				.findViewById(R.id.rltSearchInfoBar);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list must exist before filterSpecialities, which clears it first.
		specializations = new ArrayList<DoctorSpecialization>();

		specialityAdapter = new SpecialityAdapter(context);
		specialityAdapter.setSpecializationList(specializations);
		specialityLayout.setVisibility(View.VISIBLE);
		doctorSearchLayout.setVisibility(View.GONE);
		resultListView.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		specialityListView.setOnItemClickListener(this);
		resultListView.setOnItemClickListener(this);

		// Each keystroke cancels the pending filter and schedules a new one, so typing three
		// letters quickly runs one filter 200 ms after the last key.
		specialitySearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchText = s.toString();
				handler.removeCallbacks(searchRunnable);
				handler.postDelayed(searchRunnable, 200);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// searchText starts empty, so the first pass shows the full specialization list.
		filterSpecialities();
		initController();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

 

	/**
	 * Read by filterSpecialities; written by the text watcher before each delayed run.
	 */
	String searchText = "";

	Runnable searchRunnable = new Runnable() {
		public void run() {
			filterSpecialities();
		}
	};

	private void filterSpecialities() {

		// The old list is cleared, then the field points to a fresh list that the adapter is given
		// again, so tap positions match what is drawn.
		specializations.clear();
		// Null or empty text loads every specialization; otherwise the list is narrowed by
		// searchText.
		if (DeviceUtilities.isNullOrEmpty(searchText)) {
			specializations = new DoctorSpecialization()
					.getSpecializationList();
		} else {
			specializations = new DoctorSpecialization()
					.getSpecializationList(searchText);
		}
		specialityAdapter.setSpecializationList(specializations);
		specialityListView.setAdapter(specialityAdapter);
	}

	private void showSearchResults() {
		specialityLayout.setVisibility(View.GONE);
		doctorSearchLayout.setVisibility(View.VISIBLE);
		resultListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// resultListView shares this listener; taps on search results fall to the base class.
		switch (parent.getId()) {
		case R.id.lstSpeciality:
			selectedSpeciality = specializations.get(position);
			resultListView.setVisibility(View.VISIBLE);
			doctorSearchLayout.setVisibility(View.VISIBLE);
			searchInfoBar.setVisibility(View.VISIBLE);
			// The name query is cleared so the new results depend only on the chosen
			// specialization.
			searchEditText.setText("");
			nameQuery = "";
			showLoader();
			itemAdapter.removeItems(searchItems);// remove all before populating
													// new results

			loadSearchItems();
			break;
		default:
			super.onItemClick(parent, view, position, id);
			break;
		}

	}

 
	@Override
	protected void refreshSearchItem() {
		super.refreshSearchItem();
		hidePlaceHolder();
		showSearchResults();

		// With no specialization chosen, the filter keeps whatever id it already holds before the
		// fetch.
		if (selectedSpeciality != null) {
			specialityNameText.setText(" : "
					+ selectedSpeciality.getSpecialization());
			searchFilter
					.setSpecializationId(selectedSpeciality.getSpecializationId());
		}
		searchController.fetchFromServer(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Closing returns to the specialization list, but selectedSpeciality is kept.
		case R.id.imgClose:
			searchInfoBar.setVisibility(View.GONE);
			specialityLayout.setVisibility(View.VISIBLE);
			doctorSearchLayout.setVisibility(View.GONE);
			hideLoader();
			hidePlaceHolder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUi() {
		super.updateUi();
		// With results, the results view replaces the specialization list; with none, only the
		// result list is hidden.
		if (searchItems.size() > 0) {
			showSearchResults();
		} else {
			resultListView.setVisibility(View.GONE);
		}
	}
}
