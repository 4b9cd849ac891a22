/*
 * Lets the user pick a family member from the activity's family list. onActivityCreated fills the
 * list at once when the activity's list already has members, or subscribes to it while it is
 * loading. In the loading case, updateOnChangeInList appends the delivered members and rebuilds
 * the adapter. A tap returns the choice one of two ways, chosen by the "from" argument: it opens a
 * LinkedHospitalFragment inside the profile container, or it sends a result intent to the target
 * fragment and pops this screen.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.FamilyMemberAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class FamilyListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

    private Context context;
    private TextView headerText;
    private XtrListView listView;
    private ImageButton backButton;
    private SharedPreferenceManager preferenceManager;
    private ProgressDialog progressDialog;
    private FamilyMemberList familyList;
    private ArrayList<Member> members;
    private Doctor doctor;
    private String sourceScreen;
    private Member selectedMember;
    private long doctorId;
    private long patientId;
    private String memberName;
    private FamilyMemberAdapter adapter;

    private String personId;

    public FamilyListFragment() {

    }

    /**
     * Stores the ids, name and person id as fields; with the no-argument constructor, both ids
     * stay 0 for the doctor lookup in onActivityCreated.
     */
    public FamilyListFragment(long doctorId, long patientId, String memberName, String personId) {

        this.doctorId = doctorId;
        this.patientId = patientId;
        this.memberName = memberName;
        this.personId = personId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflates the fragment's layout
        View rootView = inflater.inflate(R.layout.fragment_family_list, container, false);
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        listView = (XtrListView) rootView.findViewById(R.id.lstFamilyList);
        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // sourceScreen decides in onItemClick which way the selection is returned.
        if (args != null && args.containsKey("from")) {
            sourceScreen = args.getString("from");
        }
        // Both ids are passed to the lookup as decimal strings.
        doctor = new Doctor().getDoctorByDoctorId(context, "" + doctorId, "" + patientId);
        members = new ArrayList<>();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);

        //creates the progress dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(context.getResources().getString(R.string.please_wait));
        progressDialog.setMessage(context.getResources().getString(R.string.LoadingDetails));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        // A family list that is null, or empty and not loading, leaves members empty with no
        // subscription, so the list shows no rows.
        familyList = ((XtrMasterScreen) getActivity()).getFamilyList();
        if (familyList != null && familyList.size() > 0) {
            members = familyList.getMemberList();
            populateFamilyList();
        } else if (familyList != null && familyList.getState() == State.DATA_LOADING) {
            familyList.subscribe(this);
        }

        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Method used to populate the family member list.
     */
    private void populateFamilyList() {

        // Each call builds a new adapter over members and sets the header title, so it serves both
        // the first fill and later updates.
        adapter = new FamilyMemberAdapter(getActivity(), FamilyListFragment.class.getSimpleName(), members);
        listView.setAdapter(adapter);
        headerText.setText(getString(R.string.SelectFamilyMember));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imgLeft) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, Action action, long doctorId) {

        // Empty updates are ignored; otherwise members are appended and the adapter rebuilt on the
        // UI thread, where view changes must happen.
        if (getActivity() == null || list.size() <= 0)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                members.addAll((Collection <? extends Member >) list);
                populateFamilyList();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // position indexes members directly, the same list the adapter was built over.
        selectedMember = members.get(position);
        // The source name is compared ignoring case; any other or missing source takes the result
        // path below.
        if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equalsIgnoreCase(ProfileFragment.class.getSimpleName())) {
            LinkedHospitalFragment linkedHospitalFragment = new LinkedHospitalFragment();

            Bundle bundle = new Bundle();
            bundle.putString("memberName", selectedMember.getFirstAndLastName());
            bundle.putLong("patientId", selectedMember.getPatientId());
            linkedHospitalFragment.setArguments(bundle);
            ((ProfileContainerFragment) getParentFragment()).switchBetweenNestedFragment(linkedHospitalFragment);
        } else {
            Intent intent = new Intent();
            intent.putExtra("memberName", selectedMember.getFirstAndLastName());
            intent.putExtra("patientId", selectedMember.getPatientId());
            intent.putExtra("personId", selectedMember.getPersonId());
            // Request code 141 with RESULT_OK delivers the member's name, patient id and person id
            // to the target fragment, which the caller must have set before this fragment was
            // shown.
            getTargetFragment().onActivityResult(141, Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }

    }
}
