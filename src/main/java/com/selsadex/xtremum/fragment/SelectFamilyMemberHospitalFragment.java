/*
 * Lets the user pick a family member and a hospital location from two spinners, then routes them
 * on according to the "from" argument. For the four booking source screens, it opens appointment
 * booking or a vendor web view. For any other source it checks the member's MRN records at that
 * hospital and, when none blocks it, downloads pre-registration master data and opens the
 * pre-registration screen. onItemSelected writes selectedMember and selectedHospital, and
 * checkPatientMRNLinkedOrFastId recomputes hasExistingMrn and hasFastCareId. onClick, the redirect
 * methods and the visibility toggles all read that shared state. onCreateView must bind the views
 * before onActivityCreated fills the spinners and attaches the listeners.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.PatientMRN;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.preregistration.model.IDProof;
import com.selsadex.preregistration.model.PaymentPreference;
import com.selsadex.preregistration.model.Relationship;
import com.selsadex.preregistration.model.Religion;
import com.selsadex.preregistration.model.SpnrGender;
import com.selsadex.preregistration.model.SpnrMaritalStatus;
import com.selsadex.preregistration.model.Title;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, spinner-selection listener and family-list observer, so
 * each callback below dispatches on which view or list fired it.
 */
public class SelectFamilyMemberHospitalFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, XtrListObserver {
    private Button nextButton;
    Context context;
    View headerView;
    private TextView headerText;
    private RelativeLayout familyMemberLayout;
    private RelativeLayout hospitalLocationLayout;
    private RelativeLayout dashedLayout;
    private ImageButton backButton;
    private Spinner familySpinner;
    Spinner hospitalSpinner;
    private SpinnerAdapter<Member> familyMemberAdapter;
    SpinnerAdapter<Hospital> hospitalAdapter;
    private TextView familyMemberLabel;
    private TextView hospitalLocationLabel;
    private TextView messageText;
    private TextView knowMoreText;
    private TextView itLooksText;
    private TextView registeredOnText;
    private TextView medicalDataLabel;
    private TextView labelText;
    private TextView optionalText;
    private ImageButton checkButton;
    /**
     * Stays null until the family spinner reports a selection; a member whose first name is
     * "Select" is treated the same as no choice.
     */
    private Member selectedMember;
    /**
     * Set from the location id passed to the constructor, or by the hospital spinner; the "Select"
     * placeholder at index 0 counts as no choice.
     */
    private Hospital selectedHospital;
    private ArrayList<Member> memberList;
    ArrayList<Hospital> hospitalList;
    private Activity activity;
    private EditText fastCareIdEdit;
    private ProgressBar progressBar;
    private LinearLayout helpLayout;
    private LinearLayout helpViewLayout;
    private ScrollView scrollView;
    /**
     * Recomputed by every call to checkPatientMRNLinkedOrFastId; true when the member has an
     * "FCARE_MRN" record at the selected hospital's account.
     */
    private boolean hasFastCareId;
    /**
     * Recomputed alongside hasFastCareId; true when an "EXMRN" record exists, which blocks
     * pre-registration and hides the fast-care ID fields.
     */
    private boolean hasExistingMrn;
    private View dottedAboveView;
    private View dottedBelowView;
    private String email;
    private String fullName;
    private Doctor doctor;
    /**
     * Both ids stay 0 when the no-argument constructor is used; a location id of 0 skips the
     * preselected-hospital lookup in onActivityCreated.
     */
    private long doctorId;
    long locationId;
    private String vendorUserId;
    private SharedPreferenceManager preferenceManager;
    /**
     * Passed unchanged to WebViewFragment; after vendor registration succeeds, the web view opens
     * only if both of these are non-null or there is no doctor.
     */
    private String targetUrl;
    private String targetName;
    /**
     * Replaced by the "from" argument when arguments exist. Bundle.getString can yield null here,
     * which is why every source check tests for null first.
     */
    private String sourceScreen = "";
    /**
     * Toggled by the checkbox and its label; when true in the booking flow, Next goes to
     * pre-registration instead of booking.
     */
    private Boolean isChecked = false;
    /**
     * Spinner positions saved before navigating away and re-applied by the delayed setSelection
     * calls; redirectToPreregistrationFragment resets them to 0.
     */
    private int familyPosition = 0;
    int hospitalPosition = 0;
    LinearLayout fastCareLayout;
    /**
     * Identifier of the last "FCARE_MRN" record seen by checkPatientMRNLinkedOrFastId, shown
     * read-only by setFastCareID.
     */
    String fastCareId;

    /**
     * Leaves doctorId and locationId at 0 and both target strings null, so no hospital is
     * preselected and the doctor lookup gets "0" ids.
     */
    public SelectFamilyMemberHospitalFragment() {
    }

    /**
     * Carries the doctor, location and web-view target into the fragment; the ids are used in
     * onActivityCreated, and the target strings are used when the web view opens.
     */
    public SelectFamilyMemberHospitalFragment(long doctorId, long locationId, String targetUrl, String targetName) {
        this.doctorId = doctorId;
        this.locationId = locationId;
        this.targetUrl = targetUrl;
        this.targetName = targetName;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and sets static text; all data loading and listener wiring waits for
        // onActivityCreated.
        View v = inflater.inflate(R.layout.fragment_select_familymember_hospital, container, false);

        nextButton = (Button) v.findViewById(R.id.btnRight);
        headerView = v.findViewById(R.id.iHeader);
        headerText = (TextView) headerView.findViewById(R.id.txtHeader);
        familyMemberLayout = (RelativeLayout) v.findViewById(R.id.rltFamilyMember);
        hospitalLocationLayout = (RelativeLayout) v.findViewById(R.id.rltHospitalLocation);
        dashedLayout = (RelativeLayout) v.findViewById(R.id.rltdashedView);
        backButton = (ImageButton) v.findViewById(R.id.imgLeft);
        // Both spinners and both left labels share the ids R.id.spinner and R.id.txtLeft, so each
        // lookup is scoped to its own row layout to reach the right one.
        familySpinner = (Spinner) familyMemberLayout.findViewById(R.id.spinner);
        hospitalSpinner = (Spinner) hospitalLocationLayout.findViewById(R.id.spinner);
        familyMemberLabel = (TextView) familyMemberLayout.findViewById(R.id.txtLeft);
        hospitalLocationLabel = (TextView) hospitalLocationLayout.findViewById(R.id.txtLeft);
        messageText = (TextView) v.findViewById(R.id.txtMessage);
        knowMoreText = (TextView) v.findViewById(R.id.txtKnowMore);
        knowMoreText.setText(R.string.know_more);
        itLooksText = (TextView) v.findViewById(R.id.txtItLooks);
        registeredOnText = (TextView) v.findViewById(R.id.txtRegisteredOn);
        progressBar = (ProgressBar) v.findViewById(R.id.pbLoading);
        fastCareLayout = (LinearLayout) v.findViewById(R.id.lnrFastCareId);
        medicalDataLabel = (TextView) fastCareLayout.findViewById(R.id.txtMedicalDataLabel);
        medicalDataLabel.setText(getString(R.string.fast_care_id));
        // Inside the fast-care layout the id edtFullName holds the fast-care ID; it is disabled so
        // the field only displays the value written by setFastCareID.
        fastCareIdEdit = (EditText) fastCareLayout.findViewById(R.id.edtFullName);
        fastCareIdEdit.setEnabled(false);
        familySpinner.setVisibility(View.VISIBLE);
        hospitalSpinner.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        labelText = (TextView) dashedLayout.findViewById(R.id.txtLabel);
        optionalText = (TextView) dashedLayout.findViewById(R.id.txtOptional);
        dottedAboveView = (View) dashedLayout.findViewById(R.id.viewDottedAbove);
        // Looked up from the root view rather than dashedLayout, so it sits outside the dashed
        // section, yet it is still toggled with it.
        dottedBelowView = (View) v.findViewById(R.id.viewDottedBelow);
        checkButton = (ImageButton) dashedLayout.findViewById(R.id.imgCheckUncheck);
        helpLayout = (LinearLayout) v.findViewById(R.id.lnrHelp);
        helpViewLayout = (LinearLayout) v.findViewById(R.id.lnrHelpView);
        scrollView = (ScrollView) v.findViewById(R.id.svContainer);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs after onCreateView, so every view field used below is already bound.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        memberList = new ArrayList<Member>();
        hospitalList = new ArrayList<Hospital>();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        // Looks the doctor up by id and location passed as strings; a null result later selects
        // the shorter BookAppointmentFragment1 constructor and an empty doctor name for the web
        // view.
        doctor = new Doctor().getDoctorByDoctorId(context, "" + doctorId, "" + locationId);

        if (getArguments() != null)
            sourceScreen = getArguments().getString("from");
        // The same four source names mark the booking flow here, in onClick, in onItemSelected and
        // in the incomplete-selection branch; any other value, including "" or null, means the
        // pre-registration flow.
        if (sourceScreen != null && (sourceScreen.equalsIgnoreCase("HomeFragment") || sourceScreen.equalsIgnoreCase("DoctorDetailsFragment")
                || sourceScreen.equalsIgnoreCase("DoctorAdapter") || sourceScreen.equalsIgnoreCase("UpcomingEvent"))) {
            setTxtInstructionKnowmoreVisibility("gone");
            headerText.setText(getString(R.string.book_appointment));
            nextButton.setText(getString(R.string.Next));
        } else {
            headerText.setText(getString(R.string.PreRegistrationID));
            itLooksText.setVisibility(View.GONE);
            setTxtInstructionKnowmoreVisibility("visible");
            nextButton.setText(getString(R.string.Next));
        }

        nextButton.setVisibility(View.VISIBLE);
        familyMemberLabel.setText(getString(R.string.FamilyMember));
        hospitalLocationLabel.setText(getString(R.string.HospitalLocation));

        // When the host activity's family list is still empty but loading, this fragment
        // subscribes and is filled later by updateOnChangeInList. If the list is empty and not
        // loading, the family spinner gets no adapter and Next keeps asking for a family member.
        FamilyMemberList familyList = ((XtrMasterScreen) getActivity()).getFamilyList();
        if (familyList.size() > 0) {
            memberList = familyList.getMemberList();
            loadFamilyMemberSpinner();
        } else {
            if (familyList.getState() == State.DATA_LOADING) {
                familyList.subscribe(this);
            }
        }
        // Preselects the hospital from the constructor's location id so that Next can proceed
        // before the hospital spinner reports anything.
        if (locationId != 0l) {
            selectedHospital = ((CoreSystemContext) context).getHospitalByLocationId(locationId);
        }
        if(getActivity() != null){
            // onActivityCreated runs on the UI thread, and Activity.runOnUiThread then runs the
            // action at once, so the hospital spinner is set up before the listeners below are
            // attached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hospitalList = new Hospital().getHosiptalListByLocationId(locationId);
                    Hospital hospital = new Hospital();
                    // Placeholder entry at index 0 with location id "0"; its name "Select" is what
                    // onClick and onItemSelected test to reject an unchosen hospital.
                    hospital.setHospitalLocationName("Select");
                    hospital.setLocation_id("0");
                    hospitalList.add(0, hospital);

                    hospitalAdapter = new SpinnerAdapter<Hospital>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, hospitalList);
                    hospitalSpinner.setAdapter(hospitalAdapter);
                    // Applies hospitalPosition 600 ms later, after the adapter has laid out. On a
                    // first visit the position is 0, the placeholder; on return it is the index
                    // saved by a redirect.
                    hospitalSpinner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hospitalSpinner.setSelection(hospitalPosition);
                        }
                    }, 600);
                }
            });
        }

        // Listeners are attached only after both adapters are built, but the delayed setSelection
        // calls still fire onItemSelected once the spinners settle.
        nextButton.setOnClickListener(this);
        familySpinner.setOnItemSelectedListener(this);
        hospitalSpinner.setOnItemSelectedListener(this);
        backButton.setOnClickListener(this);
        familyMemberLayout.setOnClickListener(this);
        hospitalLocationLayout.setOnClickListener(this);
        knowMoreText.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);
        labelText.setOnClickListener(this);
        checkButton.setOnClickListener(this);

        helpLayout.setVisibility(View.GONE);
        helpViewLayout.setVisibility(View.VISIBLE);
        // The static help card area is hidden and the help-view container is filled with the cards
        // for Constants.gamfcrScope instead.
        setHelpCards(helpViewLayout, Constants.gamfcrScope);
    }

    /**
     * Shows or hides the whole "register for fast care" checkbox block. The argument is compared
     * case-insensitively against "visible" and "gone"; any other string changes nothing.
     */
    public void setVisibilityRegisterForFastCare(String visibility) {
        if (visibility.equalsIgnoreCase("visible")) {
            dashedLayout.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.VISIBLE);
            optionalText.setVisibility(View.VISIBLE);
            dottedAboveView.setVisibility(View.VISIBLE);
            dottedBelowView.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
        } else if (visibility.equalsIgnoreCase("gone")) {
            dashedLayout.setVisibility(View.GONE);
            labelText.setVisibility(View.GONE);
            optionalText.setVisibility(View.GONE);
            dottedAboveView.setVisibility(View.GONE);
            dottedBelowView.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the edit text up again in fastCareLayout; it is the same view as fastCareIdEdit, and
     * it receives the id stored by the last MRN scan.
     */
    public void setFastCareID() {
        EditText edtFullName = (EditText) fastCareLayout.findViewById(R.id.edtFullName);
        edtFullName.setText(fastCareId);
    }

    /**
     * Toggles the instruction message and the "know more" link together; like the fast-care
     * toggle, only "visible" and "gone" have an effect.
     */
    public void setTxtInstructionKnowmoreVisibility(String visibility) {
        if (visibility.equalsIgnoreCase("visible")) {
            messageText.setVisibility(View.VISIBLE);
            knowMoreText.setVisibility(View.VISIBLE);
        } else if (visibility.equalsIgnoreCase("gone")) {
            messageText.setVisibility(View.GONE);
            knowMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the family adapter over memberList, then reselects familyPosition after 600 ms. It
     * is called once from onActivityCreated when the list is ready, or from updateOnChangeInList
     * when it arrives later.
     */
    private void loadFamilyMemberSpinner() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    familyMemberAdapter = new SpinnerAdapter<Member>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, memberList);
                    familySpinner.setAdapter(familyMemberAdapter);
                    familySpinner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            familySpinner.setSelection(familyPosition);
                        }
                    }, 600);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Next, back and the checkbox are matched by view id; the two row layouts, the know-more link
     * and the checkbox label are matched by view identity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRight) {
            // The checks run in order: network first, then family member, then hospital. Only the
            // first failure shows a toast, so a missing hospital is reported only after a member
            // is chosen.
            if (!DeviceUtilities.isNetworkAvailable(context)) {
                DeviceUtilities.showToast(context, getString(R.string.NoInternetConnection));
            } else if (selectedMember == null || selectedMember.getFname().equalsIgnoreCase("Select") || selectedHospital == null || selectedHospital.getHospitalLocationName().equalsIgnoreCase("Select")) {
                if (selectedMember == null || selectedMember.getFname().equalsIgnoreCase("Select")) {
                    DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.please_select_family_member));
                } else if (selectedHospital == null || selectedHospital.getHospitalLocationName().equalsIgnoreCase("Select")) {
                    DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.please_select_hospital_location));
                }
            } else {
                // In the booking flow with the checkbox unchecked, Next leaves through booking or
                // the web view and returns. With it checked, control falls through to the
                // master-data download below.
                if (sourceScreen != null && (sourceScreen.equalsIgnoreCase("HomeFragment") || sourceScreen.equalsIgnoreCase("DoctorDetailsFragment")
                        || sourceScreen.equalsIgnoreCase("DoctorAdapter") || sourceScreen.equalsIgnoreCase("UpcomingEvent"))) {
                    // When registering for FastCare is checked, fall through to the pre-registration master data
                    if (!isChecked) {
                        // Reads the online-booking flag configured for the selected hospital's
                        // location. A value of "YES" (any case) opens in-app booking; an empty or
                        // other value opens the vendor web view.
                        String value_from_ac = AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCodeAndLocationId(Constants.enableOnlineAmsFlag, Constants.blankValue, selectedHospital.getLocation_id());
                        if (!TextUtils.isEmpty(value_from_ac) && value_from_ac.equalsIgnoreCase("YES")) {
                            redirectToBookAppointment();
                        } else {
                            redirectToQikwell();
                        }
                        return;
                    }
                }
                else{
                    // Pre-registration flow: the MRN scan runs again, because onItemSelected may
                    // have run for an earlier pair. The instruction text is then forced visible
                    // even if the scan hid it.
                    checkPatientMRNLinkedOrFastId();
                    setTxtInstructionKnowmoreVisibility("visible");
                    // An existing MRN shows an "already registered" dialog and stops. A fast-care
                    // ID shows the id fields and stops. Only a member with neither record
                    // continues to the master-data download.
                    if(hasExistingMrn || hasFastCareId){
                        if(hasExistingMrn){
                            fastCareLayout.setVisibility(View.GONE);
                            medicalDataLabel.setVisibility(View.GONE);
                            fastCareIdEdit.setVisibility(View.GONE);
                            registeredOnText.setVisibility(View.GONE);
                            showConfirmationDialog(getString(R.string.already_registred), getString(R.string.alert_pre_reg_mrn), getString(R.string.okay), null);
                        }
                        else if(hasFastCareId){
                            fastCareLayout.setVisibility(View.VISIBLE);
                            medicalDataLabel.setVisibility(View.VISIBLE);
                            fastCareIdEdit.setVisibility(View.VISIBLE);
                            registeredOnText.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                // The progress bar replaces Next while master data loads; both getMasterData
                // callbacks restore them, so a failed request still gives Next back.
                progressBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                getMasterData(context, selectedHospital.getAccountCode());
            }
        } else if (id == R.id.imgLeft) {
            getActivity().onBackPressed();
        } else if (v == familyMemberLayout) {
            familySpinner.performClick();
        } else if (v == hospitalLocationLayout) {
            hospitalSpinner.performClick();
        } else if (v == knowMoreText) {
            showKnowMoreDialog();
        } else if (v == labelText) {
            if (!isChecked) {
                isChecked = true;
                checkButton.setImageResource(R.drawable.check_prereg);
            } else {
                checkButton.setImageResource(R.drawable.uncheck_prereg);
                isChecked = false;
            }
        } else if (id == R.id.imgCheckUncheck) {
            if (!isChecked) {
                isChecked = true;
                checkButton.setImageResource(R.drawable.check_prereg);
            } else {
                checkButton.setImageResource(R.drawable.uncheck_prereg);
                isChecked = false;
            }
        }
    }

    /**
     * Inflates a one-button dialog whose "got it" button only dismisses it; it is shown with the
     * fragment manager under the tag "show Know more".
     */
    public void showKnowMoreDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance();
        View dialogView = inflater.inflate(R.layout.dialog_know_more, null);
        Button gotitButton = (Button) dialogView.findViewById(R.id.btnGotIt);
        gotitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCustomView(dialogView);
        dialog.show(getFragmentManager(),"show Know more");
    }

    public void redirectToQikwell() {
        if (preferenceManager.getStringValue("PERSONID") != ("" + selectedMember.getPersonId())) {
            email = selectedMember.getEmail();
            fullName = selectedMember.getFullName();
        }
        // Cleared first so that a vendor user id left from an earlier selected member cannot
        // trigger the synchronous redirect below.
        vendorUserId = null;
        if (!TextUtils.isEmpty(selectedMember.getVendorUserId())) {
            vendorUserId = selectedMember.getVendorUserId();
        } else {
            // For a member with no vendor user id, registration runs first. On success, the vendor
            // data upload starts on a separate thread and the web view opens without waiting for
            // it. On error nothing happens, and the user stays on this screen.
            selectedMember.registerUserOnQikwell(context, new XtrObjectNotifyListener() {
                @Override
                public void notifyObjectOnSucess(Action action) {
                    vendorUserId = selectedMember.getVendorUserId();
                    new Thread(new Runnable() {
                        public void run() {
                            selectedMember.uploadVendorData(context, vendorUserId, null);
                        }
                    }).start();
                    // After registration, the web view opens only when there is no doctor, or when
                    // both target URL and target name were supplied.
                    if (doctor == null || (targetUrl != null && targetName != null)) {
                        redirectToWebViewFragment();
                    }
                }

                @Override
                public void notifyObjectOnError(Action action) {

                }
            });
        }
        // Covers the member who already had a vendor user id; for a member going through
        // registration, the redirect waits for the success callback.
        if (vendorUserId != null) {
            redirectToWebViewFragment();
        }
    }

    /**
     * Saves both spinner positions so that, if this fragment instance is shown again, the delayed
     * setSelection calls restore the same member and hospital.
     */
    public void redirectToBookAppointment() {
        hospitalPosition = hospitalSpinner.getSelectedItemPosition();
        familyPosition = familySpinner.getSelectedItemPosition();
        BookAppointmentFragment1 appointmentFragment;
        // Without a doctor only the member and location are passed. Otherwise the doctor's ids are
        // added along with a display name built as "Dr. " + first + " " + last. With a null last
        // name, first name "A" gives "Dr. A " and trim leaves "Dr. A".
        if (doctor == null) {
            // Long.parseLong cannot get the placeholder's "0" here, because onClick has already
            // rejected a hospital named "Select".
            appointmentFragment = new BookAppointmentFragment1(sourceScreen, selectedMember.getPersonId(), Long.parseLong(selectedHospital.getLocation_id()));
        } else {
            appointmentFragment = new BookAppointmentFragment1(sourceScreen, selectedMember.getPersonId(), Long.parseLong(selectedHospital.getLocation_id()),
                    doctor.getDoctorID(), doctor.getPersonID(), doctor.getUserID(), ("Dr. " + doctor.getfNameDoctor() + " " + ((doctor.getlNameDoctor() == null) ? "" : doctor.getlNameDoctor()))
                    .trim());
        }
        // Passes on the flags from the most recent MRN scan; in the booking flow that scan ran in
        // onItemSelected.
        appointmentFragment.setFlags(hasExistingMrn, hasFastCareId);

        // When nested, the parent fragment swaps its child; otherwise the host activity replaces
        // its menu fragment.
        if (getParentFragment() != null) {
            IParentFragmentController parentFragmentController = (IParentFragmentController) getParentFragment();
            parentFragmentController.switchBetweenNestedFragment(appointmentFragment);
        } else
            ((XtrMasterScreen) getActivity()).switchMenuFragment(appointmentFragment);
    }

    /**
     * Records the selection from whichever spinner fired. Once both selections are real, it
     * rescans MRNs and sets which registration or fast-care views appear; otherwise it hides all
     * fast-care views.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == familySpinner) {
            // The member comes from the adapter while the hospital comes from hospitalList
            // directly; both index the same list their adapter was built over.
            selectedMember = familyMemberAdapter.getItem(position);
        } else if (parent == hospitalSpinner) {
            selectedHospital = hospitalList.get(position);
        }

        if (selectedMember != null && selectedHospital != null && !selectedMember.getFname().equalsIgnoreCase("Select") &&
                !selectedHospital.getHospitalLocationName().equalsIgnoreCase("Select")) {

            if (sourceScreen != null && (sourceScreen.equalsIgnoreCase("HomeFragment") || sourceScreen.equalsIgnoreCase("DoctorDetailsFragment") ||
                    sourceScreen.equalsIgnoreCase("DoctorAdapter") || sourceScreen.equalsIgnoreCase("UpcomingEvent"))) {
                nextButton.setVisibility(View.VISIBLE);

                // In the booking flow, with no record the user is offered the optional fast-care
                // registration checkbox. An existing MRN hides everything, and a fast-care ID is
                // shown read-only.
                checkPatientMRNLinkedOrFastId();
                if (!hasFastCareId && !hasExistingMrn) {
                    setTxtInstructionKnowmoreVisibility("visible");
                    setVisibilityRegisterForFastCare("visible");
                    itLooksText.setVisibility(View.VISIBLE);
                    medicalDataLabel.setVisibility(View.GONE);
                    registeredOnText.setVisibility(View.GONE);
                    fastCareIdEdit.setVisibility(View.GONE);
                    fastCareLayout.setVisibility(View.GONE);
                } else {
                    setVisibilityRegisterForFastCare("gone");
                    itLooksText.setVisibility(View.GONE);
                    if (hasExistingMrn) {
                        fastCareLayout.setVisibility(View.GONE);
                        registeredOnText.setVisibility(View.GONE);
                        medicalDataLabel.setVisibility(View.GONE);
                        fastCareIdEdit.setVisibility(View.GONE);
                    } else if (hasFastCareId) {
                        fastCareLayout.setVisibility(View.VISIBLE);
                        registeredOnText.setVisibility(View.VISIBLE);
                        medicalDataLabel.setVisibility(View.VISIBLE);
                        fastCareIdEdit.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // In the pre-registration flow, a member who already has a fast-care ID gets the
                // ID shown and loses the Next button, since there is nothing left to register.
                checkPatientMRNLinkedOrFastId();
                if (hasFastCareId) {
                    nextButton.setVisibility(View.GONE);
                    fastCareLayout.setVisibility(View.VISIBLE);
                    medicalDataLabel.setVisibility(View.VISIBLE);
                    fastCareIdEdit.setVisibility(View.VISIBLE);
                    registeredOnText.setVisibility(View.VISIBLE);
                } else {
                    medicalDataLabel.setVisibility(View.GONE);
                    registeredOnText.setVisibility(View.GONE);
                    fastCareIdEdit.setVisibility(View.GONE);
                    fastCareLayout.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                // Re-shows the instruction text that checkPatientMRNLinkedOrFastId hides whenever
                // the member has any MRN record.
                setTxtInstructionKnowmoreVisibility("visible");
            }

        } else {
            // Incomplete selection: the booking flow hides the instruction text, the
            // pre-registration flow keeps it, and both hide every fast-care element.
            if (sourceScreen != null && (sourceScreen.equalsIgnoreCase("HomeFragment") || sourceScreen.equalsIgnoreCase("DoctorDetailsFragment")
                    || sourceScreen.equalsIgnoreCase("DoctorAdapter") || sourceScreen.equalsIgnoreCase("UpcomingEvent")))
                setTxtInstructionKnowmoreVisibility("gone");
            else
                setTxtInstructionKnowmoreVisibility("visible");
            setVisibilityRegisterForFastCare("gone");
            itLooksText.setVisibility(View.GONE);
            registeredOnText.setVisibility(View.GONE);
            medicalDataLabel.setVisibility(View.GONE);
            fastCareIdEdit.setVisibility(View.GONE);
            fastCareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the checkbox and both saved positions so a later return starts from the placeholders.
     * It then builds PreRegistrationFragment with the selected hospital's name, area, city,
     * location id, account code, enterprise code and the member's patient id, choosing the
     * constructor and the navigation route by source screen.
     */
    public void redirectToPreregistrationFragment() {
        isChecked = false;
        hospitalPosition = 0;
        familyPosition = 0;
        if (sourceScreen != null && (sourceScreen.equalsIgnoreCase("DoctorDetailsFragment") || sourceScreen.equalsIgnoreCase("DoctorAdapter"))) {
            // Doctor-sourced screens pass the doctor's ids, which assumes the doctor lookup in
            // onActivityCreated found one.
            PreRegistrationFragment preregistrationFragment = new PreRegistrationFragment(Long.parseLong(doctor.getDoctorID()), doctor.getLocationId(), doctor.getVendorId(), doctor.getVendorClinicId());
            String hospitalName = selectedHospital.getHospitalName();
            String hospitalArea = selectedHospital.getArea();
            String hospitalCity = selectedHospital.getCity();
            String hospitalAcNo = selectedHospital.getAccountCode();
            String enterpriseCode = selectedHospital.getEnterprise_code();
            Bundle args = new Bundle();
            args.putString("hospitalName", hospitalName);
            args.putString("hospitalArea", hospitalArea);
            args.putString("hospitalCity", hospitalCity);
            args.putString("locationId", selectedHospital.getLocation_id());
            args.putString("accountCode", hospitalAcNo);
            args.putString("enterpriseCode", enterpriseCode);
            args.putLong("selectedMemberID", selectedMember.getPatientId());
            preregistrationFragment.setArguments(args);
            // This branch casts the parent without a type check, so these two source screens
            // assume the fragment sits inside an IParentFragmentController parent.
            IParentFragmentController parentFragmentController = (IParentFragmentController) getParentFragment();
            parentFragmentController.switchBetweenNestedFragment(preregistrationFragment);
        } else if (sourceScreen != null && (sourceScreen.equalsIgnoreCase("HomeFragment") || sourceScreen.equalsIgnoreCase("UpcomingEvent"))) {
            PreRegistrationFragment preregistrationFragment = new PreRegistrationFragment();
            String hospitalName = selectedHospital.getHospitalName();
            String hospitalArea = selectedHospital.getArea();
            String hospitalCity = selectedHospital.getCity();
            String hospitalAcNo = selectedHospital.getAccountCode();
            String enterpriseCode = selectedHospital.getEnterprise_code();
            Bundle args = new Bundle();
            args.putString("hospitalName", hospitalName);
            args.putString("hospitalArea", hospitalArea);
            args.putString("hospitalCity", hospitalCity);
            args.putString("locationId", selectedHospital.getLocation_id());
            args.putString("accountCode", hospitalAcNo);
            args.putString("enterpriseCode", enterpriseCode);
            args.putLong("selectedMemberID", selectedMember.getPatientId());
            preregistrationFragment.setArguments(args);
            // Home and upcoming-event sources use the parent when it is a controller, and fall
            // back to the activity's switchFragment.
            if (getParentFragment() != null && getParentFragment() instanceof IParentFragmentController) {
                IParentFragmentController parentFragmentController = (IParentFragmentController) getParentFragment();
                parentFragmentController.switchBetweenNestedFragment(preregistrationFragment);
            } else {
                ((XtrMasterScreen) getActivity()).switchFragment(preregistrationFragment);
            }
        } else {
            PreRegistrationFragment preregistrationFragment = new PreRegistrationFragment();
            String hospitalName = selectedHospital.getHospitalName();
            String hospitalArea = selectedHospital.getArea();
            String hospitalCity = selectedHospital.getCity();
            String hospitalAcNo = selectedHospital.getAccountCode();
            String enterpriseCode = selectedHospital.getEnterprise_code();
            Bundle args = new Bundle();
            // Only this branch marks the target with "from" = "PreRegistration" and removes the
            // current model fragment before switching.
            args.putString("from", "PreRegistration");
            args.putString("hospitalName", hospitalName);
            args.putString("hospitalArea", hospitalArea);
            args.putString("hospitalCity", hospitalCity);
            args.putString("locationId", selectedHospital.getLocation_id());
            args.putString("accountCode", hospitalAcNo);
            args.putString("enterpriseCode", enterpriseCode);
            args.putLong("selectedMemberID", selectedMember.getPatientId());
            preregistrationFragment.setArguments(args);
            ((XtrMasterScreen) getActivity()).removeCurrentModelFragment();
            ((XtrMasterScreen) getActivity()).switchFragment(preregistrationFragment);
        }
    }

    /**
     * Left empty, so the previous selectedMember and selectedHospital stay in force.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called for the family-list subscription made in onActivityCreated. An empty change is
     * ignored; otherwise the items are appended to memberList on the UI thread and the spinner
     * adapter is rebuilt over the grown list.
     */
    @Override
    public void updateOnChangeInList(final ArrayList<?> items, Action action, long id) {
        if(getActivity() != null && items.size() > 0){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    memberList.addAll((ArrayList<Member>) items);
                    loadFamilyMemberSpinner();
                }
            });
        }
    }

    /**
     * The doctor name here has no "Dr." prefix and is empty without a doctor. Spinner positions
     * are saved before leaving, as in redirectToBookAppointment.
     */
    private void redirectToWebViewFragment() {
        String doctorName = doctor!=null ? doctor.getfNameDoctor() + " " + ((doctor.getlNameDoctor() == null) ? "" : doctor.getlNameDoctor()) : "";
        hospitalPosition = hospitalSpinner.getSelectedItemPosition();
        familyPosition = familySpinner.getSelectedItemPosition();
        WebViewFragment myWebFragment = new WebViewFragment(targetUrl, targetName, vendorUserId, selectedMember.getPersonId(), fullName, email, doctorName);
        // Nested use goes through the parent controller; otherwise the activity drops its current
        // model fragment and switches to the web view.
        if (getParentFragment() != null && getParentFragment() instanceof IParentFragmentController) {
            IParentFragmentController parentFragmentController = (IParentFragmentController) getParentFragment();
            parentFragmentController.switchBetweenNestedFragment(myWebFragment);
        } else {
            ((XtrMasterScreen) getActivity()).removeCurrentModelFragment();
            ((XtrMasterScreen) getActivity()).switchFragment(myWebFragment);
        }
    }

    /**
     * Needs both selectedMember and selectedHospital, since the lookup is keyed by the member's
     * patient id and the hospital's account code. Both flags are cleared, then each record sets
     * one of them.
     */
    public void checkPatientMRNLinkedOrFastId() {
        ArrayList<PatientMRN> mrnArrayList = new ArrayList<PatientMRN>();
        mrnArrayList = ((CoreSystemContext) context).getPatientMrnListByAccountCode(selectedMember.getPatientId(), selectedHospital.getAccountCode());
        hasExistingMrn = hasFastCareId = false;
        for (int i = 0; i < mrnArrayList.size(); i++) {
            PatientMRN patientMRN = mrnArrayList.get(i);
            // A fast-care record stores its identifier, so with several such records the last one
            // wins. Its registration date is reformatted from "dd MMM, yyyy hh:mm:ss a" to "dd
            // MMM, yyyy"; an empty date hides the line.
            if (patientMRN.getType().equalsIgnoreCase("FCARE_MRN")) {
                hasFastCareId = true;
                fastCareId = patientMRN.getIdentifierValue();
                String registeredOnDate = patientMRN.getRegisteredOn();
                if (!TextUtils.isEmpty(registeredOnDate)) {
                    registeredOnDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(registeredOnDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
                    registeredOnText.setText(getString(R.string.registered_on) + " " + registeredOnDate);
                    registeredOnText.setVisibility(View.VISIBLE);
                } else
                    registeredOnText.setVisibility(View.GONE);
                setFastCareID();
            } else if (patientMRN.getType().equalsIgnoreCase("EXMRN"))
                hasExistingMrn = true;
        }
        // The flags are cleared before the scan. A non-empty list hides the instruction and
        // know-more text, whatever types it holds.
        if (mrnArrayList.size() <= 0)
            hasExistingMrn = hasFastCareId = false;
        else
            setTxtInstructionKnowmoreVisibility("gone");
    }

    /**
     * An empty or null label hides its button as INVISIBLE, so the layout keeps its space. Both
     * buttons only dismiss the dialog; onClick passes a null positive, so that dialog shows just
     * the "okay" button.
     */
    public void showConfirmationDialog(String title, String message, String strNegative, String strPositive) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance();
        View dialogView = inflater.inflate(R.layout.dialog_alert_preregister, null);
        LinearLayout titleLayout = (LinearLayout) dialogView.findViewById(R.id.lnrTitle);
        TextView dialogTitleText = (TextView) titleLayout.findViewById(R.id.txtTitle);
        dialogTitleText.setText(title);
        TextView dialogMessageText = (TextView) dialogView.findViewById(R.id.txtMessage);
        dialogMessageText.setText(message);

        Button centerButton = (Button) dialogView.findViewById(R.id.btnCenter);
        Button negativeButton = (Button) dialogView.findViewById(R.id.btnNo);
        if (strNegative != null && !strNegative.isEmpty()) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(strNegative);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            negativeButton.setVisibility(View.INVISIBLE);
        }
        if (strPositive != null && !strPositive.isEmpty()) {
            centerButton.setText(strPositive);
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            centerButton.setVisibility(View.INVISIBLE);
        }
        dialog.setCustomView(dialogView);
        dialog.show(getFragmentManager(), "confirmation");
    }

    /**
     * Requests the pre-registration master data for the hospital's account code at immediate
     * priority. On success it parses, navigates, then restores Next; on error it only restores
     * Next, with no message.
     */
    public void getMasterData(Context context, String accountCode) {
        XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
        apiRequestHandler.setPriority(Request.Priority.IMMEDIATE);
        apiRequestHandler.GET(context, "external/account", accountCode, "pre_reg_master_data", null, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String apiName) {
                // Parsing happens before navigation so the pre-registration screen finds the lists
                // already stored on the application context.
                handleMasterData(response);
                redirectToPreregistrationFragment();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses seven arrays (religion, prefix, gender, marital status, next-of-kin relationship, ID
     * proof type and payment mode) into model lists. It stores them on the application context
     * only after all seven have been read.
     */
    public void handleMasterData(String masterDataResponse) {
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(masterDataResponse);
            // getJSONArray throws when a key is missing, jumping to the catch before any setter
            // runs. A partial response therefore leaves every stored list at its previous value;
            // optString fills absent fields with "".
            JSONArray jsonArr = jsObj.getJSONArray("religion");
            ArrayList<Religion> religionList = new ArrayList<Religion>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject locationJson = jsonArr.getJSONObject(i);
                Religion religion = new Religion();
                religion.setReligionName(locationJson.optString("religionName"));
                religion.setReligionCode(locationJson.optString("religionCode"));
                religionList.add(religion);
            }
            jsonArr = jsObj.getJSONArray("prefix");
            ArrayList<Title> titleList = new ArrayList<Title>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject locationJson = jsonArr.getJSONObject(i);
                Title title = new Title();
                title.setPrefixName(locationJson.optString("prefixName"));
                title.setPrefixCode(locationJson.optString("prefixCode"));
                titleList.add(title);
            }
            jsonArr = jsObj.getJSONArray("gender");
            ArrayList<SpnrGender> genderList = new ArrayList<SpnrGender>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject locationJson = jsonArr.getJSONObject(i);
                SpnrGender genderObj = new SpnrGender();
                genderObj.setGenderCode(locationJson.optString("genderCode"));
                genderObj.setGenderName(locationJson.optString("genderName"));
                genderList.add(genderObj);
            }

            jsonArr = jsObj.getJSONArray("maritalStatus");
            ArrayList<SpnrMaritalStatus> maritalStatusList = new ArrayList<SpnrMaritalStatus>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject locationJson = jsonArr.getJSONObject(i);
                SpnrMaritalStatus maritalStatusObj = new SpnrMaritalStatus();

                maritalStatusObj.setMaritalStatusName(locationJson.optString("maritalStatusName"));
                maritalStatusObj.setMaritalStatusCode(locationJson.optString("maritalStatusCode"));
                maritalStatusList.add(maritalStatusObj);
            }

            // Relationship entries use the "nokRelationship" key prefix, unlike the other arrays,
            // whose keys match their model names.
            jsonArr = jsObj.getJSONArray("nokRelationship");
            ArrayList<Relationship> relationshipList = new ArrayList<Relationship>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject locationJson = jsonArr.getJSONObject(i);
                Relationship relationshipObj = new Relationship();
                relationshipObj.setRelationshipName(locationJson.optString("nokRelationshipName"));
                relationshipObj.setRelationshipCode(locationJson.optString("nokRelationshipCode"));
                relationshipList.add(relationshipObj);
            }

            // ID proof and payment entries both use generic "code" and "value" keys, but the
            // setter order differs: ID proof sets code then type, payment sets mode then code.
            jsonArr = jsObj.getJSONArray("idProofType");
            ArrayList<IDProof> idProofList = new ArrayList<IDProof>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject locationJson = jsonArr.getJSONObject(i);
                IDProof idProofObj = new IDProof();
                idProofObj.setIdProofCode(locationJson.optString("code"));
                idProofObj.setIdProofType(locationJson.optString("value"));
                idProofList.add(idProofObj);
            }

            jsonArr = jsObj.getJSONArray("paymentMode");
            ArrayList<PaymentPreference> paymentPreferenceList = new ArrayList<PaymentPreference>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject locationJson = jsonArr.getJSONObject(i);
                PaymentPreference paymentPreferenceObj = new PaymentPreference();
                paymentPreferenceObj.setModeOfPayment(locationJson.optString("value"));
                paymentPreferenceObj.setModeOfPaymentCode(locationJson.optString("code"));
                paymentPreferenceList.add(paymentPreferenceObj);
            }
            ((CoreSystemContext) context).setReligionArrayList(religionList);
            ((CoreSystemContext) context).setTitleArrayList(titleList);
            ((CoreSystemContext) context).setRelationshipArrayList(relationshipList);
            ((CoreSystemContext) context).setGenderArrayList(genderList);
            ((CoreSystemContext) context).setMaritalStatusArrayList(maritalStatusList);
            ((CoreSystemContext) context).setPaymentPreferenceArrayList(paymentPreferenceList);
            ((CoreSystemContext) context).setIdProofArrayList(idProofList);
        } catch (JSONException e) {
            // A parse failure is only printed; getMasterData's success callback still goes on to
            // redirectToPreregistrationFragment.
            e.printStackTrace();
        }
    }
}
