/*
 * Lists the clinic locations linked to a user, each with its distance from the stored position,
 * and hands the chosen clinic back to the target fragment. The user id comes from the constructor,
 * is saved in the arguments, and is read again in onCreateView. onActivityCreated queries the
 * Location and UserLocation tables, computes distances and fills a ClinicAdapter. A tap returns
 * locationId and locationName through onActivityResult with RESULT_OK, then goes back.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Location;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.ClinicAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

public class ClinicLocationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LayoutInflater layoutInflater;
	private Context appContext;
	private SharedPreferenceManager preferenceManager;
	private ArrayList<Location> clinics;
	private ListView clinicListView;
	private XtrTextView headerText;
	private ImageButton leftButton;
	private String userId;
	private ClinicAdapter clinicAdapter;
	
	/**
	 * Used when the system recreates the fragment; the user id is then read from the arguments.
	 */
	public ClinicLocationFragment() {
	}

	/**
	 * The id is also put in the arguments so it survives when the system recreates the fragment
	 * through the no-argument constructor.
	 */
	public ClinicLocationFragment(String userId) {
		this.userId = userId;
		Bundle arguments = new Bundle();
		arguments.putString("userId", userId);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the arguments exist, their value replaces the field.
		if (getArguments() != null)
			userId = getArguments().getString("userId");
		this.layoutInflater = inflater;
		
		View rootView = inflater.inflate(R.layout.fragment_clinic_selection, container, false);
		
		clinicListView = (ListView)rootView.findViewById(R.id.lstClinic);
		headerText = (XtrTextView)rootView.findViewById(R.id.txtHeader);
		leftButton = (ImageButton)rootView.findViewById(R.id.imgLeft);
		leftButton.setVisibility(View.VISIBLE);
		
		return rootView;
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);
		
		headerText.setText(getString(R.string.ClinicLocation));
		
		clinics = new ArrayList<>();
		
		loadClinicLocations();
		clinicAdapter = new ClinicAdapter(appContext, clinics);
		clinicListView.setAdapter(clinicAdapter);
		clinicListView.setOnItemClickListener(this);
		leftButton.setOnClickListener(this);
	}

	/**
	 * Loads the Location rows joined to UserLocation for userId and adds them to clinics, setting
	 * each one's distance in metres from the stored coordinates.
	 */
	private void loadClinicLocations() {
		String clinicQuery = "select * from Location l "
				+ "join UserLocation ul on ul.location_id = l.location_id "
				+ "where l.isDeleted = 0 and ul.user_id = " + userId;

		LinkedList<Location> clinicList = new Location().getAll(clinicQuery, true);
		String latitude= preferenceManager.getStringValue("LATITUDE","0.0"); 
		String longitude=preferenceManager.getStringValue("LONGITUDE","0.0");
		android.location.Location currentLoc = new android.location.Location("");
		// The default "0.0", or the "0.0" stored after a manual city pick, leaves currentLoc at
		// latitude zero, so no distances are set.
		if (latitude != null && !latitude.equals("0.0")) {
			currentLoc.setLatitude(Double.parseDouble(latitude));
			currentLoc.setLongitude(Double.parseDouble(longitude));
		}
		
		for (Location loc : clinicList) {
			// A distance is set only when the stored latitude is positive. For example, a stored
			// "12.97" computes distances, while "0.0" skips setDistance for every clinic.
			if (currentLoc.getLatitude() > 0) {
				android.location.Location clinicLoc = new android.location.Location("");
				clinicLoc.setLatitude(loc.getLatitude());
				clinicLoc.setLongitude(loc.getLongitude());
				loc.setDistance(currentLoc.distanceTo(clinicLoc));
			}
			
			clinics.add(loc);
		}
		
	}
	
	/**
	 * Adds the fragment to frmChildContainer and puts the transaction on the back stack, so Back
	 * removes it again.
	 */
	public void switchBetweenNestedFragment(Fragment nestedFragment){
		FragmentManager childFragmentMgr = getChildFragmentManager();
		FragmentTransaction childFragmentTrans = childFragmentMgr
				.beginTransaction();
		childFragmentTrans.add(R.id.frmChildContainer,
				nestedFragment);
		childFragmentTrans.addToBackStack(null);
		childFragmentTrans.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the clicked row, which is also the adapter position.
		Location selectedLocation = clinicAdapter.getItem(position);
		
		Intent intent = new Intent();
		intent.putExtra("locationId", selectedLocation.getLocation_id());
		intent.putExtra("locationName", selectedLocation.getLocation_name());
		// The target fragment must be set by the caller; it receives locationId and locationName
		// with RESULT_OK.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		getActivity().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			getActivity().onBackPressed();

			break;
		}
	}
	
}
