/*
 * Shows the list of search categories (doctors, labs, hospitals and so on), keeping only those
 * whose account configuration value is "YES", and routes the user onward when one is tapped.
 * onCreateView only finds the views; onActivityCreated then wires listeners, fills searchTypes and
 * only afterwards attaches the adapter, which reads searchTypes directly by position. Tapping a
 * row opens the search screen when a city is already stored in preferences, and otherwise opens a
 * location or city picker first. The sub-header shows the stored address, and tapping it opens a
 * location picker with this fragment as target; that picker calls onActivityResult here, which
 * redraws the address.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SearchItemListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = SearchItemListFragment.class.getSimpleName();
    /**
     * Application context captured in onActivityCreated; onItemClick uses it for the device
     * package check.
     */
    private Context appContext;

    /**Adapter of the ListView which is used to show search Items*/
    private SearchItemAdapter adapter;

    /**Search Items in Linked List of SearchItem*/
    private List<SearchType> searchTypes;

    /**ListView which show Search Items*/
    private ListView listView;
    private RelativeLayout subHeaderLayout;
    private TextView headerText;
    private TextView subHeaderText;
    /**
     * Source of the stored CITY and address values; it is set in onActivityCreated, before any
     * click or setAddress call can read it.
     */
    private  SharedPreferenceManager preferenceManager;

    private ImageButton leftButton;

    /**
     * @return  new instance of SearchItemListFragment
     */
    public static SearchItemListFragment newInstance() {
        return new SearchItemListFragment();
    }

    public SearchItemListFragment(){
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_search_item, container, false);
        listView = (ListView) view.findViewById(R.id.lstSearchItems);
        leftButton = (ImageButton) view.findViewById(R.id.imgLeft);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        subHeaderText=(TextView) view.findViewById(R.id.txtSubHeader);
        subHeaderLayout=(RelativeLayout)view.findViewById(R.id.rltSubHeader);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        searchTypes = new LinkedList<SearchType>();
        preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(getActivity());
        // The back button and the sub-header both use this fragment as click listener, and onClick
        // tells them apart by view id.
        leftButton.setVisibility(View.VISIBLE);
        subHeaderText.setVisibility(View.VISIBLE);
        subHeaderLayout.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        subHeaderText.setOnClickListener(this);
        loadSearchTypes(); // PREPARE SEARCH LIST ITEMS AS PER CONTROLLER VALUES

        /** Set Header text of Search Item Fragment*/
        headerText.setText(getString(R.string.search_item_screen_header));
        listView.setOnItemClickListener(this);
        // Created only after loadSearchTypes, so the first getCount already sees the filtered
        // list; the adapter keeps no copy, so a later change to searchTypes shows only after
        // notifyDataSetChanged.
        adapter = new SearchItemAdapter();
        listView.setAdapter(adapter);
        //Show the selected address in the sub header
        setAddress();
        return;
    }

    public void updateView(int msgId) {

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(final View view) {
        final int viewClickedId = view.getId();
        // Back is delegated to the activity, so it pops whatever back stack the host keeps.
        if (viewClickedId == R.id.imgLeft) {
            getActivity().onBackPressed();
        }else if(viewClickedId ==R.id.txtSubHeader){
            //Show Search Location Selection Fragment
            SearchLocationSelectionFragment searchLocationSelectionFragment = new SearchLocationSelectionFragment("");
            // Setting this fragment as target lets the picker call onActivityResult here once a
            // location is saved; this fragment ignores the request code 128 and simply refreshes
            // the address.
            searchLocationSelectionFragment.setTargetFragment(this,128);
            ((XtrMasterScreen) getActivity()).switchMenuFragment(searchLocationSelectionFragment);
        }
    }

    /*Load search types*/
    private void loadSearchTypes(){
        // Walks every enum constant in declaration order, so the rows appear in that order minus
        // the hidden ones.
        for(int i = 0; i< XtrSearchController.SEARCH_ITEMS_TYPE.values().length; i++){
            final XtrSearchController.SEARCH_ITEMS_TYPE searchItemType = XtrSearchController.SEARCH_ITEMS_TYPE.values()[i];
            String searchItemLabel=null;
            String showControllerName="";
            final SearchType type = new SearchType();
            // Each type maps to a string resource for its label and to the configuration code that
            // decides whether it is shown.
            switch (searchItemType){
                case DOCTOR:
                    searchItemLabel = getActivity().getResources().getString(R.string.doctors);
                    showControllerName = "SHOW_DOCTOR_SEARCH";
                    break;
                case LABORATORY:
                    searchItemLabel = getActivity().getResources().getString(R.string.labs);
                    showControllerName = "SHOW_LAB_SEARCH";
                    break;
                case HOSPITAL:
                    searchItemLabel = getActivity().getResources().getString(R.string.hospitals);
                    showControllerName = "SHOW_HOSPITAL_SEARCH";
                    break;
                case PHARMACY:
                    searchItemLabel = getActivity().getResources().getString(R.string.pharmacies);
                    showControllerName = "SHOW_PHARMACY_SEARCH";
                    break;
                case BLOODBANK:
                    searchItemLabel = getActivity().getResources().getString(R.string.blood_banks);
                    showControllerName = "SHOW_BLOOD_BANK_SEARCH";
                    break;
                case AMBULANCE:
                    searchItemLabel= getActivity().getResources().getString(R.string.ambulance);
                    showControllerName="SHOW_AMBULANCE_SEARCH";
                    break;
            }
            type.setSearchedLabel(searchItemLabel);
            // The show flag is looked up by that code with Constants.blankBl as account code; only
            // the exact, case-sensitive value "YES" keeps the row, so "yes" or "NO" for
            // SHOW_LAB_SEARCH drops LABORATORY.
            type.setShow(AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCodeAndAccountCode(showControllerName, Constants.blankBl));
            // The enum constant name, for example "DOCTOR", becomes the value later passed to the
            // search screen under the "searchType" key.
            type.setType(searchItemType.toString());
            PrxLogger.i("Search Type",type.getType()+""+type.getShow());
            if(type.getShow().equals("YES")){
                searchTypes.add(type);
            }
        }
        return;
    }

    @Override
    public void onResume(){
        super.onResume();
        PrxLogger.d(TAG, "on resume");
        return;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes searchTypes directly, which matches how the adapter's getItem
        // serves rows.
        final SearchType type = searchTypes.get(position);
        Fragment nextFragment = null;
        // Any stored CITY value, even an empty string, counts as a selected city; only a missing
        // key sends the user to a picker.
        if(preferenceManager.getStringValue("CITY", null) != null){
            nextFragment = new DoctorSearchFragment(HomeFragment.class.getSimpleName());
            Bundle searchTypeBundle = new Bundle();
            searchTypeBundle.putString("searchType",type.getType());
            nextFragment.setArguments(searchTypeBundle);
        }else{
            // With no city stored, the device package check decides between the free location
            // search and the fixed city list.
            if(DeviceUtilities.isDesirePackage(appContext)){
                nextFragment = new SearchLocationSelectionFragment("");
            }else{
                nextFragment = new CitySelectionFragment("");
            }
        }
        ((HomeContainerFragment)getParentFragment()).switchBetweenNestedFragment(nextFragment);
        return;
    }


    /**Adapter of list view to show list of search Items*/
    public class SearchItemAdapter extends BaseAdapter{
        public final String className = SearchItemAdapter.class.getName();
        private LayoutInflater inflater;

        public SearchItemAdapter(){
            // The inflater comes from the host activity, so the adapter must be created while the
            // fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return searchTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return searchTypes.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; onItemClick relies on the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            ViewHolder holder;
            // Recycled row views carry their ViewHolder in the tag, so findViewById runs only once
            // per created row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_filtered_data,
                        null, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView
                        .findViewById(R.id.txtLabelName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SearchType type = (SearchType) getItem(position);
            holder.label.setText(type.getSearchedLabel());
            return convertView;
        }

        private final class ViewHolder {
            TextView label;

        }
    }

    /**
     * Plain holder for one category row: the display label, the raw show flag and the enum name;
     * it implements Serializable.
     */
    public static class SearchType implements Serializable{
        private String searchedLabel;
        private String show;
        private String type;

        public SearchType(){

        }

        public String getSearchedLabel() {
            return searchedLabel;
        }

        public void setSearchedLabel(String searchedLabel) {
            this.searchedLabel = searchedLabel;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getShow() {
            return show;
        }

        public void setShow(String show) {
            this.show = show;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the sub-header whatever the request or result code, since the only caller
        // shown here is the location picker after it saves.
        setAddress();
    }

    public void setAddress(){
        // When the fragment is detached getActivity returns null and the update is skipped;
        // otherwise the TextView change is posted to the UI thread, whichever thread called this.
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    // The address is read from preferences when the runnable runs, so it reflects
                    // values the picker committed just before.
                    final String currentLocation = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
                    subHeaderText.setText(currentLocation);
                }
            });
        }
    }

}
