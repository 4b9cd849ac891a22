/*
 * Lists the member's problems and opens ProblemDetailFragment to add or view one. The items, mode,
 * adapter and controller fields are inherited; onActivityCreated wires a ProblemAdapter and the
 * host's problem list as controller, then refreshes the list for the current mode. The host's add
 * button opens an empty detail preset to the current filter's status, and a row tap opens the
 * detail for that row's diagnosis id. Both paths hide the host buttons, which the detail fragment
 * shows again after a successful save.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.PrxLogger;
import com.selsadex.adapters.ProblemAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientProblem;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class ProblemFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

	public ProblemFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass still runs its setup, but its returned view is replaced by this layout.
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_problems, container,
				false);
		setPlaceHolderString(getActivity().getString(R.string.problem));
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
	public void setOnClickListener(final Activity activity, final Fragment fragment) {
		super.setOnClickListener(activity, fragment);
		((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);
		((XtrMasterScreen) activity).addImageButton
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 0 makes the detail fragment create a new problem in add mode.
				ProblemDetailFragment problemDetailFragment= new ProblemDetailFragment(0L);
				// Active mode presets Active; Both and Inactive both preset Resolved.
				if(mode == DataListMode.Active){
					problemDetailFragment.setStatus(activity.getString(R.string.Active)); 
				}else{
					problemDetailFragment.setStatus(activity.getString(R.string.Resolved));
				}
				((MyFamilyFragment) fragment).switchBetweenNestedFragment(problemDetailFragment);
				((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
			}

		});
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The placeholder is updated before the adapter is created.
		showOrHidePlaceHolder(items, listLayout);
		adapter = new ProblemAdapter(getActivity(), items);
		controller= ((XtrMasterScreen)getActivity()).getProblemList();
		setPlaceHolderForSearch(getString(R.string.searchProblemByName));
		setController();
		// Refreshes after setController so the list is loaded through the problem list controller.
		refreshListByMode();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View container, int position,
			long id) {
		((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
		PatientProblem problem= (PatientProblem) parent.getAdapter().getItem(position);
		PrxLogger.e("PatientDiagnosisId",""+ problem.getPatientDiagnosisId());
		// The diagnosis id is a boxed number, unboxed here to pass a positive id that opens the
		// detail in view mode.
		ProblemDetailFragment problemDetailFragment= new ProblemDetailFragment(problem.getPatientDiagnosisId().longValue());
		((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(problemDetailFragment);
		((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
	}

	@Override
	public String[] getFilterLabel() {
		String[] labels;
		// Each pair holds a header title followed by a status label; any other mode falls back to
		// the base labels.
		switch (mode) {
		case Both:
			labels = new String[]{getString(R.string.AllProblems), getString(R.string.all)};
			break;
		case Active:
			labels = new String[]{getString(R.string.ActiveProblems), getString(R.string.Active)};
			break;
		case Inactive:
			labels = new String[]{getString(R.string.InactiveProblems), getString(R.string.Resolved)};
			break;
		default:{
			labels = super.getFilterLabel();
		}
		}
		return labels;
	}
	
	@Override
	public String[] getListFilterLabel() {
		// The order is Active, then Inactive, then both.
		return new String[]{getString(R.string.ActiveProblems), getString(R.string.InactiveProblems), getString(R.string.both)};
	}
}
