/*
 * Runs a screen where the user picks a family member from a spinner and one of that member's MRN
 * records from a list, then asks for that record's payment details. Members come from the hosting
 * activity's list, or arrive later through updateOnChangeInList after subscribing while that list
 * is still loading. Choosing a member clears the MRN choice and refills the MRN list from storage,
 * subscribing for later delivery when storage has none. Next needs a chosen MRN, shows a progress
 * bar, and on success hands a PaymentDetailsFragment to the parent fragment, which must implement
 * IParentFragmentController.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.PatientMRNList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.MrnListAdapter;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class PaymentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, XtrListObserver {
	private Button nextButton;
    private XtrTextView headerText;
    private RelativeLayout familyMemberLayout;
    private ProgressBar progressBar;
    private Spinner familySpinner;
    private ImageButton backButton;
    private XtrTextView familyMemberLabel;
    private XtrTextView noMrnText,instructionText;
    private ArrayList<Member> familyMembers;
    /**
     * Set only by the spinner's onItemSelected; the Next handler and incoming MRN results both
     * read it.
     */
    private Member selectedMember;
    MrnListAdapter mrnAdapter;
    private ArrayList<PatientMRN> patientMrns;
    private SpinnerAdapter<Member> familyMemberAdapter;
    private XtrListView mrnListView;
    /**
     * Reset to null whenever another member is picked, so Next cannot send an MRN that belongs to
     * the previous member.
     */
    PatientMRN selectedMrn;
    /**
     * Row view currently marked selected, kept so its highlight can be cleared when another row is
     * clicked.
     */
    View selectedView;
    private Context context;
	public PaymentFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payment, container,false);
		nextButton = (Button) view.findViewById(R.id.btnRight);
		headerText = (XtrTextView) view.findViewById(R.id.txtHeader);
		progressBar =(ProgressBar) view.findViewById(R.id.pbLoading);
		familyMemberLayout = (RelativeLayout)view.findViewById(R.id.rltFamilyMember);
		backButton =(ImageButton) view.findViewById(R.id.imgLeft);
		// The spinner and its label are looked up within the family member row, not the whole
		// view.
		familySpinner = (Spinner)familyMemberLayout.findViewById(R.id.spinner);
		familyMemberLabel = (XtrTextView) familyMemberLayout.findViewById(R.id.txtLeft);
		noMrnText = (XtrTextView) view.findViewById(R.id.txtNoMrn);
		instructionText = (XtrTextView) view.findViewById(R.id.txtInstruction);
		mrnListView = (XtrListView)view.findViewById(R.id.lstMRN);
		familySpinner.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is kept for the adapters and the storage lookups, and
		// onItemSelected casts it to CoreSystemContext.
		context = getActivity().getApplicationContext();
		// Both lists exist before the adapters are built, because later callbacks add to them in
		// place.
		familyMembers =new ArrayList<Member>();
		patientMrns=new ArrayList<PatientMRN>();
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setText(getString(R.string.Next));
		headerText.setText(getString(R.string.SelectMRNScreenTitle));
		familyMemberLabel.setText(getString(R.string.FamilyMember));
		FamilyMemberList familyMemberlst =((XtrMasterScreen)getActivity()).getFamilyList();
		// Members already loaded fill the spinner at once; while loading, this fragment subscribes
		// and gets them in updateOnChangeInList; in any other state the spinner stays empty.
		if(familyMemberlst.size()>0){
			familyMembers = familyMemberlst.getMemberList();
			populateFamilySpinner();
		}else if (familyMemberlst.getState()==State.DATA_LOADING){
			familyMemberlst.subscribe(this);
		}
		mrnAdapter = new MrnListAdapter(context, patientMrns);
		mrnListView.setAdapter(mrnAdapter);
		mrnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,int position, long id) {
				// Only one row stays highlighted: the old row and its check image are cleared
				// before the clicked row is set.
				if (selectedView != null) {
					selectedView.setSelected(false);
					selectedView.findViewById(R.id.imgSelect).setSelected(false);
				}
				clickedView.setSelected(true);
				clickedView.findViewById(R.id.imgSelect).setSelected(true);
				selectedView = clickedView;
				selectedMrn = mrnAdapter.getItem(position);
			}
		});
		nextButton.setOnClickListener(this);
		familySpinner.setOnItemSelectedListener(this);
		backButton.setOnClickListener(this);
		// Tapping anywhere on the member row opens the spinner, through the default branch of
		// onClick.
		familyMemberLayout.setOnClickListener(this);
		String txt =getString(R.string.PaymentScreenInstruction);
		Spannable spannable= new SpannableString(txt);
		// Text from the first "Email." to the end of the string is coloured blue.
		spannable.setSpan(new ForegroundColorSpan(Color.BLUE),txt.indexOf("Email."),txt.length(),0);
		instructionText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String number ="";
				// The helpline configuration value becomes the email recipient; when it is missing
				// the recipient is an empty string.
				AccountConfiguration configuration =new AccountConfiguration().getAccountConfigurationByCodeAndAccountCode("PATIENT_APP_HELPLINE", "");
				if(configuration!=null && configuration.getValue()!=null){
					number = configuration.getValue(); 
				}
				DeviceUtilities.sendEmail(getActivity(), "", "", new String[]{number});
				
			}
		});
		instructionText.setText(spannable);
	}
	
	/**
	 * A new adapter is built over familyMembers each time, so this serves both the first load and
	 * later arrivals.
	 */
	private void populateFamilySpinner() {
		familyMemberAdapter = new SpinnerAdapter<Member>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, familyMembers);
		familySpinner.setAdapter(familyMemberAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			// Without a chosen MRN, Next only shows a toast and sends no request.
			if(selectedMrn == null){
				DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectMrn));
				return;
			}
			// Hiding Next while the request runs keeps it from being tapped again until a result
			// comes back.
			showLoading(true);
			selectedMember.getPatientPaymentDetails(context,selectedMrn.getIdentifierValue(),selectedMrn.getAssigningAuthority(), new XtrObjectNotifyListener() {
				
				@Override
				public void notifyObjectOnSucess(Action action) {
					showLoading(false);
					// A user who has left the screen is not taken on.
					if (getActivity() == null) {
						return;
					}
					PaymentDetailsFragment fragment = new PaymentDetailsFragment(selectedMember.getPersonId(),selectedMrn.getIdentifierValue());
					((IParentFragmentController)getParentFragment()).switchBetweenNestedFragment(fragment);
				}
				
				@Override
				public void notifyObjectOnError(Action action) {
					// Only status code "1763" shows a toast, and only while the screen is there. Any
					// other error just hides the progress bar.
					if(action.getStatusCode()!=null && action.getStatusCode().equals("1763") && getActivity()!=null){
						DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.NoRecordFound));
					}
					showLoading(false);
				}
			});
			break;
		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;
		default:
			// The member row has no case of its own, so it is matched by reference here.
			if(v==familyMemberLayout){
				familySpinner.performClick();
			}
			break;
		}
	}
	
	public void showSuccessToast(){
		DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.RequestSent));
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
		if(adapterview == familySpinner){
			// Position indexes familyMembers directly, since the spinner adapter is built over
			// that same list.
			selectedMember =familyMembers.get(position);
			selectedMrn =null;
			patientMrns.clear();
			PatientMRNList patientMrnList = ((CoreSystemContext)context).getPatientMrnsFromStorage(selectedMember.getPatientId());
			patientMrns.addAll(patientMrnList.getExMrnList());
			// Subscribing only when storage is empty means MRNs come from one source;
			// refreshMrnList meanwhile shows the empty-state text.
			if(patientMrns.size()==0)
				patientMrnList.subscribe(this);
			refreshMrnList();
		}
	}

	/**
	 * Shows the no-MRN text exactly when the list is empty, then hands the list to the adapter and
	 * redraws.
	 */
	private void refreshMrnList() {
		if(patientMrns.size()>0)
			noMrnText.setVisibility(View.GONE);
		else
			noMrnText.setVisibility(View.VISIBLE);
		mrnAdapter.setMrnList(patientMrns);
		mrnAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Visibility changes are posted to the UI thread so it can be called from any thread; once
	 * detached it does nothing.
	 */
	private void showLoading(final boolean showLoading) {
		if(getActivity()==null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(showLoading){
					nextButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				}else{
					nextButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				
			}
		});
	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> resultList, Action action,final long patientId) {
		// Empty results are skipped because the type check below reads the first element.
		if(getActivity()==null || resultList.size()<=0)
			return;
		getActivity().runOnUiThread(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The instanceof test runs first, so selectedMember, which may still be null, is
				// not read for family member results. MRN results count only for the currently
				// selected patient, and those for another are dropped. Anything else is treated as
				// family members.
				if(resultList.get(0) instanceof PatientMRN && selectedMember.getPatientId()==patientId){
					patientMrns.addAll((ArrayList<PatientMRN>) resultList);
					refreshMrnList();
				}else if(!(resultList.get(0) instanceof PatientMRN)){
					familyMembers.addAll((ArrayList<Member>) resultList);
					populateFamilySpinner();
				}
			}
		});
		
	}

}
