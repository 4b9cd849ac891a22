/*
 * Shows either the list of vital groups or, for one group, the patient's recorded vitals grouped
 * by recording date, choosing between them by the action set before the fragment's activity is
 * created. The vital data comes from the host activity's vital list, and captions come from the
 * database. Tapping a group or a date row builds a HealthTrendsEditFragment and asks the parent
 * fragment to switch to it. When that edit fragment reports back through onFragmentRefreshs, the
 * same action is used again to rebuild the screen.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Groups;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.VitalDetails;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VitalsAction;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.GroupsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Listens for the header back button, for taps in the group list, and for the refresh callback
 * from the edit fragment.
 */
public class HealthTrendsDetailFragment extends BaseFragment implements
	View.OnClickListener, AdapterView.OnItemClickListener, HealthTrendsEditFragment.OnFragmentRefreshListener {

    // <<--- D A T A M E M B E R S --->>

    /** The parent fragment object */
    private Fragment nestedParentFragment;

    /** The Vital Action object for the fragment */
    private VitalsAction action;

    /** The group id for the fragment */
    private int groupId;

    /** The group name for the fragment */
    private String groupName;


    /**
     * Keyed by recording date; each value maps an Integer key to that date's PatientVital. It is
     * filled from the host activity in showVitalList, which sorts the dates itself rather than
     * relying on this map's insertion order.
     */
    protected LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> patientVitalsByDate;

    /** A map holding the vital details for the patient vitals of a group. The vital id is the key and the details is the value. */
    protected HashMap<Integer, VitalDetails> vitalDetailsMap;

    /** The app context object */
    private Context appContext;

    /** The layout inflater object */
    private LayoutInflater layoutInflater;

    /** The activity object */
    private Activity activity;

    /** The databaseHandler object */
    private DatabaseHandler dbHandler;

    /** A map that holds the phr vitals */
    private LinkedHashMap<String, PHRVital> phrVitalMap;

    /** The head view of the layout */
    private LinearLayout headerLayout;

    /** The container that holds the list of group */
    private LinearLayout groupListContainer;

    /** The container scrollview that holds the vitals view */
    private ScrollView vitalsScrollContainer;

    /** The view holding container changes of view depending on vital fetch*/
    private LinearLayout vitalsContainer;

    /** The back bytton in the header*/
    private ImageButton backButton;

    /** The header textview of the page */
    private XtrTextView headerText;

    /** The ListView holding the groups */
    private ListView groupListView;

    /** List that stores group objects */
    private List<Groups> groups = new ArrayList<Groups>();

    /** The Adapter object for the above Vital group List */
    private GroupsAdapter groupsAdapter;

    // <<--- S E T T E R S / G E T T E R S --->>

    public Fragment getNestedParentFragment() {
	return nestedParentFragment;
    }

    /**
     * The click handlers cast this to MyFamilyFragment, so the parent set here has to be one.
     */
    public void setNestedParentFragment(Fragment nestedParentFragment) {
	this.nestedParentFragment = nestedParentFragment;
    }

    public VitalsAction getAction() {
	return action;
    }

    /**
     * Must be set before onActivityCreated; only DISPLAYGROUPLIST and DISPLAYVITALLIST lead to any
     * content being loaded.
     */
    public void setAction(VitalsAction action) {
	this.action = action;
    }
    public int getGroupId() {
	return groupId;
    }

    public void setGroupId(int groupId) {
	this.groupId = groupId;
    }

    public String getGroupName() {
	return groupName;
    }

    public void setGroupName(String groupName) {
	this.groupName = groupName;
    }

    // <<--- P U B L I C M E T H O D S --->>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	// Kept so showVitalList can inflate row layouts later.
	layoutInflater = inflater;
	final View layout = inflater.inflate(
	    R.layout.fragment_health_trends_details, container, false);

	headerLayout = (LinearLayout) layout.findViewById(R.id.inHeader);
	backButton = (ImageButton) headerLayout.findViewById(R.id.imgLeft);
	headerText = (XtrTextView) headerLayout.findViewById(R.id.txtHeader);
	backButton.setVisibility(View.VISIBLE);
	backButton.setOnClickListener(this);

	groupListContainer = (LinearLayout) layout.findViewById(R.id.lnrLstVitalGroup);
	groupListView = (ListView) groupListContainer.findViewById(R.id.lstView);

	vitalsScrollContainer = (ScrollView) layout.findViewById(R.id.scrollVitalsContainer);

	vitalsContainer = (LinearLayout) layout.findViewById(R.id.lnrVitalsContainer);


	return layout;
    }

    @Override
    public void onStart() {
	super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

	super.onActivityCreated(savedInstanceState);

	// The application context is cast to CoreSystemContext to reach the shared database handler.
	appContext = getActivity().getApplicationContext();

	activity=getActivity();

	dbHandler=((CoreSystemContext)appContext).getDbHandler();

	vitalDetailsMap=new HashMap<Integer, VitalDetails>();

	patientVitalsByDate=new LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>();

	PHRVital phrVital = new PHRVital();
	// Holds the non-deleted PHR vitals keyed by vital code; showVitalList uses it to find the
	// caption for each vital.
	phrVitalMap = phrVital.getPHRVitalMapSortByVitalCode(" where is_deleted = 0", false);


	// Default header text; showVitalList replaces it with the group name once it has data to show.
	headerText.setText(activity.getString(R.string.Add_Healthtrends));

	groupListView.setOnItemClickListener(this);

	if (action == VitalsAction.DISPLAYGROUPLIST) {
	    showGroupList();
	} else if (action == VitalsAction.DISPLAYVITALLIST) {
	    showVitalList();
	}

    }

    /**
     * Loads the list of groups in the applciation
     */
    private void loadGroups(){
	// The old list is emptied and then replaced by a fresh query ordered by group sequence. When
	// the query returns no rows, the list view keeps whatever adapter it already had.
	groups.clear();
	Groups group = new Groups();
	groups = group.getAll("where is_deleted=0 order by group_sequence_no", false);

	if(groups.size()>0){
	    groupsAdapter = new GroupsAdapter(this.activity, groups);
	    groupListView.setAdapter(groupsAdapter);
	}
    }

    /**
     * This method will display vital groups. It will be used for first load of all vital groups.
     * It is called from onActivityCreated and refreshFragment.
     */
    private void showGroupList() {

	groupListContainer.setVisibility(View.VISIBLE);
	vitalsScrollContainer.setVisibility(View.GONE);
	loadGroups();
    }

    /**
     * This method will display list of vitals for the selected group
     * */
    private void showVitalList(){

	// Groups are loaded here only so groupName can be resolved from groupId. If no group matches,
	// groupName keeps the value given to the setter.
	loadGroups();

	for(int i=0;i<groups.size();i++){
	    Groups grp=groups.get(i);
	    if(grp.getGroupId()==groupId){
		groupName=grp.getGroupName();
		break;
	    }
	}

	// Reads this group's date map from the host activity. When it is null or empty, the rest of
	// the method is skipped and the current view stays as it is.
	patientVitalsByDate=(LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>) ((XtrMasterScreen)getActivity()).getVitalList().getPatientVitalsByGroupAndDate().get(groupId);

	if(patientVitalsByDate != null && patientVitalsByDate.size()>0)
	{

	    vitalDetailsMap.clear();
	    // Replaced with a database lookup keyed by vital id, limited to this group.
	    vitalDetailsMap=dbHandler.getVitalDetailsMapByGroupId(groupId);


	    headerText.setText(groupName);
	    groupListContainer.setVisibility(View.GONE);
	    vitalsScrollContainer.setVisibility(View.VISIBLE);


	    // Cleared first so that a refresh does not pile new rows on top of the old ones.
	    vitalsContainer.removeAllViews();

	    final ArrayList<Date> dates=new ArrayList<Date>(patientVitalsByDate.keySet());

	    // Sorts ascending by epoch milliseconds, so the oldest date comes first.
	    Collections.sort(dates, new Comparator<Date>(){

		public final int compare(Date a, Date b)
		{
		    return (a.getTime()<b.getTime() ? -1 : (a.getTime()==b.getTime() ? 0 : 1 ));
		}

	    });

	    // Counts positions in the ascending list. Each row is inserted at index 0, so the newest
	    // date ends up at the top of the container.
	    int dateIndex=0;
	    for(Date date:dates){

		SimpleDateFormat sdf = XtrDateFormatHandler.getFormatterInstance().getDateFormatter("dd MMM, yyyy hh:mm:ss a");
		LinkedHashMap<Integer, PatientVital> vitalsForADate=patientVitalsByDate.get(date);

		final View dateVitalsHolder=layoutInflater.inflate(R.layout.row_vital_container, null);
		// Captured so the click listener can look its date back up in dates.
		final int rowTag=dateIndex;

		final XtrTextView txtDate=(XtrTextView)dateVitalsHolder.findViewById(R.id.txtDate);

		final Date vitalDate=date;

		if(vitalDate!=null)
		{
		    try
		    {
	    		    // The current time is formatted and parsed again at second precision, and the
	    		    // vital's time is subtracted. Dividing by 86,400,000 ms truncates, so 30 hours
	    		    // gives 1 (yesterday) and 23 hours gives 0 (today), even when it falls on the
	    		    // previous calendar day.
	    		    long difference=sdf.parse(XtrDateFormatHandler.getFormatterInstance().getCurrentDateString("dd MMM, yyyy hh:mm:ss a")).getTime() - vitalDate.getTime();
	    		    long days = difference / (24 * 60 * 60 * 1000);

	    		    if(days==0)
	    		    {

	    			txtDate.setText(getString(R.string.today));

	    		    }

	    		    else if(days==1)
	    		    {

	    			txtDate.setText(getString(R.string.yesterday));

	    		    }

	    		    else
	    		    {
	    			txtDate.setText(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(vitalDate, "dd MMM, yyyy hh:mm a"));
	    		    }
		    }

		    catch (ParseException e)
		    {
			// If parsing fails, the date text stays as it was inflated.
			e.printStackTrace();
		    }
		}

		final LinearLayout lnrVitalForDate=(LinearLayout)dateVitalsHolder.findViewById(R.id.lnrVitalForDate);
		final ArrayList<Integer> vitalTypes=new ArrayList<Integer>(vitalsForADate.keySet());

		for(int l=0;l<vitalTypes.size();l++)
		{
		    PatientVital patVital=vitalsForADate.get(vitalTypes.get(l));
		    // Details are looked up by vital id, and the PHR vital by the details' vital code.
		    VitalDetails vitalDetails=vitalDetailsMap.get(patVital.getVitalId());

		    final View vitalView=layoutInflater.inflate(R.layout.row_vital_single, null);
		    final XtrTextView vitalTitle=(XtrTextView)vitalView.findViewById(R.id.txtVitalTitle);
		    final XtrTextView vitalValue=(XtrTextView)vitalView.findViewById(R.id.txtVitalValue);
		    final View hLine=vitalView.findViewById(R.id.hline_first);

		    // A vital with no details, or whose code has no PHR entry, is skipped and gets no row.
		    PHRVital phrVital = vitalDetails == null ? null : phrVitalMap.get(vitalDetails.getVitalCode());
		    if(phrVital == null)
		    {
			continue;
		    }
		    String vitalCaption=phrVital.getDescription();
		    // Falls back to the vital name when the description is null or empty.
		    if(TextUtils.isEmpty(vitalCaption))
		    {
			vitalCaption=phrVital.getVitalName();
		    }

		    vitalTitle.setText(vitalCaption);

		    float vialVal=0f;
		    if(patVital!=null)
		    {
			vialVal=patVital.getVitalValue();
		    }


		    // The range check currently has no visible effect on the value view
		    if(vialVal>=vitalDetails.getFromValue() && vialVal<=vitalDetails.getToValue())
		    {
		    }

		    // Whole values are shown without a decimal part: 72.0 shows as "72", while 98.6 shows
		    // as "98.6".
		    if(vialVal % 1==0)
		    {
			vitalValue.setText(""+(int)vialVal);

		    }

		    else
		    {
			vitalValue.setText(String.valueOf(vialVal));
		    }


		    // The separator is hidden when this is the last key in the date's map.
		    if(l==vitalTypes.size()-1)
		    {
			hLine.setVisibility(View.GONE);
		    }

		    else
		    {
			hLine.setVisibility(View.VISIBLE);
		    }

		    lnrVitalForDate.addView(vitalView);

		}

		// Tapping a date row opens the edit fragment in single-vital mode for that date and hides
		// the host's buttons.
		dateVitalsHolder.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v)
		    {
			HealthTrendsEditFragment healthTrendsEditFragment = new HealthTrendsEditFragment();
			healthTrendsEditFragment.setSelectedDate(dates.get(rowTag));
			// Passes the same map instance held in patientVitalsByDate for the selected date.
			healthTrendsEditFragment.setSelectedvitalsByDate(patientVitalsByDate.get(healthTrendsEditFragment.getSelectedDate()));
			healthTrendsEditFragment.setSelectedVitalGroupName(headerText.getText().toString());
			healthTrendsEditFragment.setSelectedVitalGroupId(groupId);
			healthTrendsEditFragment.setAction(VitalsAction.DISPLAYSINGLEVITAL);
			healthTrendsEditFragment.setNestedParentFragment(HealthTrendsDetailFragment.this);
			((MyFamilyFragment) getNestedParentFragment()).switchBetweenNestedFragment(healthTrendsEditFragment);
			((XtrMasterScreen)activity).setButtonVisibility(View.GONE);

		    }
		});

		// Holds the same value as rowTag, the position of this row in the ascending dates list.
		dateVitalsHolder.setTag(dateIndex);
		vitalsContainer.addView(dateVitalsHolder,0);
		dateIndex++;

	    }
	}

    }

    @Override
    public void onClick(View view) {

	// Only the header back button is handled, and it is passed on to the activity's back handling.
	switch (view.getId()) {
	case R.id.imgLeft:

	    getActivity().onBackPressed();
	    break;

	}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	// Tapping a group opens the edit fragment in ADD mode for that group and hides the host's
	// buttons.
	HealthTrendsEditFragment healthTrendsEditFragment = new HealthTrendsEditFragment();
	healthTrendsEditFragment.setSelectedVitalGroupId(groups.get(position).getGroupId());
	healthTrendsEditFragment.setSelectedVitalGroupName(groups.get(position).getGroupName());
	healthTrendsEditFragment.setAction(VitalsAction.ADD);
	healthTrendsEditFragment.setNestedParentFragment(HealthTrendsDetailFragment.this);
	((MyFamilyFragment) getNestedParentFragment()).switchBetweenNestedFragment(healthTrendsEditFragment);
	((XtrMasterScreen)activity).setButtonVisibility(View.GONE);

    }

    /**
     * Rebuilds the screen by running the same action dispatch used in onActivityCreated.
     */
    public void refreshFragment() {

	if (action == VitalsAction.DISPLAYGROUPLIST) {
	    showGroupList();
	} else if (action == VitalsAction.DISPLAYVITALLIST) {
	    showVitalList();
	}
    }

    /**
     * Called by the edit fragment; the result code is not used, and the screen is always rebuilt.
     */
    @Override
    public void onFragmentRefreshs(int result) {

	refreshFragment();
    }
}
