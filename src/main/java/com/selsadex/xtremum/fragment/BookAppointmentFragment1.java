/*
 * Drives a booking form where the user picks a family member, doctor, clinic location, visit type,
 * schedule type, visit reason, problem description and date, then sends a new, rebooked or
 * rescheduled appointment request. Some pickers are spinners filled in place. Others open a child
 * fragment with this fragment as its target, and the child's result lands in onActivityResult,
 * which stores values in fields and posts resultRunnable to refresh the rows. The shared
 * requestCode field records which child was opened last, and results are routed by it. After a
 * successful request the code either shows a payment dialog, which leads to a payment screen and
 * reminder alarms, or goes straight to the booked appointment's details.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.model.Account;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Location;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.datetimepicker.XtrOnDateTimeSetListener;
import com.selsadex.view.custom.datetimepicker.XtrSimpleDateTimePicker;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and spinner selections and keeps every form value in fields. The from
 * string selects the mode. "Reschedule" loads an existing appointment and locks most inputs.
 * "ReBook" loads it but leaves location, reason and problems editable. Any other value starts a
 * fresh booking.
 */
public class BookAppointmentFragment1 extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, XtrAPIRequestHandler.XtrAPIResponseListener, XtrListObserver {
    private RelativeLayout dateAndTimeRow;
    private RelativeLayout scheduleForRow;
    private Spinner visitTypeSpinner;
    private Spinner visitReasonSpinner;
    private FamilyMemberList familyMemberList;
    private Spinner scheduleSpinner;
    private SpinnerAdapter<Mlov> visitTypeAdapter;
    private SpinnerAdapter<Mlov> visitReasonAdapter;
    private SpinnerAdapter<PatientAppointmentList.ScheduleType> scheduleAdapter;
    SpinnerAdapter<Location> locationAdapter;
    Spinner locationSpinner;
    private TextView visitTypeLabel;
    private TextView familyMemberLabel;
    private TextView doctorLabel;
    private TextView locationLabel;
    private TextView dateAndTimeLabel;
    private TextView headerText;
    private TextView problemsLabel;
    private TextView feesLabel;
    private TextView visitReasonLabel;
    private TextView scheduleForLabel;
    private TextView doctorNameText;
    TextView locationText;
    private TextView dateAndTimeText;
    private TextView problemsText;
    private TextView feesText;
    private ArrayList<String> problemNames;
    /**
     * Problem text and day count returned by the describe-problem screen (request 140); together
     * they make the chief complaint, e.g. "Cough" and 2 give "Cough,2 days".
     */
    private String problemDescription;
    private int problemDays;
    Activity activity;
    /**
     * Obtained in onActivityCreated; it schedules the appointment reminders once the payment
     * screen returns with request 227.
     */
    private XtrAlarmManager alarmManager;
    Context context;
    private Button bookButton;
    private ImageButton backButton;
    private TextView familyMemberText;
    /**
     * Set only through setFlags. followUpAllowed gates choosing the FOLLOWUP schedule type and the
     * e-visit visit type, and either flag can make a successful booking ask for payment.
     */
    boolean followUpAllowed,newAllowed;
    /**
     * Text shown in the problems row. It is loaded from the stored appointment when rescheduling
     * or rebooking, or rebuilt from problemDescription and problemDays after request 140; the
     * new-booking path builds its own local complaint instead of reading this field.
     */
    private String chiefComplaint;
    private ProgressBar progressBar;
    private ProgressBar locationProgressBar;
    /**
     * Member the booking is for, resolved from personId by updateFamilyMemberText; while it is
     * null, booking and the slot screen are refused with a toast.
     */
    Member selectedMember;
    private String clinicAddress;
    private String memberName;
    private RelativeLayout problemsRow;
    private RelativeLayout feesRow;
    private RelativeLayout visitTypeRow;
    private RelativeLayout visitReasonRow;
    private RelativeLayout familyMemberRow;
    private RelativeLayout doctorRow;
    private RelativeLayout locationRow;
    /**
     * Code of the visit type currently selected; it stays empty until onItemSelected accepts a
     * visit type, which blocks the date chooser, and it is compared with evisitCode when deciding
     * on payment.
     */
    String visitTypeCode = "";
    /**
     * Booking mode passed by the caller; compared case-insensitively with "Reschedule", "ReBook"
     * and "HomeFragment", where empty means a plain booking.
     */
    private String from = "";
    /**
     * toString of the selected ScheduleType constant, compared with FOLLOWUP and NEW when deciding
     * whether payment is needed and passed to the slot screen.
     */
    String appointmentType;
    private String reasonForVisit;
    private int apptDuration;
    /**
     * Ids of the current selections, where 0 means nothing chosen yet; this lets the first spinner
     * callback set a value without clearing a date loaded for a reschedule.
     */
    private int visitTypeId;
    private int reasonForVisitId;
    private int scheduleTypeId;
    /**
     * Appointment being booked: loaded by rescheduleAppointmentId in Reschedule and ReBook modes,
     * replaced by a new object on a fresh booking, and read again by the payment, reminder and
     * navigation steps after the request succeeds.
     */
    public PatientAppointment appointment;
    private String duration;
    /**
     * Chosen date and time in the display pattern dd MMM, yyyy hh:mm a; saved in
     * onSaveInstanceState and read back in onCreateView.
     */
    private String selectedDate;
    /**
     * Code of the child screen opened last (108 doctor search, 134 slot screen, 140 problems, 141
     * family list, 227 payment); onActivityResult and resultRunnable branch on this field.
     */
    int requestCode;
    /**
     * Set only by the five-argument constructor and used to load the stored appointment when from
     * is Reschedule or ReBook.
     */
    private long rescheduleAppointmentId;
    /**
     * Null until the doctor account lookup answers; used for the MRN and care id lookups, stored
     * on new appointments and sent with the payment hash request.
     */
    String accountName;
    /**
     * Starts as the account linked to locationId and is overwritten when the doctor account lookup
     * in loadDoctorDetails succeeds.
     */
    int accountId;
    /**
     * Replaced by the selected member's stored appointments in updateFamilyMemberText; it sends
     * both the booking request and the payment hash request.
     */
    PatientAppointmentList appointmentList = new PatientAppointmentList();
    /**
     * Visit type code treated as an e-visit: it is listed only while the config flag is on, can be
     * picked only with followUpAllowed, and leads to the payment dialog after booking.
     */
    private final String evisitCode = "EVISIT";

    public BookAppointmentFragment1() {
        // Default BookApoointment Constructor.
    }

    /**
     * Each constructor stores only the values its caller knows and leaves the rest at their
     * defaults; for example, personId 0 leaves the family member row showing Select.
     */
    public BookAppointmentFragment1(String from) {
        this.from = from;
    }

    public BookAppointmentFragment1(String from, long personId, long locationId) {
        this.from = from;
        this.personId = personId;
        this.locationId = locationId;
    }

    /**
     * Doctor identifiers arrive as strings. An empty or "0" doctorUserId later hides the location
     * and problems rows and switches the date row to the local date-time picker.
     */
    public BookAppointmentFragment1(String from, long personId, long locationId, String doctorId, String doctorPersonId,
            String doctorUserId, String doctorName) {
        this.from = from;
        this.personId = personId;
        this.doctorId = doctorId;
        this.doctorPersonId = doctorPersonId;
        this.doctorName = doctorName;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
    }

    /**
     * allowedVisitTypeIds limits which visit types loadVisitTypes lists; the fee strings feed the
     * fees row and the payment amount.
     */
    public BookAppointmentFragment1(String from, String doctorId, String doctorPersonId, String doctorName, long locationId,
	    String doctorUserId, String consultFee, String evisitFee, ArrayList<Long> allowedVisitTypeIds) {
        this.from = from;
        this.doctorId = doctorId;
        this.doctorPersonId = doctorPersonId;
        this.doctorName = doctorName;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
        this.consultationFee = consultFee;
        this.evisitFee = evisitFee;
        this.allowedVisitTypeIds = allowedVisitTypeIds;
    }

    public BookAppointmentFragment1(String from, String doctorId, String doctorPersonId, String doctorUserId, String doctorName, long locationId) {
        this.from = from;
        this.doctorId = doctorId;
        this.doctorPersonId = doctorPersonId;
        this.doctorName = doctorName;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
    }

    public BookAppointmentFragment1(String from, long personId, String doctorId, String doctorPersonId, String doctorName, long locationId,
	    String doctorUserId, String consultFee, String evisitFee, ArrayList<Long> allowedVisitTypeIds) {
        this.from = from;
        this.personId = personId;
        this.doctorId = doctorId;
        this.doctorPersonId = doctorPersonId;
        this.doctorName = doctorName;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
        this.consultationFee = consultFee;
        this.evisitFee = evisitFee;
        this.allowedVisitTypeIds = allowedVisitTypeIds;
    }

    /**
     * Used for Reschedule and ReBook, where only the doctor user id, the fees and the appointment
     * id are given; onActivityCreated fills in person, doctor, location, visit type, reason and
     * date from the stored appointment.
     */
    public BookAppointmentFragment1(String from, String doctorUserId, String consultFee,String evisitFee, long rescheduleAppointmentId) {
        this.from = from;
        this.doctorUserId = doctorUserId;
        this.consultationFee = consultFee;
        this.evisitFee = evisitFee;
        this.rescheduleAppointmentId=rescheduleAppointmentId;
    }

    /**
     * When null or empty, loadVisitTypes lists only the always-listed code "A" types and, without
     * a doctorPersonId, the e-visit type; the doctor search result replaces it when that result
     * carries visit type ids.
     */
    private ArrayList<Long> allowedVisitTypeIds;
    private long personId;
    /**
     * 0 means no location, and a new booking then leaves the appointment's location unset.
     */
    long locationId;
    private String doctorId;
    private String doctorPersonId;
    private String doctorName;
    private String doctorUserId;
    /**
     * Shown in the fees row and used as the payment amount; the slot screen's "price" result
     * overwrites it.
     */
    String consultationFee;
    private String evisitFee;

    /**
     * Binds views only; labels, adapters and listeners are set in onActivityCreated. Every row
     * layout reuses the ids txtLeft, txtRight, spinner and pbLoading, so each lookup is scoped to
     * its row rather than to the whole view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restores the date string kept by onSaveInstanceState, so the date row can show it again
        // after the fragment is recreated.
        if (savedInstanceState != null) {
            selectedDate = savedInstanceState.getString("selectedDate");
        }

        View view = inflater.inflate(R.layout.fragment_book_appointment1, container,
                false);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        bookButton = (Button) view.findViewById(R.id.btnRight);
        backButton = (ImageButton) view.findViewById(R.id.imgLeft);
        backButton.setVisibility(View.VISIBLE);
        problemsRow = (RelativeLayout) view.findViewById(R.id.rltProblems);
        nextIcon = (ImageView) problemsRow.findViewById(R.id.imgNext);
        nextIcon.setVisibility(View.VISIBLE);
        feesRow = (RelativeLayout) view.findViewById(R.id.rltFees);
        // The fees row stays hidden until updateFeeText finds a non-empty consultation fee.
        feesRow.setVisibility(View.GONE);
        visitTypeRow = (RelativeLayout) view.findViewById(R.id.rltVisitType);
        scheduleForRow = (RelativeLayout) view.findViewById(R.id.rltScheduleFor);
        visitReasonRow = (RelativeLayout) view.findViewById(R.id.rltVisitReason);
        familyMemberRow = (RelativeLayout) view.findViewById(R.id.rltFamilyMember);
        doctorRow = (RelativeLayout) view.findViewById(R.id.rltDoctor);
        locationRow = (RelativeLayout) view.findViewById(R.id.rltLocation);
        dateAndTimeRow = (RelativeLayout) view.findViewById(R.id.rltDateAndTime);
        visitTypeSpinner = (Spinner) visitTypeRow.findViewById(R.id.spinner);
        scheduleSpinner = (Spinner) scheduleForRow.findViewById(R.id.spinner);
        familyMemberText = (TextView) familyMemberRow.findViewById(R.id.txtRight);
        locationSpinner = (Spinner) locationRow.findViewById(R.id.spinner);
        if (visitReasonRow != null) {
            visitReasonSpinner = (Spinner) visitReasonRow.findViewById(R.id.spinner);
            visitReasonLabel = (TextView) visitReasonRow.findViewById(R.id.txtLeft);
            visitReasonSpinner.setVisibility(View.VISIBLE);
            visitReasonLabel.setText(getString(R.string.VisitReason));
        }
        locationProgressBar = (ProgressBar) locationRow.findViewById(R.id.pbLoading);
        problemsLabel = (TextView) problemsRow.findViewById(R.id.txtLeft);
        feesLabel = (TextView) feesRow.findViewById(R.id.txtLeft);
        feesText = (TextView) feesRow.findViewById(R.id.txtRight);
        visitTypeLabel = (TextView) visitTypeRow.findViewById(R.id.txtLeft);
        scheduleForLabel = (TextView) scheduleForRow.findViewById(R.id.txtLeft);
        familyMemberLabel = (TextView) familyMemberRow.findViewById(R.id.txtLeft);
        doctorLabel = (TextView) doctorRow.findViewById(R.id.txtLeft);
        doctorNameText = (TextView) doctorRow.findViewById(R.id.txtRight);
        locationLabel = (TextView) locationRow.findViewById(R.id.txtLeft);
        locationText = (TextView) locationRow.findViewById(R.id.txtRight);
        dateAndTimeLabel = (TextView) dateAndTimeRow.findViewById(R.id.txtLeft);
        dateAndTimeText = (TextView) dateAndTimeRow.findViewById(R.id.txtRight);
        problemsText = (TextView) problemsRow.findViewById(R.id.txtRight);
        familyMemberText.setVisibility(View.VISIBLE);
        familyMemberText.setEnabled(false);
        visitTypeSpinner.setVisibility(View.VISIBLE);
        scheduleSpinner.setVisibility(View.VISIBLE);
        doctorNameText.setVisibility(View.VISIBLE);
        dateAndTimeText.setVisibility(View.VISIBLE);
        problemsText.setVisibility(View.VISIBLE);
        feesText.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Arrow on the problems row; it is hidden once a complaint is shown.
     */
    ImageView nextIcon;

    /**
     * Fills the form in a fixed order. The stored appointment for Reschedule or ReBook is loaded
     * first, because its personId, locationId, visit type and reason ids feed the account lookup,
     * member text and spinner preselection that follow. Then labels are set, visit types loaded,
     * listeners attached, doctor data loaded, and the reason and schedule spinners built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The application context is kept for adapters, the alarm manager and storage calls; later
        // it is cast to CoreSystemContext for alarm request ids and stored appointments.
        context = activity.getApplicationContext();
        problemNames = new ArrayList<>();
        alarmManager = XtrAlarmManager
                .getMyAlarmManagerInstance(context);

        // Both Reschedule and ReBook read the stored appointment; when none is found, the
        // constructor values stay in place.
        if (!TextUtils.isEmpty(from) && (from.equalsIgnoreCase("Reschedule") || from.equalsIgnoreCase("ReBook"))) {
            appointment = new PatientAppointment().getAppointmentyByAppointmentId(rescheduleAppointmentId);
            if (appointment != null) {
                personId = appointment.getPersonId();
                doctorId = "" + appointment.getDoctorId();
                doctorName = appointment.getDoctorName();
                locationId = appointment.getLocationId();
                visitTypeId = appointment.getVisitTypeId();
                reasonForVisitId = appointment.getReasonForVisitId();
                // The stored yyyy-MM-dd HH:mm:ss date is converted to the display pattern, the
                // same pattern the date row, the picker, the booking code and the reminder code
                // use.
                selectedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(appointment.getAppointmentDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a");
                chiefComplaint = appointment.getChiefComplaint();
            }
        }
        accountId = new Account().getAccountIdByLocationId(locationId);
        bookButton.setVisibility(View.VISIBLE);
        bookButton.setText(getString(R.string.Book));
        headerText.setText(getString(R.string.book_appointment));
        problemsLabel.setText(getString(R.string.DescribeProblems));
        feesLabel.setText(getString(R.string.ConsultationFees));
        visitTypeLabel.setText(getString(R.string.VisitType));
        scheduleForLabel.setText(getString(R.string.ScheduleFor));
        familyMemberLabel.setText(getString(R.string.FamilyMember));
        doctorLabel.setText(getString(R.string.Doctor));
        locationLabel.setText(getString(R.string.ClinicLocation));
        dateAndTimeLabel.setText(getString(R.string.DateAndTime));
        doctorNameText.setText(getString(R.string.Select));
        locationText.setText(getString(R.string.Select));
        // The host activity supplies the family list, and updateFamilyMemberText resolves personId
        // against it.
        familyMemberList = ((XtrMasterScreen) getActivity())
                .getFamilyList();
        updateFamilyMemberText();
        loadVisitTypes();
        backButton.setOnClickListener(this);
        scheduleSpinner.setOnItemSelectedListener(this);
        locationSpinner.setOnItemSelectedListener(this);
        visitTypeSpinner.setOnItemSelectedListener(this);
        visitReasonSpinner.setOnItemSelectedListener(this);
        bookButton.setOnClickListener(this);
        dateAndTimeRow.setOnClickListener(this);
        locationRow.setOnClickListener(this);
        familyMemberRow.setOnClickListener(this);
        problemsRow.setOnClickListener(this);
        familyMemberText.setOnClickListener(this);
        PrxLogger.i("TAG", "APPOINTMENT, from = " + from);
        // The doctor row opens the doctor search when no doctor name was passed, or when a name
        // was passed and from is empty or HomeFragment; in other modes a preset doctor stays
        // fixed.
        if (!TextUtils.isEmpty(doctorName)) {
            doctorNameText.setText(doctorName);
            if (!TextUtils.isEmpty(doctorName) && (TextUtils.isEmpty(from)
                    || from.equalsIgnoreCase("HomeFragment"))) {
                doctorRow.setOnClickListener(this);
            }
        } else {
            doctorRow.setOnClickListener(this);
        }
        loadDoctorDetails();
        if (!TextUtils.isEmpty(selectedDate)) {
            dateAndTimeText.setText(selectedDate);
        } else {
            dateAndTimeText.setText(getString(R.string.Select));
        }
        // A loaded complaint fills the problems row and hides its arrow. Without one, Reschedule
        // hides the whole row, which is disabled in that mode anyway.
        if (!TextUtils.isEmpty(chiefComplaint)) {
            problemsText.setText(chiefComplaint);
            nextIcon.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("Reschedule")) {
            problemsRow.setVisibility(View.GONE);
        }

        // Reasons come from the Mlov list under visitReasonKey. reasonForVisitId, taken from the
        // stored appointment or 0, picks the initial item, and a -1 position leaves the spinner on
        // its default first item.
        if (visitReasonRow != null) {
            ArrayList<Mlov> visitReasonList = new Mlov().getMlovList(Constants.visitReasonKey);
            visitReasonAdapter = new SpinnerAdapter<>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, visitReasonList);
            visitReasonSpinner.setAdapter(visitReasonAdapter);
            int reasonPosition = visitReasonAdapter.getPositionByMlovId(
                    reasonForVisitId);
            if (reasonPosition != -1) {
                visitReasonSpinner.setSelection(reasonPosition);
            }
        }

        // Reschedule locks every input except the date; ReBook locks only visit type, family
        // member and doctor.
        if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("Reschedule")) {
            visitTypeSpinner.setEnabled(false);
            familyMemberText.setEnabled(false);
            doctorNameText.setEnabled(false);
            locationSpinner.setEnabled(false);
            visitReasonSpinner.setEnabled(false);
            problemsRow.setEnabled(false);
        } else if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("ReBook")) {
            visitTypeSpinner.setEnabled(false);
            familyMemberText.setEnabled(false);
            doctorNameText.setEnabled(false);
        }
        visitTypeRow.setVisibility(View.VISIBLE);
        // The schedule choices are all ScheduleType constants in declaration order. scheduleTypeId
        // is 0 unless set earlier, so when no position matches the spinner keeps its first item.
        PatientAppointmentList.ScheduleType types[] = PatientAppointmentList.ScheduleType.values();
        ArrayList<PatientAppointmentList.ScheduleType> list = new ArrayList<>(Arrays.asList(types));
        scheduleAdapter = new SpinnerAdapter<>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, list);
        scheduleSpinner.setAdapter(scheduleAdapter);
        int schedulePosition = scheduleAdapter.getPositionByScheduleTypeId(
                scheduleTypeId);
        if (schedulePosition != -1) {
            scheduleSpinner.setSelection(schedulePosition);
        }
    }

    /**
     * With no doctor user id, or "0", the location and problems rows are hidden. Otherwise the
     * location row is shown with its spinner hidden, and a background thread looks up the location
     * for locationId and asks for the doctor's account. UI changes are posted back to the main
     * thread.
     */
    private void loadDoctorDetails() {
        if (TextUtils.isEmpty(doctorUserId) || doctorUserId.equalsIgnoreCase("0")) {
            locationRow.setVisibility(View.GONE);
            problemsRow.setVisibility(View.GONE);
        } else {
            problemsRow.setVisibility(View.VISIBLE);
            locationRow.setVisibility(View.VISIBLE);
            locationProgressBar.setVisibility(View.GONE);
            locationSpinner.setVisibility(View.INVISIBLE);
            final Doctor doctor = new Doctor();
            doctor.setUserID(doctorUserId);
            Thread loadLocationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The list holds at most the one location matching locationId; when the list
                    // is empty, the location text is shown instead of the spinner.
                    final LinkedList<Location> locations = new LinkedList<>();
                    Location location = Location.getHandler().getLocationByLocationId(locationId);
                    if (location != null) {
                        locations.add(location);
                    }
                    // The fragment may have lost its activity by the time the lookup finishes, so
                    // the UI update is skipped when getActivity returns null.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (locations.size() > 0) {
                                    locationSpinner.setVisibility(View.VISIBLE);
                                    locationText.setVisibility(View.GONE);
                                    locationAdapter = new SpinnerAdapter<>(context,
                                            R.layout.spinner_selected_item,
                                            R.layout.spinner_dropdown_item,
                                            new ArrayList<>(locations));
                                    locationSpinner.setAdapter(locationAdapter);
                                    locationSpinner.setSelection(0);
                                } else {
                                    locationSpinner.setVisibility(View.GONE);
                                    locationText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    // Get account Id for the doctor.
                    doctor.getDoctorAccountId(context, new XtrObjectNotifyListener() {
                        // The doctor's account replaces the location-based accountId and supplies
                        // the account name used for the MRN and care id lookups and for the
                        // payment request; an error keeps the earlier values.
                        @Override
                        public void notifyObjectOnSucess(Action action) {
                            BookAppointmentFragment1.this.accountId = doctor.getAccount_id();
                            BookAppointmentFragment1.this.accountName = doctor.getAccountName();
                            BookAppointmentFragment1.this.apptDuration = doctor.getDefaultApptDuration();
                        }

                        @Override
                        public void notifyObjectOnError(Action action) {

                        }
                    });
                }
            });
            loadLocationThread.start();
        }
    }

    /**
     * Builds a custom-slot reminder time at the calendar's instant; each call takes the next alarm
     * request id from the application context.
     */
    private ReminderTime createReminderTime(Calendar makeCalendar) {
        ReminderTime reminderTime = new ReminderTime();
        reminderTime.setAlarmRequestId(
                ((CoreSystemContext) context).getNextAlarmRequestId());
        reminderTime.setReminderTime(makeCalendar.getTimeInMillis());
        reminderTime.setTimingSlot(ReminderTime.TIMING_SLOT.CUSTOM.toString());
        return reminderTime;
    }

    /**
     * Resolves personId to a member in the host's family list, shows the member's name or Select,
     * and loads that member's stored appointments into appointmentList, which later sends the
     * booking. Outside Reschedule mode the date row is reset to Select on every call with a valid
     * member. With no list, or with personId 0, only the Select text is set and selectedMember
     * keeps its previous value.
     */
    private void updateFamilyMemberText() {
        if (familyMemberList != null && familyMemberList.size() > 0 && personId != 0l) {
            selectedMember = familyMemberList.getFamilyMemberById(personId);
            memberName = selectedMember.getFirstAndLastName();
            if (!TextUtils.isEmpty(memberName)) {
                familyMemberText.setText(memberName);
            } else {
                familyMemberText.setText(getString(R.string.Select));
            }
            appointmentList = ((CoreSystemContext) context).getPatientAppointmentFromStorage(selectedMember.getPersonId());
            if ((TextUtils.isEmpty(from) || (!TextUtils.isEmpty(from) && !from.equalsIgnoreCase("Reschedule")))) {
                dateAndTimeText.setText(getString(R.string.Select));
            }
        } else {
            familyMemberText.setText(getString(R.string.Select));
        }
    }

    /**
     * Sets the follow-up and new appointment flags that control visit type selection and payment.
     *
     * @param isFollowUp
     * @param isnew
     */
    public void setFlags(boolean isFollowUp, boolean isnew) {
        this.followUpAllowed = isFollowUp;
        this.newAllowed = isnew;
    }

    /**
     * Lists a visit type when its id is in a non-empty allowedVisitTypeIds, when its code is "A",
     * or when no doctorPersonId is set and it is the e-visit type; an e-visit type is further kept
     * only while enableEvisitFlag is on. For example, with allowed ids [5], an empty
     * doctorPersonId and the flag off, types 5 (code X), 7 (code A) and 9 (EVISIT) give a list of
     * 5 and 7. The previous visitTypeId is reselected when it is still listed.
     */
    private void loadVisitTypes() {
        ArrayList<Mlov> typeList = new Mlov().getMlovList(Constants.visitTypeKey);
        ArrayList<Mlov> list = new ArrayList<>();
        for (Mlov type : typeList) {
            if ((((allowedVisitTypeIds != null && allowedVisitTypeIds.size() > 0) && allowedVisitTypeIds.contains(type.getMlov_id()))
                    || type.getCode().equalsIgnoreCase("A")
                    || (TextUtils.isEmpty(doctorPersonId) && type.getCode().equalsIgnoreCase(evisitCode)))
			    && (!type.getCode().equalsIgnoreCase(evisitCode) || (type.getCode().equalsIgnoreCase(evisitCode) && DeviceUtilities.isConfigFlagEnable(Constants.enableEvisitFlag)))) {
                list.add(type);
            }
        }
        visitTypeAdapter = new SpinnerAdapter<>(context,
                R.layout.spinner_selected_item,
                R.layout.spinner_dropdown_item, list);
        visitTypeSpinner.setAdapter(visitTypeAdapter);
        int visitPosition = visitTypeAdapter.getPositionByMlovId(
                visitTypeId);
        if (visitPosition != -1) {
            visitTypeSpinner.setSelection(visitPosition);
        }
    }

    /**
     * Saved under the same key that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("selectedDate", selectedDate);
        super.onSaveInstanceState(outState);
    }

    /**
     * Swaps the book button for the progress bar while a request runs, so the button cannot be
     * pressed again until a callback calls showLoading(false).
     */
    private void showLoading(boolean status) {
        if (status) {
            progressBar.setVisibility(View.VISIBLE);
            bookButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            bookButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the success toast, then after 300 ms replaces this screen with the detail view of the
     * booked appointment, built from its appointment id, the member's full name and the patient
     * MRN. The member is looked up by the appointment's person id; if none is found, the toast is
     * shown but nothing navigates. This runs after payment, when payment is skipped or not needed,
     * and when the hash response cannot be parsed.
     */
    final void showBookedAndNavigate() {
        AccountConfiguration.getAcTableHandler().
                getAccountConfigurationValueByCodeAndAccountID("BOOK_APPOINTMENT_CONTACT_NUMBER", accountId);
        showLoading(false);
        DeviceUtilities.showToastWithMessage(activity, getSuccessMessage());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Member selectedFamilyMember = new Member().getMemberByPersonId(
                        appointment.getPersonId());
                if (selectedFamilyMember != null) {
                    ((XtrMasterScreen) getActivity()).removeCurrentFragment();
                    EventsDetailFragment eventsDetailFragment = new EventsDetailFragment(
                            appointment.getAppointmentId(),
                            selectedFamilyMember.getFullName(),
                            appointment.getPatientMRN());
                    eventsDetailFragment.setFrom("AppointmentSuccess");
                    // The care id is set only when a member was chosen on this screen.
                    if (selectedMember != null) {
                        eventsDetailFragment.setfCareId(selectedMember.getFCareMrn(context, accountName));
                    }
                    // Inside a parent that implements IParentFragmentController, the detail view
                    // is pushed on the parent's nested stack; otherwise the activity's menu switch
                    // shows it.
                    if (getParentFragment() != null
                            && getParentFragment() instanceof IParentFragmentController) {
                        ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(
                                eventsDetailFragment);
                    } else {
                        ((XtrMasterScreen) activity).switchMenuFragment(
                                eventsDetailFragment);
                    }
                }
            }
        }, 300);
    }

    /**
     * Returns the reschedule message when from is Reschedule, and the booked message otherwise,
     * including for ReBook and an empty from.
     */
    private String getSuccessMessage() {
        String message = "";
        if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("Reschedule")) {
            if (from.equalsIgnoreCase("Reschedule")) {
                message = getString(R.string.AppointmentRescheduleMsg);
            }
        } else {
            message = getString(R.string.AppointmentBookedMsg);
        }
        return message;
    }

    /**
     * Shows a one-button alert whose Close button does nothing more; the spinner callers reselect
     * the previous item themselves.
     */
    private void showAlertDialog(String message) {
        XtrDialogFragment fragment = new XtrDialogFragment();
        fragment.setMessage(message);
        fragment.setTitle(getString(R.string.Alert));
        fragment.setPositiveButtonLabel(getString(R.string.Close));
        fragment.setPositiveButtonClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        fragment.show(getFragmentManager(), "AlertDialog");
    }

    /**
     * Routes clicks by view id. Book validates the form and sends the request. The doctor, family
     * member, date and problems rows open child screens with this fragment as target, setting
     * requestCode first so onActivityResult can tell which child answered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;
            case R.id.btnRight:
                // Checks run in order and stop at the first failure: network, then member, then
                // doctor (only when both doctor ids are null), then the date row, where text still
                // equal to Select means no date was picked.
                if (!DeviceUtilities.isNetworkAvailable(context)) {
                    DeviceUtilities.showToast(context,
                            getString(R.string.NoInternetConnection));
                } else if (selectedMember == null) {
                    DeviceUtilities.showToastWithMessage(getActivity(),
                            getString(R.string.PleaseSelectMember));
                } else if (doctorId == null && doctorPersonId == null) {
                    DeviceUtilities.showToastWithMessage(getActivity(),
                            getString(R.string.PleaseSelectDoctor));
                } else if (!dateAndTimeText.getText()
                        .toString().equals(getString(R.string.Select))) {
                    String exMrn = "";
                    if (selectedMember != null) {
                        // The external MRN depends on accountName, which the doctor account lookup
                        // may have set by now.
                        exMrn = selectedMember.getExMrn(context, accountName);
                    }
                    // Rescheduling edits the stored appointment in place and changes only its
                    // date, MRN, visit type and reason; doctor, location, person and complaint
                    // stay as loaded.
                    if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("Reschedule")) {
                        String dateAndTimeStr = dateAndTimeText.getText().toString();
                        String inputFormat = "dd MMM, yyyy hh:mm a";
                        String outputFormat = "dd MMM, yyyy hh:mm:ss a";
                        // Converted from the pattern shown in the date row to the request pattern,
                        // which adds a seconds field.
                        String appointmentDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dateAndTimeStr,
                                inputFormat, outputFormat);
                        appointment.setAppointmentDate(appointmentDate);
                        appointment.setPatientMRN(exMrn);
                        appointment.setVisitTypeId(visitTypeId);
                        appointment.setReasonForVisit(reasonForVisit);

                    } else {
                        // A new or rebooked appointment is built fresh from the form fields.
                        appointment = new PatientAppointment();
                        // An empty or "0" doctor id leaves the doctor id unset and sets
                        // fromSelsadex to false.
                        if (!TextUtils.isEmpty(doctorId) && !doctorId.equalsIgnoreCase("0")) {
                            appointment.setDoctorId(Long.parseLong(doctorId));
                            appointment.setFromSelsadex(true);
                        } else {
                            appointment.setFromSelsadex(false);
                        }
                        appointment.setDoctorPersonId(doctorPersonId);
                        // A locationId of 0 leaves the appointment's location unset.
                        if (locationId != 0) {
                            appointment.setLocationId(locationId);
                        }
                        appointment.setPersonId(selectedMember.getPersonId());
                        String dateAndTimeStr = dateAndTimeText.getText().toString();
                        String inputFormat = "dd MMM, yyyy hh:mm a";
                        String outputFormat = "dd MMM, yyyy hh:mm:ss a";
                        String appointmentDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dateAndTimeStr,
                                inputFormat, outputFormat);
                        appointment.setAppointmentDate(appointmentDate);
                        appointment.setClinicAddress(clinicAddress);
                        appointment.setDoctorName(doctorName);
                        appointment.setCanDisplayReminder(true);
                        appointment.setEnableReminder(true);
                        // This local value shadows the field and is built from problemDescription
                        // and problemDays: "Cough" with 2 days gives "Cough,2 days", an empty
                        // description with 2 days gives ",2 days", and 0 days adds nothing.
                        String chiefComplaint = "";
                        if (!TextUtils.isEmpty(problemDescription)) {
                            chiefComplaint = problemDescription;
                        }
                        if (problemDays > 0) {
                            chiefComplaint = chiefComplaint + "," + problemDays + " days";
                        }
                        appointment.setChiefComplaint(chiefComplaint);
                        appointment.setVisitTypeId(visitTypeId);
                        appointment.setReasonForVisit(reasonForVisit);
                        appointment.setReasonForVisitId(reasonForVisitId);
                        appointment.setPatientMRN(exMrn);
                        appointment.setAccountName(accountName);
                        appointment.setDuration(duration);
                        appointment.setAppointmentType(appointmentType);
                    }
                    // The care id is attached to both new and rescheduled appointments.
                    if (selectedMember != null) {
                        appointment.setfCareId(selectedMember.getFCareMrn(context, accountName));
                    }
                    showLoading(true);

                    // Both callbacks post their UI work through runOnUiThread and do nothing when
                    // the fragment has no activity.
                    appointmentList.sendAppointmentRequest(appointment, new XtrObjectNotifyListener() {
                        @Override
                        public void notifyObjectOnSucess(Action action) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        // Payment is offered when the visit type is the e-visit
                                        // type, when the schedule type is FOLLOWUP and
                                        // followUpAllowed is set, or when it is NEW and either
                                        // flag is set. For example, NEW with followUpAllowed false
                                        // and newAllowed true shows the dialog, while FOLLOWUP
                                        // with followUpAllowed false goes straight to
                                        // showBookedAndNavigate.
                                        if ( visitTypeCode.equalsIgnoreCase(evisitCode) || (appointmentType.equalsIgnoreCase
                                                (PatientAppointmentList.ScheduleType.FOLLOWUP.toString()) && followUpAllowed) || (
                                                (appointmentType.equalsIgnoreCase
                                                        (PatientAppointmentList.ScheduleType.NEW.toString()) && (followUpAllowed || newAllowed))) )
                                                {
                                                // Payment is required before the booking is shown.
                                                final long appointmentId = appointment.getAppointmentId();
                                                // The id is read from the appointment once the
                                                // request has succeeded, then passed to both the
                                                // payment hash request and the payment screen.
                                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                                final XtrCustomViewDialog paymentDialog = XtrCustomViewDialog.newInstance(null, false);
                                                View layout = inflater.inflate(R.layout.dialog_payment_required, null);
                                                XtrButton proceedbtn = (XtrButton) layout
                                                        .findViewById(R.id.btnProceed);
                                                XtrButton cancelbtn = (XtrButton) layout
                                                        .findViewById(R.id.btnCancel);
                                                XtrTextView message = (XtrTextView) layout
                                                        .findViewById(R.id.txtMessage);
                                                XtrTextView title = (XtrTextView) layout
                                                        .findViewById(R.id.txtTitle);
                                                proceedbtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Proceeding sends consultationFee as the amount,
                                                        // together with the member, visit type code,
                                                        // appointment id, account name, account id and
                                                        // location, to get a payment hash.
                                                        paymentDialog.dismiss();
                                                        String paymentAmount;
                                                        paymentAmount = consultationFee;
                                                        appointmentList.generateHashForAppointmentPayment(
                                                                selectedMember,
                                                                paymentAmount,
                                                                visitTypeCode,
                                                                appointmentId,
                                                                accountName, accountId, locationId,
                                                                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                                                                    @Override
                                                                    public void onResponse(String response, String requestTag) {

                                                                        // An empty response triggers no further step.
                                                                        if (!TextUtils.isEmpty(response)) {
                                                                            try {
                                                                                JSONObject jsonObject =
                                                                                        new JSONObject(response);
                                                                                // The hash response must be a JSON object with a
                                                                                // "txnid" key. A malformed body or a missing key is
                                                                                // logged, and the booked screen is shown instead.
                                                                                String txnId = jsonObject
                                                                                        .getString("txnid");

                                                                                // Payment result is handled as request 227.
                                                                                requestCode = 227;

                                                                                // The current screen is removed and the payment
                                                                                // screen opens with the member's person id, the
                                                                                // appointment id, the transaction id, the whole hash
                                                                                // response and the amount, labelled Evisit or
                                                                                // Appointment according to visitTypeCode.
                                                                                activity.runOnUiThread(
                                                                                        new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                ((XtrMasterScreen) activity).removeCurrentFragment();

                                                                                                XtrPayUMoney payuMoney = new XtrPayUMoney(
                                                                                                        selectedMember.getPersonId(),
                                                                                                        appointmentId,
                                                                                                        txnId, response, "",
                                                                                                        paymentAmount);
                                                                                                if (visitTypeCode
                                                                                                        .equalsIgnoreCase(
                                                                                                                evisitCode)) {
                                                                                                    payuMoney.setPaymentFor(
                                                                                                            "Evisit");
                                                                                                } else {
                                                                                                    payuMoney.setPaymentFor(
                                                                                                            "Appointment");
                                                                                                }
                                                                                                ((XtrMasterScreen) activity)
                                                                                                        .switchMenuFragment(
                                                                                                                payuMoney,
                                                                                                                true);
                                                                                            }
                                                                                        });

                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        showBookedAndNavigate();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(
                                                                            VolleyError error) {
                                                                        // A failed hash request only restores the book
                                                                        // button; no navigation follows.
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                showLoading(false);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                    }
                                                });
                                                // Cancelling skips payment and shows the booked
                                                // appointment.
                                                cancelbtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        paymentDialog.dismiss();
                                                        showBookedAndNavigate();
                                                    }
                                                });
                                                // The dialog text depends on the appointment's visit
                                                // type, read from the Mlov table. For the e-visit
                                                // type the cancel button is hidden, so skipping
                                                // payment is not offered; other types get the
                                                // general payment message and a visible cancel
                                                // button.
                                                Mlov mlov = Mlov.getMlovTableHandler().
                                                        getMlovByMlovId(appointment.getVisitTypeId());
                                                if (mlov != null && mlov.getCode().equalsIgnoreCase(evisitCode)) {
                                                    cancelbtn.setVisibility(View.GONE);
                                                    message.setText(getString(
                                                            R.string.EvisitPaymentConfirmationDialogMessage));
                                                    title.setText(getString(
                                                            R.string.EvisitPaymentConfirmationDialogTitle));
                                                    // Html.fromHtml renders the entity prefix and the
                                                    // fee, and the result is appended to the Proceed
                                                    // label as text.
                                                    proceedbtn.setText(getString(
                                                            R.string.ProceedToPay)
                                                            + " "
                                                            + Html.fromHtml(
                                                            "&#8377; " + consultationFee));
                                                } else {
                                                    cancelbtn.setVisibility(View.VISIBLE);
                                                    message.setText(getString(
                                                            R.string.PaymentConfirmationDialogMessage));
                                                    title.setText(getString(
                                                            R.string.PaymentConfirmationDialogTitle));
                                                    proceedbtn.setText(getString(
                                                            R.string.ProceedToPay)
                                                            + " "
                                                            + Html.fromHtml(
                                                            "&#8377; " + consultationFee));
                                                }

                                                // Shown through the child fragment manager, so the
                                                // dialog belongs to this fragment.
                                                paymentDialog.setCustomView(layout);
                                                paymentDialog.show(
                                                        getChildFragmentManager(),
                                                        "PaymentRequired");
                                            } else {
                                                showBookedAndNavigate();
                                            }

                                    }
                                });
                            }
                        }

                        @Override
                        public void notifyObjectOnError(final Action action) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        // Only status code "1773" gets its own handling: a dialog
                                        // with the reschedule message and the location's secondary
                                        // number, or an empty string if no location is found,
                                        // whose Call button dials that number. Other errors only
                                        // restore the book button.
                                        String errorCode = action.getStatusCode();
                                        if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase(
                                                "1773")) {
                                            Location location = new Location().getLocationByLocationId(
                                                    locationId);
                                            final String secondaryNumber = location != null ? location.getSecondary_number() : "";
                                            DeviceUtilities.showConfirmationDialog(getActivity(), context.getString(R.string.Alert),
                                                    context.getString(R.string.RescheduleAppointmentMsg) + secondaryNumber,
                                                    context.getString(R.string.Call), context.getString(R.string.Dismiss),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            DeviceUtilities.dialCall(getActivity(), secondaryNumber);
                                                        }
                                                    }, null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    DeviceUtilities.showToastWithMessage(getActivity(),
                            getString(R.string.PleaseSelectDateAndTime));
                }
                break;
            // Request 108 passes the current visit type and location to the search, and the chosen
            // doctor comes back through the target fragment to onActivityResult.
            case R.id.rltDoctor:
                requestCode = 108;
                DoctorSearchFragment fragment = new DoctorSearchFragment(BookAppointmentFragment.class
                        .getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putString("searchType", XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString());
                bundle.putInt("visitTypeId", visitTypeId);
                bundle.putLong("locationId", locationId);
                bundle.putString("from", BookAppointmentFragment1.class.getSimpleName());
                fragment.setArguments(bundle);
                fragment.setTargetFragment(this, requestCode);
                // Inside a parent fragment the child screen is pushed on the parent's nested
                // stack; otherwise the activity switches fragments.
                if (getParentFragment() != null) {
                    ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(
                            fragment);
                } else {
                    ((XtrMasterScreen) getActivity()).switchFragment(fragment);
                }
                break;
            // Several rows contain a txtRight view, but only familyMemberText gets this listener,
            // so this case opens the family member list with request 141.
            case R.id.txtRight:
                requestCode = 141;
                FamilyListFragment familyListFragment = new FamilyListFragment();
                bundle = new Bundle();
                bundle.putString("from", BookAppointmentFragment1.class.getSimpleName());
                familyListFragment.setArguments(bundle);
                familyListFragment.setTargetFragment(this, requestCode);
                if (getParentFragment() != null) {
                    ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(
                            familyListFragment);
                } else {
                    ((XtrMasterScreen) getActivity()).switchFragment(
                            familyListFragment);
                }
                break;
            // Opening the date chooser needs a visit type code, a schedule type and a reason,
            // checked in that order, then a doctor id. A doctor with no user id, or "0", gets the
            // local date-time picker. Otherwise a member must be chosen, and the slot tab screen
            // opens with request 134.
            case R.id.rltDateAndTime:
                 if(TextUtils.isEmpty(visitTypeCode)){

                    DeviceUtilities.showToastWithMessage(activity,
                            getString(R.string.PleaseSelectVisitType));
                }else if(TextUtils.isEmpty(appointmentType)){

                    DeviceUtilities.showToastWithMessage(activity,
                            getString(R.string.PleaseSelectScheduleForType));
                }else if(TextUtils.isEmpty(reasonForVisit)){

                    DeviceUtilities.showToastWithMessage(activity,
                            getString(R.string.PleaseSelectReasonForVisit));
                }else if (doctorId != null) {
                    if (TextUtils.isEmpty(doctorUserId) || doctorUserId.equalsIgnoreCase("0")) {
                        showDateTimePickerDialog(dateAndTimeText);
                    } else if (selectedMember == null) {
                        DeviceUtilities.showToastWithMessage(activity,
                                getString(R.string.PleaseSelectMember));
                    } else {
                        requestCode = 134;
                        // The row stays unclickable for one second after the slot screen opens, so
                        // a quick second tap does not open it twice.
                        dateAndTimeRow.setClickable(false);
                        TimeSlotTabFragment slotTabFragment = new TimeSlotTabFragment(doctorId, locationId, accountId, doctorUserId, reasonForVisit,appointmentType,visitTypeCode);
                        slotTabFragment.setPersonId(""+selectedMember.getPersonId());
                        slotTabFragment.setTargetFragment(this, requestCode);
                        if (getParentFragment() != null) {
                            ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(slotTabFragment);
                        } else {
                            ((XtrMasterScreen) getActivity()).switchFragment(slotTabFragment);
                        }
                        slotTabFragment.setFrom(from);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dateAndTimeRow.setClickable(true);
                            }
                        }, 1000);
                    }
                } else {
                    DeviceUtilities.showToastWithMessage(activity,
                            getString(R.string.PleaseSelectDoctor));
                }
                break;
            // Describing problems needs either doctor id. The previous description and day count
            // are passed so the screen can start from them, and the row is disabled for one second
            // against double taps.
            case R.id.rltProblems:
                if (doctorId != null || doctorPersonId != null) {
                    requestCode = 140;
                    problemsRow.setClickable(false);
                    DescribeProblemFragment describeProblemFragment = new DescribeProblemFragment(doctorId);
                    bundle = new Bundle();
                    bundle.putString("oldProblems", problemDescription);
                    describeProblemFragment.setPrevSelectedDays(problemDays);
                    describeProblemFragment.setArguments(bundle);
                    describeProblemFragment.setTargetFragment(this, requestCode);
                    if (getParentFragment() != null) {
                        ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(
                                describeProblemFragment);
                    } else {
                        ((XtrMasterScreen) getActivity()).switchFragment(
                                describeProblemFragment);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            problemsRow.setClickable(true);
                        }
                    }, 1000);
                } else {
                    DeviceUtilities.showToastWithMessage(activity,
                            getString(R.string.PleaseSelectDoctor));
                }
                break;
        }
    }

    /**
     * Opens a date-time picker that starts at the present and writes the choice into textView in
     * the display pattern. A time not after the current date is rejected with a toast, and the
     * current time is written instead.
     */
    public void showDateTimePickerDialog(final TextView textView) {
        XtrSimpleDateTimePicker.make(getString(R.string.Date_And_Time),
                new Date(), new XtrOnDateTimeSetListener() {
                    @Override
                    public void DateTimeSet(Date date) {
                        String formatDateTime = "";
                        Date currentDate = DeviceUtilities.getCurrentDate();
                        if (date.compareTo(currentDate) > 0) {
                            formatDateTime = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(date, "dd MMM, yyyy hh:mm a").toString();
                        } else {
                            Toast.makeText(context, getString(R.string.please_enter_valid_date_and_time), Toast.LENGTH_SHORT).show();
                            formatDateTime = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(DeviceUtilities.getCurrentDate(), "dd MMM, yyyy hh:mm a").toString();
                        }
                        textView.setText(formatDateTime);
                    }
                }, getActivity().getSupportFragmentManager()).show();
    }

    /**
     * Applies a child screen's result to the rows, branching on requestCode as onActivityResult
     * does. 108 shows the new doctor and resets the date, 135 changes nothing, 140 shows the
     * composed complaint and hides the arrow when it is non-empty, and 141 resolves the member
     * again. Any other code, such as 134 from the slot screen, refreshes the fee and shows
     * selectedDate.
     */
    Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            if (requestCode == 108) {
                dateAndTimeText
                        .setText(getString(R.string.Select));
                doctorNameText.setText(doctorName);
            } else if (requestCode != 135) {
                if (requestCode == 140) {
                    // Composed the same way as on the booking path, e.g. "Fever" with 3 days shows
                    // "Fever,3 days"; the result also becomes chiefComplaint.
                    String txtProblems = problemDescription;
                    if (problemDays > 0) {
                        txtProblems = problemDescription + "," + problemDays + " days";
                    }
                    chiefComplaint = txtProblems;
                    problemsText.setText(txtProblems);
                    if (problemsText.getText().length() > 0) {
                        nextIcon.setVisibility(View.GONE);
                    } else {
                        nextIcon.setVisibility(View.VISIBLE);
                    }
                } else if (requestCode == 141) {
                    updateFamilyMemberText();
                } else {
                    updateFeeText();
                    dateAndTimeText.setText(selectedDate);
                }
            }
        }
    };

    public void showSuccessToast() {
        DeviceUtilities.showToastWithMessage(activity, getString(R.string.RequestSent));
    }

    /**
     * Shows the fees row only for a non-empty fee, but always writes the text: the entity prefix
     * followed by consultationFee, rendered by Html.fromHtml.
     */
    private void updateFeeText() {
        if (!TextUtils.isEmpty(consultationFee)) {
            feesRow.setVisibility(View.VISIBLE);
        }

        String fee = "&#8377; ";
        fee = fee + consultationFee;
        feesText.setText(Html.fromHtml(fee));
    }

    /**
     * Acts only on RESULT_OK and branches on the requestCode field set when the child was opened,
     * not on the requestCode argument. Values are stored here, and the rows are refreshed by
     * resultRunnable, posted to run 100 ms later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A new doctor brings its id, person id, name, location, user id and both fees;
            // loadDoctorDetails then reloads the location and the doctor's account.
            if (this.requestCode == 108) {
                doctorId = data.getStringExtra("doctorId");
                doctorPersonId = data.getStringExtra("personId");
                doctorName = data.getStringExtra("doctorName");
                locationId = data.getLongExtra("locationId", 0);
                doctorUserId = data.getStringExtra("userId");
                consultationFee = data.getStringExtra("doctorConsultFee");
                evisitFee = data.getStringExtra("doctorEvisitFee");
                long[] visitTypeIds = data.getLongArrayExtra("visitTypeId");
                // Ids such as {3, 8} replace allowedVisitTypeIds with [3, 8] and rebuild the visit
                // type spinner; an absent or empty array keeps the previous list and spinner.
                if (visitTypeIds != null && visitTypeIds.length > 0) {
                    if (allowedVisitTypeIds != null) {
                        allowedVisitTypeIds.clear();
                    } else {
                        allowedVisitTypeIds = new ArrayList<>();
                    }
                    for (int i = 0; i < visitTypeIds.length; i++) {
                        allowedVisitTypeIds.add(visitTypeIds[i]);
                    }
                    loadVisitTypes();
                }
                loadDoctorDetails();
            } else if (this.requestCode == 140) {
                // The problem text comes from a serializable extra turned into a string, and
                // problemDays defaults to 0.
                problemDescription = String.valueOf(data.getSerializableExtra("problems"));
                problemDays = data.getIntExtra("problemDays", 0);
            } else if (this.requestCode == 227) {
                // Returned from payment: schedule the appointment reminders.
                long appointmentId = appointment.getAppointmentId();
                // The reminder is tied to the booked appointment by its id and uses the
                // APPOINTMENT_REMINDER type with the ON_SAME_DAY interval.
                Reminder reminder = new Reminder();
                reminder.setDataAccessId(appointmentId);
                // The patient fields come from selectedMember, which was used for the booking
                // itself.
                reminder.setPersonId(selectedMember.getPersonId());
                // The patient name uses the member's first name only.
                reminder.setPatientName(selectedMember.getFname());
                reminder.setPatientId(selectedMember.getPatientId());
                reminder.setMessage("");
                reminder.setReminderType(Reminder.REMINDER_TYPE.APPOINTMENT_REMINDER.toString());
                reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.ON_SAME_DAY.toString());
                reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
                // Two reminder times are made from the time in the date row: 15 minutes before it
                // and 8 hours after it. For an appointment at 10:00 they fall at 09:45 and 18:00.
                String dateAndTimeStr = dateAndTimeText.getText().toString();
                XtrDateFormatHandler format = XtrDateFormatHandler.getFormatterInstance();
                Date date = format.getDateFromString(dateAndTimeStr, "dd MMM, yyyy hh:mm a");
                LinkedList<ReminderTime> reminderTimes = new LinkedList<>();
                Calendar makeCalendar = Calendar.getInstance();
                makeCalendar.setTime(date);
                makeCalendar.add(Calendar.MINUTE, -15);
                reminderTimes.add(createReminderTime(makeCalendar));
                makeCalendar = Calendar.getInstance();
                makeCalendar.setTime(date);
                makeCalendar.add(Calendar.HOUR_OF_DAY, 8);
                reminderTimes.add(createReminderTime(makeCalendar));
                reminder.setReminderTime(reminderTimes);
                alarmManager.setAlarmForReminder(reminder, Constants.addValue);
                showBookedAndNavigate();
                DeviceUtilities.showToastWithMessage(activity, getSuccessMessage());
            } else if (this.requestCode == 141) {
                // Only the member id and name are kept here; the updateFamilyMemberText call in
                // resultRunnable resolves the member and loads its appointments.
                personId = data.getLongExtra("personId", 0l);
                memberName = data.getStringExtra("memberName");
            } else {
                // The slot screen, like any other unmatched code, returns the date string, its
                // price as the consultation fee, and the duration that a new booking sends.
                selectedDate = data.getStringExtra("selectedDate");
                consultationFee = data.getStringExtra("price");


                duration = data.getStringExtra("duration");


            }
            new Handler().postDelayed(resultRunnable, 100);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the four spinners. Location updates locationId. Visit type and schedule type follow
     * the same pattern: a restricted choice without followUpAllowed shows an alert and reselects
     * the previous item; otherwise a real change made after a doctor is set clears the chosen
     * date.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Location ids come from whichever adapter was set last, by loadDoctorDetails or by
        // onResponse.
        if (parent == locationSpinner) {
            locationId = locationAdapter.getItem(position).getLocation_id();
        } else if (parent == visitTypeSpinner) {
            int visitId = visitTypeAdapter.getItem(position)
                    .getMlov_id();
            String visitTypeCode = visitTypeAdapter.getItem(position)
                    .getCode();
            // Picking the e-visit type while followUpAllowed is false is refused. Reselecting the
            // previous item calls this method again with the old id, which equals visitTypeId, so
            // that call takes the else branch and shows no second alert.
            if (visitId != visitTypeId && (visitTypeCode.equalsIgnoreCase(evisitCode))
                    && !followUpAllowed) {
                showAlertDialog(getString(R.string.EvisitBookMsg));
                int previousPosition = visitTypeAdapter.getPositionByMlovId(
                        visitTypeId);
                if (previousPosition != -1) {
                    visitTypeSpinner.setSelection(previousPosition);
                }
            } else {
                // visitTypeId 0 marks the first selection, such as the spinner's initial callback,
                // so a date loaded for a reschedule or restored from saved state is kept.
                if (doctorId != null && visitTypeId != 0 && visitTypeId != visitId) {
                    selectedDate = null;
                    dateAndTimeText.setText(getString(R.string.Select));
                }
                visitTypeId = visitTypeAdapter.getItem(position)
                        .getMlov_id();
                this.visitTypeCode = visitTypeAdapter.getItem(position).getCode();
                bookButton.setText(getString(R.string.Book));
                // Every accepted visit type change refreshes the fee text and shows the fees row
                // when a fee is known.
                updateFeeText();
            }
        } else if (parent == visitReasonSpinner) {
            reasonForVisit = visitReasonAdapter.getItem(position).getCode();
            // In Reschedule mode only the reason code changes, and the stored reason id stays as
            // loaded.
            if (TextUtils.isEmpty(from) || (!TextUtils.isEmpty(from) && !from.equalsIgnoreCase("Reschedule"))) {
                reasonForVisitId = visitReasonAdapter.getItem(position).getMlov_id();
            }
        } else if (parent == scheduleSpinner) {
            int scheduleId = scheduleAdapter.getItem(position)
                    .getScheduleTypeId();
            String type = scheduleAdapter.getItem(position).toString();
            // The FOLLOWUP schedule type is refused without followUpAllowed in the same way as the
            // e-visit type, with its own message.
            if (scheduleId != scheduleTypeId && type.equalsIgnoreCase(PatientAppointmentList.ScheduleType.FOLLOWUP.toString())
                    && !followUpAllowed) {
                showAlertDialog(getString(R.string.FollowupBookMsg));
                int previousPosition = scheduleAdapter.getPositionByScheduleTypeId(
                        scheduleTypeId);
                if (previousPosition != -1) {
                    scheduleSpinner.setSelection(previousPosition);
                }
            } else {
                if (doctorId != null && scheduleTypeId != 0 && scheduleTypeId != scheduleId) {
                    selectedDate = null;
                    dateAndTimeText.setText(getString(R.string.Select));
                }
                scheduleTypeId = scheduleAdapter.getItem(position)
                        .getScheduleTypeId();
                appointmentType = scheduleAdapter.getItem(position).toString();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void updateOnChangeInList(ArrayList<?> dataList, Action action,
                                     long personId) {
        if (getActivity() != null) {
            dataList.size();
        }
    }

    /**
     * Handles only GET_LOCATIONS responses. A JSON array of objects with locationId and
     * locationName becomes the location spinner's items, with the first item selected; an empty
     * array shows the location text instead. A parse error is logged and leaves the spinner as it
     * was, with the progress bar already hidden.
     */
    @Override
    public void onResponse(final String response, String requestTag) {
        if (requestTag.equalsIgnoreCase(Doctor.METHOD_NAME.GET_LOCATIONS
                .toString())) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        locationProgressBar.setVisibility(View.GONE);
                        List<Location> locations = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Each element needs both keys; a missing key throws JSONException and
                            // discards the whole list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(i);
                                Location location = new Location();
                                location.setLocation_id(jsonObject
                                        .getLong("locationId"));
                                location.setLocation_name(jsonObject
                                        .getString("locationName"));
                                locations.add(location);
                            }
                            // Parsing already runs on the main thread, so this runOnUiThread call
                            // runs the spinner update at once rather than queueing it.
                            if (getActivity() != null) {
                                final List<Location> finalLocations = locations;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalLocations.size() > 0) {
                                            locationSpinner
                                                    .setVisibility(View.VISIBLE);
                                            locationText.setVisibility(View.GONE);
                                            locationAdapter = new SpinnerAdapter<>(
                                                    context,
                                                    R.layout.spinner_selected_item,
                                                    R.layout.spinner_dropdown_item,
                                                    new ArrayList<>(finalLocations));
                                            locationSpinner.setAdapter(locationAdapter);
                                            locationSpinner.setSelection(0);

                                        } else {
                                            locationSpinner
                                                    .setVisibility(View.GONE);
                                            locationText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onError(VolleyError error) {

    }
}
