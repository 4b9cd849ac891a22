/*
 * Lets the user search doctors by typed name and lists them page by page, with the search box and
 * a hospital button in the list header. Text changes and resumes go through triggerSearch, which
 * debounces on a Handler and then runs searchRunnable to reset paging state and call loadDoctors.
 * loadDoctors builds a SQL query, reads up to 20 rows at the current offset, and either replaces
 * or appends adapter contents depending on pageNo; the scroll listener calls it again for further
 * pages. With no hospital selected, doctors are fetched city by city from the map
 * loadCityLocations rebuilds on every resume, nearest city first. Picking a hospital opens
 * HospitalSelectionFragment and comes back through onActivityResult with request code 129.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrLoadMoreScrollListener;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.model.ToolTip;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.tooltips.XtrToolTips;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import net.appkraft.scrollviewtricks.QuickReturnListViewCallbacks;

public class ByDoctorNameSearchFragment extends BaseFragment implements View.OnClickListener , AdapterView.OnItemClickListener, XtrListObserver
{
	/**
	 * Maps each city id to its location ids in the order the location query returned them;
	 * LinkedHashMap insertion order decides which city is searched first.
	 */
	private LinkedHashMap<Integer, LinkedList<Long>> cityLocationMap;
	/**
	 * Keys of cityLocationMap in the same order, indexed by locationIndex to choose the city for
	 * the current page.
	 */
	private LinkedList<Integer> cityIds;
	private List<Doctor> doctorList;

	/**
	 * When non-null, queries are pinned to this hospital's location and account instead of walking
	 * through cities.
	 */
	private Hospital hospital;
	private DoctorAdapter<Doctor> doctorAdapter;

	private Button selectHospitalButton;
	private EditText searchEditText;
	private XtrListView resultListView;

	private View headerView;

	private LayoutInflater inflater;

	private ProgressBar loadingProgressBar;

	private Context appContext;
	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;

	private Handler handler = new Handler();

	/**
	 * Offset for the next SQL limit clause; grows by pageSize on each load and drops back to 0 on
	 * reset or when moving to the next city.
	 */
	private int pageOffset;
	
	private XtrToolTips toolTips;
	private int toolTipIndex = 0;
	private View anchorView = null;
	private QuickReturnListViewCallbacks quickReturnCallbacks;
	
	/**
	 * Index into cityIds of the city being paged; once it reaches cityIds.size() the load-more
	 * listener stops calling loadDoctors.
	 */
	private int locationIndex;
	/**
	 * Page number from the scroll listener; 0 replaces the adapter list, anything else appends to
	 * it.
	 */
	private int pageNo = 0;
	

	
	 /**
     * sourceTag - is the value to identify that source fragment 
     * which opens this fragment.
     */
	private String sourceTag;
	
	public ByDoctorNameSearchFragment(String sourceTag) {
		this.sourceTag = sourceTag;
	}
	public ByDoctorNameSearchFragment() {}
	
	/**
	 * Removing the pending callback first means repeated calls restart the 2 second delay rather
	 * than queue several tooltip runs.
	 */
	public void showToolTip ()
	{
		handler.removeCallbacks(toolTipRunnable);
		handler.postDelayed(toolTipRunnable, 2000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_by_name_search, container, false);
		resultListView = (XtrListView) rootView.findViewById(R.id.lstSearchResult);

		// Inflated without a parent and only attached to the list in onActivityCreated, so the
		// button and search box can be looked up before the list is set up.
		headerView = this.inflater.inflate(R.layout.header_fragment_by_name_search, null);
		selectHospitalButton = (Button) headerView.findViewById(R.id.btnSelectManipalHosiptal);
		searchEditText = (EditText) headerView.findViewById(R.id.edtSearch);
		loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

		return rootView;
	}

	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			resetSearch();
			loadDoctors();
		}
	};

	/**
	 * Debounce delay in milliseconds; starts at 600 and is set to 500 by the first keystroke,
	 * staying there afterwards.
	 */
	int searchDelayMs = 600;
	
	private Runnable toolTipRunnable = new Runnable() {

		@Override
		public void run() {
			// Tips appear only while tab position 0 is current, and toolTipIndex restarts so the
			// sequence begins with the first tip.
			if (BaseFragment.currentTabPosition == 0) {
				toolTipIndex = 0;
				ToolTip tip = new ToolTip();
				ArrayList<ToolTip> tips = tip.getToolTips(ByDoctorNameSearchFragment.class.getSimpleName());
				showToolTips(tips);
			}

		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		appContext = getActivity().getApplicationContext();
		quickReturnCallbacks = null;
		cityLocationMap = new LinkedHashMap<Integer, LinkedList<Long>>();
		cityIds = new LinkedList<Integer>();

		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);
		
		// Added before loadDoctors first sets the adapter, so list position 0 is the header and
		// every item position is shifted by one, which onItemClick undoes.
		resultListView.addHeaderView(headerView);		


		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		dbHandler = ((CoreSystemContext) appContext).getDbHandler();

		Bundle hospitalData = getArguments();

		// A locationId argument locks the search to that location's hospital; the button is
		// disabled only when a hospital was found, so an unknown id still lets the user choose
		// one.
		if (hospitalData != null) {
			if (hospitalData.containsKey("locationId")) {
				long locationId = hospitalData.getLong("locationId");

				CoreSystemContext coreSystemContext = ((CoreSystemContext) appContext);
				hospital = coreSystemContext.getHospitalByLocationId(locationId);
				if (hospital != null) {
					selectHospitalButton.setEnabled(false);
				}

			}

		}

		doctorAdapter = new DoctorAdapter<Doctor>(getActivity(), sourceTag, this);

		resultListView.setOnItemClickListener(this);
		selectHospitalButton.setOnClickListener(this);
		selectHospitalButton.setText(hospitalButtonLabel());

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence chars, int start, int before, int count) {

				searchText = chars.toString();

				searchDelayMs = 500;
				// Each keystroke cancels the pending search and reschedules it, so only the last
				// change within 500 ms reaches the database.
				triggerSearch();
			}

			@Override
			public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		resultListView.setOnScrollListener(loadMoreListener);

	}
	private void loadCityLocations() {

		String latitude = preferenceManager.getStringValue("LATITUDE", "0.0");
		String longitude = preferenceManager.getStringValue("LONGITUDE", "0.0");
		String city = preferenceManager.getStringValue("CITY", "0.0");

		String query;

		// A "0.0" latitude, also the default, means no coordinates are known, which switches
		// ordering to the saved city name.
		if (latitude != null && !latitude.equals("0.0")) {
			// Coordinates are concatenated into SQL text, so they are first normalised to plain
			// numbers.
			latitude = numericLiteral(latitude);
			longitude = numericLiteral(longitude);
			// Orders locations by squared distance from the device: at (12.9, 77.6), a location at
			// (13.0, 77.5) scores 0.01 + 0.01 = 0.02; no square root is needed because only the
			// order matters.
			query = "select l.location_id, l.city_id " + "from Location l  " + "where l.isDeleted = 0 and  "
					+ "l.account_id  IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0) " + "order by ((" + latitude + " - latitude) * ("
					+ latitude + " - latitude) + (" + longitude + " - longitude) * ( " + longitude + " - longitude))";
		} else {
			// Locations in the saved city sort first; single quotes in the name are doubled to
			// keep it inside the SQL literal.
			query = "select l.location_id, l.city_id " + "from Location l  " + "where l.isDeleted = 0 and  " + "l.account_id  IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0) "
					+ "order by city = '" + String.valueOf(city).replace("'", "''") + "' desc";
		}

		Location location = new Location();
		ArrayList<Location> locations = new ArrayList<>(location.getAll(query, true));

		LinkedList<Long> locationIds;
		cityLocationMap.clear();
		cityIds.clear();

		// Grouping keeps each city where it first appeared, so the nearest city comes first and
		// its locations stay in distance order.
		for (Location currentLocation : locations) {
			locationIds = cityLocationMap.get(currentLocation.getCity_id());
			if (locationIds == null) {
				locationIds = new LinkedList<Long>();

			}

			locationIds.add(currentLocation.getLocation_id());
			cityLocationMap.put(currentLocation.getCity_id(), locationIds);
		}

		cityIds.addAll(cityLocationMap.keySet());
	}

	/**
	 * Returns the value as Double prints it, or "0" for null, non-numeric, NaN or infinite input;
	 * " 12.50 " becomes "12.5" and "abc" becomes "0".
	 */
	private String numericLiteral(String value) {
		try {
			double number = Double.parseDouble(String.valueOf(value).trim());
			if (Double.isNaN(number) || Double.isInfinite(number)) {
				return "0";
			}
			return String.valueOf(number);
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/**
	 * Shows the progress bar at once and reschedules searchRunnable; loadDoctors hides the bar
	 * once a page has been loaded.
	 */
	final void triggerSearch() {
		PrxLogger.i("TAG", "SEARCH, handle doctor search");
		loadingProgressBar.setVisibility(View.VISIBLE);
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(searchRunnable, searchDelayMs);
	}

	private String hospitalButtonLabel() {
		if (hospital == null) {
			return getString(R.string.AllManipalHospital);
		} else {
			return hospital.getHospitalLocationName();
		}

	}

	String searchText;
	private final int pageSize = 20;

	/**
	 * Builds and runs one page query and advances pageOffset; without a hospital it also moves to
	 * the next city once a page comes back short.
	 */
	private void loadDoctors() {
		String loadQuery;

		loadQuery = "select "
				+ " d.account_id ,"
				+ "d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId, d.lastTimestamp,d.userId,d.prefixId,d.degree,d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo,"
				+ " l.latitude, l.longitude, l.area, l.city,l.location_name, l.state, l.country, l.zipcode, l.location_id" + " from Doctor d "
				+ "join UserLocation ul on d.userId = ul.user_id " + "join Location l ";

		// Both the Location and UserLocation rows are pinned to the hospital's location id, and
		// doctors to its account.
		if (hospital != null) {
			loadQuery = loadQuery + "on l.location_id = " + hospital.getLocation_id() + " and " + "ul.location_id =" + hospital.getLocation_id()+ " and "+"d.account_id = "+hospital.getAccount_id();
		} else {
			loadQuery = loadQuery + "on l.location_id = ul.location_id";
		}

		loadQuery = loadQuery + " join AccountConfiguration ac on l.account_id = ac.account_id";
		loadQuery = loadQuery + " where d.isDeleted = 0 and d.isDemo = 0 and l.isDeleted = 0 and ul.is_deleted = 0";

		if (!DeviceUtilities.isNullOrEmpty(searchText)) {
			// quotes are doubled so the typed text stays inside the SQL string literal
			loadQuery = loadQuery + " and (d.fname || ' ' || d.lname) like '%" + searchText.replace("'", "''") + "%'";

		}

		// without a selected hospital, doctors are loaded city by city
		if (hospital == null) {
			if(locationIndex < cityIds.size())
			{
				int currentCityId = cityIds.get(locationIndex);
				PrxLogger.i("TAG", "SEARCH, locationIndex = "+locationIndex);
				// Restricts this page to the locations of the city at locationIndex; past the last
				// city no location filter is added.
				loadQuery = loadQuery + " and l.location_id IN (" + TextUtils.join(",", cityLocationMap.get(currentCityId)) + ")";				
			}

		}

		// Only accounts with ENABLE_QIKWELL set to YES are included, sorted by first name.
		loadQuery = loadQuery + " and ac.isDeleted = 0 and ac.code = 'ENABLE_QIKWELL' and ac.value = 'YES' order by d.fname";

		// Limit takes offset then count: the first page is limit 0,20 and the next is limit 20,20.
		loadQuery = loadQuery + " limit " + (pageOffset) + "," + pageSize;
		pageOffset += pageSize;
		Doctor doctorHandler = new Doctor();
		doctorList = doctorHandler.getDoctorList(appContext, loadQuery, true, preferenceManager.getStringValue("LATITUDE", "0.0"), preferenceManager.getStringValue("LONGITUDE", "0.0"),
				preferenceManager.getStringValue("CITY", ""));
		PrxLogger.i("TAG", "SEARCH, doctorList size= "+doctorList.size());

		if(hospital == null)
		{
			// A short page means the current city is used up, so the next load starts at offset 0
			// of the next city; 7 rows for city 0 moves locationIndex to 1.
			if(doctorList.size() < pageSize)
			{
				locationIndex = locationIndex + 1;
				pageOffset = 0;
				PrxLogger.i("TAG", "SEARCH, locationIndex 1= "+locationIndex);
			}			
		}

		// Page 0 gives the adapter a fresh list and re-attaches it; later pages are appended to
		// what is shown.
		if(pageNo == 0)
		{
			doctorAdapter.setDoctorList(doctorList);
			resultListView.setAdapter(doctorAdapter);
		}
		else
		{
			doctorAdapter.addItems(doctorList);
			doctorAdapter.notifyDataSetChanged();
		}


		loadingProgressBar.setVisibility(View.GONE);

		// If nothing is shown yet, or this city gave no rows while cities remain, the next city
		// loads straight away instead of waiting for a scroll, repeating until rows appear or
		// cities run out.
		if (hospital==null) {
			if(doctorAdapter.getCount()==0){
				loadMoreListener.onLoadMore(0, 0);
			}
			else if(doctorList.size() == 0 && locationIndex < cityIds.size())
			{
				loadMoreListener.onLoadMore(pageNo, 0);
			}

		}
		searchEditText.requestFocus();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		PrxLogger.i("SCROLL", "SCROLL,onPause pageNo = "+pageNo);
		// Clears results and paging so a later resume starts from the first city and page.
		resetSearch();
	}

	@Override
	public void onResume() {
		super.onResume();
		PrxLogger.i("SCROLL", "SCROLL,onResume pageNo = "+pageNo);
		searchEditText.setText("");
		// City groups are rebuilt from the stored location before searching, and the text watcher
		// and triggerSearch share one debounced searchRunnable.
		loadCityLocations();
		triggerSearch();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 skips the header row at list position 0.
		Doctor doctor = (Doctor) doctorAdapter.getItem(position - 1);

		// From the care-team search, a tap adds the doctor to the care team and goes back; from
		// elsewhere, doctor details open in the parent's nested container.
		if (sourceTag != null && sourceTag.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())) {
			((XtrMasterScreen) getActivity()).addDoctorToCareTeam(doctor);
			getActivity().onBackPressed();
		} else {

			DoctorDetailsFragment doctorDetailsFragment = DoctorDetailsFragment.newInstance();
			Bundle bundle = new Bundle();
			// Doctors from Selsadex are identified by doctor id, others by person id.
			bundle.putString("selectedDoctorId", doctor.isFromSelsadex() ? doctor.getDoctorID() : doctor.getPersonID());
			bundle.putLong("locationId", doctor.getLocationId());
			bundle.putByteArray("imageBytes", doctor.getProfileImageBytes());
			bundle.putString("from", sourceTag);
			if (sourceTag != null && sourceTag.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())) {
				((XtrMasterScreen) getActivity()).backPressed();
			}
			doctorDetailsFragment.setTargetFragment(this.getParentFragment().getTargetFragment());
			doctorDetailsFragment.setArguments(bundle);
			((IParentFragmentController) this.getParentFragment()).switchBetweenNestedFragment(doctorDetailsFragment);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		case R.id.btnSelectManipalHosiptal:
			HospitalSelectionFragment hospitalSelectionFragment = new HospitalSelectionFragment();
			// Request code 129 is the one onActivityResult checks for.
			hospitalSelectionFragment.setTargetFragment(this, 129);
			((XtrMasterScreen) getActivity()).switchMenuFragment(hospitalSelectionFragment);
			break;
		default:
			break;
		}
	}
	
	XtrLoadMoreScrollListener loadMoreListener = new XtrLoadMoreScrollListener() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			pageNo = page;
			
			// Further pages load only for a chosen hospital or while unvisited cities remain.
			if (hospital != null || locationIndex < cityIds.size()) {
				loadDoctors();
			}
		}
	};
	/**
	 * Returns the adapter, city index, page number, offset and scroll listener to their starting
	 * state.
	 */
	private void resetSearch()
	{
		doctorAdapter.clearList();
		locationIndex = 0;
		pageNo = 0;	
		pageOffset = 0;
		if (loadMoreListener != null) {
			loadMoreListener.resetValues();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == 129) {
			int hospitalPosition = data.getIntExtra("indexOfHospital", -1);
			// A missing extra or -1 index clears the hospital filter so every hospital is
			// searched.
			if (hospitalPosition != -1) {

				CoreSystemContext coreSystemContext = ((CoreSystemContext) appContext);
				hospital = coreSystemContext.getHospitalList().get(hospitalPosition);

			} else {
				hospital = null;
			}

			selectHospitalButton.setText(hospitalButtonLabel());
			// Clears the name filter in both the field and searchText so the next query matches
			// any name.
			searchText = "";
			searchEditText.setText("");
			triggerSearch();
			loadDoctors();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void updateOnChangeInList(ArrayList<?> record, final Action action, final long locationId) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					switch (action) {

					case ADD:
						doctorAdapter.notifyDataSetChanged();						
						break;

					case DELETE:						
						doctorAdapter.notifyDataSetChanged();						
						break;

					case DUPLICATE:						
						doctorAdapter.notifyDataSetChanged();
						break;

					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Index of the tooltip action item compared against the anchor id on dismiss.
	 */
	private int ENTER_ACTION_ID = 0;

	/**
	 * Shows the tip at toolTipIndex anchored to the view with its tag, stopping when tips run out,
	 * the activity is gone, the bottom menu is visible, or the anchor is missing or hidden.
	 */
	private void showToolTips(final ArrayList<ToolTip> toolTipList) {
		if (getActivity() != null && toolTipList.size() > toolTipIndex && !((XtrMasterScreen) getActivity()).isBottomMenuVisible()) {
			final ToolTip toolTip = toolTipList.get(toolTipIndex);

			anchorView = rootView.findViewWithTag(toolTip.getChildViewTag());

			if (anchorView != null && anchorView.isShown()) {
				toolTips = new XtrToolTips(appContext, anchorView, toolTip.getTooltipText());
				toolTips.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {
					@Override
					public void onItemClick(XtrToolTips source, int pos, int actionId) {

						// Clicking the anchor's action marks the tip viewed, saves that, and shows
						// the next tip, since toolTipIndex was already advanced.
						if (actionId == anchorView.getId()) {
							toolTip.setViewed(true);
							toolTip.updateStatus();

							showToolTips(toolTipList);
						}

					}
				});

				toolTips.setOnDismissListener(new XtrToolTips.OnDismissListener() {
					@Override
					public void onDismiss() {

						// A dismissal whose enter action belongs to the anchor counts as viewed
						// and also moves on to the next tip.
						if (toolTips.getActionItem(ENTER_ACTION_ID).getActionId() == anchorView.getId()) {
							toolTip.setViewed(true);
							toolTip.updateStatus();

							showToolTips(toolTipList);
						}
					}
				});
				toolTips.show(anchorView);
				// Advances only after a tip was actually shown, so a hidden anchor leaves the
				// sequence at the same tip.
				toolTipIndex++;
			}
		}

	}

}
