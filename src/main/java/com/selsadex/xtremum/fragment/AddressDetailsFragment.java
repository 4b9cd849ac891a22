/*
 * Collects the address, contact and emergency-contact part of a pre-registration flow hosted by a
 * parent PreRegistrationFragment. Country, pin code, state, city and city area are picked in
 * SearchPreRegistrationEntityActivity. Their results come back through onActivityFragmentResult
 * and are kept as display text plus codes, in fields here and in inherited slots (eleventhValue
 * for city, twelfthValue for area). Choosing a pin code fills state, city and area either from a
 * SavedPinCode or from the address_master endpoint. The next button runs isValidInput and, only
 * when it passes, setValuesForSubmit copies codes and typed text into the parent's preRegistration
 * before moving on. Views must exist from onCreateView before onActivityCreated wires listeners
 * and setupUI fills the member's phone and email.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.model.Constants;
import com.selsadex.preregistration.model.SavedPinCode;
import com.selsadex.preregistration.model.SearchCity;
import com.selsadex.preregistration.model.SearchCityArea;
import com.selsadex.preregistration.model.SearchCountryOfResidence;
import com.selsadex.preregistration.model.SearchPinCode;
import com.selsadex.preregistration.model.SearchState;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchPreRegistrationEntityActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the tab buttons, the row layouts secondLayout to fifthLayout, the value slots, member,
 * accountCode, context and activity from PreRegistrationFragment; they are assigned or read here
 * but declared there.
 */
public class AddressDetailsFragment extends PreRegistrationFragment {

    private LinearLayout countryOfResidenceLayout, pinCodeLayout, stateLayout, pinCodeEditLayout;
    private TextView countryOfResidenceText, pinCodeText, stateText, emgContactLabel, contactDetailsLabel, addressDetailsLabel;
    private XtrTextView cityAreaText, cityText, phoneNumberText, emailText;
    private RelativeLayout addressDetailsLayout, contactDetailsLayout, addressLayout, emgNameLayout, emgContactDetailsLayout, emgPhoneLayout;
    private RelativeLayout sameAsKinLayout;
    private ScrollView scrollView;
    private Switch sameAsKinSwitch;
    private TextView sameAsKinLabel;
    /**
     * Codes of the picked country, pin code and state, set by onActivityFragmentResult and the
     * populate methods and written out by setValuesForSubmit. nationalityCode is taken from the
     * parent's thirteenthValue each time the state picker opens and is sent along with it.
     */
    private String countryCode, pinCode, stateCode, nationalityCode;
    /**
     * Last placeholderTextD read from the parent in setUserVisibleHint; once it is non-empty, the
     * pin code picker row replaces the typed pin code field.
     */
    private String parentHint = "";

    /**
     * Letters, space and the punctuation . , / ' - and double quote allowed in the emergency
     * contact name.
     */
    private String nameAllowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz .,/'-\"";
    /**
     * Judges an insertion by the last character of the inserted text only: returning an empty
     * string drops the whole insertion, returning null keeps it as typed. Example: typing 'A'
     * keeps it, typing '7' drops it; deletions arrive with an empty source and always pass.
     */
    private InputFilter nameInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!TextUtils.isEmpty(source)) {
                String lastChar = "" + source.toString().charAt(source.length() - 1);

                if (!nameAllowedChars.contains(lastChar)) {
                    return "";
                }
            }
            return null;
        }
    };

    private String addressAllowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789- ";
    private InputFilter addressInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!TextUtils.isEmpty(source)) {

                if (dest.toString().length() == 0 &&
                        ((source.toString().startsWith(" ")) || (source.toString().endsWith(" ")))) {
                    return "";
                }


                String lastChar = "" + source.toString().charAt(source.length() - 1);

                if (!addressAllowedChars.contains(lastChar)) {
                    return "";
                }
            }
            return null;
        }
    };

    // Rejects input containing surrogate characters or other symbols (e.g. emoji)
    public static InputFilter unsupportedCharFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Scans only the inserted range start..end, and one bad character rejects the whole
            // insertion. An emoji outside the Basic Multilingual Plane arrives as a surrogate
            // pair, so its first char already trips the SURROGATE check.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * Typed fields: street address, emergency contact name and number, and the pin code used while
     * pinCodeEditLayout is visible.
     */
    private XtrEditText addressEdit, emgNameEdit, emgContactNoEdit, pinCodeEdit;

    /**
     * Last pin code chosen in the picker. When it is a SavedPinCode, later state, city and area
     * picks are also written into it, and its add() is called after each non-cancelled result.
     */
    SearchPinCode selectedPinCode = null;
    int fragmentMode;

    /**
     * Fragments restored by the framework are built with this no-argument constructor, leaving
     * fragmentMode at 0.
     */
    public AddressDetailsFragment() {

    }

    public AddressDetailsFragment(int fragmentMode) {
        this.fragmentMode = fragmentMode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout has several rows that reuse the same child ids (txtMedicalData,
        // txtMedicalDataLabel, edtData, edtFullName, lnrLeft, rltLeft), so each child is looked up
        // inside its row view rather than from the root.
        View view = inflater.inflate(R.layout.fragment_address_details, container, false);

        scrollView = view.findViewById(R.id.scrMainAddressView);

        // Inherited tab buttons: in onClick, fourthTabButton acts as Next and fifthTabButton as
        // Previous.
        fourthTabButton = view.findViewById(R.id.btnNext);
        fifthTabButton = view.findViewById(R.id.btnPrevious);

        sameAsKinLayout = view.findViewById(R.id.rltSameAsKin);

        addressDetailsLayout = view.findViewById(R.id.rltAddressDetails);
        addressDetailsLabel = addressDetailsLayout.findViewById(R.id.txtDetailLabel);

        emgContactDetailsLayout = view.findViewById(R.id.rltEmgContactDetails);
        emgContactLabel = emgContactDetailsLayout.findViewById(R.id.txtDetailLabel);

        contactDetailsLayout = view.findViewById(R.id.rltContactDetails);
        contactDetailsLabel = contactDetailsLayout.findViewById(R.id.txtDetailLabel);

        addressLayout = view.findViewById(R.id.rltAddress);
        // Shows the lnrLeft part of the row and hides rltLeft; INVISIBLE keeps its space in the
        // row. The emergency name and phone rows get the same pair of settings.
        addressLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        addressLayout.findViewById(R.id.rltLeft).setVisibility(View.INVISIBLE);
        addressEdit = addressLayout.findViewById(R.id.edtData);

        // Typed pin code field, the alternative to the pin code picker row; isValidInput and
        // setValuesForSubmit read whichever of the two is visible.
        pinCodeEditLayout = view.findViewById(R.id.lnrEdtPinCode);
        pinCodeEdit = pinCodeEditLayout.findViewById(R.id.edtData);

        emgNameLayout = view.findViewById(R.id.rltEmgName);
        emgNameLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        emgNameLayout.findViewById(R.id.rltLeft).setVisibility(View.INVISIBLE);
        emgNameEdit = emgNameLayout.findViewById(R.id.edtData);

        emgPhoneLayout = view.findViewById(R.id.rltEmgPhoneNumber);
        emgPhoneLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        emgPhoneLayout.findViewById(R.id.rltLeft).setVisibility(View.INVISIBLE);
        emgContactNoEdit = emgPhoneLayout.findViewById(R.id.edtData);

        // City area and city rows go into the inherited fourthLayout and fifthLayout, whose clicks
        // onClick routes by their ids lnrCityArea and lnrCity.
        fourthLayout = view.findViewById(R.id.lnrCityArea);
        cityAreaText = fourthLayout.findViewById(R.id.txtMedicalData);
        TextView cityAreaLabel = fourthLayout.findViewById(R.id.txtMedicalDataLabel);
        cityAreaLabel.setText(getString(R.string.city_area));
        cityAreaText.setHint(getString(R.string.please_enter_your_city_area));

        fifthLayout = view.findViewById(R.id.lnrCity);
        cityText = fifthLayout.findViewById(R.id.txtMedicalData);
        TextView cityLabel = fifthLayout.findViewById(R.id.txtMedicalDataLabel);
        cityLabel.setText(getString(R.string.city));
        cityText.setHint(getString(R.string.please_select_your_city));

        pinCodeLayout = view.findViewById(R.id.lnrPinCode);
        pinCodeText = pinCodeLayout.findViewById(R.id.txtMedicalData);
        pinCodeText.setHint(getString(R.string.pin_code));

        stateLayout = view.findViewById(R.id.lnrState);
        stateText = stateLayout.findViewById(R.id.txtMedicalData);
        stateText.setHint(getString(R.string.state));

        countryOfResidenceLayout = view.findViewById(R.id.lnrCountryOfResidence);
        countryOfResidenceText = countryOfResidenceLayout.findViewById(R.id.txtMedicalData);
        countryOfResidenceText.setHint(getString(R.string.country_of_residence));

        // Phone and email rows are display-only: their edit fields are disabled and filled from
        // the member in initFieldFromSelectedMember.
        thirdLayout = view.findViewById(R.id.lnrPhoneNumber);
        phoneNumberText = thirdLayout.findViewById(R.id.txtMedicalData);
        TextView contactLabel = thirdLayout.findViewById(R.id.txtMedicalDataLabel);
        contactLabel.setText(getString(R.string.phoneNumber));
        EditText phoneNumberEditText = thirdLayout.findViewById(R.id.edtFullName);
        phoneNumberEditText.setEnabled(false);

        secondLayout = view.findViewById(R.id.lnrEmailId);
        emailText = secondLayout.findViewById(R.id.txtMedicalData);
        contactLabel = secondLayout.findViewById(R.id.txtMedicalDataLabel);
        contactLabel.setText(getString(R.string.emailId));

        EditText emailEditText = secondLayout.findViewById(R.id.edtFullName);
        emailEditText.setEnabled(false);

        // The reused switch starts off and has empty on/off texts, so sameAsKinLabel carries the
        // caption.
        sameAsKinSwitch = sameAsKinLayout.findViewById(R.id.switchReminder);
        sameAsKinSwitch.setChecked(false);
        sameAsKinSwitch.setTextOn("");
        sameAsKinSwitch.setTextOff("");

        sameAsKinLabel = sameAsKinLayout.findViewById(R.id.txtLabel);
        sameAsKinLabel.setText(getString(R.string.same_as_kin));

        // The pin code picker row starts hidden; setUserVisibleHint shows it and removes the typed
        // field once the parent supplies placeholderTextD.
        pinCodeLayout.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Any touch on the scroll area hides the soft keyboard. Returning false leaves the event
        // unconsumed, so scrolling still works. The window token of addressEdit serves for the
        // whole window.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
                return false;
            }
        });
        scrollView.scrollTo(5, 10);
        addressDetailsLabel.setText(getString(R.string.addres_details));
        contactDetailsLabel.setText(getString(R.string.contact_details));
        emgContactLabel.setText(getString(R.string.emg_contact_details));

        TextView label = pinCodeLayout.findViewById(R.id.txtMedicalDataLabel);
        label.setText(getString(R.string.pin_code));

        label = countryOfResidenceLayout.findViewById(R.id.txtMedicalDataLabel);
        label.setText(getString(R.string.country_of_residence));

        label = stateLayout.findViewById(R.id.txtMedicalDataLabel);
        label.setText(getString(R.string.state));

        // Picker rows and both tab buttons share onClick, which tells them apart by view id or by
        // identity.
        countryOfResidenceLayout.setOnClickListener(this);
        pinCodeLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        fifthLayout.setOnClickListener(this);

        fourthTabButton.setOnClickListener(this);
        fifthTabButton.setOnClickListener(this);


        // Arguments are read before super.onActivityCreated and setupUI, so member is already set
        // when setupUI ends in initFieldFromSelectedMember. Bundle.getLong returns 0 when
        // selectedMemberID is absent, and that 0 is then looked up in the family member list.
        if (getArguments() != null) {
            accountCode = getArguments().getString("accountCode");
            Long memberId = getArguments().getLong("selectedMemberID");
            member = ((CoreSystemContext) context).getFamilyMemberList().getFamilyMemberByPatientId(memberId);
        }
        super.onActivityCreated(savedInstanceState);
        setupUI();
    }

    /**
     * Configures the three typed fields and the same-as-kin switch, using the inherited activity
     * for the XtrTextWatcher instances and the toasts.
     */
    public void setupUI() {

        addressEdit.addTextChangedListener(new XtrTextWatcher(activity, addressLayout.findViewById(R.id.lnrLeft), (TextView) addressLayout.findViewById(R.id.txtLabel), addressEdit));
        addressEdit.setHint(getString(R.string.house_no_street));
        // setFilters replaces any filters already on the field. The cap of 100 matches the upper
        // bound that isValidInput checks, so typed input cannot exceed it.
        addressEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100), unsupportedCharFilter });
        addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        // Clears the error that isValidInput puts on the field as soon as its text changes; the
        // emergency name and number fields follow the same pattern.
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressEdit.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emgNameEdit.addTextChangedListener(new XtrTextWatcher(activity, emgNameLayout.findViewById(R.id.lnrLeft), (TextView) emgNameLayout.findViewById(R.id.txtLabel), emgNameEdit));
        emgNameEdit.setHint(getString(R.string.name));
        // Only nameInputFilter applies here, so the name has no length cap and no emoji check.
        emgNameEdit.setFilters(new InputFilter[]{ nameInputFilter });
        emgNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emgNameEdit.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emgContactNoEdit.addTextChangedListener(new XtrTextWatcher(activity, emgPhoneLayout.findViewById(R.id.lnrLeft), (TextView) emgPhoneLayout.findViewById(R.id.txtLabel), emgContactNoEdit));
        emgContactNoEdit.setHint(getString(R.string.contact_number));
        // Digits-only keyboard with a cap of 15 characters, the upper bound isValidInput enforces;
        // its lower bound of 3 is checked only on submit.
        emgContactNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        emgContactNoEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) }) ;
        emgContactNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emgContactNoEdit.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Copies the next-of-kin name and number that the parent keeps in placeholderTextB and
        // placeholderTextC. If both are empty, the toggle is refused with a toast and turned back
        // off. That setChecked(false) fires this listener again with the switch off, which runs
        // the clearing branch. If only one is filled, both fields are still copied.
        sameAsKinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (sameAsKinSwitch.isChecked()) {
                    String kinName = ((PreRegistrationFragment) getParentFragment()).placeholderTextB;
                    String kinContact = ((PreRegistrationFragment) getParentFragment()).placeholderTextC;

                    if (TextUtils.isEmpty(kinName) && TextUtils.isEmpty(kinContact)) {
                        DeviceUtilities.showToastWithMessage(activity, getString(R.string.next_of_kin_details_not_filled));
                        if (TextUtils.isEmpty(kinName) && TextUtils.isEmpty(kinContact)) {
                            sameAsKinSwitch.setChecked(false);
                        }
                    } else {
                        emgNameEdit.setText(((PreRegistrationFragment) getParentFragment()).placeholderTextB);
                        emgContactNoEdit.setText(((PreRegistrationFragment) getParentFragment()).placeholderTextC);
                    }
                } else {
                    // Turning the switch off wipes both emergency fields and restores their hints.
                    // The switch is already off here, so setChecked(false) changes nothing and
                    // does not call back.
                    emgNameEdit.setText("");
                    emgContactNoEdit.setText("");
                    emgNameEdit.setHint(getString(R.string.name));
                    emgContactNoEdit.setHint(getString(R.string.contact_number));
                    sameAsKinSwitch.setChecked(false);
                }
            }
        });

        initFieldFromSelectedMember();
    }

    /**
     * Reads placeholderTextD from the parent when it is attached; with no parent, parentHint keeps
     * its last value. Once the hint is non-empty, the picker row is shown and the typed pin code
     * field is removed, and nothing here switches them back.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        PrxLogger.d("", "setUserVisibleHint() called with: isVisibleToUser = [" + isVisibleToUser + "]");
        if (((PreRegistrationFragment) getParentFragment()) != null) {
            parentHint = ((PreRegistrationFragment) getParentFragment()).placeholderTextD;
        }
        if (!TextUtils.isEmpty(parentHint)) {
            pinCodeLayout.setVisibility(View.VISIBLE);
            pinCodeEditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the disabled email and phone fields from member and mirrors them into tenthValue and
     * ninthValue, which setValuesForSubmit forwards. A null member, or a null email or phone,
     * leaves the matching field and slot untouched.
     */
    public void initFieldFromSelectedMember() {
        if (member != null) {
            if (member.getEmail() != null) {
                EditText emailEditText = secondLayout.findViewById(R.id.edtFullName);
                emailEditText.setText(member.getEmail());
                tenthValue = member.getEmail();
            }

            if (member.getCellPhoneNo() != null) {
                EditText phoneNumberEditText = thirdLayout.findViewById(R.id.edtFullName);
                phoneNumberEditText.setText(member.getCellPhoneNo());
                ninthValue = member.getCellPhoneNo();
            }
        }
    }

    /**
     * super.onClick runs first for every click. Each picker case registers this fragment with
     * XtrMasterScreen, so the result of SearchPreRegistrationEntityActivity is routed to
     * onActivityFragmentResult. Each uses the same constant as both searchType and request code.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lnrCountryOfResidence:
                ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
                Intent countryOfResidenceIntent = new Intent(getActivity(), SearchPreRegistrationEntityActivity.class);
                countryOfResidenceIntent.putExtra("searchType", Constants.codeFourteen);
                countryOfResidenceIntent.putExtra("accountCode", accountCode);
                startActivityForResult(countryOfResidenceIntent, Constants.codeFourteen);
                break;

            case R.id.lnrPinCode:
                ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
                Intent pinCodeIntent = new Intent(getActivity(), SearchPreRegistrationEntityActivity.class);
                pinCodeIntent.putExtra("searchType", Constants.codeFifteen);
                pinCodeIntent.putExtra("accountCode", accountCode);
                startActivityForResult(pinCodeIntent, Constants.codeFifteen);
                break;

            // The state search is scoped by the nationality code held in the parent's
            // thirteenthValue, which is read fresh on each click.
            case R.id.lnrState:
                ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
                nationalityCode = ((PreRegistrationFragment) getParentFragment()).thirteenthValue;
                Intent stateIntent = new Intent(getActivity(), SearchPreRegistrationEntityActivity.class);
                stateIntent.putExtra("searchType", Constants.codeSixteen);
                stateIntent.putExtra("nationalityCode", nationalityCode);
                stateIntent.putExtra("accountCode", accountCode);
                startActivityForResult(stateIntent, Constants.codeSixteen);
                break;

            // City needs a state: the check is on the state text, and the stored stateCode is what
            // gets sent. City area likewise needs city text and sends eleventhValue as cityCode,
            // so the order is state, then city, then area.
            case R.id.lnrCity:
                if(TextUtils.isEmpty(stateText.getText().toString())) {
                    DeviceUtilities.showToastWithMessage(getActivity() ,"Please select state");
                } else {
                    ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
                    Intent cityIntent = new Intent(getActivity(), SearchPreRegistrationEntityActivity.class);
                    cityIntent.putExtra("searchType", Constants.codeNine);
                    cityIntent.putExtra("accountCode", accountCode);
                    cityIntent.putExtra("stateCode", stateCode);
                    startActivityForResult(cityIntent, Constants.codeNine);
                }
                break;

            case R.id.lnrCityArea:
                if(TextUtils.isEmpty(cityText.getText().toString())) {
                    DeviceUtilities.showToastWithMessage(getActivity() ,"Please select city");
                } else {
                    ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
                    Intent areaIntent = new Intent(getActivity(), SearchPreRegistrationEntityActivity.class);
                    areaIntent.putExtra("searchType", Constants.codeEight);
                    areaIntent.putExtra("accountCode", accountCode);
                    areaIntent.putExtra("cityCode", eleventhValue);
                    startActivityForResult(areaIntent, Constants.codeEight);
                }
                break;

            // Next saves only after validation passes, and then the parent advances; Previous goes
            // back without validating or saving anything.
            default:
                if (v == fourthTabButton) {
                    if (isValidInput()) {
                        setValuesForSubmit();
                        ((PreRegistrationFragment) getParentFragment()).moveToNextPage();
                    }
                } else if (v == fifthTabButton) {
                    ((PreRegistrationFragment) getParentFragment()).moveToPreviousPage();
                }
                break;
        }
    }

    /**
     * Checks fields top to bottom, stops at the first failure and returns false. Picker rows
     * report by toast; typed fields get an inline error and focus. Example: with country and pin
     * code set but no state, only the state toast shows, even if later fields are also empty.
     */
    public boolean isValidInput() {
        String message;
        if (DeviceUtilities.isNullOrEmpty(countryOfResidenceText.getText().toString())) {
            message = getString(R.string.please_select_country_of_residence);
            DeviceUtilities.showToastWithMessage(activity, message);
            return false;
        } else if (DeviceUtilities.isNullOrEmpty(pinCodeEditLayout.getVisibility() == View.VISIBLE
                ? pinCodeEdit.getText().toString() : pinCodeText.getText().toString())) {
            message = getString(R.string.please_enter_pin_code);
            DeviceUtilities.showToastWithMessage(activity, message);
            return false;
        } else if (DeviceUtilities.isNullOrEmpty(stateText.getText().toString())) {
            message = getString(R.string.please_select_state);
            DeviceUtilities.showToastWithMessage(activity, message);
            return false;
        } else if (DeviceUtilities.isNullOrEmpty(cityText.getText().toString())) {
            message = getString(R.string.please_select_city);
            DeviceUtilities.showToastWithMessage(activity, message);
            return false;
        } else if (DeviceUtilities.isNullOrEmpty(cityAreaText.getText().toString())) {
            message = getString(R.string.please_select_city_area);
            DeviceUtilities.showToastWithMessage(activity, message);
            return false;
        } else if (addressEdit.getText().length() <= 0 || addressEdit.getText().length() > 100) {
            message = getString(R.string.please_enter_no_more_than_100);
            addressEdit.setError(message);
            addressEdit.requestFocus();
            return false;
        } else if (DeviceUtilities.isNullOrEmpty(emgNameEdit.getText().toString())) {
            message = getString(R.string.please_enter_emergency_contact_details);
            emgNameEdit.setError(message);
            emgNameEdit.requestFocus();
            return false;
        } else if (emgContactNoEdit.getText().length() < 3 || emgContactNoEdit.getText().length() > 15) {
            message = getString(R.string.please_enter_3_to_15);
            emgContactNoEdit.setError(message);
            emgContactNoEdit.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dispatches on resultCode, each carrying a different Serializable under its own key: 2006
     * country, 2007 pin code, 2008 state, 2001 city, 2002 city area. Other codes change no fields.
     */
    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onActivityFragmentResult(requestCode, resultCode, data);
        if (resultCode == 2006) {
            Bundle extras = data.getExtras();
            SearchCountryOfResidence searchCountryOfResidence = (SearchCountryOfResidence) extras.getSerializable("searchCountryOfResidence");
            countryOfResidenceText.setText(searchCountryOfResidence.getCountryName());
            countryCode = searchCountryOfResidence.getCountryCode();
        } else if (resultCode == 2007) {
            Bundle extras = data.getExtras();
            // A SavedPinCode already holds state, city and area and fills them locally; any other
            // pin code triggers a server lookup by its code.
            selectedPinCode = (SearchPinCode) extras.getSerializable("searchPinCode");
            pinCodeText.setText(selectedPinCode.getPinCodeName());
            pinCode = selectedPinCode.getPinCode();
            if (selectedPinCode instanceof SavedPinCode) {
                populateAddressDataFromDB();
            } else {
                populateAddressData(pinCode);
            }
        } else if (resultCode == 2008) {
            Bundle extras = data.getExtras();
            SearchState searchState = (SearchState) extras.getSerializable("searchState");
            stateText.setText(searchState.getStateName());
            stateCode = searchState.getStateCode();
            // A new state invalidates the city and area, so their text and codes (eleventhValue,
            // twelfthValue) are cleared and their hints restored.
            cityText.setText("");
            cityText.setHint(getString(R.string.please_select_your_city));
            eleventhValue = null;
            cityAreaText.setText("");
            cityAreaText.setHint(getString(R.string.please_enter_your_city_area));
            twelfthValue = null;

            // Keeps a SavedPinCode in step with the user's manual state choice; the city and city
            // area branches do the same for their values.
            if (selectedPinCode != null && selectedPinCode instanceof SavedPinCode) {
                ((SavedPinCode) selectedPinCode).setStateName(searchState.getStateName());
                ((SavedPinCode) selectedPinCode).setStateCode(searchState.getStateCode());
            }
        } else if (resultCode == 2001) {
            Bundle extras = data.getExtras();
            SearchCity searchCity = (SearchCity) extras.getSerializable("searchCity");
            cityText.setText(searchCity.getCityName());
            // A new city clears the area text, so a matching area must be picked again.
            cityAreaText.setText("");
            cityAreaText.setHint(getString(R.string.please_enter_your_city_area));

            eleventhValue = searchCity.getCityCode();

            if (selectedPinCode != null && selectedPinCode instanceof SavedPinCode) {
                ((SavedPinCode) selectedPinCode).setCityName(searchCity.getCityName());
                ((SavedPinCode) selectedPinCode).setCityCode(searchCity.getCityCode());
            }
        } else if (resultCode == 2002) {
            Bundle extras = data.getExtras();
            SearchCityArea searchCityArea = (SearchCityArea) extras.getSerializable("searchCityArea");
            cityAreaText.setText(searchCityArea.getCityArea());
            twelfthValue = searchCityArea.getCityAreaCode();

            if (selectedPinCode != null && selectedPinCode instanceof SavedPinCode) {
                ((SavedPinCode) selectedPinCode).setCityArea(searchCityArea.getCityArea());
                ((SavedPinCode) selectedPinCode).setCityAreaCode(searchCityArea.getCityAreaCode());
            }
        }

        // Any result other than RESULT_CANCELED, including codes not handled above, calls add() on
        // a SavedPinCode after its fields may have been updated above.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (selectedPinCode != null && selectedPinCode instanceof  SavedPinCode) {
                ((SavedPinCode) selectedPinCode).add();
            }
        }
    }

    /**
     * Copies state, city and area from the saved pin code into the fields and codes, passing them
     * through Search* objects as populateAddressData does. The cast assumes selectedPinCode is a
     * SavedPinCode, which the caller in onActivityFragmentResult checks first.
     */
    public void populateAddressDataFromDB() {
        if (selectedPinCode != null) {
            SavedPinCode savedPinCode = (SavedPinCode) selectedPinCode;
            final SearchState searchState = new SearchState();
            final SearchCity searchCity = new SearchCity();
            final SearchCityArea searchCityArea = new SearchCityArea();

            searchState.setStateName(savedPinCode.getStateName());
            searchState.setStateCode(savedPinCode.getStateCode());

            searchCity.setCityName(savedPinCode.getCityName());
            searchCity.setCityCode(savedPinCode.getCityCode());

            searchCityArea.setCityArea(savedPinCode.getCityArea());
            searchCityArea.setCityAreaCode(savedPinCode.getCityAreaCode());

            stateText.setText(searchState.getStateName());
            stateCode = searchState.getStateCode();

            cityText.setText(searchCity.getCityName());
            eleventhValue = searchCity.getCityCode();

            cityAreaText.setText(searchCityArea.getCityArea());
            twelfthValue = searchCityArea.getCityAreaCode();
        }
    }

    /**
     * Looks up state, city and area for a pin code on the server and fills the fields from the
     * response. The three Search* holders are final, so the callbacks can fill and read them.
     */
    public void populateAddressData(String pinCode) {

        final SearchState searchState = new SearchState();
        final SearchCity searchCity = new SearchCity();
        final SearchCityArea searchCityArea = new SearchCityArea();

        String extraValues = "accountCode=" + accountCode;

        XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
        // The pin code is passed as the request parameter and the account code as an extra value.
        // onError clears the state, city and area fields and their codes, so they must be picked
        // again after a failed request.
        apiRequestHandler.GET(context, "external/address_master", pinCode, null, extraValues, new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String requestUrl) {

                try {
                    // Parsing stops at the first missing state, city or cityArea object and leaves
                    // the later holders unset, yet the UI update below still runs. optString
                    // yields an empty string for a missing key inside an object, so a state
                    // without stateCode sets stateCode to "".
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject stateObject = jsonObject.getJSONObject("state");
                    searchState.setStateName(stateObject.optString("stateName"));
                    searchState.setStateCode(stateObject.optString("stateCode"));

                    JSONObject cityObject = jsonObject.getJSONObject("city");
                    searchCity.setCityName(cityObject.optString("cityName"));
                    searchCity.setCityCode(cityObject.optString("cityCode"));

                    JSONObject cityAreaObject = jsonObject.getJSONObject("cityArea");
                    searchCityArea.setCityArea(cityAreaObject.optString("cityArea"));
                    searchCityArea.setCityAreaCode(cityAreaObject.optString("cityAreaCode"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // View updates are posted to the main thread with runOnUiThread and are skipped
                // when activity is null.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateText.setText(searchState.getStateName());
                            stateCode = searchState.getStateCode();

                            cityText.setText(searchCity.getCityName());
                            eleventhValue = searchCity.getCityCode();

                            cityAreaText.setText(searchCityArea.getCityArea());
                            twelfthValue = searchCityArea.getCityAreaCode();
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateText.setText("");
                            stateCode = null;
                            cityText.setText("");
                            eleventhValue = null;
                            cityAreaText.setText("");
                            twelfthValue = null;
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes each value into the parent's preRegistration only when it is non-empty, so an empty
     * one leaves whatever preRegistration already held.
     */
    public void setValuesForSubmit() {
        if (!DeviceUtilities.isNullOrEmpty(countryCode)) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setCountryCode(countryCode);
        }

        // When the typed pin code field is visible, its text replaces the picked pinCode, so the
        // typed value wins; it is stored through setPincodeName.
        if (pinCodeEditLayout.getVisibility() == View.VISIBLE) {
            pinCode = pinCodeEdit.getText().toString();
        }
        if (!DeviceUtilities.isNullOrEmpty(pinCode)) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setPincodeName(pinCode);
        }

        if (!DeviceUtilities.isNullOrEmpty(stateCode)) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setStateCode(stateCode);
        }

        if (!DeviceUtilities.isNullOrEmpty(eleventhValue)) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setCityCode(eleventhValue);
        }

        if (!DeviceUtilities.isNullOrEmpty(twelfthValue)) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setCityAreaCode(twelfthValue);
        }

        if (!DeviceUtilities.isNullOrEmpty(addressEdit.getText().toString())) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setAddress(addressEdit.getText().toString());
        }

        if (!DeviceUtilities.isNullOrEmpty(ninthValue)) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setCellPhoneNo(ninthValue);
        }

        if (!DeviceUtilities.isNullOrEmpty(tenthValue)) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setEmail(tenthValue);
        }

        // Emergency contact name and number come straight from the typed fields, filled by the
        // user or by the same-as-kin switch.
        if (!DeviceUtilities.isNullOrEmpty(emgNameEdit.getText().toString())) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setEmrContactName(emgNameEdit.getText().toString());
        }

        if (!DeviceUtilities.isNullOrEmpty(emgContactNoEdit.getText().toString())) {
            ((PreRegistrationFragment) getParentFragment()).preRegistration.setEmrContactNo(emgContactNoEdit.getText().toString());
        }
    }
}
