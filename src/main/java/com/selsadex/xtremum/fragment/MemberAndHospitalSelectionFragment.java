/*
 * Lets the user pick a family member and a hospital location from two spinners, keeping the chosen
 * objects in selectedMember and selectedHospital. A subclass must assign the spinners, labels,
 * back button and containers before onActivityCreated, which wires listeners to them. Members come
 * from the host's family list at once if it has entries, or later through updateOnChangeInList
 * while it is still loading. Hospitals are loaded with a leading "Select" entry. Spinner positions
 * index straight into memberList and hospitalList, so each list must stay the one its adapter
 * shows.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

public class MemberAndHospitalSelectionFragment extends BaseFragment
  implements View.OnClickListener, AdapterView.OnItemSelectedListener,
             XtrListObserver
{
  protected SpinnerAdapter<Member> memberAdapter;
  protected SpinnerAdapter<Hospital> hospitalAdapter;
  protected ArrayList<Member> memberList;
  protected ArrayList<Hospital> hospitalList;
  protected Spinner memberSpinner;
  protected Spinner hospitalSpinner;
  protected TextView memberLabel;
  protected TextView hospitalLabel;
  protected TextView titleText;
  protected ImageButton backButton;
  protected Member selectedMember;
  protected Hospital selectedHospital;
  protected ProgressBar progressBar;
  protected Button submitButton;
  protected Context context;
  protected Activity activity;
  protected RelativeLayout memberContainer;
  protected RelativeLayout hospitalContainer;

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    activity = getActivity();
    context = activity.getApplicationContext();
    // Starting with empty lists means the later lookups and addAll calls have a list to work on
    // before any data arrives.
    memberList = new ArrayList<>();
    hospitalList = new ArrayList<>();

    FamilyMemberList familyList = ((XtrMasterScreen) getActivity()).getFamilyList();

    if (familyList.size() > 0) {
      memberList = familyList.getMemberList();
      initFamilyAdapter();
    } else if (familyList.getState() == State.DATA_LOADING) {
      familyList.subscribe(this);
    }

    initHospitalAdapter();
    memberLabel.setText(getString(R.string.FamilyMember));
    hospitalLabel.setText(getString(R.string.HospitalLocation));
    memberSpinner.setOnItemSelectedListener(this);
    hospitalSpinner.setOnItemSelectedListener(this);
    backButton.setOnClickListener(this);
    memberContainer.setOnClickListener(this);
    hospitalContainer.setOnClickListener(this);
  }

  protected void initFamilyAdapter()
  {
    memberAdapter = new SpinnerAdapter<>(context,
      R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
      memberList);

    memberSpinner.setAdapter(memberAdapter);
  }

  protected void initHospitalAdapter()
  {
    if (getActivity() != null) {
      // runOnUiThread runs the block at once when already on the main thread, as it is from
      // onActivityCreated, so the hospital adapter is set before that method returns.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
          hospitalList = new Hospital().getHosiptalList();
          Hospital hospital = new Hospital();
          // Position 0 is this "Select" entry with location id "0", so choosing it still sets
          // selectedHospital, to the label entry.
          hospital.setHospitalLocationName("Select");
          hospital.setLocation_id("0");
          hospitalList.add(0, hospital);

          hospitalAdapter = new SpinnerAdapter<>(context,
            R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
            hospitalList);

          hospitalSpinner.setAdapter(hospitalAdapter);
        }
      });
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onClick(View v)
  {
    // The back button is matched by id and the containers by identity; tapping a container opens
    // its spinner's dropdown.
    if (v.getId() == R.id.imgLeft) {
      getActivity().onBackPressed();
    } else if (v == memberContainer) {
      memberSpinner.performClick();
    } else if (v == hospitalContainer) {
      hospitalSpinner.performClick();
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
                             long id)
  {
    if (parent == memberSpinner) {
      selectedMember = memberList.get(position);
    } else if (parent == hospitalSpinner) {
      selectedHospital = hospitalList.get(position);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {

  }

  @Override
  public void updateOnChangeInList(final ArrayList<?> list, Action action,
                                   long id)
  {
    // Empty updates are ignored. Each non-empty one appends the whole received list to memberList
    // and rebuilds the member adapter on the main thread.
    if (getActivity() != null && list.size() > 0) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
          memberList.addAll((ArrayList<Member>) list);
          initFamilyAdapter();
        }
      });
    }
  }
}
