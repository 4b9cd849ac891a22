/*
 * Runs one page of a pre-registration flow that collects a person's title, names, date of birth or
 * age, gender, marital status, religion, nationality, identity document and next-of-kin details,
 * and copies them into the parent PreRegistrationFragment's preRegistration object. onCreateView
 * finds and configures the views, and onActivityCreated labels them, attaches watchers and
 * filters, and fills the spinners from CoreSystemContext lists with a "Select" entry at index 0.
 * Spinner picks land in the selected* fields through onItemSelected, dates come back through
 * showDatePickerDialog, and the chosen nationality arrives in onActivityFragmentResult, which
 * switches between the ID proof rows and the passport rows. Pressing the next button runs
 * isValidInput, then setValuesForSubmit, then the parent's moveToNextPage, so every view field
 * must already be bound by onCreateView before any of these run.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.model.Constants;
import com.selsadex.model.HandleDobAgeConversion;
import com.selsadex.model.Member;
import com.selsadex.observer.DobInformer;
import com.selsadex.preregistration.model.IDProof;
import com.selsadex.preregistration.model.Relationship;
import com.selsadex.preregistration.model.Religion;
import com.selsadex.preregistration.model.SearchNationality;
import com.selsadex.preregistration.model.SpnrGender;
import com.selsadex.preregistration.model.SpnrMaritalStatus;
import com.selsadex.preregistration.model.Title;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchPreRegistrationEntityActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All spinners report to the single onItemSelected and all registered clicks to the single
 * onClick, which tell sources apart by comparing the view passed in with the stored fields, so a
 * replaced view reference would stop matching.
 */
public class PersonalDetailsFragment extends PreRegistrationFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Looked up in onActivityCreated from the "selectedMemberID" argument; initDateOfBirthField
     * reads its date of birth and initFieldFromSelectedMember copies its names into the inputs.
     */
    public Member selectedMember;
    /**
     * Index 0 holds a placeholder named "Select" and the context's religions follow from index 1,
     * so spinner positions index straight into this list in onItemSelected.
     */
    public ArrayList<Religion> religionList;
    Spinner titleSpinner, religionSpinner;
    TextView selectAgeButton, selectDobButton;
    /**
     * Several of these rows are inflated from shared row layouts whose children reuse IDs such as
     * edtData, txtLeft, txtRight and spinner, which is why children are looked up inside each row
     * rather than from the root view.
     */
    private RelativeLayout noIdProofLayout, proofTypeLayout, idProofLayout, expiryDateLayout, issueDateLayout, passportLayout, phoneLayout, kinNameLayout, birthDateLayout, genderLayout, maritalStatusLayout, ageLayout, religionLayout, relationshipLayout, idDetailsLayout, nextOfKinLayout;
    private ScrollView mainScrollView;
    TextView ageLabel, dobLabel, idDetailsLabel, nationalityValue, nokDetailsLabel, noIdMessage, idProofLabel, relationshipLabel, religionLabel, maritalStatusLabel, genderLabel, expiryDateLabel, expiryDateValue, issueDateValue, issueDateLabel, dobValue;
    XtrEditText nokNameInput, nokContactInput, passportInput, ageInput, firstNameInput, middleNameInput, lastNameInput, titleInput, idProofNumberInput;
    /**
     * Stays null until titleSpinner reports a selection; isValidInput checks for null before
     * reading its prefix code.
     */
    private Title selectedTitle;
    SpinnerAdapter<Title> titleAdapter;
    ArrayList<Title> titleList2;
    private SpnrGender selectedGender;
    private SpinnerAdapter<SpnrGender> genderAdapter;
    private ArrayList<SpnrGender> genderList2;
    private SpinnerAdapter<SpnrMaritalStatus> maritalStatusAdapter;
    private SpnrMaritalStatus selectedMaritalStatus;
    private ArrayList<SpnrMaritalStatus> maritalStatusList2;
    SpinnerAdapter<Religion> religionAdapter;
    private Religion selectedReligion;
    private SpinnerAdapter<Relationship> relationshipAdapter;
    private Relationship selectedRelationship;
    private ArrayList<Relationship> relationshipList;
    private SpinnerAdapter<IDProof> idProofAdapter;
    private IDProof selectedIdProof;
    private ArrayList<IDProof> idProofList;
    private Spinner idProofSpinner, genderSpinner, maritalStatusSpinner, relationshipSpinner;
    /**
     * Created in onCreateView and wired to dobInformer in initDateOfBirthField; it converts
     * between an age and a birth date and reports results back through that informer.
     */
    private HandleDobAgeConversion dobConversion;
    /**
     * When set from the date picker these hold the "dd MMM, yyyy hh:mm:ss a" form; an empty string
     * means the date is unset, which is how the birth-date check clears both passport dates.
     */
    String dateOfBirth, passportIssueDate, passportExpiryDate;
    /**
     * Only stored by the one-argument constructor; the no-argument constructor leaves it at 0.
     */
    int pageIndex;

    public PersonalDetailsFragment(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public PersonalDetailsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_personal_details, container, false);
        mainScrollView = (ScrollView) mView.findViewById(R.id.scrMainView);
        fourthTabButton = (Button) mView.findViewById(R.id.btnNext);
        noIdProofLayout = (RelativeLayout) mView.findViewById(R.id.rltNoIDProof);
        proofTypeLayout = (RelativeLayout) mView.findViewById(R.id.rltProofType);
        idProofLayout = (RelativeLayout) mView.findViewById(R.id.rltIDProof);
        issueDateLayout = (RelativeLayout) mView.findViewById(R.id.rltIssueDate);
        expiryDateLayout = (RelativeLayout) mView.findViewById(R.id.rltExpiryDate);
        kinNameLayout = (RelativeLayout) mView.findViewById(R.id.rltKinName);
        passportLayout = (RelativeLayout) mView.findViewById(R.id.rltPassportNumber);
        phoneLayout = (RelativeLayout) mView.findViewById(R.id.rltPhoneNumber);
        // Both next-of-kin inputs share the edtData ID, so each must be found through its own row
        // layout or both lookups would return the same view.
        nokNameInput = kinNameLayout.findViewById(R.id.edtData);
        nokContactInput = phoneLayout.findViewById(R.id.edtData);
        passportInput = passportLayout.findViewById(R.id.edtDataAlphanumeric);
        passportInput.setVisibility(View.VISIBLE);
        // The length filter caps the passport number at 9 characters, matching the 2 to 9 range
        // checked in isValidInput. alphanumericCharsCopy is a field initializer, and those run
        // during construction, so it already holds its string when onCreateView runs.
        passportInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9), createCharFilter(alphanumericCharsCopy)});
        ((XtrEditText) passportLayout.findViewById(R.id.edtData)).setVisibility(View.GONE);
        // The ID number input starts with no filters of its own; onItemSelected installs length
        // and character filters once a proof type is chosen.
        idProofNumberInput = proofTypeLayout.findViewById(R.id.edtDataAlphanumeric);
        idProofNumberInput.setVisibility(View.VISIBLE);
        ((XtrEditText) proofTypeLayout.findViewById(R.id.edtData)).setVisibility(View.GONE);
        firstLayout = (LinearLayout) mView.findViewById(R.id.lnrName);
        ((TextView) firstLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.UserName));
        firstNameInput = firstLayout.findViewById(R.id.edtFirstName);
        middleNameInput = firstLayout.findViewById(R.id.edtMiddleName);
        lastNameInput = firstLayout.findViewById(R.id.edtLastName);
        titleInput = firstLayout.findViewById(R.id.edtTitlePH);

        religionLayout = (RelativeLayout) mView.findViewById(R.id.rltReligion);
        birthDateLayout = (RelativeLayout) mView.findViewById(R.id.rltBirthDate);
        genderLayout = (RelativeLayout) mView.findViewById(R.id.rltGender);
        maritalStatusLayout = (RelativeLayout) mView.findViewById(R.id.rltMaritalStatus);
        idDetailsLayout = (RelativeLayout) mView.findViewById(R.id.rltIDDetails);
        nextOfKinLayout = (RelativeLayout) mView.findViewById(R.id.rltNextOfKinDetails);
        relationshipLayout = (RelativeLayout) mView.findViewById(R.id.rltRelationship);
        relationshipSpinner = relationshipLayout.findViewById(R.id.spinner);
        genderSpinner = genderLayout.findViewById(R.id.spinner);
        maritalStatusSpinner = maritalStatusLayout.findViewById(R.id.spinner);
        religionSpinner = religionLayout.findViewById(R.id.spinner);
        titleSpinner = firstLayout.findViewById(R.id.spinner);
        idProofSpinner = idProofLayout.findViewById(R.id.spinner);
        sixthLayout = (LinearLayout) mView.findViewById(R.id.lnrNationality);
        nationalityValue = (XtrTextView) sixthLayout.findViewById(R.id.txtMedicalData);
        ((TextView) sixthLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.nationality));
        nationalityValue.setHint(getString(R.string.please_select_your_nationality));

        idDetailsLabel = idDetailsLayout.findViewById(R.id.txtDetailLabel);
        nokDetailsLabel = nextOfKinLayout.findViewById(R.id.txtDetailLabel);
        noIdMessage = noIdProofLayout.findViewById(R.id.txtDetailLabel);
        issueDateLabel = issueDateLayout.findViewById(R.id.txtLeft);
        issueDateValue = issueDateLayout.findViewById(R.id.txtRight);
        issueDateValue.setVisibility(View.VISIBLE);
        issueDateValue.setEnabled(true);
        expiryDateLabel = expiryDateLayout.findViewById(R.id.txtLeft);
        expiryDateValue = expiryDateLayout.findViewById(R.id.txtRight);
        expiryDateValue.setVisibility(View.VISIBLE);
        expiryDateValue.setEnabled(true);
        ageLayout = (RelativeLayout) mView.findViewById(R.id.rltAge);
        dobLabel = birthDateLayout.findViewById(R.id.txtLeft);
        dobValue = birthDateLayout.findViewById(R.id.txtRight);
        dobValue.setVisibility(View.VISIBLE);
        ageLabel = ageLayout.findViewById(R.id.txtLeft);
        ageInput = ageLayout.findViewById(R.id.edtDataRight);
        ageInput.setVisibility(View.VISIBLE);
        selectAgeButton = (TextView) mView.findViewById(R.id.tvSelectAge);
        selectDobButton = (TextView) mView.findViewById(R.id.tvSelectDob);
        // INVISIBLE keeps the rltLeft block's space in the layout while hiding it, unlike GONE,
        // which would let the visible lnrLeft block shift.
        phoneLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        phoneLayout.findViewById(R.id.rltLeft).setVisibility(View.INVISIBLE);
        passportLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        passportLayout.findViewById(R.id.rltLeft).setVisibility(View.INVISIBLE);
        kinNameLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        kinNameLayout.findViewById(R.id.rltLeft).setVisibility(View.INVISIBLE);
        proofTypeLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        proofTypeLayout.findViewById(R.id.rltLeft).setVisibility(View.INVISIBLE);

        relationshipSpinner.setVisibility(View.VISIBLE);
        genderSpinner.setVisibility(View.VISIBLE);
        maritalStatusSpinner.setVisibility(View.VISIBLE);
        // titleSpinner is hidden here and set to GONE again in onActivityCreated; it becomes
        // visible only through a click on titleInput or a title selection.
        titleSpinner.setVisibility(View.INVISIBLE);
        religionSpinner.setVisibility(View.VISIBLE);
        idProofSpinner.setVisibility(View.VISIBLE);
        idProofSpinner.setEnabled(true);
        relationshipSpinner.setEnabled(true);
        titleSpinner.setEnabled(true);
        maritalStatusSpinner.setEnabled(true);
        religionSpinner.setEnabled(true);
        genderSpinner.setEnabled(true);

        genderLabel = (TextView) genderLayout.findViewById(R.id.txtLeft);
        maritalStatusLabel = (TextView) maritalStatusLayout.findViewById(R.id.txtLeft);
        religionLabel = (TextView) religionLayout.findViewById(R.id.txtLeft);
        relationshipLabel = (TextView) relationshipLayout.findViewById(R.id.txtLeft);
        idProofLabel = (TextView) idProofLayout.findViewById(R.id.txtLeft);

        firstLayout.setOnClickListener(this);
        // Created here because initDateOfBirthField, called later from onActivityCreated, passes
        // it dobInformer and drives it from the age watcher and date picker.
        dobConversion = new HandleDobAgeConversion();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The application context is cast to CoreSystemContext further down to fetch lookup lists
        // and family members, so the application object has to be that type.
        context = getActivity().getApplicationContext();

        // Touching the scroll area hides the soft keyboard
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hiding the keyboard through the window token of any view in the window closes it
                // for the whole window; returning false leaves the touch for the scroll view to
                // handle as a normal scroll.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nokContactInput.getWindowToken(), 0);
                return false;
            }
        });

        // These lists are created before the init methods run because each of them inserts its
        // "Select" placeholder at index 0 synchronously.
        genderList2 = new ArrayList<>();
        maritalStatusList2 = new ArrayList<>();
        titleList2 = new ArrayList<>();
        religionList = new ArrayList<>();
        relationshipList = new ArrayList<>();
        idProofList = new ArrayList<>();
        dobLabel.setText(getString(R.string.date_of_birth));
        ageLabel.setText(getString(R.string.Age));
        genderLabel.setText(getString(R.string.gender));
        maritalStatusLabel.setText(getString(R.string.MaritalStatus));
        religionLabel.setText(getString(R.string.religion));
        relationshipLabel.setText(getString(R.string.next_of_kin_relationship));
        nokDetailsLabel.setText(getString(R.string.next_of_kin_details));
        noIdMessage.setText(getString(R.string.no_id_msg));
        noIdMessage.setTextSize((float) 13.0);
        noIdMessage.setTextColor(ContextCompat.getColor(context, R.color.screen_msg_text_color));
        idDetailsLabel.setText(getString(R.string.id_details));
        issueDateLabel.setText(getString(R.string.issue_date));
        expiryDateLabel.setText(getString(R.string.expiry_date));
        issueDateValue.setText(getString(R.string.Select));
        expiryDateValue.setText(getString(R.string.Select));
        idProofLabel.setText(getString(R.string.id_proof));

        nokNameInput.addTextChangedListener(new XtrTextWatcher(activity, kinNameLayout.findViewById(R.id.lnrLeft), (TextView) kinNameLayout.findViewById(R.id.txtLabel), nokNameInput));
        nokNameInput.setHint(getString(R.string.name));
        nokNameInput.setFilters(new InputFilter[]{nameFilterWithSpace});
        // Each input gets a second watcher whose only job is to clear the error that isValidInput
        // sets, so the error marker disappears as soon as the user edits the field.
        nokNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                nokNameInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        nokContactInput.addTextChangedListener(new XtrTextWatcher(activity, phoneLayout.findViewById(R.id.lnrLeft), (TextView) phoneLayout.findViewById(R.id.txtLabel), nokContactInput));
        nokContactInput.setHint(getString(R.string.contact_number));
        // Digits only, capped at 15 characters by the length filter, which is the upper end of the
        // 3 to 15 length check in isValidInput.
        nokContactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        nokContactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nokContactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                nokContactInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passportInput.addTextChangedListener(new XtrTextWatcher(activity, passportLayout.findViewById(R.id.lnrLeft), (TextView) passportLayout.findViewById(R.id.txtLabel), passportInput));
        passportInput.setHint(getString(R.string.passport_number));
        passportInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                passportInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        idProofNumberInput.addTextChangedListener(new XtrTextWatcher(activity, proofTypeLayout.findViewById(R.id.lnrLeft), (TextView) proofTypeLayout.findViewById(R.id.txtLabel), idProofNumberInput));
        // Uses the selected proof type's name as hint when one is already chosen; otherwise a
        // generic hint, which onItemSelected replaces with "<type> Number" once a type is picked.
        if (selectedIdProof != null) {
            idProofNumberInput.setHint(selectedIdProof.getIdProofType().toString());
        } else {
            idProofNumberInput.setHint(getString(R.string.proof_type_number));
        }
        idProofNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                idProofNumberInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (getArguments() != null) {
            accountCode = getArguments().getString("accountCode");
            // Bundle.getLong returns 0 when the key is absent, and that value is then passed to
            // the family-member lookup.
            Long selectedMemID = getArguments().getLong("selectedMemberID");
            selectedMember = ((CoreSystemContext) context).getFamilyMemberList().getFamilyMemberByPatientId(selectedMemID);
        }
        // initDateOfBirthField reads selectedMember's date of birth, so it relies on
        // selectedMember having been resolved from the arguments just above.
        initDateOfBirthField();
        initGenderAdpater();
        initMaritalStatusAdpater();
        initFieldFromSelectedMember();
        // The placeholder goes in synchronously; the runnable then inserts the context's religions
        // at index 1 so the placeholder stays first.
        Religion spnrreligion = new Religion();
        spnrreligion.setReligionName("Select");
        religionList.add(0, spnrreligion);
        if (getActivity() != null) {
            // Activity.runOnUiThread runs the action at once when called on the UI thread, as
            // onActivityCreated is, so the adapter is in place before the next init method runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    religionList.addAll(1, ((CoreSystemContext) context).getReligionArrayList());
                    religionAdapter = new SpinnerAdapter<Religion>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, religionList);
                    religionSpinner.setAdapter(religionAdapter);
                }
            });
        }
        initRelationshipAdpater();
        initIDProofAdpater();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the other lists, the title list gets no "Select" placeholder, so
                    // every position is a real title.
                    titleList2.addAll(((CoreSystemContext) context).getTitleArrayList());
                    titleAdapter = new SpinnerAdapter<Title>(context, R.layout.spinner_selected_item_left, R.layout.spinner_dropdown_item_left, titleList2);
                    titleSpinner.setAdapter(titleAdapter);

                }
            });
        }
        // Kept GONE so only titleInput shows until the user taps it; onClick makes the spinner
        // visible and opens it.
        titleSpinner.setVisibility(View.GONE);
        titleInput.setOnClickListener(this);
        titleInput.setLongClickable(false);
        sixthLayout.setOnClickListener(this);
        // When a spinner first lays out with an adapter it reports its starting position, so the
        // selected fields for the visible spinners start as their index-0 placeholder entries.
        titleSpinner.setOnItemSelectedListener(this);
        genderSpinner.setOnItemSelectedListener(this);
        maritalStatusSpinner.setOnItemSelectedListener(this);
        religionSpinner.setOnItemSelectedListener(this);
        relationshipSpinner.setOnItemSelectedListener(this);
        issueDateValue.setOnClickListener(this);
        expiryDateValue.setOnClickListener(this);
        idProofSpinner.setOnItemSelectedListener(this);
        fourthTabButton.setOnClickListener(this);
        // The superclass callback runs last, after every view, adapter and listener on this page
        // has been set up.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Copies the member's three names into the inputs, then attaches nameWatcher and nameFilter
     * only when a member exists.
     */
    public void initFieldFromSelectedMember() {
        if (selectedMember != null) {
            firstNameInput.setText(selectedMember.getFname());
            middleNameInput.setText(selectedMember.getMname());
            lastNameInput.setText(selectedMember.getLname());
            // Watchers are attached after setText, so the prefilled names do not trigger
            // nameWatcher.
            firstNameInput.addTextChangedListener(nameWatcher);
            middleNameInput.addTextChangedListener(nameWatcher);
            lastNameInput.addTextChangedListener(nameWatcher);
            // Filters are set after the prefill, so the member's stored names are shown as they
            // are and only later typing is filtered.
            firstNameInput.setFilters(new InputFilter[]{nameFilter});
            middleNameInput.setFilters(new InputFilter[]{nameFilter});
            lastNameInput.setFilters(new InputFilter[]{nameFilter});
        }

    }

    // Clears the full-name error once both first and last name are filled in
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only clears the error, never sets it; both names are trimmed first, so a first name
            // of only spaces keeps the last-name error showing until real text is entered.
            if ((!firstNameInput.getText().toString().trim().isEmpty() && firstNameInput.getText().toString().trim().length() > 0)
                    && (!lastNameInput.getText().toString().trim().isEmpty() && lastNameInput.getText().toString().trim().length() > 0))
                lastNameInput.setError(null);
        }
    };

    public void initDateOfBirthField() {
        // At most three digits, so the age typed here ranges from 0 to 999 before dobConversion
        // receives it.
        ageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        dobConversion.setDobInformer(dobInformer);
        ageInput.addTextChangedListener(new TextWatcher() {
            // Updated only when the text is non-empty, so it stays null until the first digit is
            // typed and keeps its last value when the field is emptied.
            private Integer parsedAge;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!DeviceUtilities.isNullOrEmpty(s.toString())) {
                    parsedAge = Integer.valueOf(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Pushes the typed age into dobConversion only in age mode; in date mode the age
                // text written by dobInformer after a date pick does not feed back as a new date.
                if (dobConversion.isAgeViewShowing()) {

                  dobConversion.setDateUsingAge(parsedAge);

                }

            }
        });
        // dateOfBirth is the stored long form "dd MMM, yyyy hh:mm:ss a"; the label shows only the
        // "dd MMM, yyyy" part, and an empty value leaves the label reading "Select".
        dateOfBirth = selectedMember.getDateOfBirth();
        if (DeviceUtilities.isNullOrEmpty(dateOfBirth)) {
            dobValue.setText(getString(R.string.Select));
        } else {
            // Besides reformatting the label, the stored date is converted so dobConversion can
            // compute and report the matching age through dobInformer.
            dobValue.setText(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dateOfBirth, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy"));
            dobConversion.setAgeUsingDate(XtrDateFormatHandler.getFormatterInstance().getDateFromString(dateOfBirth, "dd MMM, yyyy"));
        }

        dobValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current birth date, or the default birth date when none
                // is set, and is bounded between the formatter's minimum calendar date and today.
                showDatePickerDialog((TextView) v, "DateOfBirth", showWebViewFragment(), XtrDateFormatHandler.getFormatterInstance().getMinCalendarDate().getTime(),
                        DeviceUtilities.getCurrentDate().getTime());

            }
        });

        selectAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two toggle buttons swap the age row and the date row, so after each tap
                // exactly one of them is visible, and the flag tells dobConversion which of the
                // two now drives the other.
                ageLayout.setVisibility(View.VISIBLE);
                selectDobButton.setVisibility(View.VISIBLE);
                birthDateLayout.setVisibility(View.GONE);
                selectAgeButton.setVisibility(View.GONE);

                dobConversion.setAgeViewShowing(true);

            }
        });

        selectDobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ageLayout.setVisibility(View.GONE);
                selectDobButton.setVisibility(View.GONE);
                birthDateLayout.setVisibility(View.VISIBLE);
                selectAgeButton.setVisibility(View.VISIBLE);

                dobConversion.setAgeViewShowing(false);
            }
        });
    }

    // Keeps the date of birth and age fields in sync with each other and the parent's registration data
    private DobInformer dobInformer = new DobInformer() {
        // The DOB case writes the value's string form into dobValue and the parent's
        // preRegistration, while the AGE case casts the value to Integer, so age updates must be
        // sent as Integer. The dateOfBirth field itself is set only by the picker and the member's
        // stored value.
        @Override
        public final void update(AGE_TYPE ageType, Object data) {
            switch (ageType) {

                case DOB:
                    // Writing dobValue has no text watcher attached, so this update triggers
                    // nothing further on this page.
                    dobValue.setText(String.valueOf(data));
                    ((PreRegistrationFragment)getParentFragment()).preRegistration.setDateOfBirth(String.valueOf(data));

                    break;

                case AGE:
                    // Setting ageInput text fires its watcher, which passes the age back to
                    // dobConversion only while age mode is active.
                    ageInput.setText(String.valueOf(data));
                    ((PreRegistrationFragment)getParentFragment()).preRegistration.setAge((Integer)data);

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Builds the gender list as the placeholder at index 0 followed by the context's genders, then
     * binds it to genderSpinner.
     */
    public void initGenderAdpater() {
        SpnrGender spnrGender = new SpnrGender();
        spnrGender.setGenderName("Select");
        // The placeholder is added synchronously so it stays first even though the real entries
        // are inserted at index 1 inside the runnable.
        genderList2.add(0, spnrGender);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    genderList2.addAll(1, ((CoreSystemContext) context).getGenderArrayList());
                    genderAdapter = new SpinnerAdapter<SpnrGender>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, genderList2);
                    genderSpinner.setAdapter(genderAdapter);

                }
            });
        }
    }

    public void initMaritalStatusAdpater() {
        SpnrMaritalStatus spnrMaritalStatus = new SpnrMaritalStatus();
        spnrMaritalStatus.setMaritalStatusName("Select");
        maritalStatusList2.add(0, spnrMaritalStatus);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    maritalStatusList2.addAll(1, ((CoreSystemContext) context).getMaritalStatusArrayList());
                    maritalStatusAdapter = new SpinnerAdapter<SpnrMaritalStatus>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, maritalStatusList2);
                    maritalStatusSpinner.setAdapter(maritalStatusAdapter);

                }
            });
        }
    }

    public void initRelationshipAdpater() {
        Relationship relationship = new Relationship();
        relationship.setRelationshipName("Select");
        relationshipList.add(0, relationship);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relationshipList.addAll(1, ((CoreSystemContext) context).getRelationshipArrayList());
                    relationshipAdapter = new SpinnerAdapter<Relationship>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, relationshipList);
                    relationshipSpinner.setAdapter(relationshipAdapter);

                }
            });
        }
    }

    // Returns the chosen date of birth, or a default birth date when none is set
    private String showWebViewFragment() {
        // The default string uses "dd MMM, yyyy", while a stored dateOfBirth carries a time part,
        // so callers parse the result only with the short "dd MMM, yyyy" pattern's leading fields.
        String dob = dateOfBirth;
        if (TextUtils.isEmpty(dob)) {
            dob = XtrDateFormatHandler.getFormatterInstance().getDefaultBirthDateString("dd MMM, yyyy");
        }
        return dob;
    }

    /**
     * 0 until an issue date is picked; afterwards it holds the issue date plus one day and serves
     * as the earliest selectable expiry date.
     */
    private long minExpiryMillis = 0;

    /**
     * Opens a DatePickerFragment bounded by minDate and maxDate, then handles the picked date
     * according to pickerFrom: "DateOfBirth", "ppIssueDate" or "ppExpiryDate". Each branch
     * validates the date, stores it in long form in the matching field and writes the short form
     * into the passed TextView.
     */
    public void showDatePickerDialog(TextView v, final String pickerFrom, String defaultDate, long minDate, long maxDate) {

        if (TextUtils.isEmpty(defaultDate)) {
            defaultDate = showWebViewFragment();
        }
        final String FRAG_TAG = "mDatePicker";
        // An empty default falls back to the birth date or the default birth date, so the picker
        // always opens on some date.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), defaultDate);
        newFragment.setMaxDate(maxDate);
        newFragment.setMinDate(minDate);

        newFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                // Calendar.getInstance starts at the current instant and only the year, month and
                // day are replaced, so the result keeps the current time of day; the DatePicker
                // month is zero-based, as Calendar.MONTH is.
                Calendar calender = Calendar.getInstance();
                calender.set(Calendar.YEAR, year);
                calender.set(Calendar.MONTH, month);
                calender.set(Calendar.DAY_OF_MONTH, day);
                String date = day + " " + calender.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + ", " + year;

                // Because the picked date carries the current clock time, picking today yields an
                // instant just before currDate is read, so today passes the not-after-now check
                // while any later day fails it.
                Date maxDateCompare = calender.getTime();
                Date currDate = Calendar.getInstance().getTime();

                // pickerFrom is matched case-insensitively against the three tags used by the
                // callers in this class.
                if (pickerFrom.equalsIgnoreCase("DateOfBirth")) {
                    // A birth date later than now shows the afterDateMsg toast and leaves
                    // dateOfBirth and the label unchanged.
                    if (!maxDateCompare.after(currDate)) {
                        dateOfBirth = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(maxDateCompare, "dd MMM, yyyy hh:mm:ss a");
                        v.setText(date);
                        dobConversion.setAgeUsingDate(XtrDateFormatHandler.getFormatterInstance().getDateFromString(date, "dd MMM, yyyy"));

                        // A birth date on or after the passport issue date invalidates both passport dates
                        if (!TextUtils.isEmpty(passportIssueDate)) {
                            Date piDate = XtrDateFormatHandler.getFormatterInstance().getDateFromString(passportIssueDate, "dd MMM, yyyy hh:mm:ss a");
                            // compareTo returns 0 or more when the birth date is the same instant
                            // as or later than the issue date; both passport dates are then reset
                            // to "" and their labels back to "Select", so the user must pick them
                            // again.
                            int j = maxDateCompare.compareTo(piDate);
                            if (j >= 0) {
                                passportExpiryDate = passportIssueDate = "";
                                issueDateValue.setText(getString(R.string.Select));
                                expiryDateValue.setText(getString(R.string.Select));
                            }
                        }
                    } else {
                        String msgString = activity.getString(R.string.afterDateMsg);
                        DeviceUtilities.showToastWithMessage(activity, msgString);
                    }
                } else if (pickerFrom.equalsIgnoreCase("ppIssueDate")) {
                    if (!maxDateCompare.after(currDate)) {
                        // The issue date is accepted only when no expiry is set or it falls
                        // strictly before the expiry; otherwise the pick is dropped without a
                        // message.
                        if (TextUtils.isEmpty(passportExpiryDate) || maxDateCompare.compareTo(XtrDateFormatHandler.getFormatterInstance().
                                getDateObjectFromString(passportExpiryDate, "dd MMM, yyyy")) < 0) {
                            passportIssueDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(maxDateCompare, "dd MMM, yyyy hh:mm:ss a");
                            v.setText(date);
                            // The expiry date must be at least one day after the issue date
                            calender.add(Calendar.DAY_OF_MONTH, 1);
                            // The issue date plus one day, keeping the same clock time, becomes
                            // the lower bound passed to the expiry picker.
                            minExpiryMillis = calender.getTimeInMillis();
                        }
                    } else {
                        String msgString = activity.getString(R.string.afterDateMsg);
                        DeviceUtilities.showToastWithMessage(activity, msgString);
                    }


                } else if (pickerFrom.equalsIgnoreCase("ppExpiryDate")) {
                    // The expiry branch requires an issue date; without one it shows a toast and
                    // keeps nothing.
                    if (DeviceUtilities.isNullOrEmpty(passportIssueDate)) {
                        DeviceUtilities.showToastWithMessage(activity, getString(R.string.please_select_valid_issue_date));
                    } else {
                        String issueDateString = passportIssueDate;
                        Date issueDateObject = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(issueDateString, "dd MMM, yyyy");
                        Date maxDateObject = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(date, "dd MMM, yyyy");
                        // Both dates are parsed with the short pattern, so only the day parts are
                        // compared, and an expiry on the same day as the issue date is rejected
                        // with the pp_expiry_msg toast.
                        if (maxDateObject.after(issueDateObject)) {
                            passportExpiryDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(maxDateCompare, "dd MMM, yyyy hh:mm:ss a");
                            v.setText(date);
                        } else {
                            String msgString = activity.getString(R.string.pp_expiry_msg);
                            DeviceUtilities.showToastWithMessage(activity, msgString);
                        }
                    }

                }
            }
        });
        // The picker is added to this fragment's child fragment manager under the "mDatePicker"
        // tag, so it belongs to this fragment rather than to the activity.
        newFragment.show(getChildFragmentManager(), FRAG_TAG);
    }

    /**
     * Builds the ID proof list as the "Select" placeholder at index 0 followed by the context's
     * proof types, then binds it to idProofSpinner; the placeholder has only its type name set.
     */
    public void initIDProofAdpater() {
        IDProof idProof = new IDProof();
        idProof.setIdProofType("Select");
        idProofList.add(0, idProof);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    idProofList.addAll(1, ((CoreSystemContext) context).getIdProofArrayList());
                    idProofAdapter = new SpinnerAdapter<IDProof>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, idProofList);
                    idProofSpinner.setAdapter(idProofAdapter);

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click, before this class matches the view
        // against its own fields.
        super.onClick(v);
        int i = v.getId();
        // Rows are compared by identity, but only titleInput, sixthLayout, the two date labels,
        // the next button and firstLayout get this listener in the code shown, so only those
        // branches are reached from these registrations.
        if (v == genderLayout) {
            genderSpinner.performClick();
        } else if (v == maritalStatusLayout) {
            maritalStatusSpinner.performClick();
        } else if (v == titleInput) {
            titleSpinner.setVisibility(View.VISIBLE);
            titleSpinner.performClick();
        } else if (v == religionLayout) {
            religionSpinner.performClick();
        } else if (v == relationshipLayout) {
            relationshipSpinner.performClick();
        } else if (v == idProofLayout) {
            idProofSpinner.performClick();
        } else if (i == R.id.lnrNationality) {
            ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
            // The nationality search runs as a separate activity with request code
            // Constants.codeTen; registering this fragment with XtrMasterScreen first routes the
            // result to onActivityFragmentResult.
            Intent intent = new Intent(getActivity(), SearchPreRegistrationEntityActivity.class);
            intent.putExtra("searchType", Constants.codeTen);
            intent.putExtra("accountCode", accountCode);
            startActivityForResult(intent, Constants.codeTen);
        } else if (v == issueDateValue) {
            issueDateValue.setEnabled(true);
            String dateString = passportIssueDate;
            if (TextUtils.isEmpty(dateString)) {
                dateString = XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy");
            }
            // The issue date must fall before the chosen expiry date
            if (!TextUtils.isEmpty(passportExpiryDate)) {
                // With an expiry set, the latest issue date is the expiry minus 24 × 60 × 60 ×
                // 1000 = 86,400,000 ms, one day earlier, which matches the onDateSet rule that the
                // issue date must be strictly before the expiry.
                showDatePickerDialog(issueDateValue, "ppIssueDate", dateString, XtrDateFormatHandler.getFormatterInstance().getDateFromStringInMillis(showWebViewFragment(), "dd MMM, yyyy"),
                        XtrDateFormatHandler.getFormatterInstance().getDateFromString(passportExpiryDate, "dd MMM, yyyy hh:mm:ss a").getTime() - (24 * 60 * 60 * 1000));
            } else {
                showDatePickerDialog(issueDateValue, "ppIssueDate", dateString, XtrDateFormatHandler.getFormatterInstance().getDateFromStringInMillis(showWebViewFragment(), "dd MMM, yyyy"),
                        DeviceUtilities.getCurrentDate().getTime());
            }
        } else if (v == expiryDateValue) {

            // Without an issue date the expiry picker is not opened; a toast asks for the issue
            // date first.
            if (TextUtils.isEmpty(passportIssueDate)) {
                DeviceUtilities.showToastWithMessage(activity, getString(R.string.please_select_valid_issue_date));
            } else {
                expiryDateValue.setEnabled(true);
                String dateString = passportExpiryDate;
                if (TextUtils.isEmpty(dateString)) {
                    dateString = XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy");
                }

                // The lower bound is minExpiryMillis, one day after the chosen issue date, and 0
                // is passed as the maximum.
                showDatePickerDialog(expiryDateValue, "ppExpiryDate", dateString, minExpiryMillis, 0);
            }
        } else if (v == fourthTabButton) {

            // Next-of-kin name and contact are copied to the parent only when both are non-empty;
            // these copies and the nationality copy happen before validation, so the parent sees
            // them even when validation fails.
            if (nokNameInput.getText().toString().length() > 0 && nokContactInput.getText().toString().length() > 0) {
                ((PreRegistrationFragment)getParentFragment()).placeholderTextB = nokNameInput.getText().toString();
                ((PreRegistrationFragment)getParentFragment()).placeholderTextC = nokContactInput.getText().toString();
            }
            // The parent's nationality text is updated only when a nationality is shown;
            // thirteenthValue, the nationality code, is copied on every press.
            if (nationalityValue.getText().toString().length() > 0) {
                ((PreRegistrationFragment)getParentFragment()).placeholderTextD = nationalityValue.getText().toString();
            }
            ((PreRegistrationFragment)getParentFragment()).thirteenthValue = thirteenthValue;
            // Asks the pager's adapter to refresh its pages with the values just copied to the
            // parent.
            viewPager.getAdapter().notifyDataSetChanged();
            // setValuesForSubmit reads the name fields that isValidInput fills, so it only runs
            // after validation succeeds.
            if (isValidInput()) {
                setValuesForSubmit();
                    ((PreRegistrationFragment)getParentFragment()).moveToNextPage();
                }

        }
    }

    // Rejects input whose last character is not an allowed name character
    private InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            {
                // Only the last character of the inserted text is checked: pasting "A1b" passes
                // because 'b' is allowed, while typing "1" returns "" and drops the whole insert;
                // returning null keeps the text unchanged.
                if (!TextUtils.isEmpty(source) && !nameCharsAllowed.contains("" + source.toString().charAt(source.length() - 1))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Same last-character rule as nameFilter but with nameCharsWithSpace, so spaces are allowed;
     * it is installed on the next-of-kin name input.
     */
    private InputFilter nameFilterWithSpace = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            {
                if (!TextUtils.isEmpty(source) && !nameCharsWithSpace.contains("" + source.toString().charAt(source.length() - 1))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Builds a last-character filter over the given set; with alphanumericChars, typing "-" is
     * dropped, while pasting "-9" is kept because its last character '9' is in the set.
     */
    private InputFilter createCharFilter(String s) {
        final String allowedCharacters = s;
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // An empty source, as when characters are deleted, passes straight through so
                // deletions are never blocked.
                if (!TextUtils.isEmpty(source) && !allowedCharacters.contains("" + source.toString().charAt(source.length() - 1))) {
                    return "";
                }
                return null;
            }
        };
    }

    /**
     * Letters and digits only; used for PAN and VID numbers, while the passport input uses
     * alphanumericCharsCopy with the same characters.
     */
    private String alphanumericChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private String alphanumericCharsCopy = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Adds hyphen and space to letters and digits; used for DL numbers.
     */
    private String licenceChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789- ";
    /**
     * Letters plus period, comma, slash, apostrophe, hyphen and double quote, with no digits or
     * space; nameCharsWithSpace below adds only the space.
     */
    private String nameCharsAllowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,/'-\"";
    private String nameCharsWithSpace = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz .,/'-\"";

    /**
     * Checks the page in a fixed order: title, first and last name, date of birth, gender, marital
     * status, religion, nationality, then either the ID proof or the passport fields, then
     * next-of-kin details. The first failing check shows a toast or sets an inline error with
     * focus and returns false; true means every check passed.
     */
    public boolean isValidInput() {
        if (selectedTitle == null || DeviceUtilities.isNullOrEmpty(selectedTitle.getPrefixCode())) {
            String msgString = getString(R.string.select_title);
            DeviceUtilities.showToastWithMessage(activity, msgString);
            return false;
        } else if (DeviceUtilities.isNullOrEmpty(firstNameInput.getText().toString()) || DeviceUtilities.isNullOrEmpty(lastNameInput.getText().toString())) {
            String enterText = getString(R.string.enter_full_name);
            lastNameInput.setError(enterText);
            lastNameInput.requestFocus();
            return false;
        } else {
            // The names are stored here before the remaining checks, so they are updated even when
            // a later check fails; setValuesForSubmit reads them from these fields.
            seventhValue = firstNameInput.getText().toString();
            placeholderText = middleNameInput.getText().toString();
            eighthValue = lastNameInput.getText().toString();
            // The date of birth is checked through the dateOfBirth field, which the picker or the
            // member's stored value sets.
            if (DeviceUtilities.isNullOrEmpty(dateOfBirth)) {
                String msgString = getString(R.string.select_dob);
                DeviceUtilities.showToastWithMessage(activity, msgString);
                return false;
            } else if (DeviceUtilities.isNullOrEmpty(selectedGender.getGenderCode())) {
                String msgString = getString(R.string.select_gendeer);
                DeviceUtilities.showToastWithMessage(activity, msgString);
                return false;
            } else if (DeviceUtilities.isNullOrEmpty(selectedMaritalStatus.getMaritalStatusCode())) {
                String msgString = getString(R.string.select_marital_status);
                DeviceUtilities.showToastWithMessage(activity, msgString);
                return false;
            } else if (DeviceUtilities.isNullOrEmpty(selectedReligion.getReglionCode())) {
                String msgString = getString(R.string.please_select_religion);
                DeviceUtilities.showToastWithMessage(activity, msgString);
                return false;
            } else if (DeviceUtilities.isNullOrEmpty(nationalityValue.getText().toString())) {
                String msgString = getString(R.string.select_nationality);
                DeviceUtilities.showToastWithMessage(activity, msgString);
                return false;
            } else {
                // Indian nationals give an ID proof, everyone else a passport
                if (nationalityValue.getText().toString().equalsIgnoreCase("Indian")) {
                    // The nationality check compares the displayed nationality name, ignoring
                    // case, and an empty proof code, as the "Select" placeholder may give, fails
                    // here.
                    if (DeviceUtilities.isNullOrEmpty(selectedIdProof.getIdProofCode())) {
                        String msgString = getString(R.string.please_enter_id_proof_details);
                        DeviceUtilities.showToastWithMessage(activity, msgString);
                        return false;
                    } else if (selectedIdProof.getIdProofCode().equalsIgnoreCase("PAN")) {
                        if (idProofNumberInput.getText().length() < 10 || idProofNumberInput.getText().length() > 10) {
                            String msgString = getString(R.string.please_select_ten_digit);
                            idProofNumberInput.setError(msgString);
                            idProofNumberInput.requestFocus();
                            return false;
                        }
                    } else if (selectedIdProof.getIdProofCode().equalsIgnoreCase("DL")) {
                        // DL accepts 6 to 25 characters, matching the 25-character cap set for
                        // that code.
                        if (idProofNumberInput.getText().length() < 6 || idProofNumberInput.getText().length() > 25) {
                            String msgString = getString(R.string.please_enter_driving_license);
                            idProofNumberInput.setError(msgString);
                            idProofNumberInput.requestFocus();
                            return false;
                        }
                    } else if (selectedIdProof.getIdProofCode().equalsIgnoreCase("AAD")) {
                        // AAD needs exactly 12 digits, matching its 12-character numeric filter.
                        if (idProofNumberInput.getText().length() < 12 || idProofNumberInput.getText().length() > 12) {
                            String msgString = getString(R.string.please_enter_aadhar);
                            idProofNumberInput.setError(msgString);
                            idProofNumberInput.requestFocus();
                            return false;
                        }
                    } else if (selectedIdProof.getIdProofCode().equalsIgnoreCase("VID")) {
                        // VID accepts 10 to 12 characters; for example 11 characters pass while 9
                        // fail.
                        if (idProofNumberInput.getText().length() < 10 || idProofNumberInput.getText().length() > 12) {
                            String msgString = getString(R.string.please_enter_voters_id);
                            idProofNumberInput.setError(msgString);
                            idProofNumberInput.requestFocus();
                            return false;
                        }
                    } else if (!selectedIdProof.getIdProofCode().equalsIgnoreCase("NIP")) {
                        String msgString = getString(R.string.please_enter_id_proof_details);
                        idProofNumberInput.setError(msgString);
                        idProofNumberInput.requestFocus();
                        return false;
                    }
                } else {
                    // For non-Indian nationalities the passport number must be 2 to 9 characters,
                    // and both passport dates must be set.
                    if (DeviceUtilities.isNullOrEmpty(passportInput.getText().toString())) {
                        String msgString = getString(R.string.please_enter_passport_number);
                        passportInput.setError(msgString);
                        passportInput.requestFocus();
                        return false;
                    } else if (passportInput.getText().length() < 2 || passportInput.getText().length() > 9) {
                        String msgString = getString(R.string.please_enter_passport_number);
                        passportInput.setError(msgString);
                        passportInput.requestFocus();
                        return false;
                    } else if (DeviceUtilities.isNullOrEmpty(passportIssueDate)) {
                        String msgString = getString(R.string.please_select_valid_issue_date);
                        DeviceUtilities.showToastWithMessage(activity, msgString);
                        return false;
                    } else if (DeviceUtilities.isNullOrEmpty(passportExpiryDate)) {
                        String msgString = getString(R.string.please_select_valid_expiry_date);
                        DeviceUtilities.showToastWithMessage(activity, msgString);
                        return false;
                    }
                }
                // The next-of-kin checks run for both branches because the Indian branch falls
                // through to here when its proof is valid.
                if (DeviceUtilities.isNullOrEmpty(selectedRelationship.getRelationshipCode())) {
                    String msgString = getString(R.string.please_enter_next_of_kins_relationship);
                    DeviceUtilities.showToastWithMessage(activity, msgString);
                    return false;
                } else if (DeviceUtilities.isNullOrEmpty(nokNameInput.getText().toString())) {
                    String msgString = getString(R.string.please_enter_next_of_kins_details);
                    nokNameInput.setError(msgString);
                    nokNameInput.requestFocus();
                    return false;
                } else if (nokContactInput.getText().length() < 3 || nokContactInput.getText().length() > 15) {
                    String msgString = getString(R.string.please_enter_3_to_15);
                    nokContactInput.setError(msgString);
                    nokContactInput.requestFocus();
                    return false;
                }
                return true;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        // Each position indexes the list bound to that spinner, which keeps the lists and adapters
        // aligned as long as entries are only added through the init methods.
        if (parent == titleSpinner) {
            titleInput.setVisibility(View.GONE);
            titleSpinner.setVisibility(View.VISIBLE);
            // Picking a title swaps the titleInput placeholder for the spinner itself, so the
            // chosen title stays visible.
            selectedTitle = titleList2.get(i);
        } else if (parent == genderSpinner) {
            selectedGender = genderList2.get(i);
        } else if (parent == maritalStatusSpinner) {
            selectedMaritalStatus = maritalStatusList2.get(i);
        } else if (parent == religionSpinner) {
            selectedReligion = religionList.get(i);
        } else if (parent == relationshipSpinner) {
            selectedRelationship = relationshipList.get(i);
        } else if (parent == idProofSpinner) {
            selectedIdProof = idProofList.get(i);
            // Choosing the "Select" entry changes neither the rows nor the number input, so the
            // last proof configuration stays in place.
            if (!selectedIdProof.getIdProofType().equalsIgnoreCase("Select")) {
                // NIP shows the no-ID message row instead of the number row.
                if (selectedIdProof.getIdProofCode().equalsIgnoreCase("NIP")) {
                    proofTypeLayout.setVisibility(View.GONE);
                    noIdProofLayout.setVisibility(View.VISIBLE);
                } else {
                    noIdProofLayout.setVisibility(View.GONE);
                    proofTypeLayout.setVisibility(View.VISIBLE);
                    // The number is cleared on each change of type because the old text may not
                    // satisfy the new type's length and character rules.
                    idProofNumberInput.setText("");
                    idProofNumberInput.setHint(selectedIdProof.getIdProofType().toString() + " Number");
                    // setFilters replaces every filter on the input, so each code installs its own
                    // length cap and character set; a code outside these four keeps whatever
                    // filters were last installed.
                    if (selectedIdProof.getIdProofCode().equalsIgnoreCase("PAN")) {
                        idProofNumberInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        idProofNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), createCharFilter(alphanumericChars)});
                    } else if (selectedIdProof.getIdProofCode().equalsIgnoreCase("DL")) {
                        idProofNumberInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        idProofNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), createCharFilter(licenceChars)});
                    } else if (selectedIdProof.getIdProofCode().equalsIgnoreCase("AAD")) {
                        idProofNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        idProofNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    } else if (selectedIdProof.getIdProofCode().equalsIgnoreCase("VID")) {
                        idProofNumberInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        idProofNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), createCharFilter(alphanumericChars)});
                    }
                }

            }
        }
    }

    /**
     * Writes each non-empty value into the parent's preRegistration, so an empty value leaves
     * whatever the parent already held. It reads the names stored by isValidInput and dereferences
     * the selected entries, so it runs only after a successful isValidInput.
     */
    public void setValuesForSubmit() {
        // selectedTitle is non-null here because isValidInput rejects a null title before this
        // method is reached.
        if (!DeviceUtilities.isNullOrEmpty(selectedTitle.getPrefixCode())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setPrefixCode(selectedTitle.getPrefixCode());
        }
        ((PreRegistrationFragment)getParentFragment()).preRegistration.setFirstName(seventhValue);
        ((PreRegistrationFragment)getParentFragment()).preRegistration.setMiddleName(placeholderText);
        ((PreRegistrationFragment)getParentFragment()).preRegistration.setLastName(eighthValue);
        if (!DeviceUtilities.isNullOrEmpty(dateOfBirth)) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setDateOfBirth(dateOfBirth);
        }
        if (!DeviceUtilities.isNullOrEmpty(selectedGender.getGenderCode())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setGenderCode(selectedGender.getGenderCode());
        }
        if (!DeviceUtilities.isNullOrEmpty(selectedMaritalStatus.getMaritalStatusCode())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setMaritalStatusCode(selectedMaritalStatus.getMaritalStatusCode());
        }
        if (!DeviceUtilities.isNullOrEmpty(selectedReligion.getReglionCode())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setReligionCode(selectedReligion.getReglionCode());
        }
        // thirteenthValue holds the nationality code received in onActivityFragmentResult.
        if (!DeviceUtilities.isNullOrEmpty(thirteenthValue)) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setNationalityCode(thirteenthValue);
        }
        // ID proof type and number are sent only for the nationality "Indian", matching the branch
        // in isValidInput.
        if (nationalityValue.getText().toString().equalsIgnoreCase("Indian")) {
            if (!DeviceUtilities.isNullOrEmpty(selectedIdProof.getIdProofType())) {
                ((PreRegistrationFragment)getParentFragment()).preRegistration.setIdProofType(selectedIdProof.getIdProofType());
            }
            if (!DeviceUtilities.isNullOrEmpty(idProofNumberInput.getText().toString())) {
                ((PreRegistrationFragment)getParentFragment()).preRegistration.setIdProofNo(idProofNumberInput.getText().toString());
            }

        }
        // The passport fields are written whenever they hold values, without checking nationality,
        // so passport data entered earlier is still sent after switching to "Indian".
        if (!DeviceUtilities.isNullOrEmpty(passportInput.getText().toString())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setPassportNo(passportInput.getText().toString());
        }
        if (!DeviceUtilities.isNullOrEmpty(passportIssueDate)) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setPpIssueDate(passportIssueDate);
        }
        if (!DeviceUtilities.isNullOrEmpty(passportExpiryDate)) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setPpExpiryDate(passportExpiryDate);
        }

        // The next-of-kin fields follow the same rule: each is written only when it holds a
        // non-empty value.
        if (!DeviceUtilities.isNullOrEmpty(selectedRelationship.getRelationshipCode())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setNokRelationshipCode(selectedRelationship.getRelationshipCode());
        }
        if (!DeviceUtilities.isNullOrEmpty(nokNameInput.getText().toString())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setNokName(nokNameInput.getText().toString());
        }
        if (!DeviceUtilities.isNullOrEmpty(nokContactInput.getText().toString())) {
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setNokContactNo(nokContactInput.getText().toString());
        }
    }

    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onActivityFragmentResult(requestCode, resultCode, data);
        // Only result code 2003 is handled; any other code leaves the nationality and the visible
        // rows unchanged.
        if (resultCode == 2003) {
            // The picked nationality arrives as a Serializable extra under "searchNationality" and
            // is cast to SearchNationality.
            final SearchNationality searchNationality = (SearchNationality) data.getExtras().getSerializable("searchNationality");
            nationalityValue.setText(searchNationality.getNationality());
            placeholderTextD = searchNationality.getNationality();
            // The nationality code is kept in thirteenthValue, which onClick copies to the parent
            // and setValuesForSubmit sends as the nationality code.
            thirteenthValue = searchNationality.getNationalityCode();
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setNationalityName(searchNationality.getNationality());
            // For nationalities other than "Indian" the passport number and date rows are shown
            // and all ID proof rows hidden; for "Indian" it is the reverse, matching the branch
            // isValidInput applies.
            if (!nationalityValue.getText().toString().equalsIgnoreCase("Indian")) {
                passportLayout.setVisibility(View.VISIBLE);
                issueDateLayout.setVisibility(View.VISIBLE);
                expiryDateLayout.setVisibility(View.VISIBLE);
                idProofLayout.setVisibility(View.GONE);
                proofTypeLayout.setVisibility(View.GONE);
                noIdProofLayout.setVisibility(View.GONE);
            } else {
                noIdProofLayout.setVisibility(View.GONE);
                proofTypeLayout.setVisibility(View.VISIBLE);
                idProofLayout.setVisibility(View.VISIBLE);
                passportLayout.setVisibility(View.GONE);
                issueDateLayout.setVisibility(View.GONE);
                expiryDateLayout.setVisibility(View.GONE);
            }
        }
    }
}
