/*
 * Lists a patient's allergies inside the family screen, filtered by an active, inactive or
 * combined mode. onCreateView inflates the list layout and sets the placeholder. onActivityCreated
 * attaches an AllergyAdapter, uses the host's allergy list as the controller and then refreshes
 * the list for the current mode. The host's add button and taps on list items both open
 * AllergyDetailsFragment, with id 0 for a new allergy or with the tapped allergy's id. The two
 * label methods supply headings for the current mode and for the filter choices.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.AllergyAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientAllergy;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class AllergyFragment extends FamilyDetailsBaseFragment implements AdapterView.OnItemClickListener, XtrListObserver {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_allergies, container, false);
        this.setPlaceHolderString(getActivity().getString(R.string.allergy));
        setListOnCreateView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The placeholder is shown or hidden from the current items before the adapter and
        // controller are set up.
        showOrHidePlaceHolder(items, listLayout);
        adapter = new AllergyAdapter(activity, items);
        this.setPlaceHolderForSearch(getString(R.string.searchAllergyByName));
        // The controller is the same allergy list that AllergyDetailsFragment reads and saves to.
        // setController must follow this assignment, and refreshListByMode comes last so it uses
        // it.
        controller = ((XtrMasterScreen) getActivity()).getAllergyList();
        this.setController();
        refreshListByMode();
    }

    @Override
    public void setOnClickListener(final Activity activity, final Fragment fragment) {
        // Shows the host's add button and replaces its listener each time this fragment is set up.
        // The fragment passed in must be a MyFamilyFragment.
        super.setOnClickListener(activity, fragment);
        ((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);
        ((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 puts the details screen in add mode. The preset status follows the current
                // mode: Active gives Active, while Inactive or Both gives Resolved.
                AllergyDetailsFragment addFragment = new AllergyDetailsFragment(0L);
                if (mode == DataListMode.Active) {
                    addFragment.setStatus(activity.getString(R.string.Active));
                } else {
                    addFragment.setStatus(activity.getString(R.string.Resolved));
                }
                ((MyFamilyFragment) fragment).switchBetweenNestedFragment(addFragment);
                ((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
        // The add button is hidden first so it does not stay visible over the details screen. The
        // tapped item's patient allergy id selects the record to show, and the parent fragment
        // must implement IParentFragmentController.
        PatientAllergy allergy = (PatientAllergy) parent.getAdapter().getItem(position);
        AllergyDetailsFragment detailsFragment = new AllergyDetailsFragment(allergy.getPatientAllergyId());
        ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(detailsFragment);
    }

    @Override
    public String[] getFilterLabel() {
        String[] tabText;
        // Each mode yields a heading and a short tab label; for example, Active gives the
        // active-allergy heading and the Active tab text. Any other mode falls back to the base
        // labels.
        switch (mode) {
            case Both:
                tabText = new String[] { getString(R.string.Allallergy), getString(R.string.all) };
                break;
            case Active:
                tabText = new String[] { getString(R.string.ActiveAllergy), getString(R.string.Active) };
                break;
            case Inactive:
                tabText = new String[] { getString(R.string.InactiveAllergy), getString(R.string.Inactive) };
                break;
            default:
                tabText = super.getFilterLabel();
                break;
        }
        return tabText;

    }

    @Override
    public String[] getListFilterLabel() {
        // The labels are ordered active, inactive, then both.
        String[] tabLabels = new String[] { getString(R.string.ActiveAllergy), getString(R.string.InactiveAllergy), getString(R.string.both) };
        return tabLabels;
    }

}
