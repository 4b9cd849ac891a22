/*
 * Shows one patient visit record, either as a read-only summary or as an editable form, and saves
 * it through the visit history list held by XtrMasterScreen. onActivityCreated loads the record
 * when visitId is positive, or starts a blank one dated today. It fills both the summary layouts
 * and the form fields, then either stays on the summary or calls showAddMode. The right header
 * button switches from summary to form; once in the form, it validates the inputs, copies them
 * into visitHistory and calls add with this fragment as listener, whose success or error callback
 * updates the screen. Dates stay as "dd MMM, yyyy" strings while editing and are converted to the
 * pattern with time only at save, while XtrAttachmentHandler calls back into setAttachedFile,
 * notifyFileData and notifyDeleteObject to keep the attachments list and the encrypted app folder
 * in step.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.FileManager;
import com.selsadex.model.Mlov;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.fragment.FamilyDetailsBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as listener for its own buttons and date texts, the visit type spinner, the attachment
 * handler's downloads and picks, results forwarded by XtrMasterScreen, and the outcome of saving
 * through the visit history list.
 */
public class VisitHistoryDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, XtrFileDownloadObserver, XtrFragmentOnResultListener, XtrObjectNotifyListener, XtrAttachmentHandler.XtrAttachmentHandlerCallBack {

    private Context appContext;
    private LayoutInflater layoutInflater;
    private Activity activity;
    private XtrTextView admissionDateText;
    private XtrTextView attachFilesText;
    private XtrTextView headerText;
    private XtrEditText reasonEdit;
    private XtrEditText doctorEdit;
    private XtrEditText hospitalEdit;
    private RelativeLayout sharedRow;
    private RelativeLayout reasonRow;
    private RelativeLayout admissionDateRow;
    private RelativeLayout visitTypeRow;
    private RelativeLayout specialityRow;
    private RelativeLayout doctorRow;
    private RelativeLayout dischargeDateRow;
    private RelativeLayout attachmentDetailsRow;
    private RelativeLayout hospitalRow;
    private RelativeLayout addAttachmentRow;
    private SpinnerAdapter<Mlov> visitTypeAdapter;
    private Spinner specializationSpinner;
    private Spinner visitTypeSpinner;
    private PatientVisitHistory visitHistory;
    /**
     * Attachments shown for the visit. New picks are appended in setAttachedFile and removals
     * happen in notifyDeleteObject; for an existing visit onActivityCreated replaces this field
     * with the list read back from the record.
     */
    private ArrayList<ObjectAttachment> attachments = new ArrayList<ObjectAttachment>();
    private FileManager fileManager;
    private XtrTextView dischargeDateText;
    private XtrTextView admissionLabelText;
    private XtrTextView attachmentTitleText;
    private ArrayList<DoctorSpecialization> specializations;
    private SpinnerAdapter<DoctorSpecialization> specializationAdapter;
    /**
     * Visit type id used to preselect the visit type spinner. It is set from the record in
     * onActivityCreated or earlier through SetselectedVisitId, and stays 0 when neither has run.
     */
    private int encounterTypeId;
    /**
     * True while the read-only summary is showing, when the right button switches to the form.
     * showAddMode sets it to false, after which the same button validates and saves; a new visit
     * clears it before any view is filled.
     */
    private boolean isAddMode = true;
    /**
     * Admission and discharge dates are held in "dd MMM, yyyy" form while editing, and save
     * rewrites them into "dd MMM, yyyy hh:mm:ss a" before storing them on the record.
     */
    private String admissionDate = "";
    private LinearLayout visitTypeLayout;
    private LinearLayout admissionDateLayout;
    private LinearLayout dischargeDateLayout;
    private LinearLayout reasonLayout;
    private LinearLayout editModeLayout;
    private LinearLayout addModeLayout;
    private LinearLayout doctorDetailsLayout;
    private LinearLayout specialityLayout;
    private LinearLayout hospitalNameLayout;
    private LinearLayout attachmentLayout;
    private LinearLayout attachmentListLayout;
    private ImageButton backButton;
    /**
     * Follows the same format rules as admissionDate, but is written to the record only when the
     * visit type equals ipdId.
     */
    private String dischargeDate = "";
    private ArrayList<Mlov> visitTypeList;
    /**
     * Id of the record to show: a value above 0 loads that record from the visit history list, and
     * anything else starts a new visit.
     */
    private long visitId;
    private XtrAttachmentHandler attachmentHandler;
    /**
     * ipdId and opdId are read from the visit history list in onActivityCreated and become the
     * Mlov ids of the two visit type choices; comparisons against ipdId decide whether the
     * discharge date applies.
     */
    private int ipdId;
    private int opdId;


    /**
     * Leaves visitId at 0, so onActivityCreated treats the screen as a new visit.
     */
    public VisitHistoryDetailFragment() {
    }

    /**
     * Only records which visit to open; the record itself is looked up in onActivityCreated, once
     * the hosting activity is available.
     */
    public VisitHistoryDetailFragment(long visitId) {
        this.visitId = visitId;

        PrxLogger.e("PatientDiagnosisId", String.valueOf(visitId));

    }

    /**
     * Inflates the layout and caches every view the fragment uses, without touching data from the
     * activity, which onActivityCreated supplies later. The specialization list is filled here,
     * but its Select placeholder is added only in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_visit_history_details,
                container, false);

        visitTypeLayout = (LinearLayout) rootView.findViewById(R.id.lnrVisitType);
        admissionDateLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddmissionDate);
        dischargeDateLayout = (LinearLayout) rootView.findViewById(R.id.lnrDischargeDate);
        doctorDetailsLayout = (LinearLayout) rootView.findViewById(R.id.lnrDoctorDetails);
        specialityLayout = (LinearLayout) rootView.findViewById(R.id.lnrDoctorSpeciality);
        hospitalNameLayout = (LinearLayout) rootView.findViewById(R.id.lnrHospitalName);
        reasonLayout = (LinearLayout) rootView.findViewById(R.id.lnrReason);
        attachmentLayout = (LinearLayout) rootView.findViewById(R.id.lnrAttachment);
        attachmentListLayout = (LinearLayout) rootView.findViewById(R.id.lnrAttachmentList);
        editModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditMode);
        addModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddMode);

        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        deleteButton = (XtrButton) rootView.findViewById(R.id.btnRight);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        sharedRow = (RelativeLayout) rootView.findViewById(R.id.rltShared);
        headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
        admissionDateRow = (RelativeLayout) rootView.findViewById(R.id.rltAddmissionDate);
        reasonRow = (RelativeLayout) rootView.findViewById(R.id.rltReason);
        dischargeDateRow = (RelativeLayout) rootView.findViewById(R.id.rltDischargeDate);
        // Discharge date starts hidden; the visit type spinner's listener shows it only when the
        // IPD choice is selected.
        dischargeDateRow.setVisibility(View.GONE);
        hospitalRow = (RelativeLayout) rootView.findViewById(R.id.rltHospitalName);
        doctorRow = (RelativeLayout) rootView.findViewById(R.id.rltPrimaryDoctor);
        specialityRow = (RelativeLayout) rootView.findViewById(R.id.rltSpeciality);
        visitTypeRow = (RelativeLayout) rootView.findViewById(R.id.rltVisitType);
        attachmentDetailsRow = (RelativeLayout) rootView.findViewById(R.id.rltAttachmentDetails);
        addAttachmentRow = (RelativeLayout) rootView.findViewById(R.id.rltAddAttachment);

        // Each row reuses one row layout, so shared child ids such as edtData, txtRight, txtLeft
        // and spinner are looked up inside a specific row to reach that row's own widget.
        reasonEdit = (XtrEditText) reasonRow.findViewById(R.id.edtData);
        doctorEdit = (XtrEditText) doctorRow.findViewById(R.id.edtData);
        hospitalEdit = (XtrEditText) hospitalRow.findViewById(R.id.edtData);
        admissionDateText = (XtrTextView) admissionDateRow.findViewById(R.id.txtRight);
        admissionLabelText = (XtrTextView) admissionDateRow.findViewById(R.id.txtLeft);
        admissionDateText.setVisibility(View.VISIBLE);
        dischargeDateText = (XtrTextView) dischargeDateRow.findViewById(R.id.txtRight);
        dischargeDateText.setVisibility(View.VISIBLE);
        attachFilesText = (XtrTextView) addAttachmentRow.findViewById(R.id.txtLeft);
        attachmentTitleText = (XtrTextView) attachmentDetailsRow.findViewById(R.id.txtDetailLabel);
        specializationSpinner = (Spinner) specialityRow.findViewById(R.id.spinner);
        visitTypeSpinner = (Spinner) visitTypeRow.findViewById(R.id.spinner);

        specializationSpinner.setVisibility(View.VISIBLE);
        visitTypeSpinner.setVisibility(View.VISIBLE);
        specializations = new ArrayList<DoctorSpecialization>();
        // Entries are iterated as Object and cast one by one while copying into the typed list
        // that the spinner adapter uses.
        for (Object specialization : new DoctorSpecialization().getAll("", false)) {
            specializations.add((DoctorSpecialization) specialization);
        }

        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        // The right header button is shared: its text switches between Save and Edit with the
        // mode, and onClick acts on isAddMode, not on the text.
        deleteButton.setText(getString(R.string.Save));
        deleteButton.setOnClickListener(this);
        admissionDateText.setOnClickListener(this);
        dischargeDateText.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Opens a date picker seeded with the field's current string and, on a pick, writes the
     * formatted date back to the given text view and the matching field. Comparing textView with
     * admissionDateText decides both the field name passed for messages and which date field is
     * updated.
     */
    public void showDatePickerDialog(final TextView textView, String date) {

        DatePickerFragment datePicker = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), date);

        datePicker.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);

                // The display string uses the day number without padding, the short English month
                // name, then a comma and the year, the "dd MMM, yyyy" form that save parses.
                String dateString = dayOfMonth + " "
                        + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + ", "
                        + year;

                // pickedDate keeps the time of day from when the calendar was created, and today
                // is read after it, so picking the current day is never after today and passes;
                // any later day is rejected with a toast.
                Date pickedDate = calendar.getTime();
                Date today = Calendar.getInstance().getTime();
                // The selected family member's birth date is stored with a time part, so it is
                // parsed with the longer pattern before being checked against the pick.
                String dobString = ((XtrMasterScreen) activity).getSelectedMember().getDateOfBirth();
                Date dob = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(dobString, "dd MMM, yyyy hh:mm:ss a");
                String fieldName = "";

                if (textView == admissionDateText) {
                    fieldName = activity.getString(R.string.addmissionDate);
                } else {
                    fieldName = activity.getString(R.string.DischargeDate);
                }

                // When isValidDateAsPerDOB returns false, neither the text nor the date field
                // changes here.
                if (DeviceUtilities.isValidDateAsPerDOB(activity, dob, pickedDate, fieldName)) {
                    if (!pickedDate.after(today)) {
                        textView.setText(dateString);
                        if (textView == admissionDateText) {
                            admissionDate = dateString;
                        } else {
                            dischargeDate = dateString;
                        }
                    } else {
                        String msg = activity.getString(R.string.afterDateMsg);
                        DeviceUtilities.showToastWithMessage(activity, msg);
                    }
                }
            }
        });
        datePicker.show(getActivity().getSupportFragmentManager(), "mDatePicker");
    }

    /**
     * Builds the screen state once the activity exists: sets up the attachment handler, reads the
     * IPD and OPD ids, loads or creates the record, fills form fields and summary layouts, then
     * chooses summary or form. super is called last, after every view is populated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        appContext = this.getActivity().getApplicationContext();
        activity = getActivity();
        layoutInflater = LayoutInflater.from(appContext);

        // The handler draws attachment rows into attachmentListLayout and reports back through
        // this fragment's callbacks. setLoadingView hands it the header button and progress bar to
        // swap while a file loads.
        attachmentHandler = new XtrAttachmentHandler(activity, attachmentListLayout, this);
        attachmentHandler.addXtrFileDownloadObserver(this);
        attachmentHandler.setLoadingView(deleteButton, progressBar);
        attachmentHandler.setAction("object_attachment");
        // Each pass starts from an empty list so attachments from an earlier pass are not kept.
        attachments.clear();
        fileManager = FileManager.getFileManagerInstance(activity);

        opdId = ((XtrMasterScreen) activity).getVisitHistoryList().getOPDID();
        ipdId = ((XtrMasterScreen) activity).getVisitHistoryList().getIPDID();

        ((XtrMasterScreen) activity).addFragmentOnResultListener(this);

        if (visitId > 0) {
            // For an existing visit the record comes from the activity's visit history list; the
            // fragment's empty list is set on it and the record's list is then read back into
            // attachments.
            visitHistory = ((XtrMasterScreen) getActivity()).getVisitHistoryList().getDataById(visitId);
            visitHistory.setPatientAttachmentList(attachments);
            admissionDate = visitHistory.getOnDate();
            dischargeDate = visitHistory.getDischargeDate();
            attachments = visitHistory.getPatientAttachmentList();
            // Stored dates carry a time part and are cut to the display pattern here. A missing
            // discharge date defaults to today, so the picker and the IPD date check always have a
            // date to parse.
            if (dischargeDate != null && dischargeDate.trim().length() > 0) {
                dischargeDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dischargeDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
            } else {
                dischargeDate = XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy");
            }
            if (admissionDate != null && admissionDate.trim().length() > 0) {
                admissionDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(admissionDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
            }
            headerText.setText(activity.getString(R.string.VisitHistory));
            encounterTypeId = visitHistory.getEncounterTypeId();
            // Records that came from sharing show the added-by label and hide the header button,
            // leaving no way to edit here. Own records get the base class delete setup, with this
            // fragment as notify listener.
            if (visitHistory.isFromSharing()) {
                sharedRow.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                notifyListener = VisitHistoryDetailFragment.this;
                setDeleteConfiguration(((XtrMasterScreen) getActivity()).getVisitHistoryList(), visitHistory, visitHistory.getPatientId());
            }

        } else {
            // A new visit starts from an empty record with both dates set to today, and goes
            // straight to the form because isAddMode is cleared.
            visitHistory = new PatientVisitHistory();
            isAddMode = false;
            admissionDate = dischargeDate = XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy");
            headerText.setText(activity.getString(R.string.AddVisit));
        }
        admissionLabelText.setText(activity.getString(R.string.addmissionDate));
        ((TextView) dischargeDateRow.findViewById(R.id.txtLeft)).setText(activity.getString(R.string.DischargeDate));
        ((TextView) specialityRow.findViewById(R.id.txtLeft)).setText(activity.getString(R.string.speciality));
        ((TextView) visitTypeRow.findViewById(R.id.txtLeft)).setText(activity.getString(R.string.visitType));
        attachFilesText.setText(activity.getString(R.string.attachfiles));
        attachmentTitleText.setText(activity.getString(R.string.attachMentTitle));
        attachFilesText.setOnClickListener(this);
        hospitalEdit.addTextChangedListener(new XtrTextWatcher(activity, hospitalRow.findViewById(R.id.lnrLeft), (TextView) hospitalRow.findViewById(R.id.txtLabel), hospitalEdit));
        doctorEdit.addTextChangedListener(new XtrTextWatcher(activity, doctorRow.findViewById(R.id.lnrLeft), (TextView) doctorRow.findViewById(R.id.txtLabel), doctorEdit));
        reasonEdit.addTextChangedListener(new XtrTextWatcher(activity, reasonRow.findViewById(R.id.lnrLeft), (TextView) reasonRow.findViewById(R.id.txtLabel), reasonEdit));

        hospitalEdit.setHint(activity.getString(R.string.hospitalName));
        reasonEdit.setHint(activity.getString(R.string.reason));
        doctorEdit.setHint(activity.getString(R.string.primaryDoctorName));
        // Form fields are prefilled only with non-blank values, so the hints stay visible for
        // blank ones.
        if (visitHistory.getChiefComplaint() != null && visitHistory.getChiefComplaint().trim().length() > 0) {
            reasonEdit.setText(visitHistory.getChiefComplaint());
        }
        if (visitHistory.getAccountName() != null && visitHistory.getAccountName().trim().length() > 0) {
            hospitalEdit.setText(visitHistory.getAccountName());
        }
        if (visitHistory.getDoctorName() != null && visitHistory.getDoctorName().trim().length() > 0) {
            doctorEdit.setText(visitHistory.getDoctorName());
        }
        admissionDateText.setText(admissionDate);
        dischargeDateText.setText(dischargeDate);
        // Two visit types are offered, IPD at position 0 and OPD at position 1; onNothingSelected
        // relies on position 0 being IPD.
        visitTypeList = new ArrayList<Mlov>();
        Mlov visitTypeOPD = new Mlov();
        visitTypeOPD.setValue(activity.getString(R.string.OPDVisit));
        visitTypeOPD.setMlov_id(opdId);
        Mlov visitTypeIPD = new Mlov();
        visitTypeIPD.setValue(activity.getString(R.string.admittedIPD));
        visitTypeIPD.setMlov_id(ipdId);
        visitTypeList.add(visitTypeIPD);
        visitTypeList.add(visitTypeOPD);
        // A placeholder entry with the Select text goes in at index 0, shifting every real
        // specialization up by one. Save compares the chosen entry's text with the Select string
        // so the placeholder is never stored.
        DoctorSpecialization specalization = new DoctorSpecialization();
        specalization.setSpecialization(activity.getString(R.string.select));
        specializations.add(0, specalization);
        specializationAdapter = new SpinnerAdapter<DoctorSpecialization>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, specializations);
        specializationAdapter = new SpinnerAdapter<DoctorSpecialization>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, specializations);
        visitTypeAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, visitTypeList);
        // Existing attachments get one row each; with none, the list layout keeps the visibility
        // the layout gives it.
        if (!(attachments == null || attachments.size() <= 0)) {
            attachmentListLayout.setVisibility(View.VISIBLE);
            for (ObjectAttachment attachment : attachments) {
                attachmentHandler.buildAttachmentView(attachment.getFilename(), attachment.getFileExtension(), attachment.getFilePath(), attachment);
            }
        }
        // Summary view for an existing visit. Each block is filled and shown only when its value
        // is non-blank, the discharge block only for IPD, and the header button becomes Edit.
        if (isAddMode) {
            ((TextView) admissionDateLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.addmissionDate));
            ((TextView) dischargeDateLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.DischargeDate));
            ((TextView) hospitalNameLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.hospitalName));
            ((TextView) visitTypeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.visitType));
            ((TextView) reasonLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.reason));
            ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.primaryDoctorName));
            ((TextView) specialityLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.speciality));

            ((TextView) admissionDateLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.addmissionDate));
            if (admissionDate != null && admissionDate.trim().length() > 0) {
                admissionDateLayout.setVisibility(View.VISIBLE);
                ((TextView) admissionDateLayout.findViewById(R.id.txtMedicalData)).setText(admissionDate);
            }
            if (attachments != null && attachments.size() > 0) {
                attachmentDetailsRow.setVisibility(View.VISIBLE);
            } else {
                attachmentDetailsRow.setVisibility(View.GONE);
            }
            // Example: an OPD visit whose discharge date was defaulted to today still hides the
            // discharge block, because the encounter type must also equal ipdId.
            if (dischargeDate != null && dischargeDate.trim().length() > 0 && visitHistory.getEncounterTypeId() == ipdId) {
                dischargeDateLayout.setVisibility(View.VISIBLE);
                ((TextView) dischargeDateLayout.findViewById(R.id.txtMedicalData)).setText(dischargeDate);
            }
            if (visitHistory.getDoctorName() != null && visitHistory.getDoctorName().trim().length() > 0) {
                doctorDetailsLayout.setVisibility(View.VISIBLE);
                ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalData)).setText(visitHistory.getDoctorName());
            }
            // Any type other than ipdId, including 0, is shown with the OPD wording.
            if (visitHistory.getEncounterTypeId() == ipdId) {
                ((TextView) visitTypeLayout.findViewById(R.id.txtMedicalData)).setText(activity.getString(R.string.IPD));
            } else {
                ((TextView) visitTypeLayout.findViewById(R.id.txtMedicalData)).setText(activity.getString(R.string.admittedOPD));
            }
            if (visitHistory.getDoctorName() != null && visitHistory.getDoctorName().trim().length() > 0) {
                doctorDetailsLayout.setVisibility(View.VISIBLE);
                ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalData)).setText(visitHistory.getDoctorName());
            }
            if (visitHistory.getChiefComplaint() != null && visitHistory.getChiefComplaint().trim().length() > 0) {
                reasonLayout.setVisibility(View.VISIBLE);
                ((TextView) reasonLayout.findViewById(R.id.txtMedicalData)).setText(visitHistory.getChiefComplaint());
            }
            if (visitHistory.getSpecialization() != null && visitHistory.getSpecialization().trim().length() > 0) {
                specialityLayout.setVisibility(View.VISIBLE);
                ((TextView) specialityLayout.findViewById(R.id.txtMedicalData)).setText(visitHistory.getSpecialization());
            }
            if (visitHistory.getAccountName() != null && visitHistory.getAccountName().trim().length() > 0) {
                hospitalNameLayout.setVisibility(View.VISIBLE);
                ((TextView) hospitalNameLayout.findViewById(R.id.txtMedicalData)).setText(visitHistory.getAccountName());
            }
            deleteButton.setText(getString(R.string.Edit));
            addModeLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);
        } else {
            // New visit: go straight to the editable form.
            showAddMode();
        }
        // setupSpinners replaces this listener with one that also toggles the discharge row, so
        // setupSpinners must run after this line.
        visitTypeSpinner.setOnItemSelectedListener(this);
        setupSpinners();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Switches to the editable form: hides the read-only left parts of the text rows, shows their
     * inputs and the attach-files row, and sets the button to Save. It clears isAddMode so the
     * next press saves, and rebinds the spinners, so setupSpinners runs twice on the new-visit
     * path.
     */
    private void showAddMode() {
        reasonRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        hospitalRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        doctorRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        reasonRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        hospitalRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        doctorRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        addAttachmentRow.setVisibility(View.VISIBLE);
        deleteButton.setText(getString(R.string.Save));
        addModeLayout.setVisibility(View.VISIBLE);
        editModeLayout.setVisibility(View.GONE);

        isAddMode = false;
        attachmentDetailsRow.setVisibility(View.VISIBLE);
        setupSpinners();
    }

    /**
     * Binds both adapters, installs the visit type listener and restores the selections from
     * encounterTypeId and the record's specialization. A second call rebinds everything from the
     * same fields.
     */
    private void setupSpinners() {
        specializationSpinner.setAdapter(specializationAdapter);
        visitTypeSpinner.setAdapter(visitTypeAdapter);
        // Forwards to onItemSelected so the record's encounter type follows the spinner. For IPD
        // it then shows the discharge row with the admission label; for other types it hides the
        // row and uses the visit date label.
        visitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                VisitHistoryDetailFragment.this.onItemSelected(parent, view, position, id);
                if (visitTypeList.get(position).getMlov_id() == ipdId) {
                    dischargeDateRow.setVisibility(View.VISIBLE);
                    admissionLabelText.setText(activity.getString(R.string.addmissionDate));
                } else {
                    dischargeDateRow.setVisibility(View.GONE);
                    admissionLabelText.setText(activity.getString(R.string.VisitDate));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselects the visit type whose Mlov id matches encounterTypeId; for a new visit this is
        // the id given to SetselectedVisitId, or 0.
        DeviceUtilities.setSpinnerSelectionById(visitTypeSpinner, visitTypeAdapter, encounterTypeId);

        // Select the stored specialization, matched case-insensitively
        String specialization = visitHistory.getSpecialization();
        if (specialization != null && specialization.trim().length() > 0) {
            int position = -1;
            for (int i = 0; i < specializations.size(); i++) {
                // A stored name not found in the list leaves the spinner selection as it is.
                if (specializations.get(i).getSpecialization().equalsIgnoreCase(specialization)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                specializationSpinner.setSelection(position, true);
            }
        }

        // Copies a known type onto the record, so it holds the type even before any selection
        // callback has run.
        if (encounterTypeId > 0) {
            visitHistory.setEncounterTypeId(encounterTypeId);
        }
    }

    /**
     * Routes clicks by view id: back, the shared right button, the attach-files label (txtLeft)
     * and the two date texts (txtRight). Only views this fragment registered reach here.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        String msg = "";

        if (id == R.id.imgLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnRight) {
            // From the summary, this press only switches to the form, shows the delete controls
            // and retitles the screen; nothing is saved yet.
            if (isAddMode) {
                showAddMode();
                showDeleteView();
                attachmentHandler.showDeleteButton();
                headerText.setText(activity.getString(R.string.EditVisit));
            } else {
                // Required fields are checked in the order reason, primary doctor, hospital. Only
                // the first blank one sets a message, and the toast at the end shows it.
                if (reasonEdit.getText() == null || reasonEdit.getText().toString().trim().length() <= 0) {
                    msg = activity.getString(R.string.visitHistory_reason_msg);
                } else if (doctorEdit.getText() == null || doctorEdit.getText().toString().trim().length() <= 0) {
                    msg = activity.getString(R.string.visitHistory_primary_doc_msg);
                } else if (hospitalEdit.getText() == null || hospitalEdit.getText().toString().trim().length() <= 0) {
                    msg = activity.getString(R.string.visitHistory_clinic_msg);
                } else {
                    // This branch tests the type on visitHistory, which the spinner's listener
                    // sets on each selection.
                    if (visitHistory.getEncounterTypeId() == ipdId) {
                        // Both display strings are parsed with the same short pattern. A discharge
                        // on the admission day passes because before is strict; a discharge one
                        // day earlier sets the error message and nothing is saved.
                        if (XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(dischargeDate, "dd MMM, yyyy").before(XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(admissionDate, "dd MMM, yyyy"))) {
                            msg = activity.getString(R.string.visit_history_discharge_date);
                        } else {
                            // The button stays hidden and the progress bar stays shown until
                            // notifyObjectOnSucess or notifyObjectOnError runs.
                            progressBar.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.GONE);
                            visitHistory.setPatientAttachmentList(attachments);
                            if (hospitalEdit.getText() != null) {
                                visitHistory.setAccountName(hospitalEdit.getText().toString());
                            }
                            if (doctorEdit.getText() != null) {
                                visitHistory.setDoctorName(doctorEdit.getText().toString());
                            }
                            if (reasonEdit.getText() != null) {
                                visitHistory.setChiefComplaint(reasonEdit.getText().toString());
                            }
                            // Position 0 is the Select placeholder, whose text matches the Select
                            // string, so no specialization is written and any value already on the
                            // record is kept.
                            if (!specializations.get(specializationSpinner.getSelectedItemPosition()).getSpecialization().equalsIgnoreCase(activity.getString(R.string.select))) {
                                visitHistory.setSpecialization(specializations.get(specializationSpinner.getSelectedItemPosition()).getSpecialization());
                            }
                            // Sets the encounter type again from the spinner position, so the
                            // stored type matches what is on screen.
                            visitHistory.setEncounterTypeId(visitTypeList.get(visitTypeSpinner.getSelectedItemPosition()).getMlov_id());
                            // Converts the display date to the pattern with time and writes it
                            // into admissionDate as well as onto the record.
                            admissionDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(admissionDate, "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
                            visitHistory.setOnDate(admissionDate);
                            // The discharge date is stored only for IPD; for other types the
                            // record's discharge date is left unchanged.
                            if (visitHistory.getEncounterTypeId() == ipdId) {
                                dischargeDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dischargeDate, "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
                                visitHistory.setDischargeDate(dischargeDate);
                            }
                            ((XtrMasterScreen) getActivity()).getVisitHistoryList().add(visitHistory, this);
                        }
                    } else {
                        // Non-IPD path: the same copy and save steps as the IPD path, without the
                        // discharge-before-admission check.
                        progressBar.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        visitHistory.setPatientAttachmentList(attachments);
                        if (hospitalEdit.getText() != null) {
                            visitHistory.setAccountName(hospitalEdit.getText().toString());
                        }
                        if (doctorEdit.getText() != null) {
                            visitHistory.setDoctorName(doctorEdit.getText().toString());
                        }
                        if (reasonEdit.getText() != null) {
                            visitHistory.setChiefComplaint(reasonEdit.getText().toString());
                        }
                        if (!specializations.get(specializationSpinner.getSelectedItemPosition()).getSpecialization().equalsIgnoreCase(activity.getString(R.string.select))) {
                            visitHistory.setSpecialization(specializations.get(specializationSpinner.getSelectedItemPosition()).getSpecialization());
                        }
                        visitHistory.setEncounterTypeId(visitTypeList.get(visitTypeSpinner.getSelectedItemPosition()).getMlov_id());
                        admissionDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(admissionDate, "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
                        visitHistory.setOnDate(admissionDate);
                        if (visitHistory.getEncounterTypeId() == ipdId) {
                            dischargeDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dischargeDate, "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
                            visitHistory.setDischargeDate(dischargeDate);
                        }
                        ((XtrMasterScreen) getActivity()).getVisitHistoryList().add(visitHistory, this);

                    }
                }
            }
            // Validation messages appear as a toast. On the save paths msg stays empty and the
            // outcome arrives through the notify callbacks.
            if (msg != null && msg.trim().length() > 0) {
                DeviceUtilities.showToastWithMessage(activity, msg);
            }

        } else if (id == R.id.txtLeft) {
            ((XtrMasterScreen) activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);
        } else if (id == R.id.txtRight) {

            // Both date texts share the txtRight id, so the view reference tells them apart; each
            // opens the picker seeded with its own current string.
            if (view == admissionDateText) {
                showDatePickerDialog(admissionDateText, admissionDate);
            } else {
                showDatePickerDialog(dischargeDateText, dischargeDate);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the visit history list after a save or delete succeeds, and ignored when the
     * fragment has no activity. The work is posted with runOnUiThread; ADD and DELETE get their
     * own messages, any other action gets the updated message, and the screen then goes back.
     */
    @Override
    public void notifyObjectOnSucess(final Action action) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String message = "";
                    if (action == Action.ADD) {
                        message = getActivity().getString(R.string.visitHistory_added_successfully);
                    } else if (action == Action.DELETE) {
                        message = getActivity().getString(R.string.visitHistory_deleted_successfully);
                    } else {
                        message = getActivity().getString(R.string.visitHistory_updated_successfully);
                    }
                    DeviceUtilities.showToastWithMessage(activity, message);
                    progressBar.setVisibility(View.GONE);
                    ((XtrMasterScreen) activity).setButtonVisibility(View.VISIBLE);
                    getActivity().onBackPressed();
                }
            });
        }
    }


    /**
     * On failure only the controls are restored, so the user can press again; no message is shown
     * and the screen stays open.
     */
    @Override
    public void notifyObjectOnError(Action action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    deleteButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ((XtrMasterScreen) activity).setButtonVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Receives results forwarded by XtrMasterScreen, with which this fragment registered in
     * onActivityCreated. The loader view is shown only for RESULT_OK, but the handler is called
     * for every result; setAttachedFile hides the loader once a file is attached.
     */
    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            ((XtrMasterScreen) activity).showDocumentAttachmentLoaderView();
        }
        attachmentHandler.loadDocumentForUpload(requestCode, data);
    }

    /**
     * Sets the visit type to preselect. It takes effect only if called before onActivityCreated,
     * and for an existing visit the record's type overwrites it there.
     */
    public void SetselectedVisitId(int encounterTypeId) {
        this.encounterTypeId = encounterTypeId;
    }

    /**
     * Keeps the record's encounter type in step with the spinner; position indexes visitTypeList
     * directly because the adapter is built on that list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        visitHistory.setEncounterTypeId(visitTypeList.get(position).getMlov_id());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no selection, falls back to position 0, the IPD choice.
        visitHistory.setEncounterTypeId(visitTypeList.get(0).getMlov_id());
    }

    /**
     * Download callback from the attachment handler. Non-empty data is encrypted into the app
     * folder under fileName; then, on the UI thread, the button comes back and the file is
     * decrypted and opened by the same name.
     */
    @Override
    public void notifyFileData(final byte[] fileData, final String fileName) {

        // Null or empty data skips the store, but the open step below still runs.
        if (fileData != null && fileData.length > 0) {
            fileManager.encryptAndAddFileInAppFolder(fileName, fileData);
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    deleteButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    fileManager.decryptAndShowFile(fileName);
                }
            });
        }

    }

    /**
     * Called when the user attaches a file: wraps the bytes in an ObjectAttachment, draws its row
     * and adds it to attachments so the next save includes it. fileData must be non-null, because
     * its length is read.
     */
    @Override
    public void setAttachedFile(byte[] fileData, String fileExtension, String fileName, String filePath) {

        ObjectAttachment attachment = new ObjectAttachment();
        attachment.setFileData(fileData);
        attachment.setFilename(fileName);
        attachment.setFileExtension(fileExtension);
        attachment.setFileSize(fileData.length);

        attachmentHandler.buildAttachmentView(fileName, fileExtension, filePath, attachment);
        attachmentListLayout.setVisibility(View.VISIBLE);
        attachments.add(attachment);

        // The encrypted copy is named fileName, a dot and the extension; for example, name scan
        // with extension pdf is stored as scan.pdf.
        fileManager.encryptAndAddFileInAppFolder(fileName + "." + fileExtension, fileData);
        ((XtrMasterScreen) activity).hideDocumentAttachmentLoaderView();
    }

    /**
     * Removes the deleted attachment from the list sent on save; ArrayList.remove matches by
     * equals and changes nothing when the object is absent.
     */
    @Override
    public void notifyDeleteObject(XtrSQLWrapper object) {

        attachments.remove(object);
    }

}
