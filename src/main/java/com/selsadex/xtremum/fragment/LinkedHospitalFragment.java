/*
 * Shows the PatientMRN records linked to one patient under the member's name, together with an
 * instruction text that opens an email to a helpline. onActivityCreated reads memberName and
 * patientId from the arguments and loads that patient's list from CoreSystemContext storage. It
 * subscribes for updates only when that list is empty, then calls updateViews to toggle the empty
 * message and refresh the adapter. Later updates are appended only when they hold PatientMRN items
 * for this same patient.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.PatientMRNList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.MrnListAdapter;

import java.util.ArrayList;

public class LinkedHospitalFragment extends BaseFragment implements View.OnClickListener, XtrListObserver {
    private Context context;
    private ProgressBar progressBar;
    private XtrListView mrnListView;
    private XtrTextView headerText, noMrnText, instructionText;
    private ImageButton backButton;
    private ArrayList<PatientMRN> mrnList;
    private MrnListAdapter mrnAdapter;
    private String memberName;
    /**
     * Taken from the arguments; it stays 0 when there are none.
     */
    private long patientId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linked_hospital, container, false);
        headerText = (XtrTextView) view.findViewById(R.id.txtHeader);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        backButton = (ImageButton) view.findViewById(R.id.imgLeft);
        noMrnText = (XtrTextView)view.findViewById(R.id.txtNoMrn);
        instructionText = (XtrTextView)view.findViewById(R.id.txtInstruction);
        mrnListView = (XtrListView)view.findViewById(R.id.lstMRN);
        backButton.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        mrnList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            memberName = bundle.getString("memberName");
            patientId = bundle.getLong("patientId");
        }
        headerText.setText(memberName);
        mrnAdapter = new MrnListAdapter(context , mrnList);
        mrnListView.setAdapter(mrnAdapter);
        backButton.setOnClickListener(this);
        String instruction = getString(R.string.LinkedHospitalScreenInstruction);
        Spannable spanRange = new SpannableString(instruction);
        // Colours the text from the first "Email." to the end; the span uses flag value 0.
        spanRange.setSpan(new ForegroundColorSpan(Color.BLUE), instruction.indexOf("Email."), instruction.length(), 0);
        instructionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String helpLineEmail  = "";
                // The helpline address is looked up by its code with an empty account code. If no
                // value is found, it stays the empty string.
                AccountConfiguration accountConfiguration =  new AccountConfiguration().getAccountConfigurationByCodeAndAccountCode("PATIENT_APP_HELPLINE", "");
                if(accountConfiguration != null && accountConfiguration.getValue() != null){
                    helpLineEmail = accountConfiguration.getValue();
                }
                // Passes empty strings for the two text arguments and a one-element recipient
                // array holding the helpline address.
                DeviceUtilities.sendEmail(getActivity(),"","",new String[]{helpLineEmail});
            }
        });
        instructionText.setText(spanRange);
       
        PatientMRNList patientMrnList = ((CoreSystemContext)context).getPatientMrnsFromStorage(patientId);
        // Copies the stored external list into the list shared with the adapter.
        mrnList.addAll(patientMrnList.getExMrnList());
        // Subscribes only when storage held nothing, so a non-empty list is shown as loaded and
        // gets no later updates.
        if(mrnList.size() == 0){
            patientMrnList.subscribe(LinkedHospitalFragment.this);
        }
        updateViews();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;
        }
    }

    private void updateViews(){
        if(mrnList.size() > 0){
            noMrnText.setVisibility(View.GONE);
        } else {
            noMrnText.setVisibility(View.VISIBLE);
        }
        // Hands the same list object to the adapter again before the redraw.
        mrnAdapter.setMrnList(mrnList);
        mrnAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateOnChangeInList(final ArrayList<?> objectArrayList, Action action, final long patientId) {
        // Empty updates are ignored, which also keeps get(0) below in range.
        if(getActivity() != null && objectArrayList.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The type of the first element is checked before the unchecked cast of the
                    // whole list.
                    if (objectArrayList.get(0) instanceof PatientMRN) {
                        // The field is qualified because the parameter shadows it; updates for
                        // other patients are dropped.
                        if(LinkedHospitalFragment.this.patientId == patientId) {
                            mrnList.addAll((ArrayList<PatientMRN>) objectArrayList);
                            updateViews();
                        }
                    }
                }
            });
        }
    }
}
