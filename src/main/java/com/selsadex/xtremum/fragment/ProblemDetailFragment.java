/*
 * Shows, adds and edits one patient problem inside the family details screen. The id given to the
 * constructor picks the mode: onActivityCreated either looks up an existing problem in the host
 * screen's problem list and starts in read-only view, or creates an empty problem and goes
 * straight to the editable layout. In edit mode the name comes back from a search activity, the
 * status from a two-entry spinner and the date from a date picker. Save copies these into the
 * problem and hands it to the problem list with this fragment as callback, and the success or
 * error method then restores the UI.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientProblem;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProblemDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, XtrFragmentOnResultListener, XtrObjectNotifyListener{
	private Context appContext;
	private LinearLayout problemNameLayout;
	private LinearLayout statusLayout;
	private LinearLayout fromTimeLayout;
	private LinearLayout editModeLayout;
	private LinearLayout addModeLayout;
	private Activity activity11;
	private ImageButton backButton;
	private TextView problemNameText;
	private TextView statusText;
	private TextView fromTimeText;
	/**
	 * True while the read-only layout is showing; the add path and enterEditMode clear it, and it
	 * decides whether the right button switches to edit mode or saves.
	 */
	private boolean viewMode= true;
	private TextView diagnosedOnText;
	private RelativeLayout statusContainer;
	private RelativeLayout fromTimeContainer;
	private RelativeLayout sharedContainer;
	/**
	 * Held as "dd MMM, yyyy" while the screen is open and passed to the date picker as its start
	 * date; it is converted to the full timestamp form only on save.
	 */
	private String diagnosedOn= "";
	/**
	 * Zero or less means a new problem; a positive value is looked up in the host's problem list
	 * in onActivityCreated.
	 */
	private long problemId;
	private PatientProblem problem;
	/**
	 * Spinner positions index straight into this list, so it must stay in the same order as the
	 * adapter's data.
	 */
	private ArrayList<Mlov> statusOptions;
	private SpinnerAdapter<Mlov> statusAdapter;
	private Spinner statusSpinner;
	private TextView headerText; 


	public ProblemDetailFragment() {
	}


	/**
	 * The id is only stored and logged here; it is resolved to a problem in onActivityCreated.
	 */
	public ProblemDetailFragment(long problemId) {
		this.problemId=  problemId;
		PrxLogger.e("PatientDiagnosisId",""+ problemId);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_problem_details,
				container, false);
		problemNameLayout= (LinearLayout) rootView.findViewById(R.id.lnrProblemName);
		statusLayout= (LinearLayout) rootView.findViewById(R.id.lnrStatus);
		fromTimeLayout= (LinearLayout) rootView.findViewById(R.id.lnrFromTime);
		editModeLayout= (LinearLayout) rootView.findViewById(R.id.lnrEditMode);
		addModeLayout= (LinearLayout) rootView.findViewById(R.id.lnrAddMode);
		backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
		deleteButton = (Button) rootView.findViewById(R.id.btnRight);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		headerText = (TextView) rootView.findViewById(R.id.txtHeader);
		statusContainer = (RelativeLayout) rootView.findViewById(R.id.rltStatus);
		fromTimeContainer = (RelativeLayout) rootView.findViewById(R.id.rltFromTime);
		sharedContainer = (RelativeLayout) rootView.findViewById(R.id.rltShared);
		statusSpinner = (Spinner) statusContainer.findViewById(R.id.spinner);
		statusSpinner.setVisibility(View.VISIBLE);
		// Filled with every "Status" entry here and narrowed to the Active and Resolved codes in
		// onActivityCreated.
		statusOptions= new Mlov().getMlovList("Status");
		problemNameText= (TextView) problemNameLayout.findViewById(R.id.txtMedicalData);
		statusText= (TextView) statusLayout.findViewById(R.id.txtMedicalData);
		fromTimeText= (TextView) fromTimeLayout.findViewById(R.id.txtMedicalData);
		((TextView) problemNameLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.problem));
		// problem is assigned in onActivityCreated, so it is non-null here only when the view is
		// rebuilt for an instance that has already been through onActivityCreated.
		if(problem!=null){
			String shortName = problem.getShortName();
			String description = TextUtils.isEmpty(shortName)  ? problem.getDescription() : shortName;
			problemNameText.setText(description);
			if(!DeviceUtilities.isNullOrEmpty(problem.getStatus())){
				statusText.setText(problem.getStatus());
			}
			if(!DeviceUtilities.isNullOrEmpty(problem.getDiagnosedOn())){
				fromTimeText.setText(problem.getDiagnosedOn());
			}
		}
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		// The right button starts as Save; onActivityCreated relabels it Edit when the fragment
		// opens in view mode.
		deleteButton.setText(getString(R.string.Save));
		deleteButton.setOnClickListener(this);
		problemNameLayout.setOnClickListener(this);
		return rootView;
	} 

	@Override
	public void onStart() {
		super.onStart();

	}

	public void showDatePickerDialog(final TextView timeText){
		DatePickerFragment newFragment = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), diagnosedOn);
		newFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dPicker, int year, int month, int day) {
				// The calendar starts at the current moment and only year, month and day are
				// replaced, so the picked date keeps the current time of day.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, day);
				Date date = cal.getTime();
				// The entered date must lie between the member's date of birth and today.
				Date today= Calendar.getInstance().getTime();
				// The host must be an XtrMasterScreen with a selected member whose birth date uses
				// the "dd MMM, yyyy hh:mm:ss a" pattern.
				String dob= ((XtrMasterScreen)activity11).getSelectedMember().getDateOfBirth();
				Date dobDate = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(dob, "dd MMM, yyyy hh:mm:ss a");
				String processName= activity11.getString(R.string.problem); 
				// If the birth-date check fails, neither diagnosedOn nor the text changes.
				if(DeviceUtilities.isValidDateAsPerDOB(activity11, dobDate, date, processName)){
					// Because cal kept the current time, picking today gives an instant no later
					// than today and passes this check.
					if(!date.after(today)){
						// The day is not zero-padded and the month uses the default locale's short
						// name, so 5 March 2020 becomes "5 Mar, 2020" in an English locale.
						diagnosedOn= day + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + ", " + year;
						timeText.setText(diagnosedOn);
					}else{
						String errorTodayMessage= activity11.getString(R.string.afterDateMsg) ;
						DeviceUtilities.showToastWithMessage(activity11, errorTodayMessage);
					}
				}
			}
		});
		newFragment.show(getActivity().getSupportFragmentManager(), "mDatePicker");
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		appContext= getActivity().getApplicationContext();
		activity11 = getActivity();
		if(problemId > 0){
			problem= ((XtrMasterScreen)getActivity()).getProblemList().getDataById(problemId);
			// The stored value carries a time part; it is cut down to the date for display and for
			// the picker.
			diagnosedOn= problem.getDiagnosedOn();
			if(diagnosedOn!= null && diagnosedOn.trim().length() > 0){
				diagnosedOn= XtrDateFormatHandler.getFormatterInstance().changeDateFormat(diagnosedOn, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
			}	
			headerText.setText(activity11.getString(R.string.problem));
			// A shared problem shows who added it and cannot be edited here
			if(problem.isFromSharing()){
				sharedContainer.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			}else{
				// Only problems that are not shared get a notify listener and a delete
				// configuration; shared ones keep the right button hidden.
				notifyListener= this;
				setDeleteConfiguration(((XtrMasterScreen)getActivity()).getProblemList(), problem, 0L);
			}
		}else{
			problem= new PatientProblem();
			viewMode= false;
			// A new problem defaults to today's date.
			diagnosedOn= XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy");
			headerText.setText(activity11.getString(R.string.AddProblem));
		}
		if(viewMode){
			((TextView)statusLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.status));
			String shortName = problem.getShortName();
			String description = TextUtils.isEmpty(shortName)  ? problem.getDescription() : shortName;
			problemNameText.setText(description);
			// Any stored status other than Active, compared without case, is shown as Resolved.
			if(problem.getStatus().equalsIgnoreCase(activity11.getString(R.string.Active))){
				statusText.setText(problem.getStatus());
			}else{
				statusText.setText(activity11.getString(R.string.Resolved));
			}
			fromTimeText.setText(diagnosedOn);
			deleteButton.setText(getString(R.string.Edit));
			addModeLayout.setVisibility(View.GONE);
			editModeLayout.setVisibility(View.VISIBLE);
		}else{
			enterEditMode();
		}
		// Copies all status entries, then keeps only codes A and RES in their original order;
		// setStatusSelection relies on Active being at position 0 and Resolved at 1.
		ArrayList<Mlov> defaultList= new ArrayList<Mlov>();
		defaultList.addAll(statusOptions);
		statusOptions.clear();
		for (Mlov mlov : defaultList) {
			if(mlov.getCode().equalsIgnoreCase("A") || mlov.getCode().equalsIgnoreCase("RES")){
				statusOptions.add(mlov);
			}
		}
		statusAdapter= new SpinnerAdapter<Mlov>(activity11, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, statusOptions);
		statusSpinner.setAdapter(statusAdapter);
		// The problem's own status wins when it has a status id; otherwise the base fragment's
		// listTitle picks the spinner entry.
		if((listTitle!=null && listTitle.trim().length() > 0) || problem.getStatusId() > 0 ) {
			if(problem.getStatusId() > 0){
				setStatusSelection(problem.getStatus());
			}else{
				setStatusSelection(listTitle);	
			}
		}
		// Because && binds tighter than ||, either an Active problem status or an Active listTitle
		// picks the present-tense "since" label.
		if(problem.getStatus()!=null && problem.getStatus().equalsIgnoreCase(activity11.getString(R.string.Active))
				|| (listTitle!= null && listTitle.equalsIgnoreCase(activity11.getString(R.string.Active)))){
			((TextView)fromTimeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.ihavethissince));
			((TextView)fromTimeContainer.findViewById(R.id.txtLeft)).setText(getString(R.string.ihavethissince));
		}else{
			((TextView)fromTimeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.ihadthissince));
			((TextView)fromTimeContainer.findViewById(R.id.txtLeft)).setText(getString(R.string.ihadthissince));
		}
		// The listener is attached after the first selection and labels are set; onItemSelected
		// later recomputes the same labels when the status changes.
		statusSpinner.setOnItemSelectedListener(this);
		// The superclass call comes last, after this fragment's fields and views are filled in.
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Switches to the editable layout: status label, a clickable date text showing diagnosedOn,
	 * and Save on the right button. Clearing viewMode makes the next right-button tap save.
	 */
	private void enterEditMode() {
		((TextView) statusContainer.findViewById(R.id.txtLeft)).setText(getString(R.string.status));
		diagnosedOnText= (TextView) fromTimeContainer.findViewById(R.id.txtRight);
		diagnosedOnText.setText(diagnosedOn);
		diagnosedOnText.setOnClickListener(this);
		((TextView) fromTimeContainer.findViewById(R.id.txtRight)).setVisibility(View.VISIBLE);
		// The search hint is shown only for problems without a diagnosis id; onClick also opens
		// the name search only for them.
		if(problem.getPatientDiagnosisId()<=0){
			problemNameText.setHint(activity11.getString(R.string.searchProblem));
		}
		deleteButton.setText(getString(R.string.Save));
		addModeLayout.setVisibility(View.VISIBLE);
		editModeLayout.setVisibility(View.GONE);
		viewMode= false;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.imgLeft){
			getActivity().onBackPressed();
		}else if(id==R.id.btnRight){
			// In view mode the first tap only switches to edit mode; saving needs a second tap.
			if (viewMode) {
				enterEditMode();
				showDeleteView();
				headerText.setText(activity11.getString(R.string.EditProblem));
			}else{
				// A positive code id means a problem was chosen through search; otherwise a
				// message is shown and nothing is sent.
				if(problem.getCodeId() > 0){
					// The progress bar replaces the button until notifyObjectOnSucess or
					// notifyObjectOnError runs.
					progressBar.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					problem.setReportedByPatient(true);
					// Turns the display date back into the stored "dd MMM, yyyy hh:mm:ss a" form;
					// diagnosedOn itself is overwritten with that value.
					diagnosedOn= XtrDateFormatHandler.getFormatterInstance().changeDateFormat(diagnosedOn, "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
					problem.setDiagnosedOn(diagnosedOn);
					// Status id and value come from the same spinner position in the filtered
					// statusOptions list.
					problem.setStatusId(statusOptions.get(statusSpinner.getSelectedItemPosition()).getMlov_id());
					problem.setStatus(statusOptions.get(statusSpinner.getSelectedItemPosition()).getValue());
					((XtrMasterScreen)getActivity()).getProblemList().add(problem, this);
				}else{
					String errorMessage= activity11.getString(R.string.problem_msg);
					DeviceUtilities.showToastWithMessage(activity11, errorMessage);
				}
			}
		}else if(id==R.id.lnrProblemName){
			if(problem.getPatientDiagnosisId()<=0){
				((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
				Intent searchMedicalEntityIntent= new Intent(getActivity(), SearchMedicalEntityActivity.class);
				searchMedicalEntityIntent.putExtra("searchType", Constants.codeFive);
				// codeFive is both the search type and the request code that onActivityResult
				// checks.
				startActivityForResult(searchMedicalEntityIntent, Constants.codeFive);
			}
		}else if(id == R.id.txtRight){
			showDatePickerDialog(diagnosedOnText);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==Constants.codeFive){
			// Only problem is replaced here; the name text is refreshed in
			// onActivityFragmentResult.
			problem = (PatientProblem) XtrIntentDataHandler.getModelObject(problem, data);
		}
	}


	@Override
	public void notifyObjectOnSucess(final Action action) {
		// The UI work is posted to the main thread and skipped if the fragment is no longer
		// attached.
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String successMessage;
					// ADD and DELETE get their own messages; any other action is reported as an
					// update.
					if(action== Action.ADD){
						successMessage= getActivity().getString(R.string.problem_added_successfully);
					}else{
						if(action== Action.DELETE){
							successMessage= getActivity().getString(R.string.problem_deleted_successfully);
						}else{
							successMessage= getActivity().getString(R.string.problem_updated_successfully);
						}
					}
					DeviceUtilities.showToastWithMessage(activity11, successMessage);
					progressBar.setVisibility(View.GONE);
					((XtrMasterScreen)activity11).setButtonVisibility(View.VISIBLE);
					getActivity().onBackPressed();
				}
			});
		}
	}


	@Override
	public void notifyObjectOnError(final Action action) {
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The button comes back so the save can be retried.
					deleteButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}


	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode,
			Intent data) {
		// Null data leaves problem and the name text unchanged.
		if(data!=null){
			problem = (PatientProblem) XtrIntentDataHandler.getModelObject(problem, data);
			String shortName = problem.getShortName();
			// The short name is preferred, with the description as fallback when it is empty.
			String description = TextUtils.isEmpty(shortName)  ? problem.getDescription() : shortName;
			problemNameText.setText(description);
		}

	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View container,
			int position, long id) {
		// position indexes the filtered statusOptions, so Active gives "have" and Resolved gives
		// "had".
		if(statusOptions.get(position).getValue().equalsIgnoreCase(activity11.getString(R.string.Active))){
			((TextView)fromTimeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.ihavethissince));
			((TextView)fromTimeContainer.findViewById(R.id.txtLeft)).setText(getString(R.string.ihavethissince));
		}else {
			((TextView)fromTimeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.ihadthissince));
			((TextView)fromTimeContainer.findViewById(R.id.txtLeft)).setText(getString(R.string.ihadthissince));
		}		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The parameter shadows the listTitle field. Active, without case, selects position 0;
	 * anything else, including null, selects position 1.
	 */
	private void setStatusSelection(String listTitle) {
		if(listTitle!= null && listTitle.equalsIgnoreCase(activity11.getString(R.string.Active))){
			statusSpinner.setSelection(0);
		}else{
			statusSpinner.setSelection(1);
		}
	}
}
