/*
 * Shows one radiology entry of the selected family member, either read-only or as an editable
 * form, and saves it through the host screen's imaging list. onActivityCreated picks the mode from
 * patientDiagnosisId: a positive id loads the entry from the host's imaging list and starts
 * read-only, while zero creates an empty PatientImaging and starts editable. The fields
 * patientImaging, reports, dateString and viewMode carry state between onClick, the date picker,
 * search results and the attachment callbacks. A save copies the form into patientImaging and
 * passes it to the imaging list, whose success or error callback restores the buttons. Attachments
 * are drawn by XtrAttachmentHandler and stored encrypted by FileManager.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.FileManager;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientImagingReport;
import com.selsadex.model.PatientImagingTextReport;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrAttachmentHandler;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that shows, adds and edits the details of a patient's radiology test,
 * such as its name, status, date, recommending doctor, attachments and comments.
 */
public class RadiologyDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, XtrFileDownloadObserver,
        XtrFragmentOnResultListener, XtrObjectNotifyListener, XtrAttachmentHandler.XtrAttachmentHandlerCallBack {

    /**
     * Application context used for inflating comment rows and building intents; it is only set in
     * onActivityCreated, so it is null before that.
     */
    Context appContext;
    private RelativeLayout primaryDoctorRelativeLayout, statusRelativeLayout, fromTimeRelativeLayout, sharedRelativeLayout,
            addAttachmentRelativeLayout, attachmentDetailsLayout;
    private LinearLayout addModeLayout, editModeLayout, radiologyNameLayout, statusLayout, fromTimeLayout, doctorDetailsLayout,
            attachmentListLayout, commentListLayout;
    private LinearLayout commentLayout, attachmentLayout;
    private XtrTextView statusText, radiologyNameText, dateText, headerText, dateValueText;
    private XtrEditText doctorEditText;
    private XtrTextView addAttachmentText;
    private XtrTextView commentLabelText, attachmentTitleText;
    private LayoutInflater layoutInflater;
    /**
     * Attachment reports shown on the screen: loaded entries fill it, setAttachedFile appends new
     * files, notifyDeleteObject removes them, and a save hands it to patientImaging.
     */
    private ArrayList<PatientImagingReport> reports;
    /**
     * True means the read-only layout is shown; setupAddMode sets it to false and no code here
     * sets it back to true.
     */
    private boolean viewMode = true;
    private ArrayList<Mlov> statusMlovList;
    private PatientImaging patientImaging;
    private SpinnerAdapter<Mlov> statusAdapter;
    private Spinner statusSpinner;
    private FileManager fileManager;
    /**
     * Date held in "dd MMM, yyyy" form while the screen is open; the save branch of onClick
     * converts it to the full timestamp form before storing it.
     */
    private String dateString = "";
    private XtrAttachmentHandler attachmentHandler;
    /**
     * Zero, as left by the no-argument constructor, makes onActivityCreated open the screen in add
     * mode.
     */
    private long patientDiagnosisId;
    private Activity parentActivity;
    private ImageButton leftImageButton;

    /**
     * Leaves patientDiagnosisId at zero, so the fragment starts with an empty entry in editable
     * mode.
     */
    public RadiologyDetailFragment() {
        reports = new ArrayList<PatientImagingReport>();
    }

    /**
     * Instantiates a new RadiologyDetailFragment.
     *
     * @param patientDiagnosisId the patient diagnosis id
     */
    public RadiologyDetailFragment(long patientDiagnosisId) {
        // The list is created here so it is never null when onActivityCreated clears it.
        reports = new ArrayList<PatientImagingReport>();
        this.patientDiagnosisId = patientDiagnosisId;
        PrxLogger.e("PatientDiagnosisId", String.valueOf(patientDiagnosisId));
    }

    /**
     * (Initialize all the views and its related task in this method).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself; rootView is an inherited field.
        rootView = inflater.inflate(R.layout.fragment_radiology_details, container, false);
        radiologyNameLayout = (LinearLayout) rootView.findViewById(R.id.lnrRadiologyName);
        statusLayout = (LinearLayout) rootView.findViewById(R.id.lnrStatus);
        fromTimeLayout = (LinearLayout) rootView.findViewById(R.id.lnrFromTime);
        editModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditMode);
        addModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddMode);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        // The inherited deleteButton is the header's right button, whose text switches between
        // Save and Edit and which handles both save and edit in onClick.
        deleteButton = (XtrButton) rootView.findViewById(R.id.btnRight);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
        statusRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rltStatus);
        fromTimeRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rltFromTime);
        sharedRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rltShared);
        primaryDoctorRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rltPrimaryDoctor);

        doctorDetailsLayout = (LinearLayout) rootView.findViewById(R.id.lnrDoctorDetails);
        attachmentLayout = (LinearLayout) rootView.findViewById(R.id.lnrAttachment);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.lnrComment);
        attachmentListLayout = (LinearLayout) rootView.findViewById(R.id.lnrAttachmentList);
        commentListLayout = (LinearLayout) rootView.findViewById(R.id.lnrCommentList);
        attachmentDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.rltAttachmentDetails);
        addAttachmentRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rltAddAttachment);
        statusSpinner = (Spinner) statusRelativeLayout.findViewById(R.id.spinner);
        statusSpinner.setVisibility(View.VISIBLE);
        // Status choices are read by the list name "RadiologyStatus"; setupAddMode later
        // overwrites their display values.
        statusMlovList = new Mlov().getMlovList("RadiologyStatus");

        commentLabelText = (XtrTextView) commentLayout.findViewById(R.id.txtDetailLabel);
        commentLabelText.setText("Comment");
        radiologyNameText = (XtrTextView) radiologyNameLayout.findViewById(R.id.txtMedicalData);
        statusText = (XtrTextView) statusLayout.findViewById(R.id.txtMedicalData);
        dateText = (XtrTextView) fromTimeLayout.findViewById(R.id.txtMedicalData);
        doctorEditText = (XtrEditText) primaryDoctorRelativeLayout.findViewById(R.id.edtData);
        ((TextView) radiologyNameLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Radiology));

        // This text has the id txtLeft, so its clicks reach the R.id.txtLeft case in onClick,
        // which opens the document menu.
        addAttachmentText = (XtrTextView) addAttachmentRelativeLayout.findViewById(R.id.txtLeft);
        attachmentTitleText = (XtrTextView) attachmentDetailsLayout.findViewById(R.id.txtDetailLabel);
        leftImageButton.setOnClickListener(this);
        leftImageButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setText(getString(R.string.Save));
        deleteButton.setOnClickListener(this);
        // A tap on the name row opens the search screen, but only while no radiology has been
        // chosen.
        radiologyNameLayout.setOnClickListener(this);
        // Loading Document View
        attachmentDetailsLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows a date picker; a chosen date that is valid for the selected member's date of birth
     * is written to the given text view.
     *
     * @param textValue the text value
     */
    public void showDatePickerDialog(final TextView textValue) {
        // The picker opens on the current dateString, so it shows the loaded, defaulted or last
        // picked date.
        final DatePickerFragment mDatePicker = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(),
                dateString);
        mDatePicker.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are replaced, so the time of day stays at the current
                // time; Calendar.MONTH is zero-based like the picker's monthOfYear, so it is set
                // as given.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
                // The day is not zero-padded and the month name is the short name in the device
                // locale, so in English day 5 of month index 2 gives "5 Mar, " followed by the
                // year.
                dateString = dayOfMonth + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + ", "
                        + year;
                Date date = (Date) calendar.getTime();

                // The member's date of birth is stored with a time part, so it is parsed with the
                // full timestamp pattern.
                String dateOfBirth = ((XtrMasterScreen) parentActivity).getSelectedMember().getDateOfBirth();
                Date dob = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(dateOfBirth,
                        "dd MMM, yyyy hh:mm:ss a");

                String action = parentActivity.getString(R.string.Radiology);
                // DeviceUtilities decides whether the picked date fits the member's date of birth;
                // the Radiology label is passed along with the two dates.
                boolean isValidDate = DeviceUtilities.isValidDateAsPerDOB(parentActivity, dob, date, action);

                // The text view only changes when the date is accepted.
                if (isValidDate) {
                    textValue.setText(dateString);
                }
            }
        });
        // The picker is shown through the activity's support fragment manager under the tag
        // "mDatePicker".
        mDatePicker.show(getActivity().getSupportFragmentManager(), "mDatePicker");
    }

    /**
     * Perform operations such as set adapter and initialize the object
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // parentActivity is kept for strings, dialogs and the many casts to XtrMasterScreen, so
        // the host activity must be an XtrMasterScreen.
        appContext = getActivity().getApplicationContext();
        parentActivity = getActivity();
        layoutInflater = LayoutInflater.from(appContext);
        fileManager = FileManager.getFileManagerInstance(parentActivity);

        // The handler draws attachment rows into attachmentListLayout and calls back into this
        // fragment; setLoadingView gives it the button and progress bar to toggle while a file
        // loads.
        attachmentHandler = new XtrAttachmentHandler(parentActivity, attachmentListLayout, this);
        attachmentHandler.setAction("radiology_report");
        attachmentHandler.addXtrFileDownloadObserver(this);
        attachmentHandler.setLoadingView(deleteButton, progressBar);
        // Emptied before the entry's attachments are added in the loop further down.
        reports.clear();
        // Add Listener
        ((XtrMasterScreen) parentActivity).addFragmentOnResultListener(this);
        // A positive id means an existing entry chosen from the imaging list.
        if (patientDiagnosisId > 0) {
            // The entry is looked up by id in the host's imaging list and used directly.
            patientImaging = ((XtrMasterScreen) getActivity()).getImagingList().getDataById(patientDiagnosisId);
            patientImaging.setPatientImagingReports(reports);
            reports = patientImaging.getPatientImagingReports();
            // The stored date carries a time part; it is cut to "dd MMM, yyyy" so the picker and
            // the read-only date both use the short form.
            dateString = patientImaging.getonDate();
            if (dateString != null && dateString.trim().length() > 0) {
                dateString = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dateString, "dd MMM, yyyy hh:mm:ss a",
                        "dd MMM, yyyy");
            }
            headerText.setText(parentActivity.getString(R.string.AddRadiology));
            // An entry shared by someone else shows the "added by" marker and hides the Save/Edit
            // button, so it cannot be edited here.
            if (patientImaging.isFromSharing()) {
                sharedRelativeLayout.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                // notifyListener is inherited and set to this so delete results come back to
                // notifyObjectOnSucess and notifyObjectOnError.
                notifyListener = this;
                setDeleteConfiguration(((XtrMasterScreen) getActivity()).getImagingList(), patientImaging, 0);
            }
        } else {
            // New entry: starts editable with today's date as the default.
            patientImaging = new PatientImaging();
            viewMode = false;
            dateString = XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy");
            headerText.setText(parentActivity.getString(R.string.allRadiology));
        }
        super.onActivityCreated(savedInstanceState);
        if (patientImaging != null) {

            // These fields are filled in both modes; the read-only branch below sets the name,
            // status and date again.
            if (!DeviceUtilities.isNullOrEmpty(patientImaging.getDescription())) {
                radiologyNameText.setText(patientImaging.getDescription());
            }

            if (!DeviceUtilities.isNullOrEmpty(patientImaging.getStatus().toString())) {
                statusText.setText(patientImaging.getStatus().toString());
            }

            // dateText first gets the stored value; the read-only branch later replaces it with
            // the short-form dateString.
            if (!DeviceUtilities.isNullOrEmpty(patientImaging.getonDate())) {
                dateText.setText(patientImaging.getonDate());
            }

            // Attachment sections become visible only when at least one report exists; with no
            // reports, attachmentDetailsLayout stays GONE as set in onCreateView.
            for (PatientImagingReport report : reports) {
                attachmentDetailsLayout.setVisibility(View.VISIBLE);
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentListLayout.setVisibility(View.VISIBLE);
                // The file path is passed in the same argument slot that setAttachedFile fills
                // with the creation date.
                attachmentHandler.buildAttachmentView(report.getFileName(), report.getFileExtension(), report.getFilePath(),
                        report);
            }
            // The watcher is bound to the doctor field, its left row and its label.
            doctorEditText.addTextChangedListener(new XtrTextWatcher(parentActivity, primaryDoctorRelativeLayout
                    .findViewById(R.id.lnrLeft), (TextView) (primaryDoctorRelativeLayout.findViewById(R.id.txtLabel)),
                    doctorEditText));

            // A non-blank sharedBy wins over recommendedBy; values made only of spaces count as
            // empty.
            if (patientImaging.getSharedBy() != null && patientImaging.getSharedBy().trim().length() > 0) {
                doctorEditText.setText(patientImaging.getSharedBy());
            } else if (patientImaging.getRecommededBy() != null && patientImaging.getRecommededBy().trim().length() > 0) {
                doctorEditText.setText(patientImaging.getRecommededBy());
            }

            // Each non-empty text report becomes a tappable comment row.
            ArrayList<PatientImagingTextReport> patientImagingTextReports = patientImaging.getPatientImagingTextReports();
            LayoutInflater inflater = LayoutInflater.from(appContext);
            for (final PatientImagingTextReport textReport : patientImagingTextReports) {
                final String reportText = textReport.getReportText();
                // Empty report texts are skipped, so no blank rows appear.
                if (!TextUtils.isEmpty(reportText)) {
                    // Inflated without a parent and then added to commentListLayout below.
                    View v = inflater.inflate(R.layout.include_action_row, null);
                    final XtrTextView labelText = ((XtrTextView) v.findViewById(R.id.txtLabel));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap opens WebViewActivity with action "OpenComment" and the raw
                            // report text, HTML included, under "comment"; FLAG_ACTIVITY_CLEAR_TOP
                            // is set.
                            Intent intent = new Intent(appContext, WebViewActivity.class);
                            intent.putExtra("action", "OpenComment");
                            intent.putExtra("title", "Comment");
                            intent.putExtra("comment", reportText);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        }
                    });
                    // The row shows the text with HTML markup turned into plain text by
                    // Html.fromHtml.
                    labelText.setText(Html.fromHtml(reportText).toString());
                    commentListLayout.addView(v);
                }
            }
            // The comment section shows only when at least one row was added.
            if (commentListLayout.getChildCount() > 0) {
                commentLayout.setVisibility(View.VISIBLE);
            } else {
                commentLayout.setVisibility(View.GONE);
            }
        }
        // Loading Document View
        addAttachmentText.setText(parentActivity.getString(R.string.attachfiles));
        attachmentTitleText.setText(parentActivity.getString(R.string.attachMentTitle));
        addAttachmentText.setOnClickListener(this);
        // Read-only layout: labels, stored values and an Edit button.
        if (viewMode) {
            ((TextView) statusLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.status));
            ((TextView) fromTimeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Date));
            ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.recommendby));

            String radiologyname = patientImaging.getDescription();
            radiologyNameText.setText(radiologyname);
            // The status id is looked up as an Mlov; code COMPL shows the "already done" text and
            // any other code the "plan to do" text, while a failed lookup leaves statusText as set
            // above.
            long statusId = (long) patientImaging.getPatientRadiologyStatusId();
            Mlov mlovStatus = new Mlov().getMlovByMlovId((int) statusId);
            if (mlovStatus != null) {
                String status;
                if (mlovStatus.getCode().equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString())) {
                    status = parentActivity.getString(R.string.AlreadyDoneStatus);
                } else {
                    status = parentActivity.getString(R.string.PlanToDoStatus);
                }
                statusText.setText(status);
            }
            // Same precedence as in the edit field: sharedBy first, then recommendedBy; the doctor
            // row is only made visible for a non-blank name.
            String recommendedBy = "";
            if (patientImaging.getSharedBy() != null && patientImaging.getSharedBy().trim().length() > 0) {
                recommendedBy = patientImaging.getSharedBy();
            } else if (patientImaging.getRecommededBy() != null && patientImaging.getRecommededBy().trim().length() > 0) {
                recommendedBy = patientImaging.getRecommededBy();
            }

            if (recommendedBy != null && recommendedBy.trim().length() > 0) {
                doctorDetailsLayout.setVisibility(View.VISIBLE);
                ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalData)).setText(recommendedBy);
            }

            // Replaces the raw stored date shown earlier with the short form.
            dateText.setText(dateString);
            // Pressing the button now runs the edit branch of onClick.
            deleteButton.setText(getString(R.string.Edit));
            addModeLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);
        } else {
            // New entries go straight to the editable form.
            setupAddMode();
        }
    }

    /**
     * Switches the screen to the editable (add/edit) mode.
     */
    private void setupAddMode() {
        ((TextView) statusRelativeLayout.findViewById(R.id.txtLeft)).setText(getString(R.string.status));
        ((TextView) fromTimeRelativeLayout.findViewById(R.id.txtLeft)).setText(getString(R.string.Date));
        // Tapping the date value reaches the R.id.txtRight case in onClick, which opens the date
        // picker.
        dateValueText = (XtrTextView) fromTimeRelativeLayout.findViewById(R.id.txtRight);
        dateValueText.setText(dateString);
        dateValueText.setOnClickListener(this);
        addAttachmentRelativeLayout.setVisibility(View.VISIBLE);
        // Hides the read-only doctor view and shows the editable doctor input.
        primaryDoctorRelativeLayout.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        primaryDoctorRelativeLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        ((TextView) fromTimeRelativeLayout.findViewById(R.id.txtRight)).setVisibility(View.VISIBLE);
        // The search hint only appears while no radiology has been chosen; the same check in
        // onClick locks the name row once one is chosen.
        if (patientImaging.getPatientRadiologyId() <= 0) {
            radiologyNameText.setHint(parentActivity.getString(R.string.searchRadiology));
        }
        deleteButton.setText(getString(R.string.Save));
        addModeLayout.setVisibility(View.VISIBLE);
        editModeLayout.setVisibility(View.GONE);
        // From here a press on the right button saves instead of switching modes.
        viewMode = false;
        doctorEditText.setHint(parentActivity.getString(R.string.primaryDoctorName));
        // The adapter shows statusMlovList, whose display values the loop below rewrites before
        // the adapter is set on the spinner.
        statusAdapter = new SpinnerAdapter<Mlov>(parentActivity, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
                statusMlovList);
        // Each status item is labelled by its code: COMPL becomes "already done" and any other
        // code becomes "plan to do".
        for (int i = 0; i < statusMlovList.size(); i++) {
            if (statusMlovList.get(i).getCode().equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString())) {
                statusMlovList.get(i).setValue(parentActivity.getString(R.string.AlreadyDoneStatus));
            } else {
                statusMlovList.get(i).setValue(parentActivity.getString(R.string.PlanToDoStatus));
            }
        }
        statusSpinner.setAdapter(statusAdapter);
        // A saved status is preselected by id; otherwise the spinner keeps its default first item.
        if (patientImaging.getPatientRadiologyStatusId() > 0) {
            DeviceUtilities.setSpinnerSelectionById(statusSpinner, statusAdapter, patientImaging.getPatientRadiologyStatusId());
        }
    }

    /**
     * perform the action on the button pressed.
     */
    @Override
    public void onClick(final View v) {
        // Dispatches on the id of the clicked view: back, Save/Edit, name row, date value or
        // add-attachment text.
        switch (v.getId()) {
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;
            case R.id.btnRight:
                // From read-only: switch to the editable form, show the delete view and the
                // attachment delete buttons, and change the header.
                if (viewMode) {
                    setupAddMode();
                    showDeleteView();
                    attachmentHandler.showDeleteButton();
                    headerText.setText(parentActivity.getString(R.string.EditRadiology));
                } else {
                    // Saving needs a positive codeId, which a radiology picked from search
                    // provides; without one only a toast is shown.
                    if (patientImaging.getCodeId() > 0) {
                        // The button is hidden and the progress bar shown until the imaging list's
                        // add call, which gets this fragment as listener, reports back through
                        // notifyObjectOnSucess or notifyObjectOnError.
                        progressBar.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        patientImaging.setPatientImagingReports(reports);
                        // Converts the short date back to the full timestamp pattern used by the
                        // stored entry.
                        dateString = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dateString, "dd MMM, yyyy",
                                "dd MMM, yyyy hh:mm:ss a");
                        patientImaging.setonDate(dateString);
                        // The spinner position indexes statusMlovList, which is the adapter's
                        // list, so the chosen item's id is stored.
                        patientImaging.setPatientRadiologyStatusId((long) statusMlovList.get(statusSpinner.getSelectedItemPosition())
                                .getMlov_id());
                        // The enum status follows the spinner: COMPL for the completed code, PSCR
                        // for any other.
                        if (statusMlovList.get(statusSpinner.getSelectedItemPosition()).getCode().equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString())) {
                            patientImaging.setStatus(PatientImaging.IMAGING_STATUS.COMPL);
                        } else {
                            patientImaging.setStatus(PatientImaging.IMAGING_STATUS.PSCR);
                        }

                        // An empty doctor field stores the "by me" text and clears sharedBy; a
                        // typed name is stored and sharedBy is left unchanged.
                        if (doctorEditText.getText() != null && doctorEditText.getText().toString().trim().length() > 0) {
                            patientImaging.setRecommededBy(doctorEditText.getText().toString());
                        } else {
                            patientImaging.setRecommededBy(parentActivity.getString(R.string.byMe));
                            patientImaging.setSharedBy("");
                        }
                        ((XtrMasterScreen) getActivity()).getImagingList().add(patientImaging, this);
                    } else {
                        DeviceUtilities.showToastWithMessage(parentActivity, parentActivity.getString(R.string.radiology_msg));
                    }
                }
                break;
            case R.id.lnrRadiologyName:
                // Search is only allowed while no radiology is chosen; Constants.codeSeven is both
                // the search type and the request code checked in onActivityResult.
                if (patientImaging.getPatientRadiologyId() <= 0) {
                    ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
                    Intent intent = new Intent(getActivity(), SearchMedicalEntityActivity.class);
                    intent.putExtra("searchType", Constants.codeSeven);
                    startActivityForResult(intent, Constants.codeSeven);
                }
                break;
            case R.id.txtRight:
                // dateValueText is only assigned in setupAddMode, which runs before the date row
                // can be tapped.
                showDatePickerDialog(dateValueText);
                break;
            case R.id.txtLeft:
                // The button is hidden and a loader shown while the document menu opens; its
                // result comes back through onActivityFragmentResult and setAttachedFile.
                deleteButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                ((XtrMasterScreen) parentActivity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null,
                        null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result rebuilds patientImaging from the returned intent, using the current
        // object.
        if (requestCode == Constants.codeSeven) {
            patientImaging = (PatientImaging) XtrIntentDataHandler.getModelObject(patientImaging, data);
        }
    }

    /**
     * (Called when the database operation is completed with a success.)
     *
     * @param action the action
     */
    @Override
    public void notifyObjectOnSucess(final Action action) {
        // The callback does nothing once the fragment is detached; otherwise the UI work runs on
        // the main thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String operation;
                    // ADD and DELETE get their own messages; any other action is reported as an
                    // update.
                    if (action == Action.ADD) {
                        operation = getActivity().getString(R.string.radiology_added_successfully);
                    } else if (action == Action.DELETE) {
                        operation = getActivity().getString(R.string.radiology_deleted_successfully);
                    } else {
                        operation = getActivity().getString(R.string.radiology_updated_successfully);
                    }
                    DeviceUtilities.showToastWithMessage(parentActivity, operation);
                    progressBar.setVisibility(View.GONE);
                    ((XtrMasterScreen) parentActivity).setButtonVisibility(View.VISIBLE);
                    // On success the screen closes.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * (Called when the database operation is failed.)
     *
     * @param action the action
     */
    @Override
    public void notifyObjectOnError(final Action action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Brings the button back so the user can try again.
                    deleteButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * (Called when a radiology is picked from the search screen or when user selects a file
     * from document menu dialog Screen.)
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
        // Result code 2000 with data is a pick from the search screen; any other result is handed
        // to the attachment handler as a document result, with the loader only shown for
        // RESULT_OK.
        if (resultCode == 2000 && data != null) {
            patientImaging = (PatientImaging) XtrIntentDataHandler.getModelObject(patientImaging, data);
            radiologyNameText.setText(patientImaging.getDescription());
        } else {
            if (resultCode == Activity.RESULT_OK) {
                ((XtrMasterScreen) parentActivity).showDocumentAttachmentLoaderView();
            }
            attachmentHandler.loadDocumentForUpload(requestCode, data);
        }
    }

    /**
     * (Switches the screen to the editable mode.)
     *
     * @param patientDocument the new patient document
     */
    public void setPatientDocument(PatientDocument patientDocument) {
        // The document argument is not used; the call only switches to the editable form.
        setupAddMode();
    }

    /**
     * (Stores the downloaded attachment data and shows the file.)
     *
     * @param data     the data
     * @param fileName the file name
     */
    @Override
    public void notifyFileData(final byte[] data, final String fileName) {
        // Non-empty bytes are stored encrypted under fileName; with null or empty data nothing is
        // stored, but the file is still decrypted and shown below.
        if (data != null && data.length > 0) {
            fileManager.encryptAndAddFileInAppFolder(fileName, data);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button comes back only for entries that are not shared, matching
                    // onActivityCreated.
                    if (patientImaging != null && !patientImaging.isFromSharing()) {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                    fileManager.decryptAndShowFile(fileName);
                }
            });
        }
    }

    /**
     * (Called when attachment is successfully loaded from Document Menu Dialog Screen.)
     *
     * @param data         the data
     * @param fileFormat   the file format
     * @param fileName     the file name
     * @param dateCreation the date creation
     */
    @Override
    public void setAttachedFile(byte[] data, String fileFormat, String fileName, String dateCreation) {
        // A new report carries the picked file's bytes, name and extension and is appended to
        // reports, so the next save includes it.
        PatientImagingReport patientImagingReport = new PatientImagingReport();
        patientImagingReport.setFileData(data);
        patientImagingReport.setFileName(fileName);
        patientImagingReport.setFileExtension(fileFormat);
        attachmentHandler.buildAttachmentView(fileName, fileFormat, dateCreation, patientImagingReport);
        attachmentListLayout.setVisibility(View.VISIBLE);
        attachmentDetailsLayout.setVisibility(View.VISIBLE);
        // The file is stored as name plus extension, so "scan" with format "pdf" is saved as
        // "scan.pdf".
        fileManager.encryptAndAddFileInAppFolder(fileName + "." + fileFormat, data);
        reports.add(patientImagingReport);
        deleteButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        ((XtrMasterScreen) parentActivity).hideDocumentAttachmentLoaderView();
    }

    /**
     * (Delete Attachment from the List.)
     *
     * @param xtrSQLWrapper the xtr sql wrapper
     */
    @Override
    public void notifyDeleteObject(XtrSQLWrapper xtrSQLWrapper) {
        // Removal matches by equality with the wrapper the handler passes back.
        reports.remove(xtrSQLWrapper);
    }
}
