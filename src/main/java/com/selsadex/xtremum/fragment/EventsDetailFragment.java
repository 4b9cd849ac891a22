/*
 * Shows one appointment's details and lets the user cancel, reschedule or rebook it. The labels
 * and view references are set up in onCreateView. onActivityCreated then fills them from one of
 * two sources: a Qikwell appointment built from constructor strings, or a stored appointment
 * loaded by its id. Which rows show depends on the appointment's fields, its cancelled or past
 * state and its transaction status. onClick sends delete, reschedule and right-button taps to a
 * cancel confirmation, a call-the-location dialog or a booking screen. The cancel path first calls
 * cancelAppointment on the host XtrMasterScreen's appointment list, then updates the screen from
 * its callback.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.DataListMode;
import com.selsadex.model.Doctor;
import com.selsadex.model.Location;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.QikwellAppointment;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

/**
 * This fragment class is used to display Appointment details
 */
public class EventsDetailFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Value views of the detail rows, plus the header, action and section labels; every one is
     * looked up in onCreateView, so onActivityCreated and onClick need that method to have run
     * first.
     */
    private TextView headerText, patientNameText, doctorNameText,
            dateTimeText, reasonForVisitText, problemsText, locationText, locationRightText, appointmentIdText, mrnText, visitTypeText,
            roomNumberText,
            feesText, rescheduleText, actionLabel, detailLabel, transactionIdText, receiptNumberText;
    private Button rightButton;
    private ImageButton leftButton;
    /**
     * Row containers shown or hidden per appointment; each holds a txtMedicalDataLabel and a
     * txtMedicalData child, and some also hold a txtRight child.
     */
    private LinearLayout mrnLayout, doctorNameLayout, patientNameLayout, dateTimeLayout, reasonForVisitLayout
            , locationLayout, problemsLayout, feesLayout, appointmentIdLayout, visitTypeLayout, transactionIdLayout, receiptNumberLayout
            , roomNumberLayout;
    private ScrollView mainScrollView;
    /**
     * Holds either a stored PatientAppointment or a QikwellAppointment, which the field's type
     * shows is a subtype; the instanceof checks elsewhere choose the branch from this.
     */
    PatientAppointment appointment;
    Context context;
    ProgressBar progressBar;
    /**
     * Tappable row that starts cancellation; it is disabled while a cancel request is running and
     * enabled again when the callback returns.
     */
    LinearLayout deleteLayout;
    /**
     * Identity values shown in the patient and MRN rows; the MRN row shows mrn if present,
     * otherwise fCareId under a different label.
     */
    private String mrn, patientName, fCareId;
    /**
     * Zero means no stored appointment, so onActivityCreated skips the database lookup and the
     * state-restore condition can tell a fresh instance from a recreated one.
     */
    private long appointmentId;
    private Activity activity;
    private RelativeLayout transactionDetailsLayout;
    /**
     * Caller marker compared with "AppointmentSuccess"; its empty initializer and the empty
     * default on restore keep equalsIgnoreCase from being called on null.
     */
    private String from = "";

    /**
     * Used for a stored appointment: only the id is kept here, and the full record is loaded in
     * onActivityCreated once views exist.
     */
    public EventsDetailFragment(long appointmentId, String patientName, String mrn) {
        this.appointmentId = appointmentId;
        this.mrn = mrn;
        this.patientName = patientName;
    }

    /**
     * Builds an in-memory QikwellAppointment from display strings; appointmentId stays 0, so no
     * lookup replaces it later.
     */
    public EventsDetailFragment(String patientName, String date, String procedure, String doctor) {
        QikwellAppointment appointment = new QikwellAppointment();
        appointment.setDate(date);
        appointment.setPatient_name(patientName);
        appointment.setProcedure(procedure);
        appointment.setDoctor(doctor);
        this.appointment = appointment;
    }

    /**
     * Needed by the system when it recreates the fragment; the arguments are then restored from
     * the saved Bundle.
     */
    public EventsDetailFragment() {
    }


    /**
     * Only inflates the layout, caches view references and sets static labels; appointment data is
     * filled later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is inherited from BaseFragment, which must declare it, and the fragment's own
        // methods read views through it.
        rootView = inflater.inflate(R.layout.fragment_event_details, container, false);
        mainScrollView = (ScrollView) rootView.findViewById(R.id.scrMain);
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        leftButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        // The back button is shown by default; onActivityCreated hides it only when opened after a
        // successful booking.
        leftButton.setVisibility(View.VISIBLE);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        appointmentIdLayout = (LinearLayout) rootView.findViewById(R.id.lnrAppointmentId);
        visitTypeLayout = (LinearLayout) rootView.findViewById(R.id.lnrVisitType);
        roomNumberLayout = (LinearLayout) rootView.findViewById(R.id.lnrRoomNumber);
        doctorNameLayout = (LinearLayout) rootView.findViewById(R.id.lnrDoctorName);
        patientNameLayout = (LinearLayout) rootView.findViewById(R.id.lnrPatientName);
        dateTimeLayout = (LinearLayout) rootView.findViewById(R.id.lnrDateTime);
        reasonForVisitLayout = (LinearLayout) rootView.findViewById(R.id.lnrReasonForVisit);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.lnrLocation);
        problemsLayout = (LinearLayout) rootView.findViewById(R.id.lnrProblems);
        mrnLayout = (LinearLayout) rootView.findViewById(R.id.lnrMRN);
        feesLayout = (LinearLayout) rootView.findViewById(R.id.lnrFees);
        transactionDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.rltTransactionDetails);
        // Looks up the label inside rltDetails so it is not confused with other txtDetailLabel
        // views, such as the one inside the transaction details section.
        detailLabel = (TextView) rootView.findViewById(R.id.rltDetails).findViewById(R.id.txtDetailLabel);
        actionLabel = (TextView) rootView.findViewById(R.id.txtLabel);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.lnrDelete);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        transactionIdLayout = (LinearLayout) rootView.findViewById(R.id.lnrTransactionId);
        receiptNumberLayout = (LinearLayout) rootView.findViewById(R.id.lnrReceiptNumber);


        // Each row reuses the same child ids, so the value view is found within its own row
        // container rather than from rootView.
        doctorNameText = (TextView) doctorNameLayout
                .findViewById(R.id.txtMedicalData);
        patientNameText = (TextView) patientNameLayout
                .findViewById(R.id.txtMedicalData);
        transactionIdText = (TextView) transactionIdLayout
                .findViewById(R.id.txtMedicalData);
        receiptNumberText = (TextView) receiptNumberLayout
                .findViewById(R.id.txtMedicalData);
        roomNumberText = (TextView) roomNumberLayout
                .findViewById(R.id.txtMedicalData);
        appointmentIdText = (TextView) appointmentIdLayout
                .findViewById(R.id.txtMedicalData);
        visitTypeText = (TextView) visitTypeLayout
                .findViewById(R.id.txtMedicalData);

        ((TextView) dateTimeLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.DateAndTime));
        ((TextView) doctorNameLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.Doctor));
        ((TextView) patientNameLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.Patient));
        ((TextView) reasonForVisitLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.VisitReason));
        ((TextView) problemsLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.Problems));
        ((TextView) mrnLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.MRN));
        ((TextView) locationLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.Location));
        ((TextView) feesLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.ConsultationFee));
        ((TextView) transactionIdLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.TransactionId));
        ((TextView) receiptNumberLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.ReceiptNumber));
        ((TextView) roomNumberLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.RoomNumber));
        ((TextView) appointmentIdLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.AppointmentID));
        ((TextView) visitTypeLayout.findViewById(R.id.txtMedicalDataLabel))
                .setText(getString(R.string.VisitTyp));
        ((TextView) transactionDetailsLayout.findViewById(R.id.txtDetailLabel))
                .setText(getString(R.string.TRANSACTION_DETAILS));


        // The date row holds both the formatted date and a right-side text that acts as the
        // reschedule link.
        dateTimeText = (TextView) dateTimeLayout
                .findViewById(R.id.txtMedicalData);
        // onClick tells this view apart by reference (v == rescheduleText), since its id is shared
        // with other rows.
        rescheduleText = (TextView) dateTimeLayout
                .findViewById(R.id.txtRight);


        reasonForVisitText = (TextView) reasonForVisitLayout
                .findViewById(R.id.txtMedicalData);

        problemsText = (TextView) problemsLayout
                .findViewById(R.id.txtMedicalData);

        mrnText = (TextView) mrnLayout
                .findViewById(R.id.txtMedicalData);

        feesText = (TextView) feesLayout
                .findViewById(R.id.txtMedicalData);

        locationText = (TextView) locationLayout
                .findViewById(R.id.txtMedicalData);
        // Fetched but not filled anywhere in this class.
        locationRightText = (TextView) locationLayout
                .findViewById(R.id.txtRight);

        detailLabel.setText(getString(R.string.appointment_details));


        // Blank until onActivityCreated gives it a label, either "Re-Book" or Close.
        rightButton.setText("");
        headerText.setText(getString(R.string.appointment_details));


        // The generic details section is hidden, so its label text set above is not seen.
        rootView.findViewById(R.id.rltDetails).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Writes the constructor inputs as flat Bundle values under keys that onActivityCreated reads
     * back; the key strings in both methods must match.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("appointmentId", appointmentId);
        outState.putString("patientName", patientName);
        outState.putString("mrn", mrn);
        outState.putString("fCareId", fCareId);
        outState.putString("from", from);
        // A Qikwell appointment has no database id to reload by, so its four display fields are
        // saved one by one along with a flag that marks it.
        if (appointment instanceof QikwellAppointment) {
            QikwellAppointment qikwell = (QikwellAppointment) appointment;
            outState.putBoolean("qikwell", true);
            outState.putString("qikwellPatientName", qikwell.getPatient_name());
            outState.putString("qikwellDate", qikwell.getDate());
            outState.putString("qikwellProcedure", qikwell.getProcedure());
            outState.putString("qikwellDoctor", qikwell.getDoctor());
        }
    }

    /**
     * Restores state if needed, chooses the data source, then fills and shows or hides every row;
     * super is called at the end, after all views are set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the application context for string lookups in callbacks and dialogs that may run
        // after the view changes.
        context = getActivity().getApplicationContext();
        activity = getActivity();

        // A system-recreated instance comes through the no-argument constructor, so the values
        // saved in onSaveInstanceState are restored here.
        if (savedInstanceState != null && appointment == null && appointmentId == 0) {
            appointmentId = savedInstanceState.getLong("appointmentId", 0);
            patientName = savedInstanceState.getString("patientName");
            mrn = savedInstanceState.getString("mrn");
            fCareId = savedInstanceState.getString("fCareId");
            from = savedInstanceState.getString("from", "");
            if (savedInstanceState.getBoolean("qikwell", false)) {
                QikwellAppointment qikwell = new QikwellAppointment();
                qikwell.setPatient_name(savedInstanceState.getString("qikwellPatientName"));
                qikwell.setDate(savedInstanceState.getString("qikwellDate"));
                qikwell.setProcedure(savedInstanceState.getString("qikwellProcedure"));
                qikwell.setDoctor(savedInstanceState.getString("qikwellDoctor"));
                appointment = qikwell;
            }
        }


        // A non-zero id always wins: the stored record is loaded and replaces whatever the
        // appointment field held.
        if (appointmentId != 0) {
            appointment = new PatientAppointment().
                    getAppointmentyByAppointmentId(appointmentId);
        }

        // Qikwell appointments show only patient, doctor, date and procedure; every row driven by
        // stored data is hidden.
        if (appointment instanceof QikwellAppointment) {
            patientNameText.setText(((QikwellAppointment) appointment).getPatient_name());
            doctorNameText.setText(((QikwellAppointment) appointment).getDoctor());
            // Joins date and time and converts from "dd/MM/yyyy HH:mm" to "dd MMM, yyyy hh:mm a";
            // for example, a time of 14:05 is shown as 02:05 PM.
            dateTimeText.setText(XtrDateFormatHandler.getFormatterInstance().
                    changeDateFormat(((QikwellAppointment) appointment).getDate() + " " +
                            ((QikwellAppointment) appointment).getTime(), "dd/MM/yyyy HH:mm", "dd MMM, yyyy hh:mm a"));

            reasonForVisitText.setText(((QikwellAppointment) appointment).getProcedure());
            // The procedure is shown under the visit-reason row, which is made visible explicitly.
            reasonForVisitLayout.setVisibility(View.VISIBLE);
            problemsLayout.setVisibility(View.GONE);
            appointmentIdLayout.setVisibility(View.GONE);
            mrnLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            rescheduleText.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            roomNumberLayout.setVisibility(View.GONE);
            feesLayout.setVisibility(View.GONE);
            transactionIdLayout.setVisibility(View.GONE);
            visitTypeLayout.setVisibility(View.GONE);

            // Listeners are attached even though deleteLayout is hidden above; the
            // past-appointment check below sets its final visibility.
            deleteLayout.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            receiptNumberLayout.setVisibility(View.GONE);
            transactionDetailsLayout.setVisibility(View.GONE);

            // Only a future Qikwell appointment gets the cancel action, and that action leads to a
            // call dialog instead of an in-app cancel.
            if (((QikwellAppointment) appointment).isPastAppointment()) {
                deleteLayout.setVisibility(View.GONE);
            } else {
                actionLabel.setText(getString(R.string.CancelAppointment));
                deleteLayout.setVisibility(View.VISIBLE);
            }

        } else {
            {
                // The patient name comes from the constructor or restored state, not from the
                // loaded appointment record.
                patientNameText.setText(patientName);
                final String doctorName = appointment.getDoctorName();
                // Adds "Dr." with no space, e.g. "X" becomes "Dr.X". A name that already starts with the
                // word "dr", in any case, is left unchanged, and so is an empty or null name.
                doctorNameText.setText(!TextUtils.isEmpty(doctorName) && !doctorName.trim().toLowerCase().matches("dr\\b.*") ? "Dr." + doctorName : doctorName);
                // Stored dates use "yyyy-MM-dd HH:mm:ss"; onClick parses the same pattern for its
                // time-window checks.
                dateTimeText
                        .setText(XtrDateFormatHandler.getFormatterInstance()
                                .changeDateFormat(appointment.getAppointmentDate(),
                                        "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a"));

                reasonForVisitText.setText(appointment.getReasonForVisit());

                String complaint = appointment.getChiefComplaint();


                // An empty or null chief complaint hides the problems row instead of showing a
                // blank value.
                if (TextUtils.isEmpty(complaint)) {
                    problemsLayout.setVisibility(View.GONE);
                } else {
                    problemsText.setText(complaint);
                }
                // The visit type is an Mlov id that is turned into its display value through the
                // Mlov table.
                int visitType = appointment.getVisitTypeId();
                String strVisitType = Mlov.getMlovTableHandler().getMlovValueByMlovId(visitType);
                // With no appointment identifier, the ID row is hidden.
                if (!TextUtils.isEmpty(appointment.getAppointmentIdentifier())) {
                    appointmentIdText.setText("" + appointment.getAppointmentIdentifier());
                } else {
                    appointmentIdLayout.setVisibility(View.GONE);
                }
                visitTypeText.setText(strVisitType);

                // The MRN row is shown only if mrn or fCareId is non-empty, with mrn taking
                // priority; if both are empty the row keeps its layout default.
                if (!TextUtils.isEmpty(mrn)) {

                    mrnLayout.setVisibility(View.VISIBLE);
                    mrnText.setText(mrn);
                } else if (!TextUtils.isEmpty(fCareId)) {
                    mrnLayout.setVisibility(View.VISIBLE);
                    ((TextView) mrnLayout.findViewById(R.id.txtMedicalDataLabel))
                            .setText(getString(R.string.FCR_ID));
                    mrnText.setText(fCareId);
                }
                // The reschedule link text is set for every stored appointment, but it is hidden
                // further down, after its listener is attached.
                rescheduleText.setText(getString(R.string.Reschedule));


                // Cancelled or past appointments hide the delete row; otherwise its label reads
                // Cancel Appointment.
                if (appointment.getIsCancelled() || appointment.isPastAppointment()) {
                    actionLabel.setText(getString(R.string.RemoveRecord));
                    deleteLayout.setVisibility(View.GONE);
                } else {
                    rescheduleText.setVisibility(View.VISIBLE);
                    actionLabel.setText(getString(R.string.CancelAppointment));
                }

                // Queries locations by id and reads the first result, so a matching location row
                // must exist for this appointment.
                long locationId = appointment.getLocationId();
                Location loc = (Location) new Location().getAll(" where loc" +
                        "ation_id = " + locationId, false).get(0);
                locationText.setText(loc.getLocation_name());
                // The listeners are attached whether the views end up visible or not; a hidden
                // view gets no taps.
                deleteLayout.setOnClickListener(this);
                rescheduleText.setOnClickListener(this);
                rescheduleText.setVisibility(View.GONE);
                leftButton.setOnClickListener(this);
                rightButton.setOnClickListener(this);


                // For a past appointment that was not cancelled, the right button gets the rebook
                // label but stays hidden.
                if (appointment.isPastAppointment() && !appointment.getIsCancelled()) {
                    rightButton.setText("Re-Book");
                    rightButton.setVisibility(View.GONE);
                }

                // A non-zero reason id overrides the free-text reason set earlier with the Mlov
                // value, but only if that Mlov entry is found.
                int reasonForVisitId = appointment.getReasonForVisitId();
                if (reasonForVisitId != 0) {
                    Mlov mlov = Mlov.getMlovTableHandler().getMlovByMlovId(reasonForVisitId);
                    if (mlov != null) {
                        String text = mlov.getValue();
                        reasonForVisitLayout.setVisibility(View.VISIBLE);
                        reasonForVisitText.setText(text);
                    }
                }
                // An empty room name hides the room row.
                String roomNumber = appointment.getRoomName();
                if (!TextUtils.isEmpty(roomNumber)) {
                    roomNumberText.setText(roomNumber);
                } else {
                    roomNumberLayout.setVisibility(View.GONE);
                }

                // Shows the amount with an HTML character entity prefix, which Html.fromHtml
                // renders. This visibility is provisional: the transaction-status check below
                // decides it again.
                String fees = appointment.getAmount();
                if (!TextUtils.isEmpty(fees)) {
                    feesText.setText(Html.fromHtml("&#8377; " + (fees)));
                    feesLayout.setVisibility(View.VISIBLE);
                } else {
                    feesLayout.setVisibility(View.GONE);
                }

                // An empty transaction number hides its row; the receipt row is always hidden.
                String transactionId = appointment.getTransactionNumber();
                if (!TextUtils.isEmpty(transactionId)) {
                    transactionIdText.setText(transactionId);
                } else {
                    transactionIdLayout.setVisibility(View.GONE);
                }
                receiptNumberLayout.setVisibility(View.GONE);

                // The transaction status id is looked up as an Mlov code. Transaction details and
                // fees show only for a non-empty code other than INIT or PAYG_PENDING.
                long transactionStatusId = appointment.getTransactionStatusId();
                String statusCode = Mlov.getMlovTableHandler().getMlovCodeByMlovId(String.valueOf(transactionStatusId));
                // Example: an amount is present but the status code is INIT. The fee row is first
                // made visible above, then hidden here, and the transaction section is hidden too.
                if (!TextUtils.isEmpty(statusCode)
                        && !statusCode.equalsIgnoreCase("INIT")
                        && !statusCode.equalsIgnoreCase("PAYG_PENDING")) {
                    transactionDetailsLayout.setVisibility(View.VISIBLE);
                    feesLayout.setVisibility(View.VISIBLE);
                } else {
                    transactionDetailsLayout.setVisibility(View.GONE);
                    feesLayout.setVisibility(View.GONE);
                }

                // When opened after a successful booking, the screen shows only a Close button;
                // delete and back are hidden, and rightButton's click goes back instead of
                // rebooking.
                if (from.equalsIgnoreCase("AppointmentSuccess")) {
                    rightButton.setText(getString(R.string.Close));
                    rightButton.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                }
            }
        }
        // Calling super last means anything in the base class that runs in onActivityCreated sees
        // the rows already filled.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must be set before onActivityCreated runs to take effect in the MRN row; it is also saved
     * for recreation.
     */
    public String getfCareId() {
        return fCareId;
    }

    public void setfCareId(String fCareId) {
        this.fCareId = fCareId;
    }

    /**
     * Read in onActivityCreated and onClick to switch the screen into post-booking mode.
     */
    public String getFrom() {
        return from;
    }

    /**
     * Setting null would break the equalsIgnoreCase calls on this field; pass "" for the default
     * mode.
     */
    public void setFrom(String from) {
        this.from = from;
    }


    /**
     * Shows an alert whose message is the given text followed by the location's secondary number,
     * with a Call button that dials that number.
     */
    final void showCallDialog(final long locationId, String message) {

        Location loc = new Location().getLocationByLocationId(locationId);
        // A location that is not found gives an empty number, so the message ends with no number
        // and Call dials an empty string.
        final String secondaryNumber = loc != null ? loc.getSecondary_number() : "";

        // The dial listener sits in the slot paired with the Call label, and Close gets a null
        // listener.
        DeviceUtilities.showConfirmationDialog(getActivity(),
                context.getString(R.string.Alert),
                message + secondaryNumber,
                context.getString(R.string.Close),
                context.getString(R.string.Call),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtilities.dialCall(getActivity(), secondaryNumber);
                    }
                });
    }

    /**
     * Sets the selected list mode on the parent fragment.
     */
    public void setSelectedMode(DataListMode selectedMode) {
        ((UpcomingEventsFragment1) getParentFragment()).selectedMode = selectedMode;

    }

    /**
     * Dispatches by view id for back and delete, and by reference for the reschedule text and
     * right button; any other view goes to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();


        // Back is sent to the activity's back handling, not a direct pop.
        if (id == R.id.imgLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.lnrDelete) {
            // Qikwell appointments cannot be cancelled in the app; the user is shown a contact
            // number read from account configuration and offered a call.
            if (appointment instanceof QikwellAppointment) {
                // A missing config or a null value gives an empty number, so the message and the
                // dial use "".
                AccountConfiguration contactConfig = new AccountConfiguration().getAccountConfigurationByCodeAndAccountCode("QIKWELL_APPT_CAN_CONTACT", "");
                final String qikwellContactNo = contactConfig != null && contactConfig.getValue() != null ? contactConfig.getValue() : "";
                DeviceUtilities.showConfirmationDialog(getActivity(),
                        context.getString(R.string.CancelAppointment),
                        context.getString(R.string.QikwellCancelAppointmentMsg) + " "
                                + qikwellContactNo + ".\n" +
                                context.getString(R.string.QikwellCancelAppointmentMsgSubpart),
                        context.getString(R.string.Call),
                        context.getString(R.string.Dismiss),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceUtilities.dialCall(getActivity(), qikwellContactNo);
                            }
                        }, null
                );

            } else {
                // Cancelled or past appointments fall through and do nothing.
                if (!appointment.getIsCancelled()
                        && !appointment.isPastAppointment()) {
                    // The same stored pattern is parsed as in onActivityCreated; the minute
                    // difference against now decides the path.
                    String appointmentDateStr = appointment.getAppointmentDate();

                    // Within 120 minutes of the appointment the user is asked to call the location instead
                    if (DeviceUtilities.getDifferenceBetweenTwoDatesInMinutes(XtrDateFormatHandler.getFormatterInstance()
                            .getDateFromString(appointmentDateStr, "yyyy-MM-dd HH:mm:ss"), DeviceUtilities.getCurrentDate())
                            .getDiff() <= 120) {
                        showCallDialog(appointment.getLocationId(), context.getString(R.string.CancelAppointmentTimeExpireMsg));
                    } else {
                        // The cancel listener is tied to the Cancel label; Don't Cancel closes
                        // with no action.
                        DeviceUtilities.showConfirmationDialog(getActivity(),
                                getString(R.string.CancelAppointment),
                                getString(R.string.CancelAppointmentMsg),
                                getString(R.string.Cancel),
                                getString(R.string.DontCancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {

                                        // The row is disabled and the spinner shown before the
                                        // request starts, so repeat taps cannot send a second
                                        // cancel.
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    deleteLayout.setEnabled(false);
                                                    progressBar.setVisibility(View.VISIBLE);

                                                }
                                            });
                                        ((XtrMasterScreen) getActivity()).getAppointmentList()
                                                .cancelAppointment(appointment, new XtrObjectNotifyListener() {
                                                    @Override
                                                    public void notifyObjectOnSucess(Action action) {
                                                        // Every UI step checks getActivity() first, because
                                                        // the callback may arrive after the fragment is
                                                        // detached.
                                                        if (getActivity() != null)
                                                            getActivity().runOnUiThread(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (getActivity() != null)
                                                                                getActivity().runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        deleteLayout.setEnabled(true);
                                                                                        progressBar.setVisibility(View.GONE);

                                                                                    }
                                                                                });
                                                                            // After the toast, going back is delayed by 400 ms
                                                                            // so the confirmation can be seen before the screen
                                                                            // closes.
                                                                            DeviceUtilities.showToast(context, getString(R.string.CancelRequestSuccessMsg));

                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (getActivity() != null)
                                                                                        getActivity().onBackPressed();
                                                                                }
                                                                            }, 400);

                                                                        }
                                                                    });
                                                    }

                                                    @Override
                                                    public void notifyObjectOnError(final Action action) {
                                                        // On error the row is enabled again so the user can
                                                        // retry; a dialog appears only for one status code.
                                                        if (getActivity() != null)
                                                            getActivity().runOnUiThread(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (getActivity() != null)
                                                                                getActivity().runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        deleteLayout.setEnabled(true);
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                    }
                                                                                });
                                                                            // Status "1773" leads to the same call-the-location
                                                                            // dialog as the local 120-minute check, and other
                                                                            // error codes show nothing.
                                                                            String statusCode = action.getStatusCode();
                                                                            if (!TextUtils.isEmpty(statusCode) &&
                                                                                    statusCode.equalsIgnoreCase("1773")) {
                                                                                showCallDialog(appointment.getLocationId(), context.getString(R.string.CancelAppointmentTimeExpireMsg));
                                                                            }
                                                                        }
                                                                    });
                                                    }
                                                });
                                    }
                                }, null);
                    }
                }


            }

        } else if (v == rescheduleText) {

            // With a reported difference of 45 minutes, 45 ≤ 60, so the call dialog appears; with
            // 61, the booking screen opens.
            String appointmentDateStr = appointment.getAppointmentDate();

            // Within 60 minutes of the appointment the user is asked to call the location instead
            if (DeviceUtilities.getDifferenceBetweenTwoDatesInMinutes(XtrDateFormatHandler.getFormatterInstance()
                    .getDateFromString(appointmentDateStr, "yyyy-MM-dd HH:mm:ss"), DeviceUtilities.getCurrentDate())
                    .getDiff() <= 60) {
                showCallDialog(appointment.getLocationId(), context.getString(R.string.RescheduleAppointmentMsg));
            } else {
                // The doctor is looked up by doctor and location id, passed as strings, and the
                // result must be non-null for the fields read next.
                Doctor doctor = new Doctor().getDoctorByDoctorId(context, "" + appointment.getDoctorId(), "" + appointment.getLocationId());


                // The mode string "Reschedule" and the existing appointment id tell the booking
                // screen to change this appointment, not make a new one.
                BookAppointmentFragment1 fragment = new BookAppointmentFragment1("Reschedule", doctor.getUserID(), doctor.getDoctorConsultFee(),
                        doctor.getDoctorEvisitFee(), appointment.getAppointmentId
                        ());
                XtrMasterScreen screen = (XtrMasterScreen) getActivity();
                screen.switchMenuFragment(fragment);
            }
        } else if (v == rightButton) {
            // After a successful booking this button only closes the screen.
            if (from.equalsIgnoreCase("AppointmentSuccess")) {
                getActivity().onBackPressed();
            } else {
                // Rebooking uses the same doctor lookup as reschedule but passes the mode
                // "ReBook", still with this appointment's id.
                Doctor doctor = new Doctor().getDoctorByDoctorId(context, "" + appointment.getDoctorId(), "" + appointment.getLocationId());


                BookAppointmentFragment1 fragment = new BookAppointmentFragment1("ReBook", doctor.getUserID(), doctor.getDoctorConsultFee(),
                        doctor.getDoctorEvisitFee(), appointment.getAppointmentId
                        ());
                XtrMasterScreen screen = (XtrMasterScreen) getActivity();
                screen.switchMenuFragment(fragment);
            }
        } else {
            // Any view not handled here goes to the base class's click handling.
            super.onClick(v);
        }
    }

}
