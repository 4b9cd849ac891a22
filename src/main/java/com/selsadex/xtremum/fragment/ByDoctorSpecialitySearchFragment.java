/*
 * Shows a searchable list of doctor specialities and, once one is picked, pages through doctors of
 * that speciality one city at a time, with cities ordered by distance or by the stored city.
 * onResume groups location ids by city into locationIdsByCity and cityIds. A speciality click
 * resets paging and schedules refreshDoctorList, which queries one page of one city, advances
 * locationIndex and pageOffset, and chains further loads through loadMoreListener. Typing in the
 * search box is debounced before the speciality list is re-queried, and a DELETE from the
 * subscribed care team list triggers an immediate reload. Picking a doctor either adds it to the
 * care team or opens its details in the parent container.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrLoadMoreScrollListener;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ByDoctorSpecialitySearchFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XtrListObserver {
	private ListView specialityList, searchResultList;
	private EditText searchEdit;
	private SpecialityAdapter specialityAdapter;
	private ArrayList<DoctorSpecialization> specializations;
	/**
	 * Current search box text; an empty value means the full speciality list is loaded.
	 */
	String searchText = "";
	private LinearLayout specialityLayout, doctorSearchLayout;
	private ImageButton closeButton;
	private TextView specialityNameText;
	/**
	 * Page number reported by loadMoreListener; 0 means results replace the adapter's list, and
	 * any higher value appends to it.
	 */
	private int pageIndex = 0;
	private DoctorAdapter<Doctor> doctorAdapter;
	private Context context;
	/**
	 * Location ids grouped per city id, in the order the location query returned them; the map's
	 * insertion order decides which city is searched first.
	 */
	private LinkedHashMap<Integer, LinkedList<Long>> locationIdsByCity;
	/**
	 * City ids in search order; locationIndex points into this list, and reaching its size means
	 * every city has been searched.
	 */
	private LinkedList<Integer> cityIds;
	/**
	 * Index into cityIds of the city whose doctors are being paged.
	 */
	private int locationIndex;
	private DatabaseHandler dbHandler;
	/**
	 * Posts the debounced filter and load runnables to the looper of the thread that builds the
	 * fragment.
	 */
	Handler handler = new Handler();
	private SharedPreferenceManager preferenceManager;
	private DoctorSpecialization selectedSpeciality;
	/**
	 * Rows per doctor query; a page shorter than this marks the current city as exhausted.
	 */
	private final int pageSize = 20;
	/**
	 * Row offset for the next query within the current city; it grows by pageSize per query and
	 * returns to 0 when moving to the next city.
	 */
	private int pageOffset;
	private Hospital hospital;
	private LinkedList<Doctor> doctorList;
	private XtrTextView noDataText;
	/**
	 * Compared with the simple name of ByDoctorCareTeamSearchFragment to choose between adding a
	 * picked doctor to the care team and showing its details.
	 */
	private String sourceTag;

	public ByDoctorSpecialitySearchFragment() {
		super();
	}

	public ByDoctorSpecialitySearchFragment(String tag) {
		super();
		this.sourceTag = tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_by_speciality,
				container, false);
		searchResultList = (ListView) rootView
				.findViewById(R.id.lstSearchResult);
		specialityList = (ListView) rootView.findViewById(R.id.lstSpeciality);
		searchEdit = (EditText) rootView.findViewById(R.id.edtSearch);
		specialityLayout = (LinearLayout) rootView
				.findViewById(R.id.lnrSpeciality);
		doctorSearchLayout = (LinearLayout) rootView
				.findViewById(R.id.lnrDoctorSearch);
		specialityNameText = (TextView) rootView
				.findViewById(R.id.txtSpecialityName);
		noDataText = (XtrTextView) rootView
				.findViewById(R.id.txtNoData);
		closeButton = (ImageButton) rootView.findViewById(R.id.imgClose);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity().getApplicationContext();
		doctorList = new LinkedList<Doctor>();
		locationIdsByCity = new LinkedHashMap<Integer, LinkedList<Long>>();
		cityIds = new LinkedList<Integer>();
		dbHandler = ((CoreSystemContext) context).getDbHandler();
		this.specializations = new ArrayList<DoctorSpecialization>();
		this.preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(context);
		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);
		Bundle bundle = getArguments();
		// With a locationId argument the doctor search is limited to that hospital's location and
		// account; without it every location is searched.
		if (bundle != null && bundle.containsKey("locationId")) {
			hospital = ((CoreSystemContext) super.context)
					.getHospitalByLocationId(bundle.getLong("locationId"));
		}
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change cancels the pending filter and reposts it 200 ms later, so the
				// speciality query runs once the user has paused typing for 200 ms rather than on
				// every keystroke.
				searchText = s.toString();
				handler.removeCallbacks(filterRunnable);
				handler.postDelayed(filterRunnable, 200);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		closeButton.setOnClickListener(this);
		doctorAdapter = new DoctorAdapter<Doctor>(getActivity(), sourceTag,
				this);
		searchResultList.setAdapter(doctorAdapter);
		specialityList.setOnItemClickListener(this);
		searchResultList.setOnItemClickListener(this);
		searchResultList.setOnScrollListener(loadMoreListener);
		this.specialityAdapter = new SpecialityAdapter(context);
		// Only the specialities are shown at first; doctor loads wait for a speciality click.
		reloadSpecialities();
	}

	Runnable filterRunnable = new Runnable() {

		@Override
		public void run() {
			reloadSpecialities();

		}
	};

	/**
	 * Replaces the list with the full one or the one matching searchText, then sets the adapter
	 * again; the adapter reads the specializations field on every call, so re-setting it makes the
	 * ListView re-read the count and rows of the new list.
	 */
	private void reloadSpecialities() {
		specializations.clear();
		if (DeviceUtilities.isNullOrEmpty(searchText)) {
			specializations = new DoctorSpecialization()
					.getSpecializationList();
		} else {
			specializations = new DoctorSpecialization()
					.getSpecializationList(searchText);
		}
		specialityList.setAdapter(specialityAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Defaults of "0.0" mean no stored position, in which case locations are ordered by the
		// stored city instead.
		String latitude = preferenceManager.getStringValue("LATITUDE", "0.0");
		String longitude = preferenceManager.getStringValue("LONGITUDE", "0.0");
		String city = preferenceManager.getStringValue("CITY", "0.0");
		// Escape quotes so the city name cannot break out of the SQL literal
		String escapedCity = city != null ? city.replace("'", "''") : null;
		// With a position, locations sort by squared latitude and longitude difference from it,
		// nearest first; without one, the descending sort on the city comparison puts rows in the
		// stored city first.
		String locationQuery = latitude != null && (!latitude.equals("0.0")) ? "select l.location_id, l.city_id from Location l "
				+ " where l.isDeleted = 0 and  l.account_id "
				+ " IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0)"
				+ " order by"
				+ " (("
				+ latitude
				+ " - latitude) * ("
				+ latitude
				+ " - latitude) + ("
				+ longitude
				+ " - longitude) * ( "
				+ longitude
				+ " - longitude))"
				: "select l.location_id, l.city_id from Location l "
						+ " where l.isDeleted = 0 and  l.account_id "
						+ " IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0)"
						+ " order by city = '" + escapedCity + "' desc";
		// Rebuilt on each resume. Example: rows (location 5, city 2), (location 9, city 1),
		// (location 7, city 2) give {2: [5, 7], 1: [9]} and cityIds [2, 1].
		locationIdsByCity.clear();
		cityIds.clear();
		for (Location location : ((Location) new Location()).<Location>getAll(
				locationQuery, true)) {
			LinkedList<Long> ids = locationIdsByCity
					.get(location.getCity_id());
			if (ids == null) {
				ids = new LinkedList<Long>();
			}
			ids.add(location.getLocation_id());
			locationIdsByCity.put(location.getCity_id(), ids);
		}
		cityIds.addAll(locationIdsByCity.keySet());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both lists share this listener, so the clicked list's view id selects the branch.
		switch (parent.getId()) {
		case R.id.lstSpeciality:
			this.selectedSpeciality = specializations.get(position);
			// Paging is reset before the load so the new speciality starts at the first city with
			// offset 0 and replaces the previous results.
			resetList();
			scheduleLoad();
			break;
		case R.id.lstSearchResult:
			// Positions at or beyond the adapter count are ignored, so a click on a row the
			// adapter does not hold does nothing.
			if (position < doctorAdapter.getCount()) {
				Doctor doctor = (Doctor) doctorAdapter.getItem(position);
				// When opened from the care team search, the picked doctor is added to the care
				// team and this screen is closed instead of showing details.
				if (sourceTag != null
						&& sourceTag
								.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
										.getSimpleName())) {
					((XtrMasterScreen) activity).addDoctorToCareTeam(doctor);
					getActivity().onBackPressed();
				} else {
					DoctorDetailsFragment details = DoctorDetailsFragment
							.newInstance();
					Bundle args = new Bundle();
					// Selsadex doctors are identified by doctor ID, all others by person ID.
					args.putString("selectedDoctorId",
							doctor.isFromSelsadex() ? doctor.getDoctorID()
									: doctor.getPersonID());
					args.putLong("locationId", doctor.getLocationId());
					args.putByteArray("imageBytes",
							doctor.getProfileImageBytes());
					args.putString("from", sourceTag);
					if (sourceTag != null
							&& sourceTag
									.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
											.getSimpleName())) {
						((XtrMasterScreen) getActivity()).backPressed();
					}
					details.setArguments(args);
					// The details fragment takes over the parent's target fragment and is shown in
					// the parent container through IParentFragmentController.
					details.setTargetFragment(getParentFragment()
							.getTargetFragment());
					((IParentFragmentController) getParentFragment())
							.switchBetweenNestedFragment(details);
				}
			}
			break;
		}

	}

	/**
	 * Reads the outer specializations field rather than a copy, so it always shows whatever list
	 * reloadSpecialities last assigned.
	 */
	public class SpecialityAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;
		ViewHolder holder;

		public SpecialityAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return specializations.size();
		}

		@Override
		public DoctorSpecialization getItem(int position) {
			return specializations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and its label cached in a ViewHolder only when there is no view to
			// reuse; otherwise the cached holder is taken from the view's tag.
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
			DoctorSpecialization speciality = getItem(position);
			holder.label.setText(speciality.getSpecialization());
			return convertView;
		}

		private final class ViewHolder {
			TextView label;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgClose:
			// Returns to the speciality list; paging state is left as it is and is reset on the
			// next speciality click.
			specialityLayout.setVisibility(View.VISIBLE);
			doctorSearchLayout.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> list,
			final Action action, long fragmentId) {
		// With no activity the update is dropped; otherwise the work is posted to the UI thread
		// because the reload changes views.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only a deletion while doctors of a speciality are shown triggers a reload,
					// run at once rather than through scheduleLoad.
					if (ByDoctorSpecialitySearchFragment.this.selectedSpeciality != null
							&& action == Action.DELETE) {
						resetList();
						refreshDoctorList(
								ByDoctorSpecialitySearchFragment.this,
								ByDoctorSpecialitySearchFragment.this.selectedSpeciality);
					}
				}
			});
		}

	}

	/**
	 * Clears the shown doctors and returns paging to the first page of the first city; the scroll
	 * listener is reset too, so its page numbers start again from the beginning.
	 */
	private void resetList() {
		doctorAdapter.clearList();
		locationIndex = 0;
		pageIndex = 0;
		pageOffset = 0;
		if (loadMoreListener != null) {
			loadMoreListener.resetValues();
		}
	}

	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			refreshDoctorList(ByDoctorSpecialitySearchFragment.this,
					ByDoctorSpecialitySearchFragment.this.selectedSpeciality);
		}
	};

	/**
	 * Called by the scroll listener and directly from refreshDoctorList; records the page number
	 * and schedules a load only while unsearched cities remain, which ends the chain of loads.
	 */
	XtrLoadMoreScrollListener loadMoreListener = new XtrLoadMoreScrollListener() {
		@Override
		public void onLoadMore(int pageNo, int totalItemsCount) {
			pageIndex = pageNo;
			if (locationIndex < cityIds.size()) {
				scheduleLoad();
			}
		}
	};

	/**
	 * Cancels any pending load before posting a new one 300 ms later, so rapid clicks or scroll
	 * events lead to a single query.
	 */
	private void scheduleLoad() {
		handler.removeCallbacks(loadRunnable);
		handler.postDelayed(loadRunnable, 300);
	}

	// Loads the next page of doctors for the speciality, working through the
	// locations one city at a time.
	private static void refreshDoctorList(
			final ByDoctorSpecialitySearchFragment fragment,
			final DoctorSpecialization speciality) {
		PrxLogger.i("TAG", "Referesh, refreshing list");
		fragment.specialityLayout.setVisibility(View.GONE);
		fragment.doctorSearchLayout.setVisibility(View.VISIBLE);
		fragment.specialityNameText.setText(" : "
				+ speciality.getSpecialization());
		String query = "select  d.account_id ,d.genderId, d.profileImage, d.doctorId,"
				+ " d.fname, d.lname, d.specializationId, d.lastTimestamp,d.userId,"
				+ "d.prefixId,d.degree,d.cellphone,d.workphone,d.email,d.isDeleted,"
				+ "d.isDemo, "
				+ "l.latitude, l.longitude, l.area, l.city,"
				+ "l.location_name, l.state, l.country, l.zipcode, l.location_id from Doctor d join "
				+ "UserLocation ul on d.userId = ul.user_id join Location l";
		String locationFilter = " where "
				+ "d.isDeleted = 0 "
				+ "and d.isDemo = 0 and l.isDeleted = 0 and ul.is_deleted = 0 and d.specializationId = "
				+ speciality.getSpecializationId() + "";
		// With a hospital, the Location join is pinned to that hospital's location and account;
		// otherwise doctors are joined to every location linked to them through UserLocation.
		query = fragment.hospital != null ? (query + " on l.location_id = "
				+ fragment.hospital.getLocation_id() + " and ul.location_id ="
				+ fragment.hospital.getLocation_id() + " and d.account_id = "
				+ fragment.hospital.getAccount_id()) : (query + " on l.location_id = ul.location_id");
		query = query + " join AccountConfiguration ac on l.account_id = ac.account_id";
		// Once every city has been searched, or there were no cities, nothing is queried and the
		// no-data text is shown.
		if (fragment.locationIndex >= fragment.cityIds.size()) {
			fragment.searchResultList.setVisibility(View.INVISIBLE);
			fragment.noDataText.setVisibility(View.VISIBLE);
			return;
		}
		// This indexes the current city, whose location ids form the IN list.
		int cityId = fragment.cityIds.get(fragment.locationIndex);
		PrxLogger.i("TAG", "SEARCH, locationIndex = " + fragment.locationIndex);
		StringBuilder builder = new StringBuilder();
		// Example: with pageOffset 20 and pageSize 20 the query ends in "limit 20,20", rows 21 to
		// 40 of the current city's doctors ordered by first name.
		builder.append(locationFilter).append(" and l.location_id IN (")
				.append(TextUtils.join(",", fragment.locationIdsByCity.get(cityId))).append(")")
				.append(" and ac.isDeleted = 0 and ac.code = 'ENABLE_QIKWELL'" +
						" and ac.value = 'YES'")
				.append(" order by d.fname").append(" limit ").append(fragment.pageOffset)
				.append(",").append(fragment.pageSize);
		query += builder.toString();
		// The offset advances before the result is known; a short page below sets it back to 0.
		fragment.pageOffset += fragment.pageSize;
		fragment.doctorList = new Doctor()
				.getDoctorList(
						fragment.context,
						query,
						true,
						fragment.preferenceManager.getStringValue(
								"LATITUDE", "0.0"),
						fragment.preferenceManager.getStringValue(
								"LONGITUDE", "0.0"),
						fragment.preferenceManager
								.getStringValue("CITY", ""));
		PrxLogger.i("TAG", "SEARCH, doctorList size= " + fragment.doctorList.size());
		// A page shorter than pageSize means this city has no more doctors, so the next query
		// moves to the next city from offset 0; for example, 7 doctors returned increments
		// locationIndex and sets pageOffset to 0.
		if (fragment.doctorList.size() < fragment.pageSize) {
			fragment.locationIndex++;
			fragment.pageOffset = 0;
			PrxLogger.i("TAG", "SEARCH, locationIndex 1= " + fragment.locationIndex);
		}
		if (fragment.doctorList.size() > 0) {
			// Page 0 replaces the adapter's list and sets the adapter again; later pages are
			// appended and the list is notified.
			if (fragment.pageIndex == 0) {
				PrxLogger.i("TAG", "Referesh, page no is 0 so setting adapter");
				fragment.doctorAdapter
						.setDoctorList(fragment.doctorList);
				fragment.searchResultList
						.setAdapter(fragment.doctorAdapter);
			} else {
				PrxLogger.i("TAG", "Referesh, page no is not 0 so notify adapter");
				fragment.doctorAdapter
						.addItems(fragment.doctorList);
				fragment.doctorAdapter.notifyDataSetChanged();
			}
		}
		// The empty state follows the adapter's total, not this page, so an empty later page keeps
		// earlier results visible.
		if (fragment.doctorAdapter.getCount() > 0) {
			fragment.noDataText.setVisibility(View.GONE);
			fragment.searchResultList.setVisibility(View.VISIBLE);
		} else {
			fragment.searchResultList.setVisibility(View.INVISIBLE);
			fragment.noDataText.setVisibility(View.VISIBLE);
		}
		PrxLogger.i("TAG", "Referesh, locationIndex = " + fragment.locationIndex);
		// With nothing shown yet, onLoadMore(0, 0) keeps pageIndex at 0 so the next city's results
		// replace the list; it schedules a load only while cities remain, so empty cities are
		// skipped until one has doctors or all are searched.
		if (fragment.doctorAdapter.getCount() == 0) {
			PrxLogger.i("TAG", "Referesh, adapter count is 0");
			PrxLogger.i("TAG", "Referesh, city list size in if = " + fragment.cityIds.size());
			fragment.loadMoreListener.onLoadMore(0, 0);
		} else if (fragment.doctorList.size() <= 10
				&& fragment.locationIndex < fragment.cityIds.size()) {
			PrxLogger.i("TAG", "Referesh, doctorList count is = " + fragment.doctorList.size());
			PrxLogger.i("TAG", "Referesh, city list size in else = " + fragment.cityIds.size());
			fragment.loadMoreListener.onLoadMore(fragment.pageIndex + 1, 0);
		}
	}

}
