/*
 * Lists a patient's visit history, filtered as all visits (Both), IPD (Active) or OPD (Inactive).
 * onActivityCreated resets the mode to Both, takes the visit history controller from the host
 * XtrMasterScreen, creates the adapter and search hint, and refreshes the list. setOnClickListener
 * shows the host's add button, which opens an empty VisitHistoryDetailFragment preset with an OPD
 * or IPD id chosen by the current mode. Tapping a row opens the detail for that row's encounter id
 * in the parent fragment. Both paths hide the host's buttons after switching.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.VisitHistoryAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VisitHistoryDetailFragment;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class VisitHistoryFragment extends FamilyDetailsBaseFragment implements AdapterView.OnItemClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(
				R.layout.fragment_visit_history, container, false);
        // The placeholder text is the VisitHistory string.
        setPlaceHolderString(getActivity().getString(R.string.VisitHistory));
        setListOnCreateView();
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
    public void setOnClickListener(final Activity activity, final Fragment parent) {
        super.setOnClickListener(activity,parent);
        final XtrMasterScreen xtrMasterScreen = (XtrMasterScreen) activity;
        xtrMasterScreen.addImageButton.setVisibility(View.VISIBLE);
        xtrMasterScreen.addImageButton.setOnClickListener(new View.OnClickListener() {  @Override
        public void onClick(View v) {
            // The id 0L is used for a new visit; only the preselected visit id differs.
            VisitHistoryDetailFragment frmVisitHist = new VisitHistoryDetailFragment(0L);
            // Only Inactive selects the OPD id; Both and Active select the IPD id.
            if (VisitHistoryFragment.this.mode == DataListMode.Inactive)
                frmVisitHist.SetselectedVisitId(xtrMasterScreen.getVisitHistoryList().getOPDID());
            else
                frmVisitHist.SetselectedVisitId(xtrMasterScreen.getVisitHistoryList().getIPDID());
            ((MyFamilyFragment) parent).switchBetweenNestedFragment(frmVisitHist);
            // The host's buttons are hidden after the nested switch.
            xtrMasterScreen.setButtonVisibility(View.GONE);
        }
        });
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every creation resets the mode to Both before refreshing, so the list and its label
		// start with all visits whatever mode was used before.
		mode = DataListMode.Both;
		showOrHidePlaceHolder(items, listLayout);
		controller = ((XtrMasterScreen)getActivity()).getVisitHistoryList();
		adapter = new VisitHistoryAdapter(activity, items);
        setPlaceHolderForSearch(getString(R.string.searchVisitHistoryByName));
        setController();
        refreshListByMode();
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

	@Override
	public String[] getFilterLabel() {
		// Example: in Active mode the labels are IPDVisit and IPD; modes outside the three listed
		// use the base labels.
		switch(this.mode){
			case Both:
				return new String[]{getString(R.string.Allvisits),getString(R.string.all)};
			case Active:
				return new String[]{getString(R.string.IPDVisit),getString(R.string.IPD)};
			case Inactive:
				return new String[]{getString(R.string.OPDVisit),getString(R.string.OPD)};
			default:
				return super.getFilterLabel();
		}
	}

    @Override
	public String[] getListFilterLabel() {
		// Three labels in a fixed order: IPD, OPD, then both.
		return new String[]{getString(R.string.IPDVisit),getString(R.string.OPDVisit),getString(R.string.both)};
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
		((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
		// The row comes from the list view's own adapter, and the cast requires every row to be a
		// PatientVisitHistory.
		final PatientVisitHistory pvh = (PatientVisitHistory) parentView
				.getAdapter().getItem(position);
		// The parent fragment must implement IParentFragmentController for the switch to work.
		VisitHistoryDetailFragment frmVisitHist = new VisitHistoryDetailFragment(
				pvh.getEncounterId());
		((IParentFragmentController) this.getParentFragment())
				.switchBetweenNestedFragment(frmVisitHist);
		((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
	}

}
