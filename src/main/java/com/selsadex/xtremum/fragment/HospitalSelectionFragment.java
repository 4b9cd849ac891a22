/*
 * Shows a full-screen list for choosing one hospital, or an entry meaning all of them, and sends
 * the choice back to the fragment that set itself as this fragment's target. onCreateView inflates
 * the layout and sets up the header and close button. onActivityCreated then fills a mixed list,
 * one String followed by the Hospital objects held by the application context, and attaches the
 * adapter and both listeners. A row tap puts an index, an account id and a city id into an Intent
 * and calls the target's onActivityResult with RESULT_OK before going back. The close button goes
 * back without sending a result.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Hospital;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class HospitalSelectionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private Button closeButton;
    private SharedPreferenceManager preferenceManager;
    private XtrTextView headerText;
    /**
     * Index 0 holds a String and every later index holds a Hospital; the adapter and the click
     * handler tell them apart with instanceof.
     */
    private ArrayList<Object> hospitals;
    private ListView hospitalListView;
    private HospitalAdapter hospitalAdapter;
    /**
     * Kept from onCreateView so the adapter can inflate rows later, after this method has
     * returned.
     */
    private LayoutInflater layoutInflater;

    public HospitalSelectionFragment() {
        setAnimationType(TransitionAnimation.UP_DOWN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View v = inflater.inflate(R.layout.activity_hopital_selection, container, false);
        hospitalListView = (ListView)v.findViewById(R.id.lstHospital);
        headerText = (XtrTextView)v.findViewById(R.id.txtHeader);
        headerText.setText(getString(R.string.SelectManipalHospital));
        closeButton = (Button)v.findViewById(R.id.btnRight);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setText(getString(R.string.Close));
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is cast to CoreSystemContext further down, so this only works
        // when the application object is of that type.
        context = getActivity().getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        hospitals = new ArrayList<>();
        hospitalAdapter = new HospitalAdapter();
        ArrayList<Hospital> hospitalList = ((CoreSystemContext)context).getHospitalList();
        hospitals.addAll(hospitalList);
        // Inserted after addAll so the text entry lands at index 0 and every hospital moves up by
        // one; onItemClick undoes this shift.
        hospitals.add(0, getString(R.string.AllManipalHospital));
        hospitalListView.setAdapter(hospitalAdapter);
        hospitalListView.setOnItemClickListener(this);
        closeButton.setOnClickListener(this);
    }
    
    /**
     * Adds the given fragment into frmChildContainer through this fragment's child manager and
     * puts it on the back stack, so Back removes it again.
     */
    public void switchBetweenNestedFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frmChildContainer, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Cached on each row through setTag, so a recycled row reuses its two TextViews instead of
     * calling findViewById again.
     */
    final class HospitalRowHolder {
        TextView labelName;
        TextView subLabelName;
    }

    public class HospitalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hospitals.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so onItemClick works from the position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HospitalRowHolder hospitalRowHolder;
            if (convertView == null) {
                hospitalRowHolder = new HospitalRowHolder();
                convertView = layoutInflater.inflate(R.layout.row_filtered_data, null);
                hospitalRowHolder.labelName = (TextView) convertView.findViewById(R.id.txtLabelName);
                hospitalRowHolder.subLabelName = (TextView) convertView.findViewById(R.id.txtSubLabelName);
                convertView.setTag(hospitalRowHolder);
            } else {
                hospitalRowHolder = (HospitalRowHolder) convertView.getTag();
            }

            Object hospitalObject = getItem(position);

            if (hospitalObject instanceof String) {
                hospitalRowHolder.labelName.setText(((String)hospitalObject));
                hospitalRowHolder.subLabelName.setVisibility(View.GONE);
            } else {
                hospitalRowHolder.subLabelName.setVisibility(View.GONE);
                String hospitalLocationName = ((Hospital) hospitalObject).getHospitalLocationName();
                String cityName = ((Hospital) hospitalObject).getCity();
                // A location of "East Wing" and a city of "Riverton" give "East Wing, Riverton". A
                // null or empty city gives just "East Wing".
                String label = !TextUtils.isEmpty(cityName)?(hospitalLocationName+", "+cityName):hospitalLocationName;
                hospitalRowHolder.labelName.setText(label);
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // Shifts back past the text entry: tapping row 3 sends 2, and tapping the all-hospitals
        // row sends -1.
        result.putExtra("indexOfHospital", position - 1);
        // These stay null and 0 when the all-hospitals row is tapped.
        String accountId = null;
        int cityId = 0;
        Object item = hospitalAdapter.getItem(position);
        if(item instanceof Hospital){
             accountId = "" + ((Hospital)item).getAccount_id();
             cityId = ((Hospital)item).getCity_id();
        }
        result.putExtra("accountId", accountId);
        result.putExtra("cityId", cityId);
        // The caller must call setTargetFragment first. The result goes directly to that
        // fragment's onActivityResult with the stored request code rather than through the
        // framework.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRight:
                getActivity().onBackPressed();
                break;
        }
    }
}
