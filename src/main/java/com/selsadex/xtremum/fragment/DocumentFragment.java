/*
 * Lists the selected family member's documents and opens DocumentDetailFragment to view one or to
 * attach a new one. The list is filled from the host screen's document list controller in
 * refreshListByMode. It is rerun whenever updateOnChangeInList reports a change for the member
 * currently selected in the parent MyFamilyFragment. The add button opens the host's document
 * menu, and the picker result returns through onActivityFragmentResult, which this fragment
 * registers for in onActivityCreated.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.DocumentAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.FileManager;
import com.selsadex.model.PatientDocument;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class DocumentFragment extends FamilyDetailsBaseFragment implements AdapterView.OnItemClickListener, XtrFragmentOnResultListener, XtrListObserver {

	private FileManager fileManager;

	public DocumentFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_documents, container, false);
		setListOnCreateView();
		setPlaceHolderString(getActivity().getString(R.string.document));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The adapter and controller are assigned before refreshListByMode, which reads both.
		super.onActivityCreated(savedInstanceState);
		showOrHidePlaceHolder(items, listLayout);
		adapter = new DocumentAdapter(activity, items);
		controller = ((XtrMasterScreen) getActivity()).getDocumentList();
		setPlaceHolderForSearch(getString(R.string.searchDocumentByTag));
		setController();
		fileManager = FileManager.getFileManagerInstance(activity);
		((XtrMasterScreen) activity).addFragmentOnResultListener(this);
		refreshListByMode();
	}

	@Override
	public void refreshListByMode() {
		// Clears and refills the list on the UI thread so that callbacks from other threads can
		// call it; it does nothing once the fragment is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					items.clear();
					items.addAll(controller.getPatientDataList());
					adapter.notifyDataSetChanged();
					showOrHidePlaceHolder(items, listLayout);
				}
			});
		}
	}

	@Override
	public void setOnClickListener(final Activity parentActivity, Fragment fragment) {
		((XtrMasterScreen) parentActivity).addImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((XtrMasterScreen) parentActivity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);
			}
		});
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PatientDocument document = (PatientDocument) parent.getAdapter().getItem(position);
		// An existing document opens by its file id. The host's buttons are hidden while the
		// detail screen is shown, and the detail screen restores them after a successful save.
		DocumentDetailFragment documentDetailFragment = new DocumentDetailFragment(document.getFileId());
		((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(documentDetailFragment);
		((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
	}

	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK opens the detail screen. An id of 0 makes it treat the result as a new
		// attachment and read the intent according to the request code.
		if (resultCode == XtrMasterScreen.RESULT_OK && getActivity() != null) {
			DocumentDetailFragment documentDetailFragment = new DocumentDetailFragment(0, requestCode, resultCode, data);
			((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(documentDetailFragment, "DOC", true);
			((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
		}

	}
	@Override
	public void updateOnChangeInList(ArrayList<?> documentlist, Action action, long patientId) {
		if (getActivity() != null) {
			// Changes for other members are ignored. Any action except GET reloads the
			// controller's data (both modes, empty criteria) before the refresh; GET only redraws
			// from the controller's current list.
			if (((MyFamilyFragment) getParentFragment()).selectedMember.getPatientId() == patientId) {
				if (action != Action.GET) {
					controller.loadDataByCriteria(DataListMode.Both, "");
				}
				refreshListByMode();
			}
		}
	}
}
