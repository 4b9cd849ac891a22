/*
 * Runs a three-page pre-registration form in a pager that cannot be swiped, then sends the
 * collected details to the server and routes the user onward. onCreateView builds the header, tab
 * buttons and pager. onActivityCreated reads the arguments, the family member and the doctor, and
 * setChildFragmentProperties passes some of these to the first two pages when the adapter creates
 * them. Pages change only through setCurrentItem, and each change recolours the tab buttons and
 * relabels the sub-header and right button. performSubmit turns the shared PreRegistration holder
 * into JSON and posts it; on success a dialog either restarts the master screen or calls
 * redirectToBookAppointment, which opens an appointment screen or a web view through
 * switchFragment.
 */
package com.selsadex.xtremum.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.Member;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.preregistration.model.PreRegistration;
import com.selsadex.preregistration.model.SpnrGender;
import com.selsadex.preregistration.model.SpnrMaritalStatus;
import com.selsadex.preregistration.model.Title;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrViewPager;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@linkplain PreRegistrationFragment} is the container class that hosts the child pages
 * {@linkplain PersonalDetailsFragment}, {@linkplain AddressDetailsFragment} and {@linkplain PaymentConsentFragment}
 * and submits the collected data to the server.
 */

public class PreRegistrationFragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, XtrFragmentOnResultListener {
    /**
     * Form data holder, replaced by a new instance on each onCreateView; performSubmit reads every
     * form value from it, while account, enterprise, hospital and member data come from this
     * fragment's own fields.
     */
    public PreRegistration preRegistration;
    public Button firstTabButton, secondTabButton, thirdTabButton, fourthTabButton, fifthTabButton;
    protected String hospitalName;
    protected Member member;
    protected TextView header;
    protected Button rightButton;
    protected XtrViewPager viewPager;
    protected TextView subHeader;
    protected LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout, fifthLayout, sixthLayout;
    protected String placeholderText = "";
    protected String placeholderTextB = "";
    protected String placeholderTextC = "";
    protected String placeholderTextD = "";
    protected PreRegistrationFragmentAdapter pagerAdapter;
    protected String accountCode;
    protected String doctorName;
    protected String seventhValue, eighthValue, ninthValue, tenthValue, eleventhValue, twelfthValue, enterpriseCode;
    protected String thirteenthValue;
    protected LinearLayout mainButtonLayout;
    /**
     * Taken from the "from" argument; when it equals "PreRegistration" ignoring case, both leaving
     * the form and finishing a submission restart the master screen instead of going back through
     * the activity.
     */
    String sourceScreen = "";
    /**
     * Set by performSubmit only after the network check passes; the request callbacks use the
     * method parameter itself rather than this field.
     */
    private XtrObjectNotifyListener notifyListener;
    private ImageButton leftButton;
    private ArrayList<SpnrGender> genderList;
    private ArrayList<SpnrMaritalStatus> maritalStatusList;
    private ArrayList<Title> titleList;
    private RelativeLayout subHeaderLayout;
    /**
     * True while the exit dialog is open, so repeated back presses show only one dialog; either
     * dialog button sets it back to false.
     */
    private boolean backPressedPending = false;
    private SharedPreferenceManager preferenceManager;
    /**
     * Set only by the four-argument constructor, so it is 0 when the no-argument constructor is
     * used; onActivityCreated uses it with locationId to look up the doctor.
     */
    private long doctorId;
    /**
     * Starts from the constructor value and is replaced by the "locationId" argument when that
     * argument is non-empty.
     */
    private long locationId;
    private Doctor doctor;
    private String email;
    private String fullName;
    /**
     * Filled from the member, either at once or after vendor registration succeeds;
     * showWebViewFragment passes it to the web view.
     */
    private String vendorUserId;
    /**
     * bookingCode and bookingDate are set only by the four-argument constructor; when both are
     * non-null, the web view is opened after registration even if a doctor was found.
     */
    private String bookingCode;
    private String bookingDate;

    public PreRegistrationFragment() {

    }

    /**
     * Stores the doctor, location and booking that onActivityCreated and the redirect methods use
     * later; everything else comes from the arguments.
     */
    public PreRegistrationFragment(long doctorId,long locationId,String bookingCode,String bookingDate) {
        this.doctorId = doctorId;
        this.locationId = locationId;
        this.bookingCode = bookingCode;
        this.bookingDate = bookingDate;
    }

    /**
     * Builds the header, sub-header, tab buttons and pager; the sub-header starts with the
     * personal details title so it matches page 0.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pre_registration, container, false);
        header = (TextView) view.findViewById(R.id.txtHeader);
        subHeader = (TextView) view.findViewById(R.id.txtSubHeader);
        subHeaderLayout = (RelativeLayout)view.findViewById(R.id.rltSubHeader);
        subHeaderLayout.setVisibility(View.VISIBLE);
        // The down arrow inside the sub-header row is hidden, leaving only the title.
        subHeaderLayout.findViewById(R.id.imgDown).setVisibility(View.GONE);
        subHeader.setText(getString(R.string.PersonalDetails));
        subHeader.setVisibility(View.VISIBLE);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.GONE);
        leftButton = (ImageButton) view.findViewById(R.id.imgLeft);
        // A new holder for each created view, so values entered into an earlier view are not kept.
        preRegistration = new PreRegistration();
        viewPager = (XtrViewPager) view.findViewById(R.id.pager);
        // With swiping off, the page changes only through setCurrentItem: the right button,
        // moveToNextPage and moveToPreviousPage.
        viewPager.setSwipeEnable(false);
        pagerAdapter = new PreRegistrationFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab strip and titles in step with the page: each tab up to the current page
        // gets the indicator colour and later tabs the label colour, so the strip fills from left
        // to right.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                switch (position) {

                    case 0:
                        // Page 0: only the first tab is highlighted.
                        firstTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_indicator_text_color));
                        secondTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.label_button_text_color));
                        thirdTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.label_button_text_color));
                        subHeader.setText(getString(R.string.PersonalDetails));
                        rightButton.setText(getString(R.string.Next));
                        break;

                    case 1:
                        thirdTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.label_button_text_color));
                        secondTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_indicator_text_color));
                        firstTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_indicator_text_color));
                        subHeader.setText(getString(R.string.AddressDetails));
                        // 17 is Gravity.CENTER; it is set only here, so the sub-header stays
                        // centred after page 1 has been shown.
                        subHeader.setGravity(17);
                        rightButton.setText(getString(R.string.Next));
                        break;

                    // Last page: all three tabs are highlighted and the right button reads Done
                    // instead of Next.
                    case 2:
                        secondTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_indicator_text_color));
                        firstTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_indicator_text_color));
                        thirdTabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_indicator_text_color));
                        subHeader.setText(getString(R.string.PaymentConsent));
                        rightButton.setText(getString(R.string.Done));
                        break;
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        // With three pages and a limit of 3, every page stays alive, so entries on one page
        // survive moves to the other pages.
        viewPager.setOffscreenPageLimit(3);
        mainButtonLayout = (LinearLayout) view.findViewById(R.id.lnrMainButton);
        // The page listener above uses these buttons, so they must be set before the first page
        // change, which comes only from a later setCurrentItem call.
        firstTabButton = (Button) mainButtonLayout.findViewById(R.id.btnOne);
        secondTabButton = (Button) mainButtonLayout.findViewById(R.id.btnTwo);
        thirdTabButton = (Button) mainButtonLayout.findViewById(R.id.btnThree);

        header.setText(getString(R.string.PreRegistrationID));
        rightButton.setText(getString(R.string.Next));
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);

        // Both header buttons go to this fragment's onClick, which dispatches by view id.
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is kept for the whole fragment and must be a CoreSystemContext,
        // since it is cast to one here and in performSubmit.
        context = getActivity().getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        // Without arguments, nothing below runs, so member, doctor and the lists stay null.
        if (getArguments() != null) {
            hospitalName = getArguments().getString("hospitalName");
            accountCode = getArguments().getString("accountCode");
            // getLong returns 0 when the key is absent, and 0 is then looked up as the patient id.
            Long selectedMemberId = getArguments().getLong("selectedMemberID");
            String locationId = getArguments().getString("locationId");
            // A non-empty "locationId" string overrides the constructor value; a non-numeric
            // string makes parseLong throw NumberFormatException.
            if(!TextUtils.isEmpty(locationId)) {
                this.locationId = Long.parseLong(locationId);
            }
            // setChildFragmentProperties, performSubmit and the redirect use this member without a
            // null check, so the selected id must be in the family list.
            member = ((CoreSystemContext) context).getFamilyMemberList().getFamilyMemberByPatientId(selectedMemberId);
            genderList = new ArrayList<SpnrGender>();
            maritalStatusList = new ArrayList<SpnrMaritalStatus>();
            titleList = new ArrayList<Title>();
            // Looked up with the constructor's doctorId and the possibly replaced location, both
            // passed as strings; a null result later selects the appointment screen without doctor
            // details and an empty doctor name.
            doctor = new Doctor().getDoctorByDoctorId(context,""+doctorId,""+this.locationId);
            enterpriseCode = getArguments().getString("enterpriseCode");
            sourceScreen = getArguments().getString("from");
        }
    }

    /**
     * Initializing child fragment properties and set them to data holder object
     *
     * @param fragment child fragment
     * @return child fragment with properties set
     */
    public Fragment setChildFragmentProperties(Fragment fragment) {
        // Only the personal and address pages get arguments (patient id and account code); the
        // payment page and a null fragment are returned unchanged.
        Bundle bundle = new Bundle();

        if (fragment instanceof PersonalDetailsFragment || fragment instanceof AddressDetailsFragment) {
            bundle.putLong("selectedMemberID", member.getPatientId());
            bundle.putString("accountCode", accountCode);
            fragment.setArguments(bundle);

        }
        return fragment;
    }

    public void backPressed() {
        // The dialog's exit button leaves the form; its other button only closes it.
        if (!backPressedPending) {
            backPressedPending = true;
            DeviceUtilities.showAlertDialogWithoutImage(activity, getString(R.string.exit_pre_registration), getString(R.string.exit_fastcare), getString(R.string.exit), getString(R.string.donot_exit), new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    backPressedPending = false;
                    // Coming from "PreRegistration", the master screen is restarted with NEW_TASK
                    // and CLEAR_TOP and this activity finished; otherwise the activity's own back
                    // handling runs.
                    if(sourceScreen != null && sourceScreen.equalsIgnoreCase("PreRegistration")) {
                        Intent intent = new Intent(context, XtrMasterScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        ((XtrMasterScreen) getActivity()).backPressed();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    backPressedPending = false;
                }
            });
        }
    }

    /**
     * Functionally Controller For pressing the key on a particular view
     *
     * @param view View you are working on
     */
    @Override
    public void onClick(View view) {
        // The right button moves forward one page; ViewPager clamps the index to the last page, so
        // a press on page 2 changes nothing.
        switch (view.getId()) {
            case R.id.imgLeft:
                backPressed();
                break;
            case R.id.btnRight:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Same step as the right button; on the last page the index is clamped and the pager stays
     * put.
     */
    public void moveToNextPage() {
        int currentItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentItem + 1, true);
    }

    /**
     * On page 0 the index -1 is clamped to 0, so the pager stays on the first page.
     */
    public void moveToPreviousPage() {
        int currentItem = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentItem - 1, true);

    }

    /**
     * Shows a custom alert with up to two buttons; a null or empty label hides that button with
     * INVISIBLE, which keeps its space in the layout. whatToDo does not affect the result.
     */
    public void showConfirmationDialog(String title, String message, int whatToDo, final String negativeLabel, final String positiveLabel) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance();
        final View view = inflater.inflate(R.layout.dialog_alert_preregister, null);
        LinearLayout title_layot = (LinearLayout) view.findViewById(R.id.lnrTitle);
        TextView titleview = (TextView) title_layot.findViewById(R.id.txtTitle);
        // The title is bold only when it equals the completion title string, ignoring case.
        if(title.equalsIgnoreCase(getString(R.string.fast_care_complete))) {
            titleview.setTypeface(null, Typeface.BOLD);
        }
        titleview.setText(title);
        TextView textView = (TextView) view.findViewById(R.id.txtMessage);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
        Button positive = (Button) view.findViewById(R.id.btnCenter);
        Button negative = (Button) view.findViewById(R.id.btnNo);

        // The negative button, when shown, only dismisses the dialog.
        if (negativeLabel != null && !negativeLabel.isEmpty()) {
            negative.setVisibility(View.VISIBLE);
            negative.setText(negativeLabel);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            negative.setVisibility(View.INVISIBLE);
        }
        if (positiveLabel != null && !positiveLabel.isEmpty()) {
            positive.setText(positiveLabel);
            positive.setVisibility(View.VISIBLE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismiss();
                    // The label is compared with the literal "Done" ignoring case, so the branch
                    // depends on the label's text: "Done" restarts the master screen, and any
                    // other label removes this fragment and goes on to booking.
                    if (positiveLabel.equalsIgnoreCase("Done")) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, XtrMasterScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        ((XtrMasterScreen) getActivity()).removeCurrentFragment();
                        // Runs after the current fragment has been removed, and still uses this
                        // fragment's fields and getActivity().
                        redirectToBookAppointment();
                    }
                }
            });
        } else {
            positive.setVisibility(View.INVISIBLE);
        }
        dialog.setCustomView(view);
        // Shown through this fragment's manager under the tag "confirmation".
        dialog.show(getFragmentManager(), "confirmation");
    }

    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
    public void redirectToBookAppointment() {
        // The online AMS flag is read for the current location, with the blank value constant as
        // the second key.
        String accountConfigurationValueByCodeAndLocationId =AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCodeAndLocationId(Constants.enableOnlineAmsFlag,Constants.blankValue,""+locationId);
        // "YES" ignoring case opens the in-app appointment screen; any other value, or none, takes
        // the web view path.
        if(!TextUtils.isEmpty(accountConfigurationValueByCodeAndLocationId) && accountConfigurationValueByCodeAndLocationId.equalsIgnoreCase("YES")) {
            BookAppointmentFragment1 fragment;
            // Without a doctor, only the source, member and location are passed; with one, its ids
            // and first name are added.
            if (doctor == null) {
                fragment = new BookAppointmentFragment1(sourceScreen, member.getPersonId(), locationId);
            } else {
                fragment = new BookAppointmentFragment1(sourceScreen, member.getPersonId(), locationId, doctor.getDoctorID(), doctor.getPersonID(), doctor.getUserID(), doctor.getfNameDoctor());
            }
            fragment.setFlags(false,true);
            switchFragment(fragment);
        } else {
            // When this check against the stored PERSONID passes, email and fullName are taken
            // from the member; otherwise they keep their earlier values, null on first use.
            if(preferenceManager.getStringValue("PERSONID") != ""+member.getPersonId()) {
                email = member.getEmail();
                fullName = member.getFullName();
            }
            // A member that already has a vendor user id skips registration.
            if (!TextUtils.isEmpty(member.getVendorUserId())) {
                vendorUserId = member.getVendorUserId();
            } else {
                // Registration is asynchronous. Its success callback sets vendorUserId, starts the
                // vendor upload on a background thread, and opens the web view only when there is
                // no doctor or both booking code and date are set. On error nothing happens and no
                // screen is opened.
                member.registerUserOnQikwell(context, new XtrObjectNotifyListener() {
                    @Override
                    public void notifyObjectOnSucess(Action action) {
                        vendorUserId = member.getVendorUserId();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                member.uploadVendorData(context, vendorUserId, null);
                            }
                        }).start();

                        if (doctor == null || (bookingCode != null && bookingDate != null)) {
                            showWebViewFragment();
                        }
                    }

                    @Override
                    public void notifyObjectOnError(Action action) {

                    }
                });
            }
            // This check runs right after registration is started, so it opens the web view here
            // only if vendorUserId is already set by then, and it ignores the doctor and booking
            // conditions; otherwise the callback opens the view.
            if(vendorUserId != null) {
                showWebViewFragment();
            }
        }
    }

    /**
     * The doctor name is first and last name joined by a space, or empty when no doctor was found;
     * this local hides the doctorName field.
     */
    private void showWebViewFragment() {
        String doctorName = "";
        if(doctor != null) {
            doctorName = doctor.getfNameDoctor() + " " + doctor.getlNameDoctor();
        }
        switchFragment(new WebViewFragment(bookingCode, bookingDate, vendorUserId,member.getPersonId(),fullName,email,doctorName));
    }

    /**
     * Method to switch between nested fragments
     * @param fragment The fragment to switch
     */
    private void switchFragment(Fragment fragment) {
        // A parent that implements IParentFragmentController performs the swap; otherwise the host
        // is cast to XtrMasterScreen, which removes its current model fragment before showing the
        // new one.
        if (getParentFragment() != null && getParentFragment() instanceof IParentFragmentController) {
            ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(fragment);
        } else {
            ((XtrMasterScreen) getActivity()).removeCurrentModelFragment();
            ((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
        }
    }

    /**
     * Builds the pre-registration request from the collected form data
     * and posts it to the server.
     */
    public void performSubmit(final XtrObjectNotifyListener notifyListener) {
        // Without a network only a toast is shown; the listener is neither stored nor called.
        if(!DeviceUtilities.isNetworkAvailable(context)) {
            DeviceUtilities.showToast(context, getString(R.string.NoInternetConnection));
        } else {
            this.notifyListener = notifyListener;
            // With org.json, putting a null value removes the key, so null form fields are left
            // out of the request rather than sent as null.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("titleCode", preRegistration.getPrefixCode());
                jsonObj.put("firstName", preRegistration.getFirstName());
                jsonObj.put("middleName", preRegistration.getMiddleName());
                jsonObj.put("lastName", preRegistration.getLastName());
                jsonObj.put("genderCode", preRegistration.getGenderCode());
                jsonObj.put("cellPhoneNo", preRegistration.getCellPhoneNo());
                jsonObj.put("email", preRegistration.getEmail());
                jsonObj.put("nationalityCode", preRegistration.getNationalityCode());
                jsonObj.put("address", preRegistration.getAddress());
                jsonObj.put("cityCode", preRegistration.getCityCode());
                jsonObj.put("cityAreaCode", preRegistration.getCityAreaCode());
                jsonObj.put("accountCode", accountCode);
                jsonObj.put("enterpriseCode", enterpriseCode);
                jsonObj.put("dateOfBirth", preRegistration.getDateOfBirth());
                jsonObj.put("personId", member.getPersonId());
                jsonObj.put("maritalStatusCode", preRegistration.getMaritalStatusCode());
                jsonObj.put("patientId", member.getPatientId());
                // locationName is sent only when hospitalName is non-empty.
                if (!DeviceUtilities.isNullOrEmpty(hospitalName)) {
                    jsonObj.put("locationName", hospitalName);
                }
                jsonObj.put("pincodeName", preRegistration.getPincodeName());
                jsonObj.put("stateCode", preRegistration.getStateCode());
                jsonObj.put("countryCode", preRegistration.getCountryCode());
                jsonObj.put("religionCode", preRegistration.getReligionCode());
                jsonObj.put("nokName", preRegistration.getNokName());
                jsonObj.put("nokRelationshipCode", preRegistration.getNokRelationshipCode());
                jsonObj.put("nokContactNo", preRegistration.getNokContactNo());
                jsonObj.put("idProofType", preRegistration.getIdProofType());
                jsonObj.put("idProofNo", preRegistration.getIdProofNo());
                jsonObj.put("paymentMode", preRegistration.getPaymentMode());
                jsonObj.put("emrContactName", preRegistration.getEmrContactName());
                jsonObj.put("emrContactNo", preRegistration.getEmrContactNo());
                jsonObj.put("isConsentEmailAlert", preRegistration.getConsentEmailAlert());
                jsonObj.put("isConsentSmsAlert", preRegistration.getConsentSmsAlert());
                jsonObj.put("passportNo",preRegistration.getPassportNo());
                jsonObj.put("ppExpiryDate",preRegistration.getPpExpiryDate());
                jsonObj.put("ppIssueDate",preRegistration.getPpIssueDate());
                jsonObj.put("age",preRegistration.getAge());
                PrxLogger.d("", "performSubmit: " + jsonObj);

                XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
                apiRequestHandler.setPriority(Request.Priority.IMMEDIATE);
                // Posts to the "patient" service's "pre_register" method with immediate priority;
                // the reply arrives in one of the two callbacks below.
                apiRequestHandler.POST(context, jsonObj, "patient", "pre_register", null, null, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String response, String methodName) {
                        // The caller hears of success before any dialog, even when the fragment
                        // has already left its activity.
                        if (notifyListener != null) {
                            notifyListener.notifyObjectOnSucess(Action.OUT);
                        }
                        PrxLogger.d("PreRegistrationFragment", "onResponse() called with: response = [" + response + "], methodName = [" + methodName + "]");
                        // The MRN fetch for the patient runs on its own thread, so this callback
                        // does not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ((CoreSystemContext) context).getPatientMRN(context, member.getPatientId());
                            }
                        }).start();
                        // A user who has left the screen gets no dialog.
                        if (getActivity() == null) {
                            return;
                        }
                        // getString needs an attached fragment, so this line comes after the
                        // getActivity check.
                        String message = getString(R.string.done_pre_register_1) ;
                        // Coming from "PreRegistration", the only button carries the done label;
                        // otherwise it reads proceed to book appointment, which leads through
                        // showConfirmationDialog to redirectToBookAppointment. Neither dialog has
                        // a negative button.
                        if(sourceScreen != null && sourceScreen.equalsIgnoreCase("PreRegistration")) {
                            showConfirmationDialog(getString(R.string.fast_care_complete), message, 3, null, getString(R.string.done));
                        } else {
                            showConfirmationDialog(getString(R.string.fast_care_complete), message, 3, null, getString(R.string.proceed_to_book_appointment));
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The error is shown and reported only while context is set; the listener
                        // hears of the failure after the toast.
                        if (context != null) {
                            DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error, context));
                            if (notifyListener != null) {
                                notifyListener.notifyObjectOnError(Action.OUT);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSON failure only prints the stack trace: no request is sent and the listener
                // is not called.
                e.printStackTrace();
            }
        }
    }

    /**
     * Pager adapter holding the pages of the pre-registration form
     */
    public class PreRegistrationFragmentAdapter extends FragmentStatePagerAdapter {

        public PreRegistrationFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Three fixed pages, matching the three cases in getItem and in the page listener.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 leaves this null, and setChildFragmentProperties returns
            // it unchanged.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Each page gets its own position.
                    fragment = new PersonalDetailsFragment(position);
                    break;

                case 1:
                    fragment = new AddressDetailsFragment(position);
                    break;
                case 2:
                    fragment = new PaymentConsentFragment(position);
                    break;

                default:
                    break;
            }
            // Arguments are attached here, before the pager adds the page.
            return setChildFragmentProperties(fragment);
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so
         * each page goes through getItem and setChildFragmentProperties again.
         */
        @Override
        public int getItemPosition(Object object) {
            //Overridden method to reload the ViewPager
            return POSITION_NONE;
        }
    }
}
