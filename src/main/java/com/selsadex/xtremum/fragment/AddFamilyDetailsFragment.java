/*
 * Lets the user add a family member in one of two modes chosen by addByMrn: by hospital branch and
 * MRN, or by typing relation, name, date of birth, gender, marital status, mobile and email.
 * onCreateView finds the views and loads the lookup lists, and onActivityCreated wires listeners,
 * shows the layout for the chosen mode and builds the spinners. In detail mode the relation
 * spinner presets gender and marital status. The save button checks the inputs in a fixed order
 * and hands the request to the host's family list with this fragment as callback. The notify
 * callbacks then report the outcome on the UI thread, and picked contacts come back through
 * onActivityFragmentResult.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PersonContact;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The header and progress views plus rootView are inherited fields; this class assigns them in
 * onCreateView and toggles them around each save request.
 */
public class AddFamilyDetailsFragment extends FamilyDetailsBaseFragment
        implements XtrFragmentOnResultListener, XtrObjectNotifyListener
{
    /**
     * True selects the MRN mode; the value from the arguments bundle overrides it in onCreateView
     * whenever arguments exist.
     */
    boolean addByMrn;
    RelativeLayout maritalStatusRow;
    RelativeLayout genderRow;
    /**
     * Gender and marital adapters are created only in detail mode, so in MRN mode they stay null
     * and only detail-mode code touches them.
     */
    SpinnerAdapter<Mlov> maritalAdapter;
    Spinner maritalSpinner;
    Spinner genderSpinner;
    /**
     * Created fresh in onActivityCreated, filled by the relation listener and the save handler,
     * and read again by the success callback.
     */
    Member member;
    /**
     * After setupSpinners each of these lists has a Select placeholder at index 0, so a spinner
     * position indexes its list directly and position 0 means no choice.
     */
    ArrayList<Mlov> maritalMlovs;
    ArrayList<Mlov> relationMlovs;
    Activity hostActivity;
    private XtrTextView headerText;
    private XtrTextView dobValue;
    private ImageView contactImage;
    private XtrTextView dobLabel;
    private Context appContext;
    private XtrEditText mobileEdit;
    private XtrEditText emailEdit;
    private XtrEditText nameEdit;
    private XtrEditText mrnEdit;
    /**
     * Date text in dd MMM, yyyy form that is handed to the picker as its starting date.
     */
    private String selectedDateOfBirth;
    private RelativeLayout relationshipRow;
    private XtrTextView mrnLabel;
    private XtrTextView mrnLabelInfo;
    private RelativeLayout dobRow;
    private RelativeLayout nameRow;
    private RelativeLayout emailRow;
    private LinearLayout withMrnLayout;
    private LinearLayout withoutMrnLayout;
    private LinearLayout mrnInfoLayout;
    private RelativeLayout mobileRow;
    private RelativeLayout hospitalRow;
    private RelativeLayout mrnRow;
    private XtrTextView relationshipLabel;
    private LinearLayout headerLayout;
    private XtrTextView mobSameAsMine;
    private XtrTextView emailSameAsMine;
    private ImageButton backButton;
    private Spinner relationSpinner;
    private Spinner hospitalSpinner;
    /**
     * Built only in MRN mode; index 0 is a placeholder with only a display name, so its account
     * code is what validation checks.
     */
    private ArrayList<Hospital> hospitals;
    private SpinnerAdapter<Hospital> hospitalAdapter;
    private SpinnerAdapter<Mlov> relationAdapter;
    private SpinnerAdapter<Mlov> genderAdapter;
    private ArrayList<Mlov> genderMlovs;

    /**
     * Taken from the host in onActivityCreated and used for the error text shown by
     * notifyObjectOnError.
     */
    private FamilyMemberList familyMemberList;
    /**
     * With no arguments set, addByMrn stays false and the screen opens in detail mode.
     */
    public AddFamilyDetailsFragment()
    {
    }

    /**
     * addByMrn is kept in the arguments too, so a fragment that the system recreates through the
     * no-argument constructor reads it back in onCreateView.
     */
    public AddFamilyDetailsFragment(boolean addByMrn)
    {
        super();
        this.addByMrn = addByMrn;
        Bundle arguments = new Bundle();
        // The key must match the one read back in onCreateView.
        arguments.putBoolean("addByMrn", addByMrn);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments win over the field, so both constructors and a system restore end with the
        // same mode.
        if (getArguments() != null)
            addByMrn = getArguments().getBoolean("addByMrn");
        // rootView is inherited; every lookup below is done on it or on one of its rows.
        rootView = inflater.inflate(R.layout.fragment_addfamily_member_details, container, false);
        relationshipRow = (RelativeLayout) rootView.findViewById(R.id.rltRelationShip);
        dobRow = (RelativeLayout) rootView.findViewById(R.id.rltDOB);
        nameRow = (RelativeLayout) rootView.findViewById(R.id.rltName);
        emailRow = (RelativeLayout) rootView.findViewById(R.id.rltEmailAddress);
        genderRow = (RelativeLayout) rootView.findViewById(R.id.rltGender);
        maritalStatusRow = (RelativeLayout) rootView.findViewById(R.id.rltMaritalStatus);

        mobileRow = (RelativeLayout) rootView.findViewById(R.id.rltMB);
        hospitalRow = (RelativeLayout) rootView.findViewById(R.id.rltHospital);
        mrnRow = (RelativeLayout) rootView.findViewById(R.id.rltMRN);
        withMrnLayout = (LinearLayout) rootView.findViewById(R.id.lnrWithMRN);
        withoutMrnLayout = (LinearLayout) rootView.findViewById(R.id.lnrWithoutMRN);
        mrnInfoLayout = (LinearLayout) rootView.findViewById(R.id.lnrMrninfo);
        mrnLabel = (XtrTextView) rootView.findViewById(R.id.txtmrnLabel);
        mrnLabelInfo = (XtrTextView) rootView.findViewById(R.id.txtmrnLabelInfo);

        // Rows reuse the ids txtLeft, txtRight and edtData, so each lookup is scoped to its own
        // row layout to reach that row's view.
        relationshipLabel = (XtrTextView) relationshipRow.findViewById(R.id.txtLeft);
        dobLabel = (XtrTextView) dobRow.findViewById(R.id.txtLeft);
        dobValue = (XtrTextView) dobRow.findViewById(R.id.txtRight);

        emailEdit = (XtrEditText) emailRow.findViewById(R.id.edtData);
        mobileEdit = (XtrEditText) mobileRow.findViewById(R.id.edtData);
        nameEdit = (XtrEditText) nameRow.findViewById(R.id.edtData);
        mrnEdit = (XtrEditText) mrnRow.findViewById(R.id.edtData);

        mobSameAsMine = (XtrTextView) rootView.findViewById(R.id.txtMOBSameAsMine);
        emailSameAsMine = (XtrTextView) rootView.findViewById(R.id.txtEmailSameAsMine);

        // The header's right button is stored as deleteButton but later labelled Save and used as
        // the save trigger.
        headerLayout = (LinearLayout) rootView.findViewById(R.id.inHeader);
        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        deleteButton = (Button) rootView.findViewById(R.id.btnRight);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        headerText = (XtrTextView) headerLayout.findViewById(R.id.txtHeader);

        contactImage = (ImageView) rootView.findViewById(R.id.imgContact);

        relationSpinner = (Spinner) relationshipRow.findViewById(R.id.spinner);
        hospitalSpinner = (Spinner) hospitalRow.findViewById(R.id.spinner);
        maritalSpinner = (Spinner) maritalStatusRow.findViewById(R.id.spinner);
        genderSpinner = (Spinner) genderRow.findViewById(R.id.spinner);

        // All four spinners are shown here; onActivityCreated then decides which rows and layouts
        // are visible for the mode.
        relationSpinner.setVisibility(View.VISIBLE);
        hospitalSpinner.setVisibility(View.VISIBLE);
        genderSpinner.setVisibility(View.VISIBLE);
        maritalSpinner.setVisibility(View.VISIBLE);

        relationMlovs = new ArrayList<Mlov>();
        genderMlovs = new ArrayList<Mlov>();
        maritalMlovs = new ArrayList<Mlov>();
        // setupSpinners inserts placeholders into these lists, so reloading them on every view
        // creation keeps a single placeholder per list.
        relationMlovs = new Mlov().getMlovList(Constants.mlov_program_family_relation);
        maritalMlovs = new Mlov().getMlovList(Constants.mlov_program_person_marital);
        genderMlovs = new Mlov().getMlovList(Constants.mlov_program_person_male_female_code);
        return rootView;
    }

    /**
     * hostActivity is assigned in onActivityCreated, so this must not be called earlier; the same
     * family list object is read each time.
     */
    public Member getLoggedInMember()
    {
        return ((XtrMasterScreen) hostActivity).getFamilyList().getLoggedInMember();
    }

    /**
     * One shared placeholder carrying only the Select text is put at the front of each list;
     * validation in onClick treats an id of zero or less as no choice.
     */
    private void setupSpinners()
    {
        Mlov mlov = new Mlov();
        mlov.setValue(getString(R.string.select));
        if (addByMrn)
        {
            Hospital hospital = new Hospital();
            hospital.setHospitalLocationName(getString(R.string.select));
            // The placeholder hospital goes first, so spinner position 0 maps to it and fails the
            // account code check on save.
            hospitals = new Hospital().getHosiptalList();
            hospitals.add(0, hospital);
            hospitalAdapter = new SpinnerAdapter<Hospital>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, hospitals);
            hospitalSpinner.setAdapter(hospitalAdapter);
        }
        else
        {
            // Only detail mode needs gender and marital spinners, so only then do they get
            // placeholders and adapters.
            genderMlovs.add(0, mlov);
            maritalMlovs.add(0, mlov);
            genderAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, genderMlovs);
            maritalAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, maritalMlovs);
            genderSpinner.setAdapter(genderAdapter);
            maritalSpinner.setAdapter(maritalAdapter);
        }
        // Keeps only relations whose value matches, ignoring case, an entry of the comma-separated
        // relationValues resource, in the order of the loaded list; for a loaded list Father, Son,
        // Uncle and a resource son,father the spinner shows Select, Father, Son.
        ArrayList<Mlov> tempList = new ArrayList<>();
        tempList.addAll(relationMlovs);
        relationMlovs.clear();
        String[] relationValues = getString(R.string.relationValues).split(",");

        for (Mlov relationMlov : tempList)
        {
            for (String s : relationValues)
            {
                if (s.equalsIgnoreCase(relationMlov.getValue()))
                    relationMlovs.add(relationMlov);
            }
        }
        relationMlovs.add(0, mlov);
        relationAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, relationMlovs);
        relationSpinner.setAdapter(relationAdapter);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // hostActivity, appContext and familyMemberList are set first because the listeners,
        // adapters and getLoggedInMember below all depend on them.
        super.onActivityCreated(savedInstanceState);
        hostActivity = getActivity();
        appContext = hostActivity.getApplicationContext();
        familyMemberList = ((XtrMasterScreen) hostActivity).getFamilyList();
        // Starting value for the picker until the user chooses a date.
        selectedDateOfBirth = XtrDateFormatHandler.getFormatterInstance().getDefaultBirthDateString("dd MMM, yyyy");
        // A new Member per view, so fields set by an earlier screen instance are not carried over.
        member = new Member();
        ((XtrMasterScreen)hostActivity).addFragmentOnResultListener(this);
        // Mobile and email watchers also get their same-as-mine links as extra views; the name
        // watcher gets none.
        mobileEdit.addTextChangedListener(new XtrTextWatcher(hostActivity, mobileRow.findViewById(R.id.lnrLeft),
                (TextView) mobileRow.findViewById(R.id.txtLabel), mobileEdit, new View[]{mobSameAsMine}));
        emailEdit.addTextChangedListener(new XtrTextWatcher(hostActivity, emailRow.findViewById(R.id.lnrLeft),
                (TextView) emailRow.findViewById(R.id.txtLabel), emailEdit, new View[]{emailSameAsMine}));
        nameEdit.addTextChangedListener(new XtrTextWatcher(hostActivity, nameRow.findViewById(R.id.lnrLeft),
                (TextView) nameRow.findViewById(R.id.txtLabel), nameEdit));

        relationshipLabel.setText(hostActivity.getString(R.string.relationship));
        dobLabel.setText(hostActivity.getString(R.string.date_of_birth));
        ((XtrTextView) genderRow.findViewById(R.id.txtLeft)).setText(getString(R.string.gender));
        ((XtrTextView) maritalStatusRow.findViewById(R.id.txtLeft)).setText(getString(R.string.MaritalStatus));
        // Each input row swaps its rltLeft block for its lnrLeft block, the part that holds the
        // label and edit box handed to the watchers above.
        emailRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        emailRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        mobileRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        mobileRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        nameRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        nameRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        mrnRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        mrnRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);

        mobileEdit.setHint(hostActivity.getString(R.string.Mobile_Number));
        emailEdit.setHint(hostActivity.getString(R.string.email_address));
        nameEdit.setHint(hostActivity.getString(R.string.name));
        // This Select text doubles as the marker the save check compares against to tell that no
        // date was picked.
        dobValue.setText(getString(R.string.Select));

        headerText.setText(
                hostActivity.getString(R.string.AddFamilyMember));

        // The value view has id txtRight, which onClick routes to the date picker.
        dobValue.setOnClickListener(this);
        if (addByMrn)
        {
            // MRN mode shows the hospital and MRN inputs and the MRN info block, and hides the
            // detail inputs.
            withMrnLayout.setVisibility(View.VISIBLE);
            withoutMrnLayout.setVisibility(View.GONE);
            mrnInfoLayout.setVisibility(View.VISIBLE);
            mrnEdit.setHint(hostActivity.getString(R.string.enter_MRN_of_your_family_member));
            ((XtrTextView) hospitalRow.findViewById(R.id.txtLeft)).setText(hostActivity.getString(R.string.hospitalBranch));
        }
        else
        {
            withMrnLayout.setVisibility(View.GONE);
            withoutMrnLayout.setVisibility(View.VISIBLE);
            mrnInfoLayout.setVisibility(View.GONE);
            // Generic wording until a name is typed; the name focus listener below replaces the
            // middle word with that name.
            mrnLabelInfo.setText(this.getString(R.string.mob_verification_1) + " " + this.getString(R.string.person) + " " + this.getString(R.string.mob_verification_2));

        }
        // The header's right button is shown and labelled Save; the same button is hidden while a
        // request runs.
        deleteButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        mobSameAsMine.setOnClickListener(this);
        emailSameAsMine.setOnClickListener(this);
        contactImage.setOnClickListener(this);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        emailSameAsMine.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mobSameAsMine.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        deleteButton.setText(hostActivity.getString(R.string.Save));
        // Only detail mode reacts; each new choice first resets gender and marital status to the
        // placeholder and id zero, then derives what the relation implies. A Spinner also reports
        // its starting position 0, which only does this reset.
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (!addByMrn)
                {
                    member.setGenderId(0);
                    member.setMaritalStatusId(0);
                    maritalSpinner.setSelection(0);
                    genderSpinner.setSelection(0);
                    // Position 0 is the placeholder, so after the reset the gender and marital
                    // rows keep their current visibility.
                    if (position != 0)
                    {
                        String relationType = relationMlovs.get(position).getValue();
                        String[] maleRelationValues = getString(R.string.maleRalationValues).split(",");
                        // Looks the relation up in the male list first; the female list is tried
                        // only if that left no gender id.
                        setGenderFromRelation(relationType, maleRelationValues, true);

                        if (member.getGenderId() <= 0)
                        {
                            String[] femaleRelationValues = getString(R.string.femaleRelationValues).split(",");
                            setGenderFromRelation(relationType, femaleRelationValues, false);
                        }

                        String[] marriedRelationValues = getString(R.string.marriedRelationValues).split(",");

                        for (String s : marriedRelationValues)
                        {
                            if (s.equalsIgnoreCase(relationType))
                            {
                                // A relation listed in marriedRelationValues gets the married
                                // status; if the adapter has no such value, getPositionByMlovValue
                                // returns -1 and the status stays unset.
                                String maritalStatus = Constants.mlov_value_married;
                                int index = maritalAdapter.getPositionByMlovValue(maritalStatus);
                                if (index != -1)
                                {
                                    member.setMaritalStatus(maritalMlovs.get(index).getValue());
                                    member.setMaritalStatusId(maritalMlovs.get(index).getMlov_id());
                                    maritalSpinner.setSelection(index);
                                }
                                break;
                            }
                        }

                        // A gender derived from the relation hides the gender row; otherwise the
                        // user must pick one.
                        if (member.getGenderId() <= 0)
                            genderRow.setVisibility(View.VISIBLE);
                        else
                            genderRow.setVisibility(View.GONE);

                        // The marital row shows only when no status was derived and the relation
                        // is not newBorn; a married relation or a newBorn relation both hide it.
                        if (member.getMaritalStatusId()<=0 && !relationMlovs.get(position).getValue().equalsIgnoreCase(getString(R.string.newBorn)))
                            maritalStatusRow.setVisibility(View.VISIBLE);
                        else
                            maritalStatusRow.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        deleteButton.setOnClickListener(this);

        // Runs after the relation listener is set and before the name listener, and creates the
        // adapters that listener and setGenderFromRelation read.
        setupSpinners();
        // Fires on both gaining and losing focus; the trimmed name with runs of spaces collapsed,
        // so padded text like "  Ann   Lee " becomes "Ann Lee", is put into the verification text.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (nameEdit.getText().toString().trim().length() > 0)
                {
                    String userDefinedName = nameEdit.getText().toString().trim().replaceAll(" +", " ");
                    mrnLabelInfo.setText(
                            AddFamilyDetailsFragment.this.getString(R.string.mob_verification_1) + " " + userDefinedName + "'s " + AddFamilyDetailsFragment.this.getString(R.string.mob_verification_2));
                }
            }
        });
        // Caps the name at 35 characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
    }

    /**
     * Method to display DatePickerFragment.
     *
     * @param dateView Instance of TextView
     */
    public void showDatePickerDialog(final TextView dateView, String currentSelectedDate)
    {
        // Opens with all date fields and starts at the given date text.
        DatePickerFragment mydatePicker = DatePickerFragment.newInstance(
                DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), currentSelectedDate);
        // The earliest selectable date comes from XtrDateFormatHandler.
        mydatePicker.setMinDate(XtrDateFormatHandler.getFormatterInstance().getMinCalendarDate().getTime());
        mydatePicker.setDateSetListener(new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {

                // The calendar keeps the current time of day, so choosing today is not later than
                // the currentDate taken below.
                Calendar calendar = Calendar.getInstance(Locale.US);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);

                // Builds day, short US month name and year, with the day not zero-padded; day 5 of
                // month index 2 gives "5 Mar, " followed by the year.
                String selectedDateStr = dayOfMonth + " "
                        + calendar.getDisplayName(Calendar.MONTH,
                        Calendar.SHORT,
                        Locale.US) + ", " + year;

                Date selectedDate = calendar.getTime();
                Date currentDate = Calendar.getInstance().getTime();
                String selectedMbrDOBStr = ((XtrMasterScreen)hostActivity).getSelectedMember().getDateOfBirth();
                Date selectedMbrDOB = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(selectedMbrDOBStr, "dd MMM, yyyy hh:mm:ss a");
                // A future date is not shown: the stored date becomes today, a toast explains why,
                // and the label keeps its previous text.
                if ((selectedDate.after(currentDate)))
                {
                    selectedDateOfBirth = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(currentDate, "dd MMM, yyyy");
                    String msg = hostActivity.getString(R.string.afterDateMsg);
                    DeviceUtilities.showToastWithMessage(hostActivity, msg);
                }
                else
                {
                    // The stored date and the label change together, so reopening the picker
                    // starts at the date last shown.
                    selectedDateOfBirth = selectedDateStr;
                    dateView.setText(selectedDateStr);
                }
            }

        });
        // Uses the activity's support fragment manager under the tag mDatePicker.
        mydatePicker.show(getActivity()
                .getSupportFragmentManager(), "mDatePicker");
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on view id; the ids belong to the date label, the save button, the back
        // button, the two same-as-mine links and the contact image.
        if (v.getId() == R.id.txtRight)
        {
            showDatePickerDialog(dobValue, selectedDateOfBirth);
        }
        else if (v.getId() == R.id.btnRight)
        {
            // Checks run in order and the first failure sets the only message shown; nothing is
            // sent while a check fails.
            boolean isValidationFail = false;
            String errorMsg = "";
            // The placeholder at position 0 gives an id of zero or less, which yields the relation
            // message.
            long mlovId = relationMlovs.get(relationSpinner.getSelectedItemPosition()).getMlov_id();
            String userDefinedName = nameEdit.getText().toString();
            if (mlovId <= 0)
            {
                isValidationFail = true;
                errorMsg = getString(R.string.relation_validation);
            }
            else if (!addByMrn)
            {
                // A full name needs at least two space-separated words after trimming, so "Ann"
                // fails and "Ann Lee" passes.
                if (DeviceUtilities.isNullOrEmpty(userDefinedName) || userDefinedName.trim().split(" ").length == 1)
                {
                    isValidationFail = true;
                    errorMsg = getString(R.string.enter_full_name);
                }
                else if(maritalStatusRow.getVisibility() == View.VISIBLE && maritalMlovs.get(maritalSpinner.getSelectedItemPosition()).getMlov_id()<=0 && !relationMlovs.get(relationSpinner.getSelectedItemPosition()).getValue().equalsIgnoreCase(getString(R.string.newBorn)))
                {
                    isValidationFail = true;
                    errorMsg = getString(R.string.marital_validation);
                }
                else if (dobValue.getText().toString().equalsIgnoreCase(getString(R.string.Select)))
                {
                    isValidationFail = true;
                    errorMsg = getString(R.string.dob_validation);
                }
                else if (DeviceUtilities.isNullOrEmpty(mobileEdit.getText().toString()))
                {
                    isValidationFail = true;
                    errorMsg = getString(R.string.mob_validation);
                }
                else
                {
                    // The regex allows one to ten digits and the length test needs at least ten,
                    // so only exactly ten digits pass; nine digits, eleven digits or a number with
                    // a space or plus sign all fail.
                    boolean isMoblieLengthValid = false;
                    boolean isPhoneDegitsValid = false;
                    String personMoblieNumber = mobileEdit.getText().toString().trim();
                    if (personMoblieNumber.length() > 0)
                    {
                        // if there is any value entered for the phone number
                        // field, then
                        // set the Flag to true

                        isMoblieLengthValid = personMoblieNumber.matches("^[0-9]{1,10}$");
                    }

                    isPhoneDegitsValid = personMoblieNumber.length() >= 10;

                    if (!(isPhoneDegitsValid && isMoblieLengthValid))
                    {
                        isValidationFail = true;
                        errorMsg = getString(R.string.Enter10DigitMobileNumber);
                    }
                    else if (DeviceUtilities.isNullOrEmpty(emailEdit.getText().toString()) || !DeviceUtilities.isEmailValid(emailEdit.getText().toString()))
                    {
                        isValidationFail = true;
                        errorMsg = getString(R.string.email_validation);
                    }
                    else if(genderMlovs.get(genderSpinner.getSelectedItemPosition()).getMlov_id()<=0)
                    {
                        isValidationFail =true;
                        errorMsg = getString(R.string.gender_validation);
                    }
                }
            }
            else
            {
                // The hospital placeholder at position 0 has no account code, so not choosing a
                // branch fails here.
                if (DeviceUtilities.isNullOrEmpty(hospitals.get(hospitalSpinner.getSelectedItemPosition()).getAccountCode()))
                {
                    isValidationFail = true;
                    errorMsg = getString(R.string.hospital_validation);
                }
                else if (DeviceUtilities.isNullOrEmpty(mrnEdit.getText().toString()))
                {
                    isValidationFail = true;
                    errorMsg = getString(R.string.mrn_validation);
                }
            }
            if (isValidationFail)
            {
                DeviceUtilities.showToastWithMessage(hostActivity, errorMsg);
            }
            if (!isValidationFail)
            {
                // The member is filled from the inputs in both modes, but the MRN branch below
                // passes only the relation id, hospital code and MRN to the family list.
                member.setCellPhoneNo(mobileEdit.getText().toString());
                // Turns the label's dd MMM, yyyy text into the dd MMM, yyyy hh:mm:ss a form stored
                // on the member.
                member.setDateOfBirth(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dobValue.getText().toString(), "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a"));
                member.setEmail(emailEdit.getText().toString());

                // Spaces are collapsed first; two words set first and last name, three or more set
                // first, middle and last, so "Ann Marie Lee Smith" stores Ann, Marie and Lee and
                // leaves out Smith.
                String name = nameEdit.getText().toString().trim().replaceAll(" +", " ");
                String[] nameArray = name.split(" ");
                if (nameArray.length > 1)
                {
                    member.setFname(nameArray[0]);
                    if (nameArray.length > 2)
                    {
                        member.setMname(nameArray[1]);
                        member.setLname(nameArray[2]);
                    }
                    else
                    {
                        member.setLname(nameArray[1]);
                    }
                }

                // Two primary contacts are attached, the email and the mobile, each tagged with
                // its own fixed pair of mlov codes.
                ArrayList<PersonContact> personContactList = new ArrayList<>();
                PersonContact personContact = new PersonContact();
                personContact.setPrimary(true);
                personContact.setContact(member.getEmail());
                personContact.setTelecomEquipmentTypeMlovCode("X_400");
                personContact.setTelecomUseCodeMlovCode("NET");
                personContactList.add(personContact);

                personContact = new PersonContact();
                personContact.setPrimary(true);
                personContact.setContact(member.getCellPhoneNo());
                personContact.setTelecomEquipmentTypeMlovCode("CP");
                personContact.setTelecomUseCodeMlovCode("PRN");
                personContactList.add(personContact);

                member.setPersonContacts(personContactList);
                member.setRelationId(relationMlovs.get(relationSpinner.getSelectedItemPosition()).getMlov_id());
                member.setRelation(relationMlovs.get(relationSpinner.getSelectedItemPosition()).getValue());

                // Position 0 is the placeholder, so only a real choice is copied; a gender or
                // status derived from the relation is copied too, since the spinner was moved to
                // it.
                if (genderSpinner.getSelectedItemPosition() > 0)
                {
                    member.setGender(genderMlovs.get(genderSpinner.getSelectedItemPosition()).getValue());
                    member.setGenderId(genderMlovs.get(genderSpinner.getSelectedItemPosition()).getMlov_id());
                }

                if (maritalSpinner.getSelectedItemPosition() > 0)
                {
                    member.setMaritalStatusId(maritalMlovs.get(maritalSpinner.getSelectedItemPosition()).getMlov_id());
                    member.setMaritalStatus(maritalMlovs.get(maritalSpinner.getSelectedItemPosition()).getValue());
                }

                // A mobile that differs from the logged-in member's marks the member as needing
                // authentication, which adds an information dialog before sending and changes the
                // success message.
                if (!member.getCellPhoneNo().equalsIgnoreCase(getLoggedInMember().getCellPhoneNo()))
                {
                    member.setAuthenticationRequired(true);
                }
                // The save button is hidden while the request runs; notifyObjectOnError shows it
                // again and the success path leaves the screen.
                deleteButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (!addByMrn)
                {
                    // Without authentication the member is sent at once; otherwise it is sent only
                    // after the user dismisses the information dialog.
                    if (!member.isAuthenticationRequired())
                        ((XtrMasterScreen) hostActivity).getFamilyList().add(member, this);
                    else
                    {
                        LayoutInflater inflater = this.getActivity().getLayoutInflater();
                        // Reuses the confirmation layout with the phone block, the medical label
                        // and the yes button hidden, leaving one button relabelled Got It.
                        final XtrCustomViewDialog customViewDialog = XtrCustomViewDialog.newInstance(null, true);
                        View layout = inflater.inflate(R.layout.dialog_confirmation, null);
                        LinearLayout lnrEmail = (LinearLayout) layout.findViewById(R.id.lnrEmail);
                        XtrTextView txtTitle = (XtrTextView) layout.findViewById(R.id.txtTitle);
                        LinearLayout lnrPhone = (LinearLayout) layout.findViewById(R.id.lnrPhone);
                        txtTitle.setText(hostActivity.getString(R.string.impNote));
                        lnrPhone.setVisibility(View.GONE);
                        ((TextView) lnrEmail.findViewById(R.id.txtMedicalDataLabel)).setVisibility(View.GONE);
                        XtrTextView txtMedical = ((XtrTextView) lnrEmail.findViewById(R.id.txtMedicalData));
                        txtMedical.setPadding(0,(int)getResources().getDimension(R.dimen.screen_margin),0,(int)getResources().getDimension(R.dimen.screen_margin));
                        txtMedical.setText(hostActivity.getString(R.string.userCreationInstructionMSG));
                        layout.findViewById(R.id.btnYes).setVisibility(View.GONE);
                        final XtrButton btnNo = (XtrButton) layout.findViewById(R.id.btnNo);
                        btnNo.setText(hostActivity.getString(R.string.GotIt));
                        btnNo.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Dismissing and then sending means the request starts only after
                                // the user has read the note.
                                customViewDialog.dismiss();
                                ((XtrMasterScreen) hostActivity).getFamilyList().add(member, AddFamilyDetailsFragment.this);
                            }
                        });
                        customViewDialog.setCustomView(layout);
                        customViewDialog.show(((XtrMasterScreen) hostActivity).getSupportFragmentManager(), "Confirmation");
                    }
                }
                else
                {
                    // MRN mode sends only these three values, with this fragment as callback.
                    long relationId = relationMlovs.get(relationSpinner.getSelectedItemPosition()).getMlov_id();
                    String mrn = mrnEdit.getText().toString();
                    String hospitalCode = hospitals.get(hospitalSpinner.getSelectedItemPosition()).getAccountCode();
                    ((XtrMasterScreen) hostActivity).getFamilyList().addMemberUsingMRN(relationId, hospitalCode, mrn, this);
                }
            }
        }
        else if (v.getId() == R.id.imgLeft)
        {
            ((XtrMasterScreen) hostActivity).backPressed();
        }
        else if (v.getId() == R.id.txtEmailSameAsMine)
        {
            // Copies the logged-in member's email when one exists; the same-as-mine mobile link
            // does the same for the mobile number.
            if (getLoggedInMember() != null)
                emailEdit.setText(getLoggedInMember().getEmail());
        }
        else if (v.getId() == R.id.txtMOBSameAsMine)
        {
            if (getLoggedInMember() != null)
                mobileEdit.setText(getLoggedInMember().getCellPhoneNo());
        }
        else if (v.getId() == R.id.imgContact)
        {
            // The chosen contact comes back through onActivityFragmentResult, since this fragment
            // registered itself with the host in onActivityCreated.
            DeviceUtilities.openContactBookWithPermission(this.getActivity());
        }
    }

    /**
     * Stops at the first entry matching the relation, ignoring case; if the adapter lacks the
     * gender value its index is -1 and the member and spinner stay unchanged.
     */
    final void setGenderFromRelation(String relationType, String[] relationValues, boolean male)
    {
        for (String s : relationValues)
        {
            if (s.equalsIgnoreCase(relationType))
            {
                String genderValue = "";
                if (male)
                    genderValue = Constants.mlov_value_male;
                else
                    genderValue = Constants.mlov_value_female;

                int genderIndex = genderAdapter.getPositionByMlovValue(genderValue);
                if (genderIndex != -1)
                {
                    member.setGender(genderMlovs.get(genderIndex).getValue());
                    member.setGenderId(genderMlovs.get(genderIndex).getMlov_id());
                    genderSpinner.setSelection(genderIndex);
                }
                break;
            }
        }
    }

    /**
     * Fills only the fields whose keys the contact bundle holds, so a contact without email leaves
     * the email box as it was.
     */
    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null)
        {
            Bundle bundle = DeviceUtilities.getContactData(hostActivity, data);
            if (bundle != null)
            {
                if (bundle.containsKey("name"))
                    nameEdit.setText(bundle.getString("name"));
                if (bundle.containsKey("phoneNumber"))
                {
                    mobileEdit.setText(bundle.getString("phoneNumber"));
                }
                if (bundle.containsKey("email"))
                    emailEdit.setText(bundle.getString("email"));
            }
        }
    }

    /**
     * Does nothing once the fragment has no activity; otherwise it switches to the UI thread
     * because the call may arrive on another thread.
     */
    @Override
    public void notifyObjectOnSucess(final Action action)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // An MRN add or a member needing authentication gets the MRN success message;
                    // a direct add gets the other.
                    String displayMsg=
                            action==Action.ADD_MEMBER_USING_MRN || member.isAuthenticationRequired()?hostActivity.getString(R.string.addfamilyMRNMemberSuccessfully):hostActivity.getString(R.string.addfamilyMemberSuccessfully);
                    DeviceUtilities.showToastWithMessage(getActivity(), displayMsg);
                    progressBar.setVisibility(View.GONE);
                    ((XtrMasterScreen)hostActivity).setButtonVisibility(View.VISIBLE);
                    // Leaves the screen after restoring the host's button, so the progress bar is
                    // never hidden behind a second save.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Like the success path it needs an attached activity; it shows the family list's error text
     * and gives back the save button so the user can retry.
     */
    @Override
    public void notifyObjectOnError(final Action action)
    {
        if (getActivity() != null)
        {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceUtilities.showToastWithMessage(getActivity(), familyMemberList.getErrorMessage());
                    progressBar.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            });

        }
    }
}
