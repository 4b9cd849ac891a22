/*
 * Lists a patient's lab tests inside a parent family-details screen. It builds on
 * FamilyDetailsBaseFragment, which supplies rootView, items, adapter, controller, mode and the
 * list helpers called here. onCreateView inflates the layout and prepares the list.
 * onActivityCreated starts in Inactive mode, binds a LabTestAdapter over items, takes the lab-test
 * controller from the hosting XtrMasterScreen and then refreshes. Both the activity's add button
 * and a row tap open a LabTestDetailFragment inside the parent fragment and hide the activity's
 * buttons.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.PrxLogger;
import com.selsadex.adapters.LabTestAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientLabtest;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class LabtestFragment extends FamilyDetailsBaseFragment implements View.OnClickListener , AdapterView.OnItemClickListener, XtrListObserver {
 
    @Override
    public View onCreateView(  LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_labtest, container, false);
        setPlaceHolderString(getActivity().getString(R.string.LabTest));
        setListOnCreateView();
       
        return rootView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * The parent fragment passed in must be a MyFamilyFragment and the activity an
     * XtrMasterScreen, or the casts inside the listener fail when the button is tapped.
     */
    @Override
    public void setOnClickListener(final Activity activity , final Fragment parentFragment){
        super.setOnClickListener(activity , parentFragment);
        ((XtrMasterScreen)activity).addImageButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The add button opens the detail screen with id 0L, while a row tap passes the id
                // of an existing test.
                LabTestDetailFragment labTestDetailFragment = new LabTestDetailFragment(0L);
                ((MyFamilyFragment)parentFragment).switchBetweenNestedFragment(labTestDetailFragment);
                ((XtrMasterScreen)activity).setButtonVisibility(View.GONE);                
            }
        });
    }
    
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in Inactive mode, so the first refresh uses the "completed" labels from
        // getFilterLabel.
        mode = DataListMode.Inactive;
        showOrHidePlaceHolder(items, listLayout);
        setPlaceHolderForSearch(getString(R.string.searchLabTestByName));
        adapter = new LabTestAdapter(getActivity() , items);
        controller = ((XtrMasterScreen)getActivity()).getLabTestList();
        // The controller is assigned before setController and refreshListByMode so that both act
        // on the lab-test list.
        setController();
        refreshListByMode();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        ((XtrMasterScreen)getActivity()).addImageButton.setVisibility(View.GONE);
        // Reads the item through the adapter the parent view holds, so the position is taken to
        // index that adapter's current contents.
        PatientLabtest patientLabtest =  (PatientLabtest) parent.getAdapter().getItem(position);
        PrxLogger.e("PatientDiagnosisId",""+patientLabtest.getPatientLabtestId());
        LabTestDetailFragment labTestDetailFragment = new LabTestDetailFragment(patientLabtest.getPatientLabtestId().longValue());
        ((IParentFragmentController)getParentFragment()).switchBetweenNestedFragment(labTestDetailFragment);
        ((XtrMasterScreen)getActivity()).setButtonVisibility(View.GONE);
        
    }
    
    @Override
    public String[] getFilterLabel(){
        
        String[] filterLabel;
        // Returns a heading and a short word for each mode. For Inactive this is the completed
        // string, a space and the LabTest string, followed by the completed string alone. Any
        // other mode falls back to the base labels.
        switch (mode) {
            case Both:
                String[] filterLabelBoth = {getString(R.string.allLabTest),getString(R.string.all)};
                filterLabel =  filterLabelBoth;
                break;
            case Active:
                String[] filterLabelActive = {getString(R.string.planned) + " " + getString(R.string.LabTest),getString(R.string.planned)};
                filterLabel =  filterLabelActive;
                break;
            case Inactive:
                String[] filterLabelInactive = {getString(R.string.completed) + " " + getString(R.string.LabTest),getString(R.string.completed)};
                filterLabel =  filterLabelInactive;
                break;
            default:
                filterLabel =  super.getFilterLabel();
        }
        
        return filterLabel;
        
    }
    
    @Override
    public String[] getListFilterLabel(){
        
        // The three choices are in the order planned, completed, both.
        String[] filterLabel  = {getString(R.string.planned) + " " + getString(R.string.LabTest),getString(R.string.completed ) + " " + getString(R.string.LabTest),getString(R.string.both)};
        return filterLabel;
        
    }
    
}
