/*
 * Shows a list of imaging records inside a family-details screen and opens a
 * RadiologyDetailFragment for a new record or a tapped one. onCreateView inflates the layout and
 * sets up the list and the empty-list text. onActivityCreated builds a RadiologyAdapter over the
 * inherited items, takes the imaging list controller from the XtrMasterScreen activity, and
 * refreshes the list for the current mode. The activity's add button and a row tap both push a
 * detail fragment into the parent fragment and hide the activity's buttons. The two label methods
 * turn the inherited mode into planned, completed or all captions.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.RadiologyAdapter;
import com.selsadex.model.PatientImaging;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class RadiologyFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XtrListObserver {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Replaces any rootView set by the superclass with this screen's layout before the list is
		// set up and the view is returned.
		rootView = inflater.inflate(R.layout.fragment_radiology, container, false);
		setListOnCreateView();
		setPlaceHolderString(getActivity().getString(R.string.Radiology));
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
	public void setOnClickListener(final Activity activity,
			final Fragment parentFragment) {
		// Makes the host activity's add button visible and binds it here, so the activity must be
		// an XtrMasterScreen and the parent must be a MyFamilyFragment.
		super.setOnClickListener(activity, parentFragment);
		((XtrMasterScreen)activity).addImageButton.setVisibility(View.VISIBLE);
		((XtrMasterScreen)activity).addImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The add button passes 0, while onItemClick passes the tapped row's radiology id;
				// that value is the only thing that differs between the two ways into the detail
				// screen.
				RadiologyDetailFragment radiologyDetailFragment=new RadiologyDetailFragment(0);
				((MyFamilyFragment)parentFragment).switchBetweenNestedFragment(radiologyDetailFragment);
				((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
			}
			
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showOrHidePlaceHolder(items, listLayout);
		setPlaceHolderForSearch(getString(R.string.searchRadiologyByName));
		// The adapter and controller are assigned before setController and refreshListByMode,
		// which run after them in this method.
		adapter = new RadiologyAdapter(this.getActivity(), items);
		controller = ((XtrMasterScreen) getActivity()).getImagingList();
		setController();
		refreshListByMode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 ((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
		// The record is read back from the list's own adapter at the tapped position.
		PatientImaging imaging = (PatientImaging) parent.getAdapter().getItem(position);
		RadiologyDetailFragment radiologyDetailFragment = new RadiologyDetailFragment(imaging.getPatientRadiologyId());
		((IParentFragmentController) getParentFragment())
				.switchBetweenNestedFragment(radiologyDetailFragment);
		((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
	}

	@Override
	public String[] getFilterLabel() {
		String[] labels = null;
		// Each mode gives a pair of a long caption and a short caption; for example, Active gives
		// the planned text plus the plural radiology text, then the planned text on its own.
		switch (this.mode) {
		case Active:
			labels = new String[] { getString(R.string.planned) + " "
					+ activity.getString(R.string.Radiologies),
					getString(R.string.planned) };
			break;
		case Inactive:
			labels = new String[] {
					getString(R.string.completed) + " "
							+ activity.getString(R.string.Radiologies),
					getString(R.string.completed) };
			break;
		case Both:
			labels = new String[] { getString(R.string.allRadiology),
					getString(R.string.all) };
			break;
		// Any other mode uses the superclass labels.
		default:
			labels = super.getFilterLabel();
			break;
		}
		return labels;
	}

	@Override
	public String[] getListFilterLabel() {
		// Three captions in a fixed order: planned, completed, both.
		return new String[] {
				getString(R.string.planned) + " "
						+ activity.getString(R.string.Radiologies),
				getString(R.string.completed) + " "
						+ activity.getString(R.string.Radiologies),
				getString(R.string.both) };
	}
}
