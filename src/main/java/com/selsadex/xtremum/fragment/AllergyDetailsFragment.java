/*
 * Shows one patient allergy for viewing or editing, or a blank form for adding one, depending on
 * the id given when it is built. onCreateView finds the views and loads the status and reaction
 * lists. onActivityCreated then loads the allergy from the host's allergy list, trims the statuses
 * to active and inactive, fills both spinners and picks the view or edit layout. The right header
 * button switches view mode to edit mode. In edit mode it copies the spinner choices into the
 * allergy and hands it to the host list's add method. Tapping the name row opens a search whose
 * result fills the allergy, and the success and error callbacks update the screen on the UI
 * thread.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAllergy;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;

public class AllergyDetailsFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, XtrFragmentOnResultListener,
        XtrObjectNotifyListener {

    /**
     * These are spinner positions for active and inactive. They assume the filtered status list
     * holds the active entry first and the inactive entry second.
     */
    private int                       activeIndex   = 0;
    private int                       inactiveIndex = 1;
    private Activity                  hostActivity;
    private LinearLayout              addModeLayout;
    private long                      allergyId;
    private PatientAllergy            allergy;
    private TextView                  allergyNameText;
    private LinearLayout              editModeLayout;
    private Context                   appContext;
    private LinearLayout              nameRow;
    private ArrayList<Mlov>           reactionList;
    private SpinnerAdapter<Mlov>      reactionAdapter;
    private TextView                  reactionText;
    private LinearLayout              reactionRow;
    private RelativeLayout            statusRelative;
    private RelativeLayout            reactionRelative;
    private RelativeLayout            sharedRelative;
    private TextView                  headerText;
    private LinearLayout              statusRow;
    private Spinner                   statusSpinner;
    private ArrayList<Mlov>           statusList;
    private SpinnerAdapter<Mlov>      statusAdapter;
    private TextView                  statusText;
    /**
     * True while the read-only rows are shown. It is cleared for new allergies and when Edit is
     * tapped, and onClick uses it to decide whether the right button means Edit or Save.
     */
    private boolean                   isViewMode    = true;
    private ImageButton               leftButton;
    private Spinner                   reactionSpinner;
    private String                    defaultValue  = "";

    /**
     * The no-argument form leaves allergyId at 0, so onActivityCreated treats the screen as adding
     * a new allergy.
     */
    public AllergyDetailsFragment() {
        super();
    }

    /**
     * A positive id makes onActivityCreated look up that allergy in the host's allergy list and
     * start in view mode.
     */
    public AllergyDetailsFragment(long id) {
        this.allergyId = id;
        PrxLogger.e("Inside PatientDiagnosisId", String.valueOf(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_allergy_details, container, false);
        this.nameRow = (LinearLayout) rootView.findViewById(R.id.lnrAllergyName);
        this.statusRow = (LinearLayout) rootView.findViewById(R.id.lnrStatus);
        this.reactionRow = (LinearLayout) rootView.findViewById(R.id.lnrReaction);
        this.editModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrEditMode);
        this.addModeLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddMode);
        this.leftButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        this.deleteButton = (Button) rootView.findViewById(R.id.btnRight);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        this.headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        this.statusRelative = (RelativeLayout) rootView.findViewById(R.id.rltStatus);
        this.reactionRelative = (RelativeLayout) rootView.findViewById(R.id.rltReaction);
        this.sharedRelative = (RelativeLayout) rootView.findViewById(R.id.rltShared);
        this.statusSpinner = (Spinner) statusRelative.findViewById(R.id.spinner);
        reactionSpinner = (Spinner) reactionRelative.findViewById(R.id.spinner);
        reactionSpinner.setVisibility(View.VISIBLE);
        this.statusSpinner.setVisibility(View.VISIBLE);
        // The full status and reaction lists are loaded here. onActivityCreated later trims the
        // statuses and adds a prompt to the reactions before either list reaches its spinner.
        this.statusList = new Mlov().getMlovList("Status");
        this.reactionList = new Mlov().getMlovList("Reaction");
        allergyNameText = (TextView) nameRow.findViewById(R.id.txtMedicalData);
        this.statusText = (TextView) statusRow.findViewById(R.id.txtMedicalData);
        this.reactionText = (TextView) reactionRow.findViewById(R.id.txtMedicalData);
        TextView labelName = (TextView) nameRow.findViewById(R.id.txtMedicalDataLabel);
        labelName.setText(getString(R.string.allergy));
        // allergy is assigned in onActivityCreated, which runs after this method. These texts are
        // filled here only when the view is rebuilt for an instance that already holds an allergy.
        if (allergy != null) {
            if (!DeviceUtilities.isNullOrEmpty(allergy.getAllergyName())) {
                allergyNameText.setText(allergy.getAllergyName());
            }
            if (!DeviceUtilities.isNullOrEmpty(allergy.getStatus())) {
                statusText.setText(allergy.getStatus());
            }
            if (!DeviceUtilities.isNullOrEmpty(allergy.getReactionName())) {
                reactionText.setText(allergy.getReactionName());
            }
        }
        this.leftButton.setOnClickListener(this);

        this.leftButton.setVisibility(View.VISIBLE);
        // The right button starts out labelled Save. onActivityCreated relabels it Edit in view
        // mode, or hides it for shared allergies.
        this.deleteButton.setVisibility(View.VISIBLE);
        this.deleteButton.setText(getString(R.string.Save));
        this.deleteButton.setOnClickListener(this);
        this.nameRow.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.appContext = getActivity().getApplicationContext();
        hostActivity = getActivity();
        // A positive id means an existing allergy is viewed. Otherwise a fresh PatientAllergy is
        // edited in add mode.
        if (allergyId > 0) {
            this.allergy = ((XtrMasterScreen) getActivity()).getAllergyList().getDataById(allergyId);
            headerText.setText(hostActivity.getString(R.string.allergy));
            // Allergies that came from sharing are read-only: the added-by note is shown and the
            // action button is hidden.
            if (this.allergy.isFromSharing()) {
                this.sharedRelative.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.GONE);
            } else {
                // The patient's own allergies register this fragment as the notify listener and
                // set up deletion against the host's allergy list.
                this.notifyListener = this;
                this.setDeleteConfiguration(((XtrMasterScreen) getActivity()).getAllergyList(), this.allergy, 0L);
            }

        } else {
            this.allergy = new PatientAllergy();
            this.isViewMode = false;
            headerText.setText(hostActivity.getString(R.string.Addallergy));
        }
        // A prompt entry is inserted at position 0 of the reactions, so position 0 means no
        // reaction was chosen. Both the preselection below and the save code rely on this.
        Mlov reactionObj = new Mlov();
        reactionObj.setValue(hostActivity.getString(R.string.selectReaction));
        reactionList.add(0, reactionObj);
        // The statuses are copied, cleared and refilled with only the entries whose code is A or
        // IA, ignoring case and keeping their original order.
        ArrayList<Mlov> list = new ArrayList<Mlov>();
        list.addAll(statusList);
        statusList.clear();
        // only the active and inactive statuses are offered
        for (Mlov statusObj : list) {
            if (statusObj.getCode().equalsIgnoreCase("A") || statusObj.getCode().equalsIgnoreCase("IA")) {
                statusList.add(statusObj);
            }
        }
        this.statusAdapter = new SpinnerAdapter<Mlov>(hostActivity, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, statusList);
        this.reactionAdapter = new SpinnerAdapter<Mlov>(hostActivity, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, reactionList);
        this.statusSpinner.setAdapter(this.statusAdapter);
        reactionSpinner.setAdapter(this.reactionAdapter);
        // Only saved allergies get preselected spinners; for example, an inactive allergy selects
        // position 1.
        if (allergy.getPatientAllergyId() > 0) {
            if (allergy.getIsActive()) {
                this.statusSpinner.setSelection(activeIndex);
            } else {
                this.statusSpinner.setSelection(inactiveIndex);
            }
            // The reaction is preselected only when its name is not blank and does not equal the
            // reaction label text, which counts as no reaction.
            if (allergy.getReactionName() != null && allergy.getReactionName().trim().length() > 0 && !allergy.getReactionName().equalsIgnoreCase(hostActivity.getString(R.string.reaction))) {
                reactionSpinner.setSelection(reactionAdapter.getPositionByMlovValue(allergy.getReactionName()));
            }
        }
        this.statusAdapter.notifyDataSetChanged();
        this.reactionAdapter.notifyDataSetChanged();
        // View mode fills the read-only rows and labels the button Edit. It shows the reaction row
        // only when a real reaction is set, using the same test as the preselection above.
        if (isViewMode) {
            TextView statusLabel = (TextView) statusRow.findViewById(R.id.txtMedicalDataLabel);
            statusLabel.setText(getString(R.string.status));
            TextView reactionLabel = (TextView) reactionRow.findViewById(R.id.txtMedicalDataLabel);
            reactionLabel.setText(getString(R.string.reaction));
            String allergyName = allergy.getAllergyName();
            this.allergyNameText.setText(allergyName);
            this.statusText.setText(allergy.getStatus());
            deleteButton.setText(getString(R.string.Edit));
            this.addModeLayout.setVisibility(View.GONE);
            this.editModeLayout.setVisibility(View.VISIBLE);
            if (allergy.getReactionName() != null && allergy.getReactionName().trim().length() > 0 && !allergy.getReactionName().equalsIgnoreCase(hostActivity.getString(R.string.reaction))) {
                this.reactionText.setText(allergy.getReactionName());
                this.reactionRow.setVisibility(View.VISIBLE);
            } else {
                this.reactionRow.setVisibility(View.GONE);
            }
        } else {
            showAddMode();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Switches to the editable layout: it labels both spinners, relabels the button Save and
     * clears isViewMode. The search hint appears only for unsaved allergies, and a non-blank
     * listTitle preselects the status entry with that value.
     */
    private void showAddMode() {
        TextView statusLabel = (TextView) statusRelative.findViewById(R.id.txtLeft);
        statusLabel.setText(getString(R.string.status));
        TextView reactionLabel = (TextView) reactionRelative.findViewById(R.id.txtLeft);
        reactionLabel.setText(getString(R.string.reaction));
        deleteButton.setText(getString(R.string.Save));
        this.addModeLayout.setVisibility(View.VISIBLE);
        this.editModeLayout.setVisibility(View.GONE);
        this.isViewMode = false;
        if (allergy.getPatientAllergyId() <= 0) {
            allergyNameText.setHint(hostActivity.getString(R.string.searchAllergy));
        }
        if (listTitle != null && listTitle.trim().length() > 0) {
            DeviceUtilities.setSpinnerSelectionByValue(this.statusSpinner, statusAdapter, listTitle);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgLeft) {
            this.getActivity().onBackPressed();
        } else if (id == R.id.btnRight) {
            // In view mode the button means Edit. It swaps to the editable layout, shows the
            // delete control and changes the header to the edit title.
            if (this.isViewMode) {
                showAddMode();
                this.showDeleteView();
                headerText.setText(hostActivity.getString(R.string.Editallergy));
            } else {
                // Saving requires a positive drug id on the allergy; without one, only a toast is
                // shown and nothing is sent.
                if (allergy.getDrugId() > 0) {
                    // The button is hidden and the progress bar shown while the save is in flight.
                    // notifyObjectOnError shows the button again.
                    progressBar.setVisibility(View.VISIBLE);
                    this.deleteButton.setVisibility(View.GONE);
                    boolean flag;
                    // A status entry whose value equals the Active text marks the allergy as
                    // active. Any other choice stores Resolved and marks it inactive.
                    if (statusList.get(statusSpinner.getSelectedItemPosition()).getValue().equalsIgnoreCase(hostActivity.getString(R.string.Active))) {
                        flag = true;
                        allergy.setStatus(getString(R.string.Active));
                    } else {
                        allergy.setStatus(getString(R.string.Resolved));
                        flag = false;
                    }
                    // A spinner position above 0 is a real reaction. Position 0 is the prompt, so
                    // it stores an empty reaction name.
                    if (reactionSpinner.getSelectedItemPosition() > 0) {
                        allergy.setReactionName(reactionList.get(reactionSpinner.getSelectedItemPosition()).getValue());
                    } else {
                        allergy.setReactionName("");
                    }
                    allergy.setIsActive(flag);
                    // Allergies without an allergy id get the type id looked up for the allergy
                    // type key with code DRG.
                    if (allergy.getAllergyId() <= 0) {
                        int strId = Mlov.getMlovTableHandler().getMlovIdByMlovTypeAndCode(Constants.allergyTypeKey, "DRG");
                        allergy.setAllergyTypeId(strId);
                    }
                    ((XtrMasterScreen) getActivity()).getAllergyList().add(allergy, this);
                } else {
                    DeviceUtilities.showToastWithMessage(hostActivity, hostActivity.getString(R.string.allerge_msg));
                }

            }

        } else if (id == R.id.lnrAllergyName) {
            // The name can be searched only for unsaved allergies; tapping it on a saved allergy
            // does nothing. The fragment is registered with the host as a result listener before
            // the search starts.
            if (allergy.getPatientAllergyId() <= 0) {
                ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(AllergyDetailsFragment.this);
                Intent intent = new Intent(getActivity(), SearchMedicalEntityActivity.class);
                intent.putExtra("searchType", Constants.searchAllergy);
                startActivityForResult(intent, Constants.searchAllergy);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with allergyRequestCode are merged here, and the object returned from the
        // intent data replaces allergy.
        if (requestCode == Constants.allergyRequestCode) {
            allergy = (PatientAllergy) XtrIntentDataHandler.getModelObject(allergy, data);
        }
    }

    @Override
    public void notifyObjectOnSucess(final Action action) {
        // getActivity is checked because the fragment may be detached by the time the callback
        // arrives. The UI work is then posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ADD and DELETE get their own messages, and any other action is reported as
                    // an update. After the toast the progress bar is hidden and the screen closes
                    // with a back press.
                    String message = action == Action.ADD ? getActivity().getString(R.string.allergy_added_successfully) : action == Action.DELETE ? getActivity().getString(R.string.allergy_deleted_successfully) : getActivity().getString(R.string.allergy_updated_successfully);
                    DeviceUtilities.showToastWithMessage(hostActivity, message);
                    progressBar.setVisibility(View.GONE);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void notifyObjectOnError(Action action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On error, the save button and the host's buttons are shown again so the user
                    // can retry.
                    deleteButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
        // A null intent leaves both allergy and the shown name unchanged. Otherwise the merged
        // allergy's name is shown in the name row.
        if (data != null) {
            this.allergy = (PatientAllergy) XtrIntentDataHandler.getModelObject(this.allergy, data);
            this.allergyNameText.setText(allergy.getAllergyName());
        }

    }

}
