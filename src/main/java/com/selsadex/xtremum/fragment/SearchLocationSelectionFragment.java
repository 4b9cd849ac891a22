/*
 * Lets the user pick a location by typing into a search box that filters a list of location
 * entries, then resolves the tapped entry into address parts and saves them in shared preferences.
 * Typing is debounced: each change cancels the pending filter and posts it again 500 ms later, so
 * only the text present after a pause is filtered. A tap starts an asynchronous lookup that
 * reports back through the seven-argument callback, which either shows a retry toast when no city
 * came back, or stores area, city, state, coordinates and address and then leaves the screen in a
 * way that depends on the host activity or parent fragment.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.UserLocationUtilCallback;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.model.LocationName;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.SearchLocationAdapter;
import com.selsadex.xtremum.controller.IActivityFragmentController;

public class SearchLocationSelectionFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, UserLocationUtilCallback {

    private static final String TAG = SearchLocationSelectionFragment.class.getName();
    private Context context;
    private SharedPreferenceManager preferenceManager;
    private EditText searchEditText;

    private TextView headerText;
    private Button closeButton;
    private ListView listView;
    private SearchLocationAdapter adapter;
    /**
     * Latest text from the search box, read by filterRunnable only when it actually runs.
     */
    String searchText = "";

    /**
     * The handler is created on the thread that constructs the fragment, and filterRunnable runs
     * on that thread.
     */
    Handler handler = new Handler();

    private String reference;

    /**
     * One instance is kept; each tap creates a new inner AsyncTaskUserLocation from it.
     */
    private UserLocationUtil locationUtil=new UserLocationUtil();


    /**
     * Filters with the text as it is at run time, not at post time; the adapter exists before the
     * text watcher is added in onActivityCreated.
     */
    Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.getFilter().filter(searchText);

        }
    };

    public SearchLocationSelectionFragment(String reference){
        this.reference=reference;
        setAnimationType(TransitionAnimation.UP_DOWN);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_location_selection,
                container, false);

        // The close button and the title live inside the included header view, so they are looked
        // up from it, not from the root.
        final View headerTable = view.findViewById(R.id.inHeader);
        closeButton = (Button) headerTable.findViewById(R.id.btnRight);
        headerText = (TextView) headerTable.findViewById(R.id.txtHeader);
        listView = (ListView) view.findViewById(R.id.listViewCity);
        searchEditText = (EditText) view.findViewById(R.id.edtSearch);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        headerText.setText(getString(R.string.city_selection_screen_header));
        listView.setOnItemClickListener(this);
        adapter = new SearchLocationAdapter(this.getActivity(),
                R.layout.layout_list_item_location);
        listView.setAdapter(adapter);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setText(getString(R.string.Close));
        closeButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter the list 500 ms after the last change
                searchText = s.toString();
                // Example: typing "pu" and then "pun" within 500 ms removes the first post, so
                // only "pun" is filtered, 500 ms after the last keystroke.
                handler.removeCallbacks(filterRunnable);
                handler.postDelayed(filterRunnable, 500);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selected City
        LocationName locationName=(LocationName)parent.getItemAtPosition(position);
        // This fragment is passed as the callback, so the resolved address comes back in the
        // seven-argument callback below.
        locationUtil.new AsyncTaskUserLocation(this,hostActivity, locationName.getReference(),true).execute();

    }


    /**
     * The single-string variant does nothing; only the detailed callback acts on a result.
     */
    @Override
    public void callback(String selectedLocation) {

    }

    @Override
    public void callback(String address, String areaName, String cityName, String stateName,
                         String latitude, String longitude, boolean useDefaultOnError) {

        // The lookup may finish after the fragment is detached; in that case the result is dropped
        // and nothing is stored.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Check if a city was resolved
        if (DeviceUtilities.isNullOrEmpty(cityName)) {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(context, context.getString(R.string.error_please_try_again), Toast.LENGTH_SHORT)
                            .show();

                }
            });
        } else {
            preferenceManager.addStringValue("AREA", areaName);

            // SearchItemListFragment checks the stored "CITY" key to decide whether a category tap
            // can open the search directly.
            preferenceManager.addStringValue("CITY", cityName);
            preferenceManager.addStringValue("STATE", stateName);
            preferenceManager.addStringValue("LATITUDE", latitude);
            preferenceManager.addStringValue("LONGITUDE", longitude);
            preferenceManager.addStringValue("ADDRESS", address);

            //When updating city selection.clear previous selected city id of lab
            preferenceManager.addStringValue("LAB_CITY_ID",null);

            // All values are added first and committed once, after the lab city id is cleared, so
            // the new location and the cleared id are saved together.
            preferenceManager.commitChanges();
            XtrGoogleAnalytics.setEvent(context, getString(R.string.cat_City_Selected),
                    getString(R.string.event_City_CurrentLocation_), cityName);
            // Inside the city selection activity the app restarts at a splash activity with
            // clear-top and new-task flags, and this activity is finished.
            if (getActivity() instanceof CitySelectionActivity) {
                final Intent intent = new Intent();
                intent.setClassName(context,
                        hostContext.getPackageName() + ".SplashScreenForManipal");
                intent.putExtra("from", "CitySelection");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
                return;
            } else if(getActivity() instanceof  XtrMasterScreen) {
                // The caller must have set a target fragment, for example SearchItemListFragment,
                // which refreshes its address on this call before the back press removes this
                // screen.
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,null);
                getActivity().onBackPressed();
            }else if(getParentFragment()!=null&&getParentFragment() instanceof HomeContainerFragment){
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,null);
                getActivity().onBackPressed();
            }else {
                // For any other host, the doctor search is opened through the activity, which must
                // implement IActivityFragmentController.
                DoctorSearchFragment doctorSearchFragment = new DoctorSearchFragment(HomeFragment.class.getSimpleName());
                ((IActivityFragmentController)getActivity()).switchFragment(doctorSearchFragment);
            }
        }

    }


    @Override
    public void onClick(final View view) {
        final int clickedViewId = view.getId();
        // Close only goes back; nothing typed or picked is stored.
        if (clickedViewId == R.id.btnRight) {
            getActivity().onBackPressed();
        }
    }
}
