/*
 * Runs a doctor search by name on top of SearchBaseFragment. It subscribes to the host's care team
 * list, shows the result list and name search layout, shows the loader, and loads search items.
 * Each refresh then asks the search controller to fetch from the server.
 */
package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.XtrMasterScreen;

public class SearchByNameFragment extends SearchBaseFragment implements
		View.OnClickListener, XtrListObserver {

	public SearchByNameFragment() {
	}

	/**
	 * listMode is kept on the base class for its own use.
	 */
	public SearchByNameFragment(String listName) {
		super();
		this.listMode = listName;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);
		resultListView.setVisibility(View.VISIBLE);
		doctorSearchLayout.setVisibility(View.VISIBLE);

		// The controller and click listener are set up before the loader shows and loading begins.
		initController(); 
		resultListView.setOnItemClickListener(this);
		showLoader();
		loadSearchItems();
	}

	@Override
	public void onClick(View v) {

	}

 
 
	@Override
	protected void refreshSearchItem() {
		super.refreshSearchItem();
		// The server fetch runs after the base refresh, with the current activity.
		searchController.fetchFromServer(getActivity());
	}

}
