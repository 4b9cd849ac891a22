/*
 * Shows emergency services grouped by location, with a list header button that narrows the list to
 * one hospital. The list first holds the locations returned by getLocationWithServices with no
 * account or hospital filter. The button opens HospitalSelectionFragment with this fragment as its
 * target, and that screen's result rebuilds the map using the chosen account and hospital location
 * id, then gives the new list to the adapter. The sub header shows the user's saved address.
 */
package com.selsadex.xtremum.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.LocationEmergencyServicesAdapter;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class EmergencyServiceFragment extends BaseFragment implements View.OnClickListener {

	private TextView headerText, subHeaderText;
	private LayoutInflater layoutInflater;
	private ImageButton backButton;
	private View headerView;
	private Button hospitalSelectButton;
	private XtrListView servicesList;
	private LocationEmergencyServicesAdapter servicesAdapter;
	private SharedPreferenceManager preferenceManager;
	/**
	 * Locations keyed by integer id. LinkedHashMap keeps the order in which they were returned,
	 * and its values are copied into a LinkedList for the adapter.
	 */
	private LinkedHashMap<Integer, Location> locationsById;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		this.layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_get_direction, container, false);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		subHeaderText = (TextView) view.findViewById(R.id.txtSubHeader);
		servicesList = (XtrListView) view.findViewById(R.id.lstSearchResult);
		backButton = (ImageButton) view.findViewById(R.id.imgLeft);
		backButton.setImageResource(R.drawable.ic_back);
		backButton.setVisibility(View.VISIBLE);
		subHeaderText.setVisibility(View.VISIBLE);
		// Inflated without a parent; it becomes the list header in onActivityCreated, before the
		// adapter is set.
		headerView = layoutInflater.inflate(R.layout.header_fragment_emergency_service, null);
		hospitalSelectButton = ((Button) headerView.findViewById(R.id.btnSelectManipalHosiptal));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
		String userLocation = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
		subHeaderText.setText(userLocation.trim());
		headerText.setText(getString(R.string.EmergencyServices));
		servicesList.addHeaderView(headerView);
		// Both filters start as null, which matches the all-hospitals label set on the button
		// below.
		locationsById = new Location().getLocationWithServices(null, null);
		servicesAdapter = new LocationEmergencyServicesAdapter(getActivity(), new LinkedList<Location>(locationsById.values()));
		servicesList.setAdapter(servicesAdapter);
		hospitalSelectButton.setText(getString(R.string.AllManipalHospital));
		hospitalSelectButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btnSelectManipalHosiptal:
			HospitalSelectionFragment hospitalSelectionFragment = new HospitalSelectionFragment();
			// 129 is the request code that onActivityResult matches.
			hospitalSelectionFragment.setTargetFragment(this, 129);
			((XtrMasterScreen) getActivity()).switchMenuFragment(hospitalSelectionFragment);
			break;
		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == XtrMasterScreen.RESULT_OK) {
			switch (requestCode) {
			// hospital chosen in HospitalSelectionFragment
			case 129:
				// -1 (no index extra) sets the button back to the all-hospitals label and leaves
				// the hospital id null. Any other value indexes the application context's hospital
				// list, which must be the same list the selection screen showed.
				int selectIndex = data.getIntExtra("indexOfHospital", -1);
				String hospitalID = null;
				if (selectIndex == -1) {
					hospitalSelectButton.setText(getString(R.string.AllManipalHospital));
				} else {
					Hospital hosptial = ((CoreSystemContext) context).getHospitalList().get(selectIndex);
					hospitalSelectButton.setText(hosptial.getHospitalName() + ", " + hosptial.getCity());
					hospitalID = hosptial.getLocation_id();
				}

				int cityId = data.getIntExtra("cityId", 0);
				String accountId = data.getStringExtra("accountId");

				// The old map is cleared and replaced by a new query using the account id (null if
				// the extra is absent) and the hospital id. The adapter then receives a fresh list
				// copy.
				Location location = new Location();
				locationsById.clear();
				locationsById = location.getLocationWithServices(accountId, hospitalID);
				servicesAdapter.setLocationList(new LinkedList<Location>(locationsById.values()));
				servicesAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
