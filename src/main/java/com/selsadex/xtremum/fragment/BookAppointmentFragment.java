/*
 * Drives an appointment booking form where the user picks a family member, a doctor, a clinic
 * location and a date and time, then sends the request through the host activity's shared
 * appointment list. Doctor, location and time-slot choices are made in nested fragments that
 * report back through onActivityResult. That method reads the result according to the requestCode
 * field and posts resultRunnable to refresh the labels. Family members come from the activity's
 * family list, either at once or through a subscription while that list is still loading. Pressing
 * Book checks doctor, location and date in that order before sending.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Location;
import com.selsadex.model.Member;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class BookAppointmentFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener,
                   XtrListObserver {

    private TextView locationLabel, dateAndTimeLabel, headerText, doctorNameText, locationText, dateAndTimeText;
    private Button bookButton;
    private ProgressBar progressBar;
    private ImageButton backButton;
    /**
     * Set only by onItemSelected from the family spinner; while it is null, pressing Book stops
     * without sending anything.
     */
    private Member selectedMember;
    private String locationName;
    private Doctor doctor;
    /**
     * Taken from the selected member in the date-and-time path, and kept from an earlier choice
     * when the member has no vendor user id.
     */
    private String vendorUserId;
    private String vendorId;
    private String vendorClinicId;
    // pending selection: 108 doctor, 134 time slot, 135 location
    private int requestCode;
    /**
     * True only when the doctor's account has the ENABLE_QIKWELL configuration set to "YES" in any
     * letter case; it makes the date-and-time row load vendor data instead of opening the
     * time-slot picker.
     */
    private boolean isQikwellEnabled;
    /**
     * Holds the "selectedDate" extra from the time-slot result until resultRunnable copies it into
     * the date-and-time label.
     */
    private String selectedDate;
    /**
     * Shared with the host activity, which owns the list; booking requests are sent through it.
     */
    private PatientAppointmentList appointmentList;
    private String sourceTag, doctorId, doctorPersonId, doctorName;
    /**
     * Zero means no location is chosen, and the Book button rejects the form in that state.
     */
    private long locationId;

    private XtrAlarmManager alarmManager;
    private Context context;
    private Activity activity;
    private RelativeLayout familyMemberRow, doctorRow, locationRow, dateAndTimeRow;
    private SpinnerAdapter<Member> familyAdapter;
    /**
     * Backs the family spinner's adapter, so spinner positions index straight into this list.
     */
    private ArrayList<Member> memberList;
    private Spinner familySpinner;
    private TextView familyMemberLabel, doctorLabel;

    /**
     * Leaves doctorId null and locationId 0, so the form opens with the doctor and location still
     * to be chosen.
     */
    public BookAppointmentFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the preset doctor and location; onActivityCreated later looks up the doctor record
     * when doctorId is non-null and the location name when locationId is non-zero.
     */
    public BookAppointmentFragment( String sourceTag, String doctorId, String doctorPersonId, String doctorName , long locationId) {
        this.sourceTag = sourceTag;
        this.doctorId = doctorId;
        this.doctorPersonId = doctorPersonId;
        this.doctorName = doctorName;
        this.locationId = locationId;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_book_appointment, container, false);

        bookButton = (Button) view.findViewById(R.id.btnRight);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);

        headerText = (TextView) view.findViewById(R.id.txtHeader);

        familyMemberRow = (RelativeLayout) view.findViewById(R.id.rltFamilyMember);
        doctorRow = (RelativeLayout) view.findViewById(R.id.rltDoctor);
        locationRow = (RelativeLayout) view.findViewById(R.id.rltLocation);
        dateAndTimeRow = (RelativeLayout) view.findViewById(R.id.rltDateAndTime);

        backButton = (ImageButton) view.findViewById(R.id.imgLeft);
        // Each row reuses the same child ids (spinner, txtLeft, txtRight), so every lookup is
        // scoped to its own RelativeLayout rather than the whole view.
        familySpinner = (Spinner) familyMemberRow.findViewById(R.id.spinner);
        familyMemberLabel = (TextView) familyMemberRow.findViewById(R.id.txtLeft);
        doctorLabel = (TextView) doctorRow.findViewById(R.id.txtLeft);
        doctorNameText = (TextView) doctorRow.findViewById(R.id.txtRight);
        locationLabel = (TextView) locationRow.findViewById(R.id.txtLeft);
        locationText = (TextView) locationRow.findViewById(R.id.txtRight);
        dateAndTimeLabel = (TextView) dateAndTimeRow.findViewById(R.id.txtLeft);
        dateAndTimeText = (TextView) dateAndTimeRow.findViewById(R.id.txtRight);

        familySpinner.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        doctorNameText.setVisibility(View.VISIBLE);
        dateAndTimeText.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // The application context is the one passed to the database lookups and the spinner
        // adapter, so they do not hold on to the activity.
        context = activity.getApplicationContext();
        alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(context);
        memberList = new ArrayList<>();
        // The host must be an XtrMasterScreen, or this cast throws a ClassCastException.
        appointmentList = ((XtrMasterScreen) getActivity()).getAppointmentList();

        if (doctorId != null) {
            doctor = new Doctor().getDoctorByDoctorId(context, doctorId, null);
            if(doctor != null) {
                // Only a configuration value of "YES", compared without case, enables the vendor
                // path; a missing record or a null value leaves isQikwellEnabled false.
                AccountConfiguration accountConfiguration = new AccountConfiguration().getAccountConfigurationByCodeAndAccountId("ENABLE_QIKWELL", doctor.getAccount_id());
                if(accountConfiguration != null && accountConfiguration.getValue() != null && accountConfiguration.getValue().equalsIgnoreCase("YES")) {
                    isQikwellEnabled = true;
                } else {
                    isQikwellEnabled = false;
                }
            }
        }

        if(locationId != 0){
            // The location id is joined into the where clause as a number. Only the first matching
            // row's name is used, and no match leaves locationName null so the label shows
            // "Select".
            LinkedList<Location> locationList = new Location().getAll(" where location_id = "+locationId, false);
            if(locationList.size() > 0){
                locationName = locationList.get(0).getLocation_name();
            }
        }

        bookButton.setVisibility(View.VISIBLE);
        bookButton.setText(getString(R.string.Book));

        headerText.setText(getString(R.string.book_appointment));
        familyMemberLabel.setText(getString(R.string.FamilyMember));
        doctorLabel.setText(getString(R.string.Doctor));
        locationLabel.setText(getString(R.string.ClinicLocation));
        dateAndTimeLabel.setText(getString(R.string.DateAndTime));
        doctorNameText.setText(getString(R.string.SelectDoctor));
        dateAndTimeText.setText(getString(R.string.Select));

        if(TextUtils.isEmpty(locationName)){
            locationText.setText(getString(R.string.Select));
        } else {
            locationText.setText(locationName);
        }

        FamilyMemberList familyList = ((XtrMasterScreen)getActivity()).getFamilyList();
        // Members present now fill the spinner at once. An empty list that is still loading is
        // subscribed to, and updateOnChangeInList fills the spinner later. An empty list in any
        // other state leaves the spinner with no adapter and selectedMember null.
        if(familyList.size() > 0) {
            memberList = familyList.getMemberList();
            setUpFamilySpinner();
        } else if(familyList.getState() == State.DATA_LOADING){
            familyList.subscribe(this);
        }

        bookButton.setOnClickListener(this);
        familySpinner.setOnItemSelectedListener(this);
        backButton.setOnClickListener(this);
        dateAndTimeRow.setOnClickListener(this);
        locationRow.setOnClickListener(this);
        familyMemberRow.setOnClickListener(this);

        // When the form is opened from DoctorAdapter the doctor is fixed: its name is shown and
        // the doctor row gets no click listener, so it cannot be changed here.
        if(sourceTag != null && sourceTag.equalsIgnoreCase(DoctorAdapter.class.getSimpleName())){
            doctorNameText.setText(doctorName);
        } else {
            doctorRow.setOnClickListener(this);
        }
    }

    private void setUpFamilySpinner() {
        // Installing the adapter lets the spinner report a selection, and that is what sets
        // selectedMember through onItemSelected.
        familyAdapter = new SpinnerAdapter<Member>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, memberList);
        familySpinner.setAdapter(familyAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btnRight:
                // Checks run doctor, then location, then date, and each failure shows its own
                // toast, so the user learns about the first missing field only.
                if(doctorId != null){
                    if(locationId != 0){
                        // A date counts as chosen when the label no longer equals the localized
                        // "Select" placeholder string.
                        if(!dateAndTimeText.getText().toString().equals(getString(R.string.Select))){

                            PatientAppointment appointment = new PatientAppointment();
                            // doctorId must be a numeric string here, or Long.parseLong throws
                            // NumberFormatException.
                            appointment.setDoctorId(Long.parseLong(doctorId));
                            appointment.setDoctorPersonId(doctorPersonId);
                            appointment.setLocationId(locationId);
                            // Leaves the switch with no toast when no family member is selected,
                            // and the half-built appointment is discarded.
                            if(selectedMember == null) break;
                            appointment.setPersonId(selectedMember.getPersonId());

                            String selection = dateAndTimeText.getText().toString();
                            // Reformats the label text from the pattern without seconds to the
                            // pattern with seconds that is stored on the appointment.
                            appointment.setAppointmentDate(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(selection, "dd MMM, yyyy hh:mm a","dd MMM, yyyy hh:mm:ss a"));
                            appointment.setFromSelsadex(true);
                            appointment.setClinicAddress(doctor != null ? doctor.getArea() : null);
                            appointment.setDoctorName(doctorName);

                            appointment.setCanDisplayReminder(true);
                            appointment.setEnableReminder(true);

                            // Hiding Book while the request is pending stops a second submission
                            // until one of the callbacks restores the button.
                            bookButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);

                            // Both callbacks switch to the UI thread before touching views, and
                            // they skip the update when the fragment has already left its
                            // activity.
                            appointmentList.sendAppointmentRequest(appointment, new XtrObjectNotifyListener() {
                                @Override
                                public void notifyObjectOnSucess(Action action) {
                                    if(getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            bookButton.setVisibility(View.VISIBLE);
                                            DeviceUtilities.showToastWithMessage(activity, getString(R.string.AppointmentRequestSent));
                                            // Leaves the form 300 ms after the toast, checking the
                                            // activity again because the fragment may have
                                            // detached during the delay.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(getActivity() != null) getActivity().onBackPressed();
                                                }
                                            }, 300);

                                        }
                                    });
                                }

                                @Override
                                public void notifyObjectOnError(Action action) {
                                    if(getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            bookButton.setVisibility(View.VISIBLE);

                                        }
                                    });
                                }
                            });



                        } else {
                            DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectDateAndTime));
                        }
                    } else {
                        DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectLocation));
                    }
                } else {
                    DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectDoctor));
                }
                break;
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;

            case R.id.rltDoctor:
                //go to doctor Search Fragment
                requestCode = 108;
                DoctorSearchFragment searchFragment = new DoctorSearchFragment(BookAppointmentFragment.class.getSimpleName());
                searchFragment.setTargetFragment(this, 108);
                ((IParentFragmentController)getParentFragment()).switchBetweenNestedFragment(searchFragment);
                break;
            case R.id.rltFamilyMember:
                //show family spinner
                familySpinner.performClick();
                break;
            case R.id.rltDateAndTime:
                if(doctorId != null) {

                    // On the vendor path the progress bar is shown and the doctor's vendor data is
                    // requested. Success stores the vendor and vendor clinic ids, and an error
                    // brings the Book button back.
                    if (isQikwellEnabled) {
                        bookButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        if(selectedMember != null && selectedMember.getVendorUserId() != null)
                            vendorUserId = selectedMember.getVendorUserId();

                        doctor.getVendorData(getActivity(), new XtrObjectNotifyListener() {
                            @Override
                            public void notifyObjectOnSucess(Action action) {
                                vendorId = doctor.getVendorId();
                                vendorClinicId = doctor.getVendorClinicId();
                            }

                            @Override
                            public void notifyObjectOnError(Action action) {
                                if(getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        bookButton.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    } else {
                        // switch to Time slot tab
                        requestCode = 134;
                        TimeSlotTabFragment timeSlotTabFragment = new TimeSlotTabFragment(doctorId, locationId);
                        timeSlotTabFragment.setTargetFragment(this, 134);
                        ((IParentFragmentController)getParentFragment()).switchBetweenNestedFragment(timeSlotTabFragment);
                    }
                } else {
                    DeviceUtilities.showToastWithMessage(activity, getString(R.string.PleaseSelectDoctor));
                }
                break;
            case R.id.rltLocation:
                //go to ClinicLocationFragment
                if(doctor != null) {
                    requestCode = 135;
                    ClinicLocationFragment fragment = new ClinicLocationFragment(doctor.getUserID());
                    // Results are read by the requestCode field (135 here), not by the code given
                    // to setTargetFragment.
                    fragment.setTargetFragment(this, 108);
                    ((IParentFragmentController)getParentFragment()).switchBetweenNestedFragment(fragment);
                } else {
                    DeviceUtilities.showToastWithMessage(activity, getString(R.string.PleaseSelectDoctor));
                }
                break;
        }
    }

    /**
     * Opens a date picker whose choice is written straight into the given label. For example, day
     * 5 with monthOfYear 2 gives the short name of Calendar month index 2 ("Mar" in English) and
     * the text "5 Mar, " followed by the year, with the day not zero-padded.
     */
    public void showDatePickerDialog(final TextView label) {
        DatePickerFragment fragment = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal());

        fragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                String date = dayOfMonth + " " + month + ", " + year;

                label.setText(date);
            }


        });

        fragment.show(getChildFragmentManager(), "mDatePicker");
    }


    public void showSuccessToast(){
        // Uses the activity captured in onActivityCreated, so it must not be called before that.
        DeviceUtilities.showToastWithMessage(activity, getString(R.string.RequestSent));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data){
        // Only RESULT_OK is handled; any other result leaves all selections as they were.
        if(resultCode == Activity.RESULT_OK){
            if(this.requestCode == 108){
                doctorId = data.getStringExtra("doctorId");
                doctorPersonId = data.getStringExtra("personId");
                doctorName = data.getStringExtra("doctorName");
                // A doctor result can bring its own location; a missing locationId extra gives 0,
                // meaning none chosen.
                locationId = data.getLongExtra("locationId", 0);
                locationName = data.getStringExtra("locationName");
            } else if(this.requestCode == 135){
                // This picker sends the location id as a string, so a non-numeric value throws
                // NumberFormatException.
                locationId = Long.parseLong(data.getStringExtra("locationId"));
                locationName = data.getStringExtra("locationName");
            } else {
                //selected date
                selectedDate = data.getStringExtra("selectedDate");
            }

            // Handler() binds to the calling thread's looper, so the views are updated on that
            // thread 100 ms after the result fields are stored.
            new Handler().postDelayed(resultRunnable, 100);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the result stored by onActivityResult into the views, choosing the branch by the same
     * requestCode field.
     */
    Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            if (BookAppointmentFragment.this.requestCode == 108) {
                // Reloads the doctor for the new id and location, then checks the ENABLE_QIKWELL
                // configuration again; a null doctor gives a null configuration and turns the
                // vendor path off.
                doctor = new Doctor().getDoctorByDoctorId(context, doctorId, locationId+"");
                AccountConfiguration accountConfiguration = doctor == null ? null : new AccountConfiguration().getAccountConfigurationByCodeAndAccountId("ENABLE_QIKWELL", doctor.getAccount_id());
                if(accountConfiguration != null && accountConfiguration.getValue() != null && accountConfiguration.getValue().equalsIgnoreCase("YES")) {
                    isQikwellEnabled = true;
                    PrxLogger.i("TAG", "APPT, qikwell integrated for accountId = "+doctor.getAccount_id());
                } else {
                    isQikwellEnabled = false;
                }
                // A doctor result without a location name resets locationId to 0, so Book asks for
                // a location again instead of using a stale id.
                if(TextUtils.isEmpty(locationName)){
                    locationId = 0;
                    locationText.setText(getString(R.string.Select));
                } else {
                    locationText.setText(locationName);
                }
                // The earlier date and time belonged to the previous doctor, so the label goes
                // back to "Select" and must be picked again.
                dateAndTimeText.setText(getString(R.string.Select));
                doctorNameText.setText(doctorName);
                doctorNameText.postInvalidate();
            } else if(BookAppointmentFragment.this.requestCode == 135){
                locationText.setText(locationName);
                // doctor is non-null here because the location picker is opened only when a doctor
                // record exists.
                doctor.setLocationId(locationId);
            } else {
                dateAndTimeText.setText(selectedDate);
            }
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent == familySpinner) {
            // memberList.get(position) is correct only while the adapter is built over this same
            // list.
            selectedMember = memberList.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void updateOnChangeInList(ArrayList<?> list, Action action, long listSize) {

        if (getActivity() != null && list.size() > 0) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    memberList.addAll((ArrayList<Member>) list);
                    setUpFamilySpinner();
                }
            });

        }
    }

}
