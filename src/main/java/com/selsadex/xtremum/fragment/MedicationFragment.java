/*
 * Shows a patient's medications in the family section and opens a detail screen to add or edit
 * one. onActivityCreated builds a MedicationAdapter over the inherited items, toggles the
 * placeholder, takes the host screen's medication list as controller, loads four option lists and
 * refreshes by mode. The host's add button and a tap on a row both open MedicationDetailFragment
 * with those option lists. A new entry gets id 0 and a status picked from mode; a tapped row gets
 * its own record id.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.CoreSystemContext;
import com.selsadex.adapters.MedicationAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMedication;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class MedicationFragment extends FamilyDetailsBaseFragment
  implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver
{

  /**
   * These names are returned, via toString, as the second element of getFilterLabel.
   */
  public enum DataListLable {
    Ongoing, Discontinued, All
  }

  private ArrayList<Mlov> remarksList;
  private ArrayList<Mlov> durationList;
  private ArrayList<Mlov> frequencyList;
  private ArrayList<Mlov> doseQuantityList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.fragment_medication, container, false);

    setListOnCreateView();
    setPlaceHolderString(getActivity().getString(R.string.Medications));

    return rootView;
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    adapter = new MedicationAdapter(activity, items);
    showOrHidePlaceHolder(items, listLayout);
    setPlaceHolderForSearch(getString(R.string.searchMedicationByBrand));
    controller = ((XtrMasterScreen) getActivity()).getMedicationList();
    setController();

    // Loaded here so onItemClick can hand the lists on; the add-button path reloads them itself.
    loadMlovLists();

    refreshListByMode();
  }

  @Override
  public void setOnClickListener(final Activity hostActivity, final Fragment parentFragment)
  {
    super.setOnClickListener(hostActivity, parentFragment);

    ((XtrMasterScreen) hostActivity).addImageButton.setVisibility(View.VISIBLE);
    ((XtrMasterScreen) hostActivity).addImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        MedicationDetailFragment fragement = new MedicationDetailFragment(0);
        // Inactive mode opens the new entry as discontinued; Active, Both and any other mode open
        // it as active.
        if (mode == DataListMode.Inactive) {
          fragement.setStatus(hostActivity.getString(R.string.discontinue));
        } else {
          fragement.setStatus(hostActivity.getString(R.string.Active));
        }
        // context must point at the host before loadMlovLists, which reads it; each tap rebuilds
        // all four lists.
        activity = hostActivity;
        context = activity.getApplicationContext();
        loadMlovLists();
        fragement.setRemarksList(remarksList);
        fragement.setDurationList(durationList);
        fragement.setFrequencyList(frequencyList);
        fragement.setDoseQuantityList(doseQuantityList);
        ((MyFamilyFragment) parentFragment).switchBetweenNestedFragment(fragement);
        ((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
      }
    });
  }

  @Override
  public void onClick(View view)
  {
    super.onClick(view);
  }


  /**
   * Remarks come from the database, filtered by the listed codes; the other three come by Mlov
   * code group. Each list gets a label entry with id -1 at index 0, so real options start at index
   * 1. For example, if three remarks match, remarksList holds four entries with the Remarks label
   * first.
   */
  private void loadMlovLists()
  {
    remarksList = ((CoreSystemContext) context).getDbHandler().getMlovListByCodes("MedRemark", new String[]{"14", "8", "9", "1"}, context);
    remarksList.add(0, new Mlov(-1, context.getResources().getString(R.string.Remarks)));
    durationList = new Mlov().getMlovList("MedDuration");
    durationList.add(0, new Mlov(-1, context.getResources().getString(R.string.Duration)));
    frequencyList = new Mlov().getMlovList("MedFrequency");
    frequencyList.add(0, new Mlov(-1, context.getResources().getString(R.string.Frequency)));
    doseQuantityList = new Mlov().getMlovList("MedDose");
    doseQuantityList.add(0, new Mlov(-1, context.getResources().getString(R.string.Dosequantity)));

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id)
  {
    ((XtrMasterScreen) getActivity()).addImageButton.setVisibility(
      View.GONE);
    PatientMedication patientMedication = (PatientMedication) parent.getAdapter()
                                                                 .getItem(position);
    long patientMedicationId = patientMedication.getPatientMedicationId();

    MedicationDetailFragment fragement = new MedicationDetailFragment(patientMedicationId);
    fragement.setRemarksList(remarksList);
    fragement.setDurationList(durationList);
    fragement.setFrequencyList(frequencyList);
    fragement.setDoseQuantityList(doseQuantityList);
    ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(
      fragement);
  }

  @Override
  public String[] getListFilterLabel()
  {
    return activity.getResources()
                   .getStringArray(R.array.MedicationDetailTypeArray);
  }

  @Override
  public String[] getFilterLabel()
  {
    String[] filterLabelArray;

    // Returns a pair of display label and DataListLable name. For example, mode Active gives the
    // ActiveMedications string and "Ongoing". Modes without a case fall back to the superclass.
    switch (mode) {
      case Both:
        filterLabelArray = new String[]{getString(R.string.AllMedications),
          DataListLable.All.toString()};
        break;

      case Active:
        filterLabelArray = new String[]{getString(R.string.ActiveMedications),
          DataListLable.Ongoing.toString()};
        break;

      case Inactive:
        filterLabelArray = new String[]{getString(R.string.InactiveMedications),
          DataListLable.Discontinued.toString()};
        break;

      default:
        filterLabelArray = super.getFilterLabel();
    }

    return filterLabelArray;
  }
}
