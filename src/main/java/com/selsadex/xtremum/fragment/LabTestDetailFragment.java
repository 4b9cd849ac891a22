/*
 * Shows one patient lab test read-only, or as a form that adds a new test or edits an existing
 * one, and saves it through the lab test list held by the host activity. onCreateView binds the
 * views and subscribes to that list, and onActivityCreated, which needs those fields, chooses the
 * mode from labTestDataId. In read-only mode, sub-test results arrive asynchronously through
 * updateOnChangeInList; in the form, the right button validates the input and saves, and
 * notifyObjectOnSucess then schedules reminder alarms for planned tests and leaves the screen.
 * Attachments pass through an XtrAttachmentHandler, which calls back setAttachedFile and
 * notifyDeleteObject to keep labTestReports current, and labTestReports is handed to the record on
 * save.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.controller.reminder.XtrAlarmManager.REPEAT_INTERVAL;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.FileManager;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtest.LABTEST_STATUS;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.Reminder;
import com.selsadex.model.Reminder.REMINDER_TYPE;
import com.selsadex.model.ReminderTime;
import com.selsadex.model.ReminderTime.TIMING_SLOT;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.datetimepicker.XtrOnDateTimeSetListener;
import com.selsadex.view.custom.datetimepicker.XtrSimpleDateTimePicker;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrAttachmentHandler;
import com.selsadex.xtremum.XtrAttachmentHandler.XtrAttachmentHandlerCallBack;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.XtrMasterScreen.MENU_DIALOG_ID;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class LabTestDetailFragment extends FamilyDetailsBaseFragment implements OnClickListener, XtrFileDownloadObserver,
        XtrFragmentOnResultListener, XtrListObserver, XtrObjectNotifyListener, XtrOnDateTimeSetListener, XtrAttachmentHandlerCallBack{

    /**
     * Application context, set in onActivityCreated; it feeds the layout inflater and the alarm
     * manager, and is cast to CoreSystemContext to draw alarm request ids.
     */
    private Context appContext;
    private LinearLayout statusLayout, labTestSearchLayout, editModeLayout, editSubTestLayout, addModeLayout, labTestNameLayout, subLabTestLayout, attachmentLayout, attachmentListLayout, addStatusLayout;
    private LinearLayout prescribedLayout, dateTimeLayout;
    private RelativeLayout statusRow,labTestLabelRow, detailsRow,  prescribedRow, dateTimeRow,attachmentDetailsRow,addAttachmentRow, statusLabelRow;
    /**
     * Shown only while the status spinner is at planIndex, both on first setup in showAddMode and
     * on each later selection.
     */
    RelativeLayout reminderRow;
    private ImageButton backButton;
    private XtrTextView headerText, statusText, statusLabelText, titleText,labTestLabelText,dateTimeText, dateTimeLabel, attachLabel, attachmentTitleText,labTestNameText;
    private XtrEditText prescribedByEdit;
    private LayoutInflater inflater;
    /**
     * The host activity's shared list: it is subscribed in onCreateView and unsubscribed in
     * onDestroy. It supplies the stored record, loads sub-tests and performs the save.
     */
    private PatientLabtestList labTestList;
    private FileManager fileManager;
    /**
     * The record shown or being built. A search result replaces the whole object in
     * onActivityResult and onActivityFragmentResult, so other fields must not hold on to an
     * earlier instance.
     */
    PatientLabtest patientLabtest;
    /**
     * True while the screen shows stored values read-only. The first press of the right button
     * sets it to false and turns the screen into the form, and after that the same button saves.
     * updateOnChangeInList also reads it to choose the row layout.
     */
    private boolean editMode = true;
    /**
     * Loaded from the "LabStatus" list in onCreateView. showAddMode then narrows this same list in
     * place to the two statuses the form offers, and save indexes it by spinner position.
     */
    private ArrayList<Mlov> statusOptions;
    private int pendingCount = 0, defaultIndex = 1;
    private SpinnerAdapter<Mlov> statusAdapter;
    /**
     * The chosen date and time in "dd MMM, yyyy hh:mm a" form. An empty value means nothing was
     * chosen, and save refuses to run until it is set.
     */
    private String selectedDate = "";
    private Spinner statusSpinner;
    /**
     * Spinner position treated as the completed status, while planIndex (0) is treated as planned.
     * Both reminder handling and row visibility compare the spinner position against planIndex.
     */
    private int completedIndex = 1;
    int planIndex = 0;
    private XtrAlarmManager alarmManager;
    /**
     * The existing reminder for a stored record, looked up in onActivityCreated, or null. The
     * first save with planned status creates one.
     */
    private Reminder reminder;
    /**
     * Sub-test results from the latest SUBLABTEST notification. On save, entry i is paired with
     * child i of subLabTestLayout, so the rows must have been built from this list in the same
     * order.
     */
    private ArrayList<PatientLabtestResult> labTestResults = new ArrayList<PatientLabtestResult>();
    /**
     * Attachments of the record. setAttachedFile appends to it, notifyDeleteObject removes from
     * it, and save sets it on the record.
     */
    private ArrayList<PatientLabtestReport> labTestReports = new ArrayList<PatientLabtestReport>();
    private Switch reminderSwitch;
    /**
     * A value greater than 0 selects read-only mode for that stored record. It is restored from
     * the arguments so that a recreated fragment keeps it.
     */
    private long labTestDataId;
    /**
     * Set only when a picked date passes the birth-date check. Without it, a save of a record that
     * already has a reminder keeps the old alarms.
     */
    private boolean dateChanged;
    private XtrAttachmentHandler attachmentHandler;
    private Activity activity;

    /**
     * Used when the system recreates the fragment; the id is then read from the arguments.
     */
    public LabTestDetailFragment() {
        super();
    }

    /**
     * Stores the id both in the field and in the arguments bundle, so the no-argument constructor
     * path can restore it in onCreateView.
     */
    public LabTestDetailFragment(long labtestId) {
        super();
        this.labTestDataId = labtestId;
        Bundle arguments = new Bundle();
        arguments.putLong("labTestDataId", labtestId);
        setArguments(arguments);
        PrxLogger.e("TAG", String.valueOf(labtestId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments win over the field, which covers a fragment the system recreated through
        // the empty constructor.
        if (getArguments() != null)
            labTestDataId = getArguments().getLong("labTestDataId");
        rootView = inflater.inflate(R.layout.fragment_labtest_details, container, false);

        statusLayout = (LinearLayout) rootView.findViewById(R.id.lnrStatus);
        labTestSearchLayout = (LinearLayout) rootView.findViewById(R.id.lnrLabTestSearch);

        editModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditMode);
        addModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddMode);
        labTestNameLayout = (LinearLayout) rootView.findViewById(R.id.lnrLabTestName);
        subLabTestLayout = (LinearLayout) rootView.findViewById(R.id.lnrSubLabtest);
        attachmentLayout = (LinearLayout) rootView.findViewById(R.id.lnrAttachment);
        attachmentListLayout = (LinearLayout) rootView.findViewById(R.id.lnrAttachmentList);
        addStatusLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddStatus);

        reminderRow = (RelativeLayout) rootView.findViewById(R.id.rltReminderFilter);
        reminderSwitch = (Switch) reminderRow.findViewById(R.id.switchReminder);

        statusRow = (RelativeLayout) rootView.findViewById(R.id.rltStatus);
        labTestLabelRow = (RelativeLayout) rootView.findViewById(R.id.rltLabtestLabel);
        detailsRow = (RelativeLayout) rootView.findViewById(R.id.rltDetails);
        prescribedRow = (RelativeLayout) rootView.findViewById(R.id.rltPrescribed);
        dateTimeRow = (RelativeLayout) rootView.findViewById(R.id.rltDateTime);
        attachmentDetailsRow = (RelativeLayout) rootView.findViewById(R.id.rltAttachmentDetails);
        // Stays hidden until at least one attachment exists, either a stored report or a file
        // picked with setAttachedFile.
        attachmentDetailsRow.setVisibility(View.GONE);
        addAttachmentRow = (RelativeLayout) rootView.findViewById(R.id.rltAddAttachment);
        statusLabelRow = (RelativeLayout) rootView.findViewById(R.id.rltStatusLabel);

        prescribedLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditPrescribed);
        dateTimeLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditDateTime);
        editSubTestLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditSubTest);

        statusLabelText = (XtrTextView) statusLabelRow.findViewById(R.id.txtDetailLabel);
        titleText = (XtrTextView) rootView.findViewById(R.id.txtLabTestName);
        statusText= (XtrTextView) statusRow.findViewById(R.id.txtLeft);
        statusSpinner= (Spinner) statusRow.findViewById(R.id.spinner);
        statusSpinner.setVisibility(View.VISIBLE);

        deleteButton = (XtrButton) rootView.findViewById(R.id.btnRight);
        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
        XtrTextView reminderLabel = (XtrTextView) reminderRow.findViewById(R.id.txtLabel);
        reminderLabel.setText(getString(R.string.RemindMe));
        labTestLabelText = (XtrTextView) labTestLabelRow.findViewById(R.id.txtDetailLabel);
        labTestNameText = (XtrTextView)labTestNameLayout.findViewById(R.id.txtMedicalData);
        labTestNameLayout.findViewById(R.id.txtMedicalDataLabel).setVisibility(View.GONE);
        prescribedByEdit= (XtrEditText) prescribedRow.findViewById(R.id.edtData);
        dateTimeLabel = (XtrTextView)dateTimeRow.findViewById(R.id.txtLeft);
        dateTimeText = (XtrTextView)dateTimeRow.findViewById(R.id.txtRight);
        attachLabel  = (XtrTextView)addAttachmentRow.findViewById(R.id.txtLeft);
        attachmentTitleText = (XtrTextView)attachmentDetailsRow.findViewById(R.id.txtDetailLabel);
        // The host must be an XtrMasterScreen. Subscribing here is what routes SUBLABTEST list
        // events to updateOnChangeInList.
        labTestList = ((XtrMasterScreen) getActivity()).getLabTestList();
        labTestList.subscribe(this);

        deleteButton.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.VISIBLE);
        // A fresh list on each view creation, so the in-place filtering in showAddMode starts from
        // the full set again.
        statusOptions = new Mlov().getMlovList("LabStatus");

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        activity = getActivity();
        fileManager = FileManager.getFileManagerInstance(activity);
        inflater = LayoutInflater.from(appContext) ;
        alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(appContext);
        // The handler builds attachment views into attachmentListLayout and reports picked,
        // downloaded and deleted files back to this fragment.
        attachmentHandler = new XtrAttachmentHandler(activity, attachmentListLayout, this);
        attachmentHandler.addXtrFileDownloadObserver(this);
        // The handler gets the button and progress bar so it can toggle them while it works on
        // files.
        attachmentHandler.setLoadingView(deleteButton, progressBar);
        attachmentHandler.setAction(labTestList.getLabReportAction());
        ((XtrMasterScreen) activity).addFragmentOnResultListener(this);
        // A positive id means a stored record. The handler and result-listener setup above runs in
        // both modes, because attachments are allowed either way.
        if (labTestDataId > 0) {

            editMode = true;
            patientLabtest = ((XtrMasterScreen) getActivity()).getLabTestList().getDataById(labTestDataId);
            headerText.setText(activity.getString(R.string.LabTest));
            // The cleared list is attached to the record before sub-tests are requested, and
            // labTestReports is re-read from the record afterwards. The field therefore refers to
            // whatever list the record holds once the request has been made.
            labTestReports.clear();
            patientLabtest.setPatientLabtestReports(labTestReports);
            // The button is hidden and progress is shown until the SUBLABTEST notification
            // arrives. updateOnChangeInList then brings the button back unless the record came
            // from sharing.
            deleteButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            labTestList.loadSubLabTest(patientLabtest.getPatientLabtestId(), patientLabtest.getCodeId());
            labTestReports = patientLabtest.getPatientLabtestReports();
            // A shared record never gets the right button, so it can be neither edited nor deleted
            // here.
            if(patientLabtest.isFromSharing()) {
                deleteButton.setVisibility(View.GONE);
            } else {
                notifyListener = this;
                // notifyListener is set to this fragment before the delete configuration is passed
                // the list and the record.
                setDeleteConfiguration(((XtrMasterScreen) getActivity()).getLabTestList(), patientLabtest, 0);
            }

            // May return null. Save then creates the reminder if the test is planned.
            reminder = new Reminder().getReminderByDataAccessId(patientLabtest.getPatientLabtestId());

        } else {
            patientLabtest = new PatientLabtest();
            editMode = false;
            headerText.setText(activity.getString(R.string.AddLabTest));
        }
        // Read-only layout. The right button reads Edit, and the status rows and the
        // add-attachment row are hidden.
        if (editMode) {
            deleteButton.setText(activity.getString(R.string.Edit));
            addModeLayout.setVisibility(View.GONE);
            addStatusLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
            statusRow.setVisibility(View.GONE);
            statusLabelRow.setVisibility(View.GONE);
            prescribedRow.findViewById(R.id.txtLeft).setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
            prescribedByEdit.setVisibility(View.VISIBLE);
            addAttachmentRow.setVisibility(View.GONE);
            titleText.setText(patientLabtest.getDescription());
            XtrTextView prescribedText = (XtrTextView) prescribedLayout.findViewById(R.id.txtMedicalDataLabel);
            XtrTextView dateTimeText = (XtrTextView) dateTimeLayout.findViewById(R.id.txtMedicalDataLabel);
            String prescription;
            prescribedText.setText(activity.getString(R.string.prescribedBy));
            dateTimeText.setText(activity.getString(R.string.dateAndTime));
            // sharedBy takes precedence over recommendedBy. When both are blank, the prescriber
            // row is hidden and shows an empty string.
            if (patientLabtest.getSharedBy() != null && patientLabtest.getSharedBy().trim().length() > 0) {
                prescription = patientLabtest.getSharedBy();
            } else if (patientLabtest.getRecommendedBy() != null && patientLabtest.getRecommendedBy().trim().length() > 0) {
                prescription = patientLabtest.getRecommendedBy();
            } else {
                prescribedLayout.setVisibility(View.GONE);
                prescription = "";
            }
            // Stored dates carry seconds, while the display drops them. Save converts back with
            // the same two patterns in reverse.
            String testDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(patientLabtest.getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy hh:mm a");
            ((XtrTextView)prescribedLayout.findViewById(R.id.txtMedicalData)).setText(prescription);
            ((XtrTextView)dateTimeLayout.findViewById(R.id.txtMedicalData)).setText(testDate);
            if(patientLabtest.isFromSharing()) {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            showAddMode();
        }
        statusLabelText.setText(activity.getString(R.string.statusLabel));
        statusText.setText(activity.getString(R.string.status));
        labTestLabelText.setText(activity.getString(R.string.LabTest));
        labTestNameText.setHint(activity.getString(R.string.searchLabTest));
        prescribedByEdit.setHint(activity.getString(R.string.prescribedBy));
        dateTimeLabel.setText(activity.getString(R.string.dateAndTime));
        attachLabel.setText(activity.getString(R.string.attachfiles));
        attachmentTitleText.setText(activity.getString(R.string.attachMentTitle));

        // The watcher gets the label container and label view of the prescriber row together with
        // its edit field.
        prescribedByEdit.addTextChangedListener(new XtrTextWatcher(activity, prescribedRow.findViewById(R.id.lnrLeft), (TextView)prescribedRow.findViewById(R.id.txtLabel),prescribedByEdit));
        attachLabel.setOnClickListener(this);
        // For a stored record the form fields are filled in advance, so pressing Edit shows the
        // current values. The prescriber field uses the same sharedBy-before-recommendedBy order
        // as the read-only row.
        if (patientLabtest.getPatientLabtestId() > 0) {
            if (patientLabtest.getSharedBy() != null && patientLabtest.getSharedBy().trim().length() > 0) {
                prescribedByEdit.setText(patientLabtest.getSharedBy());
            } else if (patientLabtest.getRecommendedBy() != null && patientLabtest.getRecommendedBy().trim().length() > 0) {
                prescribedByEdit.setText(patientLabtest.getRecommendedBy());
            }
            labTestNameText.setText(patientLabtest.getDescription());
            // selectedDate holds the display form here, which is the same format DateTimeSet
            // writes and save parses.
            selectedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(patientLabtest.getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy hh:mm a");
            dateTimeText.setText(selectedDate);
            // Stored reports are rebuilt as attachment views. The details row is shown only when
            // there is at least one report.
            if(labTestReports != null && labTestReports.size() > 0) {
                attachmentListLayout.setVisibility(View.VISIBLE);
                attachmentListLayout.removeAllViews();
                attachmentDetailsRow.setVisibility(View.VISIBLE);
                for(PatientLabtestReport labtestReport : labTestReports) {
                    attachmentHandler.buildAttachmentView(labtestReport.getLabReportName(), labtestReport.getFileExtension(), labtestReport.getFilePath(), labtestReport);
                }
            }

        } else {
            // A new record shows the Select prompt, and selectedDate stays empty until a date is
            // picked.
            dateTimeText.setText(getString(R.string.Select));
        }

        // The switch reflects the stored flag before its listener is attached, so this initial
        // setChecked does not write back into the record.
        if (patientLabtest.isEnableReminder()) {
            reminderSwitch.setChecked(true);
        } else {
            reminderSwitch.setChecked(false);
        }
        // Each toggle updates both the enable flag and the display flag of the record together.
        reminderSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patientLabtest.setEnableReminder(isChecked);
                patientLabtest.setCanDisplayReminder(isChecked);
            }
        });

        backButton.setOnClickListener(this);
        labTestNameLayout.setOnClickListener(this);
        dateTimeRow.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The base class runs last, after all views of this fragment are configured.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Turns the screen into the form: the right button becomes Save, the status and attachment
     * rows appear, and the status spinner is rebuilt from the narrowed options.
     */
    private void showAddMode() {
        deleteButton.setText(getString(R.string.Save));
        prescribedRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        prescribedRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        addModeLayout.setVisibility(View.VISIBLE);
        addStatusLayout.setVisibility(View.VISIBLE);
        editModeLayout.setVisibility(View.GONE);
        prescribedRow.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.VISIBLE);
        prescribedByEdit.setVisibility(View.VISIBLE);
        statusRow.setVisibility(View.VISIBLE);
        statusLabelRow.setVisibility(View.VISIBLE);
        addAttachmentRow.setVisibility(View.VISIBLE);

        // Copies the options, clears the shared list and re-adds only COMPL and PSCR with form
        // labels. A second call, for example after pressing Edit, keeps the same two entries,
        // because both codes pass the test again.
        ArrayList<Mlov> tempStatusOptions = new ArrayList<Mlov>();
        tempStatusOptions.addAll(statusOptions);
        statusOptions.clear();
        for (Mlov mlov : tempStatusOptions){
            if(mlov.getCode().equalsIgnoreCase(LABTEST_STATUS.COMPL.toString())||mlov.getCode().equalsIgnoreCase(LABTEST_STATUS.PSCR.toString())){
                if(mlov.getCode().equalsIgnoreCase(LABTEST_STATUS.COMPL.toString())){
                    mlov.setValue(activity.getString(R.string.AlreadyDoneStatus));
                }else{
                    mlov.setValue(activity.getString(R.string.PlanToDoStatus));
                }
                statusOptions.add(mlov);
            }

        }

        // The adapter wraps statusOptions itself, so spinner positions and the indexes used on
        // save refer to the same list.
        statusAdapter = new SpinnerAdapter<Mlov>(activity,R.layout.spinner_selected_item,R.layout.spinner_dropdown_item,statusOptions);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the planned position reveals the reminder switch, and any other
                // position hides it.
                if (position == planIndex) {
                    reminderRow.setVisibility(View.VISIBLE);
                } else {
                    reminderRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only a record with a positive numeric status id gets a preselected status; a new record
        // keeps the spinner default.
        if (patientLabtest != null && patientLabtest.getLabStatusId()!= null && Long.parseLong(patientLabtest.getLabStatusId()) > 0) {
            if (patientLabtest.getStatus().equals((PatientLabtest.LABTEST_STATUS.PSCR))) {
                statusSpinner.setSelection(planIndex);
                reminderRow.setVisibility(View.VISIBLE);
            } else {
                statusSpinner.setSelection(completedIndex);
                reminderRow.setVisibility(View.GONE);
            }
            // Selecting by the stored status id runs after the index-based selection and
            // determines the final position when a match is found.
            DeviceUtilities.setSpinnerSelectionById(statusSpinner,statusAdapter,Long.parseLong( patientLabtest.getLabStatusId()));
        }
    }

    /**
     * Each call draws a new alarm request id from the application context. The reminder must
     * already be non-null, because its id is copied in.
     */
    private ReminderTime buildReminderTime(Calendar cal) {
        ReminderTime reminderTime = new ReminderTime();
        reminderTime.setAlarmRequestId(((CoreSystemContext) appContext).getNextAlarmRequestId());
        reminderTime.setReminderTime(cal.getTimeInMillis());
        reminderTime.setTimingSlot(TIMING_SLOT.CUSTOM.toString());
        reminderTime.setReminderId(reminder.getReminderId());
        return reminderTime;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;

            case R.id.btnRight:
                // The first press switches from read-only to form. The editable sub-test rows are
                // built from the results already loaded, and showAddMode then relabels the button
                // Save, so the next press takes the save branch.
                if (editMode) {
                    editMode = false;
                    subLabTestLayout.setVisibility(View.VISIBLE);
                    buildEditSubLabTests();
                    showDeleteView();
                    showAddMode();
                    attachmentHandler.showDeleteButton();
                    headerText.setText(activity.getString(R.string.EditlabTest));
                } else {
                    // Save needs a code id, which the search result sets, and then a date. Each
                    // missing piece produces its own toast and stops the save.
                    if (patientLabtest.getCodeId() != null && patientLabtest.getCodeId().trim().length() > 0) {
                        if (selectedDate != null && selectedDate.trim().length() > 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            patientLabtest.setPatientLabtestReports(labTestReports);
                            // Converts the display date back to the stored pattern with seconds.
                            String recommendedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(selectedDate, "dd MMM, yyyy hh:mm a", "dd MMM, yyyy hh:mm:ss a");
                            patientLabtest.setRecommendedDate(recommendedDate);
                            // The status id and enum both come from the option under the spinner,
                            // and any code other than COMPL becomes PSCR.
                            patientLabtest.setLabStatusId(""+statusOptions.get(statusSpinner.getSelectedItemPosition()).getMlov_id());
                            if(statusOptions.get(statusSpinner.getSelectedItemPosition()).getCode().equalsIgnoreCase(LABTEST_STATUS.COMPL.toString())){
                                patientLabtest.setStatus(LABTEST_STATUS.COMPL);
                            }else{
                                patientLabtest.setStatus(LABTEST_STATUS.PSCR);
                            }
                            // A blank prescriber field saves the localized "by me" text instead.
                            if (prescribedByEdit.getText() != null && prescribedByEdit.getText().toString().trim().length() > 0) {
                                patientLabtest.setRecommendedBy(prescribedByEdit.getText().toString());
                            } else{
                                patientLabtest.setRecommendedBy(activity.getString(R.string.byMe));
                            }
                            // Only rows with a typed value are sent. For example, with three
                            // sub-tests and a value only in row 2, the list holds just
                            // labTestResults.get(1), carrying that value and the abnormal flag
                            // read from its button label.
                            ArrayList<PatientLabtestResult> reqlabTestResults = new ArrayList<PatientLabtestResult>();
                            for (int i = 0; i < labTestResults.size(); i++) {
                                View view = subLabTestLayout.getChildAt(i);
                                String subTestValue = ((XtrEditText) view.findViewById(R.id.txtTestData)).getText().toString();
                                String filterValue = ((XtrButton) view.findViewById(R.id.btnFilter)).getText().toString();
                                if (subTestValue != null && subTestValue.trim().length() > 0) {
                                    PatientLabtestResult subLabTest = labTestResults.get(i);
                                    subLabTest.setObservedValue(subTestValue);
                                    if (filterValue.equalsIgnoreCase(activity.getString(R.string.itsAbNormal))) {
                                        subLabTest.setAbnormal(true);
                                    } else {
                                        subLabTest.setAbnormal(false);
                                    }
                                    reqlabTestResults.add(subLabTest);
                                }
                            }
                            // When no row has a value, the record keeps whatever results it
                            // already had.
                            if (reqlabTestResults.size() > 0) {
                                patientLabtest.setPatientLabtestResults(reqlabTestResults);
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.GONE);
                            // The outcome comes back through notifyObjectOnSucess or
                            // notifyObjectOnError, which restore the progress bar and button.
                            labTestList.add(patientLabtest, this);
                        } else {
                            DeviceUtilities.showToastWithMessage(activity, activity.getString(R.string.please_select_Date_And_Time));
                        }
                    } else {
                        DeviceUtilities.showToastWithMessage(activity, activity.getString(R.string.labtest_msg));
                    }
                }
                break;

            case R.id.lnrLabTestName:
                // The test can be chosen only for a new record. Its result comes back as code 2000
                // through onActivityFragmentResult, or by request code through onActivityResult.
                if (patientLabtest.getPatientLabtestId() <= 0) {
                    ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
                    Intent intent;
                    intent = new Intent(getActivity(), SearchMedicalEntityActivity.class);
                    intent.putExtra("searchType", Constants.LABTEST_SEARCH_TYPE);
                    startActivityForResult(intent, Constants.LABTEST_SEARCH_TYPE);
                }
                break;

            // Opens the document menu. The chosen file returns through onActivityFragmentResult to
            // the attachment handler, and from there to setAttachedFile.
            case R.id.txtLeft:
                deleteButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                ((XtrMasterScreen) activity).loadAndShowDocumentView(MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);
                break;

            case R.id.rltDateTime:
                XtrSimpleDateTimePicker dialog = null;
                // The picker opens on the current selection when there is one, otherwise on the
                // current time.
                if(selectedDate != null && selectedDate.trim().length() > 0){
                    dialog = XtrSimpleDateTimePicker.make("", new Date(selectedDate),
                            this, getActivity().getSupportFragmentManager());

                }else{
                     dialog = XtrSimpleDateTimePicker.make("", new Date(),
                            this, getActivity().getSupportFragmentManager());

                }
                dialog.show();
                break;

        }
    }
    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent intent) {
        super.onActivityResult(requestcode, resultCode, intent);
        if(requestcode == Constants.LABTEST_SEARCH_TYPE) {
            patientLabtest = (PatientLabtest)XtrIntentDataHandler.getModelObject(patientLabtest, intent);
        }
    }

    @Override
    public void notifyObjectOnSucess(final Action action) {
        if (getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message;
                    if (action == Action.ADD) {
                        // After an add, the record carries the id it was stored under, and a new
                        // reminder is keyed to that id.
                        labTestDataId = patientLabtest.getPatientLabtestId();
                        PrxLogger.i("TAG", "MEDICATION, medication id after adding = " + labTestDataId);
                        message = getActivity().getString(R.string.Labtest_added_successfully);
                        // Reminders are handled only when the spinner is on the planned position.
                        if (statusSpinner.getSelectedItemPosition() == planIndex) {
                            if (reminder == null) {
                                reminder = new Reminder();
                                reminder.setDataAccessId(labTestDataId);
                                reminder.setPersonId(((XtrMasterScreen) getActivity()).getSelectedMember().getPersonId());
                                reminder.setPatientName(((XtrMasterScreen) getActivity()).getSelectedMember().getFirstAndLastName());
                                reminder.setPatientId(((XtrMasterScreen) getActivity()).getSelectedMember().getPatientId());
                                reminder.setMessage("");
                                reminder.setReminderType(REMINDER_TYPE.LABTEST_REMINDER.toString());
                                reminder.setRepeatInterval(REPEAT_INTERVAL.ON_SAME_DAY.toString());
                                reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
                            }
                            // Two alarm times are built from the test time: 15 minutes before it,
                            // and 08:00 on the same day. For a test at 10:30 AM, they are 10:15 AM
                            // and 08:00 AM.
                            Date labDate = XtrDateFormatHandler.getFormatterInstance().getDateFromString(selectedDate, "dd MMM, yyyy hh:mm a");
                            LinkedList<ReminderTime> reminderTimes = new LinkedList<ReminderTime>();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(labDate);
                            cal.add(Calendar.MINUTE, -15);
                            reminderTimes.add(buildReminderTime(cal));
                            cal = Calendar.getInstance();
                            cal.setTime(labDate);
                            // Set Reminder at 8:00 am on that day
                            cal.set(Calendar.HOUR_OF_DAY, 8);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            reminderTimes.add(buildReminderTime(cal));

                            // An existing reminder has its alarms replaced only if the date
                            // changed: the old times are cancelled first and the new ones
                            // registered after. Otherwise the times just built, with their newly
                            // drawn request ids, are dropped.
                            if (reminder.getReminderId() > 0) {
                                if (dateChanged) {
                                    LinkedList<ReminderTime> oldReminderTimes = reminder.getReminderTime();
                                    alarmManager.cancelOldReminders(reminder.getReminderId(), new ArrayList<ReminderTime>(oldReminderTimes));
                                    dateChanged = false;
                                    reminder.setReminderTime(reminderTimes);
                                    alarmManager.updateAlarmForReminder(new ArrayList<ReminderTime>(reminderTimes));
                                }
                            } else {
                                reminder.setReminderTime(reminderTimes);
                                alarmManager.setAlarmForReminder(reminder, Constants.LABTEST_REMINDER_ALARM);
                            }
                        }
                    } else if (action == Action.DELETE) {
                        message = getActivity().getString(R.string.Labtest_deleted_successfully);
                    } else {
                        // Update follows the same reminder steps as add. A reminder created here
                        // is keyed to labTestDataId, the id the screen was opened with.
                        message = getActivity().getString(R.string.Labtest_updated_successfully);
                        if (statusSpinner.getSelectedItemPosition() == planIndex) {
                            if (reminder == null) {
                                reminder = new Reminder();
                                reminder.setDataAccessId(labTestDataId);
                                reminder.setPersonId(((XtrMasterScreen) getActivity()).getSelectedMember().getPersonId());
                                reminder.setPatientName(((XtrMasterScreen) getActivity()).getSelectedMember().getFirstAndLastName());
                                reminder.setPatientId(((XtrMasterScreen) getActivity()).getSelectedMember().getPatientId());
                                reminder.setMessage("");
                                reminder.setReminderType(REMINDER_TYPE.LABTEST_REMINDER.toString());
                                reminder.setRepeatInterval(REPEAT_INTERVAL.ON_SAME_DAY.toString());
                                reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
                            }
                            Date labDate = XtrDateFormatHandler.getFormatterInstance().getDateFromString(selectedDate, "dd MMM, yyyy hh:mm a");
                            LinkedList<ReminderTime> reminderTimes = new LinkedList<ReminderTime>();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(labDate);
                            cal.add(Calendar.MINUTE, -15);
                            reminderTimes.add(buildReminderTime(cal));
                            cal = Calendar.getInstance();
                            cal.setTime(labDate);
                            // Set Reminder at 8:00 am on that day
                            cal.set(Calendar.HOUR_OF_DAY, 8);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            reminderTimes.add(buildReminderTime(cal));
                            if (reminder.getReminderId() > 0) {
                                if(dateChanged){
                                    LinkedList<ReminderTime> oldReminderTimes = reminder.getReminderTime();
                                    alarmManager.cancelOldReminders(reminder.getReminderId(), new ArrayList<ReminderTime>(oldReminderTimes));
                                    dateChanged = false;
                                    reminder.setReminderTime(reminderTimes);
                                    alarmManager.updateAlarmForReminder(new ArrayList<ReminderTime>(reminderTimes));
                                }
                            } else {
                                reminder.setReminderTime(reminderTimes);
                                alarmManager.setAlarmForReminder(reminder, Constants.LABTEST_REMINDER_ALARM);
                            }
                        }
                    }
                    // Runs for add, update and delete alike. The progress bar is hidden before
                    // leaving the screen.
                    DeviceUtilities.showToastWithMessage(activity, message);
                    progressBar.setVisibility(View.GONE);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void notifyObjectOnError(Action action) {
        if (getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progressBar is checked for null here, which the success path does not do.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    deleteButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Appends one editable row per result to subLabTestLayout without clearing it first. The
     * caller clears the layout when the rows must be replaced.
     */
    private void buildEditSubLabTests() {
        for (PatientLabtestResult subLabTest : labTestResults) {
            View view = inflater.inflate(R.layout.include_row_sub_labtest_add, null, false);
            ((XtrTextView) view.findViewById(R.id.txtMedicalData)).setText(subLabTest.getTestName());
            XtrButton btnFilter = (XtrButton) view.findViewById(R.id.btnFilter);
            XtrButton btnUnit = (XtrButton) view.findViewById(R.id.btnUnit);
            if (subLabTest.getObsUnits() != null && subLabTest.getObsUnits().trim().length() > 0) {
                btnUnit.setText(subLabTest.getObsUnits());
                btnUnit.setVisibility(View.VISIBLE);
            }
            // Every row starts as Normal. The button toggles between the Normal and Abnormal
            // labels and their colours, and save reads this label text back to set the abnormal
            // flag.
            btnFilter.setText(activity.getString(R.string.itsNormal));
            btnFilter.setOnClickListener(new OnClickListener() {
                @Override
                 public void onClick(View v) {
                        if (((Button) v).getText().toString().equalsIgnoreCase(activity.getString(R.string.itsNormal))) {
                            ((Button) v).setText(activity.getString(R.string.itsAbNormal));
                        ((Button) v).setTextColor(activity.getResources().getColor(R.color.ab_normal_subtest_labtest_text_color));
                    } else {
                        ((Button) v).setText(activity.getString(R.string.itsNormal));
                        ((Button) v).setTextColor(activity.getResources().getColor(R.color.normal_subtest_labtest_text_color));
                    }
                }
            });
            // Only results that were stored before restore their flag and value. A stored "0.0"
            // shows as an empty field, as it does in the read-only rows.
            if (subLabTest.getPatientLabtestResultId() > 0) {
                // A null flag, as in a result saved with none, shows as Normal.
                if (Boolean.TRUE.equals(subLabTest.isAbnormal())) {
                    btnFilter.setText(activity.getString(R.string.itsAbNormal));
                } else {
                    btnFilter.setText(activity.getString(R.string.itsNormal));
                }
                String observedValue = subLabTest.getObservedValue();
                observedValue = !TextUtils.isEmpty(observedValue) && !observedValue.equalsIgnoreCase("0.0") ? observedValue : "";
                ((XtrEditText) view.findViewById(R.id.txtTestData)).setText(observedValue);
            }
            // Numeric results get number input and the digitValidation key listener, and the
            // decimal filter below applies to them alone.
            if (subLabTest.getObservedValueType() != null && subLabTest.getObservedValueType().equalsIgnoreCase("NUM")) {
                ((XtrEditText) view.findViewById(R.id.txtTestData)).setInputType(InputType.TYPE_CLASS_NUMBER);
                ((XtrEditText) view.findViewById(R.id.txtTestData)).setKeyListener(DigitsKeyListener.getInstance(activity.getString(R.string.digitValidation)));
            }
            // Used inside the filter to read the whole current text, because the filter arguments
            // describe only the edit itself.
            final EditText editText = (XtrEditText) view.findViewById(R.id.txtTestData);
            // Allows at most 7 digits before the decimal point and 9 after it
            ((XtrEditText) view.findViewById(R.id.txtTestData)).setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE){
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Other result types keep the text as typed.
                    if (subLabTest.getObservedValueType() == null || !subLabTest.getObservedValueType().equalsIgnoreCase("NUM")) {
                        // Returning null keeps the edit unchanged.
                        return null;
                    }
                    // An empty field accepts the first input as typed. Otherwise the check runs on
                    // the old text with the input appended.
                    String oldText = editText.getText().toString();
                    if(oldText.isEmpty()){
                        source = null;
                    }else{
                        CharSequence oldCs = source;
                        source = editText.getText() + source.toString();
                        if(source.equals(".")) {

                            source = "0.";
                        }
                        else{
                            // Without a decimal point, more than 7 digits are rejected. For
                            // example, "1234567" plus "8" gives "12345678", which is 8 long, so
                            // the "8" is dropped.
                            if(source.toString().indexOf(".") == -1){
                                if(source.length()>7){
                                    source="";
                                    return source;

                                }

                            }
                            else{
                                // With a point present, the check uses the point position in the
                                // old text, or in the combined text if the point is being typed
                                // now.
                                int cursorPos = editText.getSelectionStart();
                                int substringEnds = 0;
                                if(oldText.indexOf(".")==-1){
                                    substringEnds = source.toString().indexOf(".");
                                }
                                else{
                                    substringEnds = oldText.indexOf(".");
                                }

                                // Input at or before the point is allowed unless 7 integer digits
                                // already exist. A typed "." is always allowed: "12" plus "." has
                                // the cursor at 2, the point at 2 and 2 integer digits, so "." is
                                // returned.
                                if(cursorPos <= substringEnds){
                                    PrxLogger.i("cursor position", "in left");
                                    if(oldText.substring(0,substringEnds).length()>=7 && !oldCs.toString().equalsIgnoreCase(".") ){
                                        oldCs="";
                                    }
                                    return oldCs;
                                }
                                else{
                                    // Past the point, more than 9 fraction digits are rejected.
                                    // "1.123456789" plus "0" gives 10 digits after the point, so
                                    // the "0" is dropped.
                                    int substringStart = source.toString().indexOf(".")+1;
                                    String endOfStringAfterDecPosition = source.toString().substring(substringStart);
                                    if(endOfStringAfterDecPosition.length()>9){
                                        oldCs="";
                                        return oldCs;
                                    }

                                }

                            }
                            // Input within the limits still passes the unsigned, decimal digit
                            // filter of the base listener.
                            source = super.filter(oldCs, start, end, dest, dstart, dend);
                        }
                    }
                    return source;
                }
            }});
            subLabTestLayout.addView(view);
        }
    }

    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
        // Result code 2000 carries a chosen lab test: the record is replaced, the old sub-test
        // rows are cleared, and new sub-tests are requested with progress showing.
        if (resultCode == 2000 && data != null) {
            patientLabtest = (PatientLabtest)XtrIntentDataHandler.getModelObject(patientLabtest, data);
            labTestNameText.setText(patientLabtest.getDescription());
            labTestNameText.setTextColor(activity.getResources().getColor(R.color.labtest_text_color));
            deleteButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The rows are cleared here because buildEditSubLabTests, which runs when the new
            // sub-tests arrive in form mode, only appends.
            subLabTestLayout.removeAllViews();
            labTestList.loadSubLabTest(patientLabtest.getPatientLabtestId(), patientLabtest.getCodeId());

        } else {
            // Any other code is an attachment result. The loader view is shown only on RESULT_OK,
            // but the handler receives every result.
            if(resultCode == Activity.RESULT_OK) {
                ((XtrMasterScreen) activity).showDocumentAttachmentLoaderView();
            }
            attachmentHandler.loadDocumentForUpload(requestCode, data);
         }
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, final Action action, long id) {
        if (getActivity() != null) {
            if (action == Action.SUBLABTEST) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(patientLabtest != null && !patientLabtest.isFromSharing())
                        {
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        labTestResults.clear();
                        labTestResults.addAll((ArrayList<PatientLabtestResult>) list);
                        if (labTestResults.size() > 0) {
                            // Read-only mode adds one text row per result to editSubTestLayout;
                            // the form mode builds editable rows instead.
                            if (editMode) {
                                editSubTestLayout.setVisibility(View.VISIBLE);
                                View view;
                                for (PatientLabtestResult subTest : labTestResults) {
                                    view = inflater.inflate(R.layout.include_row_sub_labtest, null, false);
                                    ((XtrTextView) view.findViewById(R.id.txtMedicalData)).setText(subTest.getTestName());
                                    String value = "";
                                    XtrTextView filterText = (XtrTextView) view.findViewById(R.id.txtMedicalDataLabel);
                                    // A value is shown only when it is present and not "0.0".
                                    // Otherwise the row shows an empty label.
                                    if (!TextUtils.isEmpty(subTest.getObservedValue()) && !subTest.getObservedValue().equalsIgnoreCase("0.0")) {
                                        filterText.setVisibility(View.VISIBLE);
                                        Spanned observedValue = Html.fromHtml(subTest.getObservedValue());
                                    if (subTest.getObsUnits() != null && subTest.getObsUnits().trim().length() > 0) {
                                        try{
                                            // The unit is re-read from its ISO-8859-1 bytes as
                                            // UTF-8. If that throws, value stays empty, and only
                                            // the normal or abnormal suffix may follow.
                                            byte[] bytes = subTest.getObsUnits().getBytes("ISO-8859-1");
                                            String unit = new String(bytes, "UTF-8");
                                            value = observedValue + " " + unit;
                                         } catch(Exception e){
                                        }
                                    } else {
                                        value = observedValue + " ";
                                    }
                                    // A missing flag adds no suffix and uses the normal colour. A
                                    // set flag appends ", " and the matching label.
                                    if (subTest.isAbnormal() == null) {
                                        filterText.setTextColor(activity.getResources().getColor(R.color.normal_subtest_labtest_text_color));
                                    } else
                                    if (subTest.isAbnormal()) {
                                        value = value + ", " + activity.getString(R.string.itsAbNormal);
                                        filterText.setTextColor(activity.getResources().getColor(R.color.ab_normal_subtest_labtest_text_color));
                                    } else {
                                        value = value + ", " + activity.getString(R.string.itsNormal);
                                        filterText.setTextColor(activity.getResources().getColor(R.color.normal_subtest_labtest_text_color));
                                    }
                                    }
                                    ((XtrTextView) view.findViewById(R.id.txtMedicalDataLabel)).setText(value);
                                    editSubTestLayout.addView(view);

                                }
                            } else {
                                // In form mode, for example after a new test was chosen, editable
                                // rows are built instead.
                                subLabTestLayout.setVisibility(View.VISIBLE);
                                buildEditSubLabTests();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void DateTimeSet(Date date) {
        String masterDate = ((XtrMasterScreen) activity).getSelectedMember().getDateOfBirth();
        Date birthDate = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(masterDate, "dd MMM, yyyy hh:mm:ss a");
        String identifyTag = activity.getString(R.string.LabTest);
        String pickedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "dd MMM, yyyy hh:mm a").toString();
        Date dateObject = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(pickedDate, "dd MMM, yyyy hh:mm a");
        // Only a date accepted against the birth date updates selectedDate and the text, and sets
        // dateChanged. dateChanged is what lets save replace existing alarms.
        if(DeviceUtilities.isValidDateAsPerDOB(activity, birthDate, dateObject, identifyTag)){
             selectedDate = pickedDate;
             dateTimeText.setText(selectedDate);
             dateChanged = true;
         }
    }

    @Override
    public void notifyFileData(final byte[] fileData, final String fileName) {
        if(fileData != null && fileData.length > 0) {
            fileManager.encryptAndAddFileInAppFolder(fileName, fileData);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(patientLabtest != null && !patientLabtest.isFromSharing())
                    {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                    fileManager.decryptAndShowFile(fileName);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the subscribe in onCreateView, so the list no longer calls back into this
        // fragment.
        super.onDestroy();
        labTestList.unsubscribe(this);
    }

    @Override
    public void setAttachedFile(byte[] fileData, String fileExtension, String fileName, String filePath)
    {
        attachmentDetailsRow.setVisibility(View.VISIBLE);
        PatientLabtestReport patientLabtestReport = new PatientLabtestReport();
        patientLabtestReport.setFileData(fileData);
        patientLabtestReport.setFilename(fileName);
        patientLabtestReport.setFileExtension(fileExtension);
        patientLabtestReport.setFileLength(fileData.length);
        patientLabtestReport.setLabReportName(fileName);
        attachmentHandler.buildAttachmentView(fileName, fileExtension, filePath, patientLabtestReport);
        attachmentListLayout.setVisibility(View.VISIBLE);
        fileManager.encryptAndAddFileInAppFolder(fileName + "." + fileExtension, fileData);
        labTestReports.add(patientLabtestReport);
        progressBar.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        ((XtrMasterScreen) activity).hideDocumentAttachmentLoaderView();
    }

    @Override
    public void notifyDeleteObject(XtrSQLWrapper wrapper) {
        labTestReports.remove(wrapper);

    }

}
