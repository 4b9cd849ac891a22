/*
 * Shows and edits a member's body vitals on one page of a profile-completion flow: blood group,
 * height, weight, BMI, glucose and blood pressure. onCreateView only binds views, and
 * onActivityCreated loads vital definitions, fills the fields from the parent's selected member
 * and shows each value's last-updated time from stored patient vitals. Typing a weight and picking
 * a height both write the shared height/weight strings and call updateBmi. On Next the fragment
 * subscribes to the member as an observer, then writes the entered values to it.
 * updateMemberPropertyChange queues one PatientVital per changed vital code in pendingVitals, and
 * a background thread stores those before the parent advances.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.VitalGroup;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BodyProfileFragment extends BaseFragment implements View.OnClickListener, MemberPropertyObserver
{
    private RelativeLayout bloodGroupLayout, heightLayout, bmiLayout;
    private Spinner bloodGroupSpinner;
    private XtrTextView bloodGroupLabel, heightLabel, bmiLabel;
    private XtrTextView weightTimestamp, glucoseTimestamp, bmiTimestamp;
    private XtrTextView systolicTimestamp, diastolicTimestamp, heightTimestamp;
    private EditText weightInput, glucoseInput, systolicInput, diastolicInput;
    private XtrTextView bloodGroupValue, heightValue, bmiValue;
    private Button nextButton, previousButton;
    private Button weightUnitButton, glucoseUnitButton, systolicUnitButton, diastolicUnitButton;
    
    private Context context;
    private Member member;
    /**
     * Only bmi starts at "0"; height and weight start null. height holds centimetres as text,
     * because it is passed to convertCmToInch and set from convertInchToCm.
     */
    private String height, weight, bmi = "0";

    private SpinnerAdapter<Mlov> bloodGroupAdapter;
    private ArrayList<Mlov> bloodGroups;
    /**
     * Vital definitions keyed by vital code ("WGT", "HGT", "BMI", "GLC", "BPS", "BPD"). They
     * supply unit labels and decide which member property keys count as vitals.
     */
    private HashMap<String, PHRVital> phrVitalsByCode;
    /**
     * Keyed by vital id, so a queued vital can look up its group id.
     */
    private HashMap<Integer, VitalGroup> vitalGroupsById;
    /**
     * Keyed by vital code, so a later change to the same vital replaces the earlier queued record
     * instead of adding a second one.
     */
    private HashMap<String, PatientVital> pendingVitals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_body_profile, container, false);

        // The blood group, height and BMI rows share one row layout with txtLeft/txtRight ids, so
        // each lookup is scoped to its own row.
        bloodGroupLayout = (RelativeLayout) view.findViewById(R.id.rltBloodGroup);
        heightLayout = (RelativeLayout) view.findViewById(R.id.rltHeight);
        bmiLayout = (RelativeLayout) view.findViewById(R.id.rltBMI);
        bloodGroupSpinner = (Spinner) bloodGroupLayout.findViewById(R.id.spinner);
        bloodGroupSpinner.setVisibility(View.VISIBLE);
        bloodGroupLabel = (XtrTextView) bloodGroupLayout.findViewById(R.id.txtLeft);
        bloodGroupValue = (XtrTextView) bloodGroupLayout.findViewById(R.id.txtRight);
        bloodGroupValue.setVisibility(View.VISIBLE);

        heightLabel = (XtrTextView) heightLayout.findViewById(R.id.txtLeft);
        heightValue = (XtrTextView) heightLayout.findViewById(R.id.txtRight);
        heightTimestamp = (XtrTextView) heightLayout.findViewById(R.id.txtTimestamp);
        heightValue.setVisibility(View.VISIBLE);

        bmiLabel = (XtrTextView) bmiLayout.findViewById(R.id.txtLeft);
        bmiValue = (XtrTextView) bmiLayout.findViewById(R.id.txtRight);
        bmiTimestamp = (XtrTextView) bmiLayout.findViewById(R.id.txtTimestamp);
        bmiValue.setVisibility(View.VISIBLE);

        weightInput = (EditText) view.findViewById(R.id.edtWeight);
        glucoseInput = (EditText) view.findViewById(R.id.edtGlucose);
        systolicInput = (EditText) view.findViewById(R.id.edtSystolic);
        diastolicInput = (EditText) view.findViewById(R.id.edtDiastolic);

        weightTimestamp = (XtrTextView) view.findViewById(R.id.txtWeightTimestamp);
        glucoseTimestamp = (XtrTextView) view.findViewById(R.id.txtGlucoseTimestamp);
        systolicTimestamp = (XtrTextView) view.findViewById(R.id.txtSystolicTimestamp);
        diastolicTimestamp = (XtrTextView) view.findViewById(R.id.txtDiastolicTimestamp);

        nextButton = (Button) view.findViewById(R.id.btnNext);
        previousButton = (Button) view.findViewById(R.id.btnPrevious);

        weightUnitButton = (Button) view.findViewById(R.id.btnWeightUnit);
        glucoseUnitButton = (Button) view.findViewById(R.id.btnGlucoseUnit);
        systolicUnitButton = (Button) view.findViewById(R.id.btnSystolicUnit);
        diastolicUnitButton = (Button) view.findViewById(R.id.btnDiastolicUnit);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Kept as the application context because it is later cast to CoreSystemContext, including
        // from the background save thread.
        context = getActivity().getApplicationContext();
        // The parent must be a ProfileCompletionTabFragment, or this cast throws
        // ClassCastException.
        member = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();

        pendingVitals = new HashMap<String, PatientVital>();
        vitalGroupsById = new VitalGroup().getVitalGroupMapByVitalId(" where isDeleted = 0", false);
        phrVitalsByCode = new PHRVital().getPHRVitalMapSortByVitalCode(" where is_deleted = 0", false);

        // A placeholder with id -1 is put at position 0, so the spinner starts on "Select".
        // onClick checks that id to leave the blood group untouched.
        bloodGroups = new Mlov().getMlovList("Bloodgroup");
        Mlov select = new Mlov();
        select.setMlov_id(-1);
        select.setValue(getString(R.string.Select));
        bloodGroups.add(0, select);
        bloodGroupAdapter = new SpinnerAdapter<>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, bloodGroups);

        bloodGroupLabel.setText(getString(R.string.BloodGroup));
        heightLabel.setText(getString(R.string.Height));
        bmiLabel.setText(getString(R.string.BMI));
        heightValue.setText(getString(R.string.Select));
        bloodGroupSpinner.setAdapter(bloodGroupAdapter);

        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        glucoseInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        diastolicInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        systolicInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // All four codes must be present in the loaded map; a missing code makes get return null
        // and the call throws.
        weightUnitButton.setText(phrVitalsByCode.get("WGT").getVitalunit());
        glucoseUnitButton.setText(phrVitalsByCode.get("GLC").getVitalunit());
        systolicUnitButton.setText(phrVitalsByCode.get("BPS").getVitalunit());
        diastolicUnitButton.setText(phrVitalsByCode.get("BPD").getVitalunit());

        // Every keystroke copies the raw text into weight and recomputes BMI, so the BMI label
        // follows the typing.
        weightInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                weight = s.toString();
                updateBmi();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        Member selectedMember = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();
        if (selectedMember != null)
        {
            LinkedHashMap<String, ArrayList<PatientVital>> vitalsMap = ((CoreSystemContext) context)
                    .getPatientVitalsFromStorage(selectedMember.getPatientId()).getPatientVitalsMapByVitalCode();

            // Setting weightInput's text fires the watcher above while height is still unset, so
            // BMI is "0" at that moment. The explicit updateBmi call below recomputes it once
            // height is loaded.
            weight = selectedMember.getWeight();
            if (!DeviceUtilities.isNullOrEmpty(weight))
            {
                weightInput.setText(weight);
                showLastUpdated(weightTimestamp, vitalsMap, "WGT");
            }

            height = selectedMember.getHeight();
            // An empty array means no height is stored, and the label keeps its "Select" text.
            Integer[] heightInfo = getHeightFeetInches();
            if (heightInfo.length > 0)
            {
                heightValue.setText(heightInfo[0] + " Ft " + heightInfo[1] + " In");
                showLastUpdated(heightTimestamp, vitalsMap, "HGT");
            }

            updateBmi();
            // The BMI timestamp appears only when a non-zero BMI could be computed from the stored
            // height and weight.
            if (bmi != null && !bmi.equals("0"))
                showLastUpdated(bmiTimestamp, vitalsMap, "BMI");

            // A stored "0.0" is treated as no reading, so the field stays empty and no timestamp
            // is shown.
            if (!DeviceUtilities.isNullOrEmpty(selectedMember.getSystolic()) && !selectedMember.getSystolic().equals("0.0"))
            {
                systolicInput.setText(selectedMember.getSystolic());
                showLastUpdated(systolicTimestamp, vitalsMap, "BPS");
            }

            if (!DeviceUtilities.isNullOrEmpty(selectedMember.getDiastolic()) && !selectedMember.getDiastolic().equals("0.0"))
            {
                diastolicInput.setText(selectedMember.getDiastolic());
                showLastUpdated(diastolicTimestamp, vitalsMap, "BPD");
            }

            if (!DeviceUtilities.isNullOrEmpty(selectedMember.getGlucose()) && !selectedMember.getGlucose().equals("0.0"))
            {
                glucoseInput.setText(selectedMember.getGlucose());
                showLastUpdated(glucoseTimestamp, vitalsMap, "GLC");
            }

            // Only a positive id is restored; otherwise the spinner stays on the placeholder at
            // position 0.
            long bloodGroupId = selectedMember.getBloodGroupId();
            if (bloodGroupId > 0)
            {
                int pos = bloodGroupAdapter.getPositionByMlovId(bloodGroupId);
                bloodGroupSpinner.setSelection(pos);
            }
        }

        heightValue.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
    }

    /**
     * Converts the centimetre string to whole feet and inches by truncation. For example, if the
     * conversion gives 70.9 inches, feet = (int)(70.9/12) = 5 and inches = (int)(70.9%12) = 10.
     * Returns an empty array when height is null or empty. A non-numeric height makes parseFloat
     * throw.
     */
    private Integer[] getHeightFeetInches()
    {
        Integer[] heightInfo = new Integer[0];
        if (!DeviceUtilities.isNullOrEmpty(height))
        {
            heightInfo = new Integer[2];
            heightInfo[0] = (int) (DeviceUtilities.convertCmToInch(Float.parseFloat(height))/12); // Feet value
            heightInfo[1] = (int) (DeviceUtilities.convertCmToInch(Float.parseFloat(height))%12); // Inch value
        }
        return heightInfo;
    }

    /**
     * A lone "." is excluded because Float.parseFloat(".") throws NumberFormatException, and a
     * decimal input can briefly hold only that. When either value is missing, bmi falls back to
     * "0", which later code reads as "no BMI".
     */
    void updateBmi()
    {
        if (!DeviceUtilities.isNullOrEmpty(weight) && !".".equals(weight) && !DeviceUtilities.isNullOrEmpty(height))
            bmi = DeviceUtilities.calculateBMI(Float.parseFloat(height), Float.parseFloat(weight));
        else bmi = "0";

        // The label always gets the BMI unit appended, even for "0".
        bmiValue.setText(bmi + " " + phrVitalsByCode.get("BMI").getVitalunit());
    }

    /**
     * Sorts that code's stored vitals in place, newest updatedDate first, and shows the newest
     * date without seconds. If the code has no entries, the view is left as it was. The sort
     * reorders the list inside vitalsMap itself.
     */
    private void showLastUpdated(XtrTextView timestampView, LinkedHashMap<String, ArrayList<PatientVital>> vitalsMap, String vitalCode)
    {
        ArrayList<PatientVital> pVitals = vitalsMap.get(vitalCode);
        PatientVital vital = null;
        if (pVitals != null && pVitals.size() > 0)
        {
            // Newest entry first
            Collections.sort(pVitals, new Comparator<PatientVital>()
            {
                @Override
                public int compare(PatientVital vital1, PatientVital vital2)
                {
                    String v1Date  = vital1.getUpdatedDate();
                    String v2Date  = vital2.getUpdatedDate();

                    // Both dates must be in this seconds-plus-AM/PM pattern, the same one
                    // updateMemberPropertyChange writes.
                    Date date1 = XtrDateFormatHandler.getFormatterInstance().getDateFromString(v1Date, "dd MMM, yyyy hh:mm:ss a");
                    Date date2 = XtrDateFormatHandler.getFormatterInstance().getDateFromString(v2Date, "dd MMM, yyyy hh:mm:ss a");

                    return date2.compareTo(date1);
                }
             });

            vital = pVitals.get(0);
        }

        if (vital != null)
        {
            timestampView.setVisibility(View.VISIBLE);
            String updatedDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(vital.getUpdatedDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy hh:mm a");
            timestampView.setText(getString(R.string.UpdatedOn) + " " + updatedDate);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Views are told apart by identity against the fields bound in onCreateView.
        if (v == heightValue)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance();
            View dialogLayout = inflater.inflate(R.layout.dialog_height_picker, null);
            final NumberPicker footPicker = (NumberPicker) dialogLayout.findViewById(R.id.npFoot);
            final NumberPicker inchPicker = (NumberPicker) dialogLayout.findViewById(R.id.npInch);
            Button btnDone = (Button) dialogLayout.findViewById(R.id.btnDone);

            // The pickers allow 1 to 7 feet and 0 to 11 inches. The stored height, converted by
            // getHeightFeetInches, seeds them when present.
            footPicker.setMinValue(1);
            footPicker.setMaxValue(7);
            inchPicker.setMinValue(0);
            inchPicker.setMaxValue(11);

            Integer[] heightInfo = getHeightFeetInches();
            if (heightInfo.length > 0)
            {
                footPicker.setValue(heightInfo[0]);
                inchPicker.setValue(heightInfo[1]);
            }
            btnDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    String heightText = footPicker.getValue() + " Ft " + inchPicker.getValue() + " In ";
                    heightValue.setText(heightText);

                    // Feet and inches are turned back into centimetres. For example, 5 ft 10 in
                    // becomes 60 + 10 = 70 inches, which is passed to convertInchToCm. BMI is then
                    // recomputed from the new height.
                    height = DeviceUtilities.convertInchToCm(DeviceUtilities.convertFootToInch(footPicker.getValue()) + inchPicker.getValue());
                    updateBmi();
                    dialog.dismiss();
                }
            });

            dialog.setCustomView(dialogLayout);
            dialog.setCancelable(true);
            dialog.show(getChildFragmentManager(),"HeightPicker");
        }
        else if (v == nextButton)
        {
            // The observer is registered before any setter runs, so property-change notifications
            // raised by the setters below can reach updateMemberPropertyChange and fill
            // pendingVitals.
            member.subscribe(this);
            Mlov blood = (Mlov)bloodGroupSpinner.getSelectedItem();
            // The placeholder id -1 means no blood group was picked, so the member's existing
            // blood group is kept.
            if (blood.getMlov_id() != -1)
            {
                member.setBloodGroupId(blood.getMlov_id());
                member.setBloodGroup(blood.getValue());
            }

            if (!DeviceUtilities.isNullOrEmpty(height))
                member.setHeight(height);

            // Weight is saved exactly as typed. Glucose and blood pressure below go through
            // Float.valueOf, so "120" is saved as "120.0", the same form the "0.0" checks compare
            // against.
            String enteredWeight = weightInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(enteredWeight))
                member.setWeight(enteredWeight);

            // A "0" BMI means one of height or weight was missing, so no BMI is written.
            if (!DeviceUtilities.isNullOrEmpty(bmi) && !bmi.equals("0"))
                member.setBMI(bmi);

            String enteredGlucose = glucoseInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(enteredGlucose) && !".".equals(enteredGlucose))
                member.setGlucose(""+Float.valueOf(enteredGlucose));

            String enteredSystolic = systolicInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(enteredSystolic) && !".".equals(enteredSystolic))
                member.setSystolic(""+Float.valueOf(enteredSystolic));

            String enteredDiastolic = diastolicInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(enteredDiastolic) && !".".equals(enteredDiastolic))
                member.setDiastolic(""+Float.valueOf(enteredDiastolic));

            // Runs only after every setter above has applied its value to the member.
            member.add();

            // Stores the vitals queued during the setter calls off the UI thread. The page change
            // that follows does not wait for this save to finish.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (pendingVitals.size() > 0)
                    {
                    	((CoreSystemContext) context)
                    	        .getPatientVitalsFromStorage(member.getPatientId())
                    	        .add(new ArrayList<PatientVital>(pendingVitals.values()), null);
                    }
                }
            }).start();

            ((ProfileCompletionTabFragment)getParentFragment()).moveToNextPage();
        }
        else if (v == previousButton)
        {
            ((ProfileCompletionTabFragment)getParentFragment()).moveToPreviousPage();
        }
    }

    /**
     * Profile image changes have no effect on this page.
     */
    @Override
    public void updateMemberProfileImage(byte[] image) {}

    /**
     * Builds one PatientVital for a member property whose key is a known vital code. The code must
     * be in phrVitalsByCode, and the value must either go from empty to non-empty or change to
     * something other than "0.0". For example, old "70" to new "72" is queued, while old "72" to
     * new "72" is not.
     */
    @Override
    public void updateMemberPropertyChange(String key, String oldValue, String newValue)
    {
        if (phrVitalsByCode.containsKey(key) &&
            ((DeviceUtilities.isNullOrEmpty(oldValue) && !DeviceUtilities.isNullOrEmpty(newValue))
              || (!newValue.equalsIgnoreCase("0.0") && !oldValue.equals(newValue))))
        {
            PHRVital phrVital = phrVitalsByCode.get(key);
            PatientVital pVital = new PatientVital();
            pVital.setVitalId(phrVital.getVitalId());
            pVital.setVitalCode(phrVital.getVitalCode());
            pVital.setAbnormal(false);
            pVital.setDeleted(false);
            pVital.setLastTimestamp(null);
            // Every vital id used here must have an entry in vitalGroupsById, or get returns null
            // and this line throws.
            pVital.setGroupId(vitalGroupsById.get(phrVital.getVitalId()).getGroupId());
            // Uses the same timestamp pattern that showLastUpdated parses, so new records sort
            // correctly with stored ones.
            pVital.setUpdatedDate(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(new Date(), "dd MMM, yyyy hh:mm:ss a").toString());
            // newValue must parse as a float, or this line throws NumberFormatException.
            pVital.setVitalValue(Float.parseFloat(newValue));

            // The vital type is stored as the Mlov code looked up from the definition's type id.
            String vitalType = Mlov.getMlovTableHandler().getMlovCodeByMlovId(""+phrVital.getVitalTypeId());
            pVital.setVitalType(vitalType);

            // Keyed by code, so only the latest change of each vital is saved when Next is
            // pressed.
            pendingVitals.put(pVital.getVitalCode(), pVital);
        }
    }
}
