package com.selsadex.xtremum.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

/**
 * It is the dashboard screen which shows the desire featured items like doctors, pharmacy etc.
 * 
 */
public class HomeFragment extends BaseFragment {
	/**
	 * Used to fetch the current selected city and area.
	 */
	private SharedPreferenceManager preferenceManager;
	/**
	 * Shows the selected city and area as header
	 */
	private TextView subHeaderText;
	/**
	 * It is a click button which starts the doctor search.
	 */
	private Button searchDoctorsButton;
	/**
	 * It shows the current selected city and area.
	 */
	private RelativeLayout subHeaderLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home, null);
		searchDoctorsButton = (Button) view.findViewById(R.id.btnSearchDoctors);
		subHeaderText = (TextView) view.findViewById(R.id.txtSubHeader);
		subHeaderLayout = (RelativeLayout) view.findViewById(R.id.rltSubHeader);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchDoctorsButton.setOnClickListener(this);
		updateSelectedAddress();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * This method updates the selected city and area in the header part.
	 */
	private void updateSelectedAddress() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// onActivityCreated runs this at once on the UI thread, so preferenceManager
					// is set before onClick can read it.
					preferenceManager = SharedPreferenceManager
							.getPreferenceManagerInstance(getActivity());
					String address = UserLocationUtil
							.getSelectedAddressWithAreaAndCity(preferenceManager);
					subHeaderText.setText(address);
				}
			});
		}
	}

	/**
	 * Opens the doctor search, asking for a location first when no city is selected.
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btnSearchDoctors:
			Fragment fragment = null;
			// A missing CITY value means no city was chosen yet, so a location screen opens before
			// the search.
			String cityId = preferenceManager.getStringValue(
					"CITY", null);
			if (cityId != null) {
				fragment = new SearchItemListFragment();
			} else {
				// isDesirePackage decides between the search-location screen and city selection.
				if (DeviceUtilities.isDesirePackage(context)) {
					fragment = new SearchLocationSelectionFragment("");
					// Request code 128 brings the result back to onActivityResult here, which
					// refreshes the header.
					fragment.setTargetFragment(this, 128);
				} else {
					fragment = new CitySelectionFragment("");
				}
			}

			((HomeContainerFragment)getParentFragment()).switchBetweenNestedFragment(fragment);

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PrxLogger.i("TAG", "ONACTIVITY, in DoctorSearch requestCode = "
				+ requestCode + " resultCode = " + resultCode);
		// Re-reads city and area so the header shows the location just picked.
		updateSelectedAddress();
	}

}
