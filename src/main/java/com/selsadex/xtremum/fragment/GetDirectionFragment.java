/*
 * Lists hospitals with their address, fax, phone and email, starting with every hospital from the
 * application context under the sub-header showing the user's selected address. A header button
 * opens HospitalSelectionFragment with this fragment as its target and request code 129. The
 * chosen index comes back through onActivityResult, which rebuilds the hospitals list in place and
 * refreshes the adapter. HospitalAdapter draws each row from that list, hides absent contact
 * fields, and wires the call, email and direction buttons to the row's own values.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.model.Hospital;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMapActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

public class GetDirectionFragment extends BaseFragment implements View.OnClickListener {
	private SharedPreferenceManager prefManager;
	private TextView headerText;
	private TextView subHeaderText;
	private ImageButton backButton;
	/**
	 * Backing list for HospitalAdapter; it is cleared and refilled in place, so the same adapter
	 * only needs notifyDataSetChanged.
	 */
	private ArrayList<Hospital> hospitals;
	private XtrListView listView;
	private View headerView;
	private HospitalAdapter adapter;
	private LayoutInflater inflater;
	private Button selectHospitalButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_get_direction, container, false);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		subHeaderText = (TextView) view.findViewById(R.id.txtSubHeader);
		listView = (XtrListView) view.findViewById(R.id.lstSearchResult);
		backButton = (ImageButton) view.findViewById(R.id.imgLeft);
		backButton.setImageResource(R.drawable.ic_back);
		backButton.setVisibility(View.VISIBLE);
		subHeaderText.setVisibility(View.VISIBLE);
		// The header is inflated without a parent and added to the list in onActivityCreated
		// before setAdapter, the order older ListView versions require for header views.
		headerView = this.inflater.inflate(R.layout.header_fragment_emergency_service, null);
		selectHospitalButton = (Button) headerView.findViewById(R.id.btnSelectManipalHosiptal);
		return view;
	}

	@Override
	public void onStart() {
        super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prefManager = SharedPreferenceManager
				.getPreferenceManagerInstance(getActivity());
		String address = UserLocationUtil.getSelectedAddressWithAreaAndCity(prefManager);
		subHeaderText.setText(address);
		headerText.setText(getString(R.string.GetDirections));
		listView.addHeaderView(headerView);
		adapter = new HospitalAdapter();
		hospitals = new ArrayList<Hospital>();
		// The application context must be a CoreSystemContext; its hospital list also backs the
		// index returned by the selection screen.
		hospitals.addAll(((CoreSystemContext) appContext)
				.getHospitalList());
		listView.setAdapter(adapter);
		selectHospitalButton
				.setText(getString(R.string.AllManipalHospital));
		
		selectHospitalButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	
		
	}
    


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.btnSelectManipalHosiptal) {
			
			HospitalSelectionFragment fragment = new HospitalSelectionFragment();
			// Request code 129 must match the check in onActivityResult for the selection to be
			// applied.
			fragment.setTargetFragment(this, 129);
			((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
		}else if(id == R.id.imgLeft) {
			getActivity().onBackPressed();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && requestCode == 129) {
			// An index of -1, also the default when the extra is missing, restores every hospital;
			// for example, index 2 shows only the third hospital and the button reads "name,
			// city".
			int hospitalIndex = data.getIntExtra("indexOfHospital", -1);
			hospitals.clear();
			if(hospitalIndex == -1) {
				hospitals.addAll(((CoreSystemContext) appContext).getHospitalList());
				selectHospitalButton.setText(getString(R.string.AllManipalHospital));
			} else {
				Hospital hospital = (Hospital) ((CoreSystemContext) appContext).getHospitalList().get(hospitalIndex);
				hospitals.add(hospital);
				selectHospitalButton.setText(hospital.getHospitalName()+", "+ hospital.getCity());
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Adapter over the fragment's hospitals list, using the fragment's inflater and activity for
	 * its views and actions.
	 */
	public class HospitalAdapter extends BaseAdapter {
		ViewHolder viewHolder;

		public HospitalAdapter() {

		}

		@Override
		public Hospital getItem(int index) {
			return hospitals.get(index);
		}

		@Override
		public int getCount() {
			return hospitals.size();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are located by position only.
			return 0;
		}

		/**
		 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		private final class ViewHolder {
			LinearLayout addressContainer;
			LinearLayout faxContainer, phoneContainer, emailContainer;
			TextView titleText;
			TextView addressText;
			TextView faxText, phoneText, emailText;
			Button emailButton,callButton, directionButton;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.row_searched_hospital, null, false);
				viewHolder = new ViewHolder();
				viewHolder.addressContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrAddressContainer);
				viewHolder.faxContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrFaxContainer);
				viewHolder.phoneContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrPhoneContainer);
				viewHolder.emailContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrEmailContainer);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.txtTitle);
				viewHolder.addressText = (TextView) convertView
						.findViewById(R.id.txtAddress);
				viewHolder.faxText = (TextView) convertView
						.findViewById(R.id.txtFax);
				viewHolder.phoneText = (TextView) convertView
						.findViewById(R.id.txtPhone);
				viewHolder.emailText = (TextView) convertView
						.findViewById(R.id.txtEmail);
				viewHolder.emailButton = (Button) convertView.findViewById(R.id.btnEmail);
				viewHolder.callButton = (Button) convertView
						.findViewById(R.id.btnCall);
				viewHolder.directionButton = (Button) convertView
						.findViewById(R.id.btnDirection);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final Hospital item = getItem(position);
			String title = item.getHospitalName();
			viewHolder.titleText.setText(title);
			// The address starts with area and city, falling back to city alone when area is
			// empty, then appends state, country and zip code when present; area A, city C, no
			// state, country N, zip Z gives "A, C, N, Z".
			String address = item.getArea();
			if(DeviceUtilities.isNullOrEmpty(address)) {
				address = item.getCity();
			} else {
				address += ", "+ item.getCity();
			}
			String state = item.getState();
			if(!DeviceUtilities.isNullOrEmpty(state)) {
				address += ", "+ state;
			}
			String country = item.getCountry();
			if(!DeviceUtilities.isNullOrEmpty(country)) {
				address += ", "+ country;
			}
			String zipcode = item.getZipcode();
			if(!DeviceUtilities.isNullOrEmpty(zipcode)) {
				address += ", "+ zipcode;
			}
			viewHolder.addressText.setText(address);
			final String fax = item.getFax_number();
			// Each contact row is set visible or gone on every bind because recycled rows may
			// carry the previous hospital's visibility.
			if(DeviceUtilities.isNullOrEmpty(fax)) {
				viewHolder.faxContainer.setVisibility(View.GONE);
			} else {
				viewHolder.faxContainer.setVisibility(View.VISIBLE);
				viewHolder.faxText.setText(fax);
			}
			
			final String primaryNumber = item.getPrimary_number();
			// The call button is hidden along with the phone row, so a call is only offered when a
			// number exists.
			if(DeviceUtilities.isNullOrEmpty(primaryNumber)) {
				viewHolder.phoneContainer.setVisibility(View.GONE);
				viewHolder.callButton.setVisibility(View.GONE);
				
			} else {
				viewHolder.phoneContainer.setVisibility(View.VISIBLE);
				viewHolder.callButton.setVisibility(View.VISIBLE);
				viewHolder.phoneText.setText(primaryNumber);
			}
			
			final String email = item.getEmail();
			if(DeviceUtilities.isNullOrEmpty(email)) {
				viewHolder.emailContainer.setVisibility(View.GONE);
				viewHolder.emailButton.setVisibility(View.GONE);
			} else {
				viewHolder.emailContainer.setVisibility(View.VISIBLE);
				viewHolder.emailButton.setVisibility(View.VISIBLE);
				viewHolder.emailText.setText(email);
			}
			
			// Listeners are reattached on every bind so a recycled row acts on the hospital it now
			// shows, not the one it was built for.
			viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DeviceUtilities.dialCall(getActivity(), primaryNumber);
					
				}
			});
			
			viewHolder.emailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This row's email is passed as the only element of the address array, with
					// both other string arguments empty.
					DeviceUtilities.sendEmail(getActivity(), "", "", new String[]{email});
					
				}
			});
			// Final copy of the built address so the direction listener can capture it.
			final String destAddress = address;
			
			viewHolder.directionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The map screen receives the hospital's coordinates and the formatted address
					// as extras.
					Intent intent = new Intent(getActivity(), XtrMapActivity.class);
					intent.putExtra("latitude", item.getLatitude());
					intent.putExtra("longitude", item.getLongitude());
					intent.putExtra("address", destAddress);
					startActivity(intent);
					
				}
			});
			
			return convertView;
		}

	}

}
