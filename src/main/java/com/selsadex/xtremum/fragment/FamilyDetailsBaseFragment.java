/*
 * Base for list screens of family data, built around a controller, an adapter and the items list
 * they share. listView must be set through setListOnCreateView before onActivityCreated, or no
 * search header or items list is created. setController then subscribes this fragment to the
 * controller and binds the adapter. When the controller reports a change through
 * updateOnChangeInList, refreshListByMode copies the controller's data into items on the UI
 * thread, sorts appointments, notifies the adapter and shows or hides an empty-list placeholder.
 * Search text, the mode filter and onResume each reload the controller, and an optional delete row
 * can send a confirmed delete request for one record.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.adapters.FamilyDataAdapter;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.DataListMode;
import com.selsadex.model.Member;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FamilyDetailsBaseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

    /**
     * Filter used for controller loads. It starts as Active, changes only in the filter dialog in
     * onClick, and is reused by the search, resume and change reloads.
     */
    public DataListMode mode = DataListMode.Active;
    /**
     * setDeleteConfiguration clears this, so a screen with a delete row does not get the
     * placeholder that onActivityCreated would otherwise add.
     */
    protected boolean showPlaceholderOnCreate = true;
    protected boolean initialized = false;
    protected Context context;
    public XtrObjectNotifyListener notifyListener;
    private LayoutInflater layoutInflater;
    protected Activity activity;
    protected FamilyDataController controller;
    protected FamilyDataAdapter adapter;
    protected XtrListView listView;
    /**
     * Rows behind the adapter. The list is created in onActivityCreated only when listView is
     * already set, and refreshListByMode refills it from the controller.
     */
    protected ArrayList<XtrSQLWrapper> items;
    protected XtrAPIRequestHandler requestHandler;
    protected XtrSQLWrapper deleteRecord;
    protected View deleteRow;
    /**
     * When true at onActivityCreated, the delete row is inflated and added to the root frame.
     */
    protected boolean deleteNeeded;
    protected LinearLayout listLayout;
    protected long recordId;
    public Button deleteButton;
    public ProgressBar progressBar;
    protected String listTitle;
    /**
     * Current text of the search box. Empty means no search; a non-empty value goes into the
     * no-record message in showOrHidePlaceHolder.
     */
    private String searchText = "";
    private LinearLayout searchHeader;
    private XtrEditText searchEdit;
    private boolean ready;
    protected TextView filterLabel;
    protected Button filterButton;
    protected RelativeLayout filterLayout;
    private BaseFragment rootFragment;
    private Member selectedMember;
    /**
     * Table name passed to the DELETE request; the four-argument setDeleteConfiguration replaces
     * this default.
     */
    String deleteTable="patient";

    private SharedPreferenceManager preferenceManager;
    /** The empty-list placeholder: the text set by setPlaceHolderString, and the optional action. */
    protected String placeHolderDefaultText = "";
    protected boolean placeHolderWithAction;
    protected String actionText;
    /**
     * Color resource id for the action text; 0 keeps the layout's own color.
     */
    protected int actionTextColor;
    /**
     * Drawable resource id for the placeholder image; only values above 0 are applied.
     */
    protected int placeHolderImageResId;

    @Override
    public void setPlaceHolderString(String placeHolderString) {
        super.setPlaceHolderString(placeHolderString);
        placeHolderDefaultText = placeHolderString;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setPlaceHolderImage(int placeHolderImageResId) {
        this.placeHolderImageResId = placeHolderImageResId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.layoutInflater = inflater;
        context = getActivity().getApplicationContext();
        activity = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView is non-null only if setListOnCreateView ran earlier; without it, no search
        // header is attached and items stays unset.
        if (listView != null) {
            this.searchHeader = (LinearLayout) rootView.findViewById(R.id.lnrEditSearch);
            this.searchEdit = (XtrEditText) rootView.findViewById(R.id.edtSearch);
            this.items = new ArrayList<>();
            listView.setExternalHeaderView(searchHeader);
        }

        rootFragment = this;
        ready = true;

        if (this.showPlaceholderOnCreate) {
            addPlaceHolderView();
        }



        // The delete row is added to the root frame here, and showDeleteView can make it visible
        // later.
        if (deleteNeeded) {
            deleteRow = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.include_delete_record_row, null, false);
            ViewGroup vgFrame = (ViewGroup) rootView.findViewById(R.id.rootView);
            vgFrame.addView(deleteRow);
            deleteRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((XtrMasterScreen) getActivity()).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DELETE_CONFIRMATION, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the dialog starts the delete: the dialog closes, the
                            // delete button hides, and the handler is tagged with the record's
                            // primary key and action DELETE. notifyListener is registered to
                            // receive the result, and a spinner replaces the row label while the
                            // request runs; this code does not restore the label.
                            if (deleteRecord != null) {
                                ((XtrMasterScreen) getActivity()).hideDocumentView();
                                deleteButton.setVisibility(View.GONE);
                                requestHandler.setTag(deleteRecord.getPrimaryKeyValue());
                                requestHandler.setAction(Action.DELETE);
                                requestHandler.addXtrObjectNotifyListener(notifyListener);
                                deleteRow.findViewById(R.id.txtLabel).setVisibility(View.GONE);
                                deleteRow.findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
                                requestHandler.DELETE(getActivity().getApplicationContext(), deleteRecord, deleteTable, null, null, null, null);
                            }
                        }
                    });
                }
            });
        }

        // searchEdit exists only when listView was set and the search header was found above.
        if(searchEdit!=null){

            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only records the text; the reload happens in afterTextChanged once the edit
                    // has been applied.
                    searchText = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                    // ignore
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With text present, the controller is queried by the search text alone,
                    // without mode; empty text falls back to the mode-based load.
                    if (!DeviceUtilities.isNullOrEmpty(searchText)) {
                        controller.loadDataByCriteria(searchText);

                    } else {
                        controller.loadDataByCriteria(mode, searchText);

                    }
                    // Redraws from the current items; items itself is refilled only in
                    // refreshListByMode, for example after the controller calls
                    // updateOnChangeInList.
                    adapter.notifyDataSetChanged();
                    showOrHidePlaceHolder(items, listLayout);
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen with the current mode and search text, so a filter
        // or search survives a pause. It is skipped until a subclass has set controller.
        if(controller!=null)
            controller.loadDataByCriteria(mode, searchText);
    }

    public boolean isPlaceHolderWithAction() {
        return placeHolderWithAction;
    }

    public void setPlaceHolderWithAction(boolean placeHolderWithAction) {
        this.placeHolderWithAction = placeHolderWithAction;
    }

    @Override
    public void addPlaceHolderView() {

        placeHolderView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.include_layout_placeholder, null);

        // When nested in MyFamilyFragment, that parent's selected member decides the greeting, and
        // the placeholder gets the family background color.
        if (getParentFragment() instanceof MyFamilyFragment) {
            selectedMember = ((MyFamilyFragment) getParentFragment()).getSelectedFamilyMember();
            placeHolderView.setBackgroundResource(R.color.myFamily_background);
        }

        if (selectedMember != null) {
            if (selectedMember.getRelationId() > 0) { // this is family member

                // The greeting names the signed-in user from the stored FIRSTNAME preference and
                // then the member's first name.
                preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity().getApplicationContext());
                String userName = preferenceManager.getStringValue("FIRSTNAME");
                placeHolderText = getActivity().getString(R.string.hey) + " " +userName + ", ";
                placeHolderText += getActivity().getString(R.string.empty_card_message_for_family_member) + " " + selectedMember.getFname() + getActivity().getString(R.string.dash_s) + " " + getActivity().getString(R.string.first);
            } else {

                placeHolderText = getActivity().getString(R.string.hey) + " " + selectedMember.getFname() + ", " + getActivity().getString(R.string.empty_card_message);
            }
        }
        // Without an action, the default text is lowercased and appended, so a greeting plus "No
        // Records" ends in "no records". With an action, the greeting is dropped and the default
        // text stands alone.
        if (!placeHolderWithAction)
            placeHolderText += " " + placeHolderDefaultText.toLowerCase();
        else {
            placeHolderText = placeHolderDefaultText;
            XtrTextView txtStart = (XtrTextView) placeHolderView.findViewById(R.id.txtStart);
            txtStart.setVisibility(View.INVISIBLE);
            XtrTextView txtAction = (XtrTextView) placeHolderView.findViewById(R.id.txtAction);
            if (actionText != null && actionText.trim().length() > 0)
                txtAction.setText(actionText);
            if (actionTextColor != 0) txtAction.setTextColor(ContextCompat.getColor(context, actionTextColor));
            txtAction.setVisibility(View.VISIBLE);
            // Taps on the action go to this fragment's onClick, which in this class reacts only to
            // the filter button id.
            txtAction.setOnClickListener(this);
            if (placeHolderImageResId > 0) {
                ImageView img = (ImageView) placeHolderView.findViewById(R.id.imgPlaceHolder);
                img.setImageResource(placeHolderImageResId);
            }
        }
        XtrTextView placeholder = (XtrTextView) placeHolderView.findViewById(R.id.txtLabel);
        placeholder.setText(placeHolderText);

        ((ViewGroup) rootView).addView(placeHolderView);
    }

    /**
     * Takes effect only if called before onActivityCreated. It turns off the placeholder on create
     * and turns on the delete row, which deletes from the default table.
     */
    public void setDeleteConfiguration(XtrAPIRequestHandler requestHandler, XtrSQLWrapper record, long recordId) {
        this.requestHandler = requestHandler;
        deleteRecord = record;
        this.recordId = recordId;

        showPlaceholderOnCreate = false;
        deleteNeeded = true;
    }

    /**
     * Same as the three-argument form, but the delete is sent to the given table.
     */
    public void setDeleteConfiguration(XtrAPIRequestHandler requestHandler, XtrSQLWrapper record, long recordId,String deleteTable) {
        this.requestHandler = requestHandler;
        deleteRecord = record;
        this.recordId = recordId;
        this.deleteTable=deleteTable;
        showPlaceholderOnCreate = false;
        deleteNeeded = true;
    }

    public boolean isDeleteNeeded() {
        return deleteNeeded;
    }

    public void setDeleteNeeded(boolean deleteNeeded) {
        this.deleteNeeded = deleteNeeded;
    }

    /**
     * Has no effect until onActivityCreated has built the delete row.
     */
    public void showDeleteView() {
        if (deleteRow != null)
            deleteRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Maps the picked label to a mode: a match with the first label gives Active, the second
        // gives Inactive, and anything else gives Both. getListFilterLabel must return at least
        // two labels here, and the base version returns none.
        if(v.getId()==R.id.btnFilter){
            final String[] filterLabel= getListFilterLabel();
            ((XtrMasterScreen) getActivity()).showModeFilterDialog(v, filterLabel, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String filter = (String) parent.getItemAtPosition(position);
                    if (filter.equalsIgnoreCase(filterLabel[0])) {
                        mode = DataListMode.Active;
                    } else if (filter.equalsIgnoreCase(filterLabel[1])) {
                        mode = DataListMode.Inactive;
                    } else {
                        mode = DataListMode.Both;
                    }

                    // For appointment lists, Active sets the upcoming-events text and shows the
                    // action, while any other mode sets the past-events text and hides it. The new
                    // text appears when showOrHidePlaceHolder next sees an empty list.
                    if (controller instanceof PatientAppointmentList) {
                        if (mode == DataListMode.Active) {
                            placeHolderText = context.getString(R.string.NoUpcomingEventsPlaceholder);
                            if(placeHolderView!=null) {
                                XtrTextView txtAction = (XtrTextView) placeHolderView.findViewById(R.id.txtAction);
                                txtAction.setVisibility(View.VISIBLE);
                            }
                        } else {
                            placeHolderText = context.getString(R.string.NoPastEventsPlaceholder);
                            XtrTextView txtAction = (XtrTextView) placeHolderView.findViewById(R.id.txtAction);
                            txtAction.setVisibility(View.GONE);
                       }
                    }
                    // Reloads with the new mode, closes the popup and redraws from the
                    // controller's data.
                    controller.loadDataByCriteria(mode, searchText);
                    ((XtrMasterScreen) getActivity()).dismissPopup();
                    refreshListByMode();


                }
            });
        }
    }

    /**
     * Needs rootView to exist and must run before onActivityCreated. It finds the list inside
     * lnrListView; if the layout has a filter bar, it shows the bar and routes its button to
     * onClick.
     */
    public void setListOnCreateView(){
        listLayout = (LinearLayout) rootView.findViewById(R.id.lnrListView);
        listView = (XtrListView) listLayout.findViewById(R.id.lstView);

        filterLayout = (RelativeLayout) rootView.findViewById(R.id.rltFilter);
        if(filterLayout!=null) {
            filterLabel = (TextView) filterLayout.findViewById(R.id.txtFilterLabel);
            filterButton = (Button) filterLayout.findViewById(R.id.btnFilter);
            filterButton.setOnClickListener(this);
            filterLayout.setVisibility(View.VISIBLE);
            filterLayout.setBackgroundColor(getResources().getColor(R.color.xtr_white));

        }
        listView.setOnItemClickListener(this);

    }

    /**
     * controller, adapter and listView must be set first; subscribing makes controller changes
     * call updateOnChangeInList.
     */
    public void setController(){
        if(controller!=null) {
            controller.subscribe(this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Does nothing here; a subclass can override it to react to row taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, Action action, long parentIdForList) {

        PrxLogger.i("TAG", "BASE HOME SCREEN, updateOnChangeInList");
        PrxLogger.i("Tag", "DATA UPDATE, ParentFragment = " + getParentFragment());

        // Stays 0 unless the parent is MyFamilyFragment, whose selected member supplies the
        // patient id compared with parentIdForList.
        long selectedMemberPatientId = 0;
        if (getParentFragment() instanceof MyFamilyFragment)
            selectedMemberPatientId = ((MyFamilyFragment) getParentFragment()).selectedMember.getPatientId();

        // Returns early only when controller is null and either the activity is gone or the ids
        // differ. With a controller set, a change for another patient id still reloads and
        // refreshes.
        if ((getActivity() == null || selectedMemberPatientId != parentIdForList) && controller == null) {
            return;
        }


        // Any action other than GET reloads with the mode and empty search text, dropping the
        // current search from the query; a GET result is only redrawn.
        if (action != Action.GET) {
            controller.loadDataByCriteria(mode, "");
        }

        refreshListByMode();




    }

    /**
     * Copies the controller's patient data into items on the UI thread, updates the filter bar,
     * sorts, notifies the adapter and updates the placeholder. It returns without doing anything
     * when detached or when no controller is set.
     */
    public void refreshListByMode() {

        if (getActivity() == null || controller==null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.clear();
                if(controller!=null)
                items.addAll(controller.getPatientDataList());

                final String label[]=getFilterLabel();
                // A non-empty label array needs two entries: the first, uppercased, goes to the
                // filter label, and the second goes to the button.
                if(label.length>0){
                    filterLabel.setText(label[0].toUpperCase());
                    filterButton.setText(label[1]);
                }

                // Appointments that both have dates are ordered newest first, because rhs is
                // compared with lhs: given an earlier and a later date, the later one comes first.
                // Any other pair compares equal, and Collections.sort is stable, so those rows
                // keep the controller's order.
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if(lhs instanceof PatientAppointment && rhs instanceof PatientAppointment
                                && ((PatientAppointment) lhs).getAppointmentDate() != null && ((PatientAppointment) rhs).getAppointmentDate() != null){
                            return ((PatientAppointment)rhs).getAppointmentDate().compareTo((((PatientAppointment) lhs).getAppointmentDate()));
                        }
                        return 0;
                    }
                });
                PrxLogger.d("","run() called" + items);
                adapter.notifyDataSetChanged();
                showOrHidePlaceHolder(items, listLayout);
            }
        });
    }

    @Override
    public void showOrHidePlaceHolder(ArrayList<?> list, View listView) {
        super.showOrHidePlaceHolder(list, listView);
        if (list == null || list.size() <= 0) {
            if (searchText.length() > 0) {
                XtrTextView placeholder = (XtrTextView) placeHolderView.findViewById(R.id.txtLabel);
                placeholder.setText(context.getString(R.string.no_record_found)+" '" + searchText+"'");
            }
            else {
                XtrTextView placeholder = (XtrTextView) placeHolderView.findViewById(R.id.txtLabel);
                placeholder.setText(this.placeHolderText);
            }
        }
    }

    /**
     * searchEdit is set only when listView existed at onActivityCreated, so this must be called
     * after that.
     */
    public void setPlaceHolderForSearch(String label){
        searchEdit.setHint(label);
    }

    /**
     * Labels for the mode filter dialog; the base returns none, so a subclass with a filter button
     * overrides it.
     */
    public String[] getListFilterLabel() {
        return new String[0];
    }

    /**
     * Labels for the filter bar, read in refreshListByMode; the empty default leaves the bar's
     * text unchanged.
     */
    public String[] getFilterLabel() {
        return new String[0];
    }
}
