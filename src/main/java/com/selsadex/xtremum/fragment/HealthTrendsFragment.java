/*
 * Shows a list of line charts, one for each vital that has readings for the selected family
 * member, in the order of the vital groups. onActivityCreated loads the vital definitions with a
 * query, takes the host screen's shared PatientVitalList and subscribes to it, then calls
 * refreshCharts. refreshCharts matches each definition to the readings grouped by vital code and
 * turns them into chart items through buildLineData. When the list changes, updateOnChangeInList
 * rebuilds the charts for the selected member. Tapping a chart, or the action bar's add button,
 * opens HealthTrendsDetailFragment through the parent MyFamilyFragment.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.view.custom.XtrLineChartItem;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VitalsAction;
import com.selsadex.xtremum.XtrMasterScreen;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * It shows the health trend data in Line chart format.
 * 
 */
public class HealthTrendsFragment extends FamilyDetailsBaseFragment implements
		AdapterView.OnItemClickListener, XtrListObserver {

	private ListView trendsListView;
	private Activity hostActivity;
	private Context appContext;
	/**
	 * Shared readings list owned by the host XtrMasterScreen; this fragment registers on it as an
	 * observer.
	 */
	PatientVitalList patientVitalList;
	/**
	 * Vital definitions in display order, so the chart order follows this list.
	 */
	ArrayList<PHRVital> phrVitals;
	/**
	 * Patient vitals grouped by vital code.
	 */
	private LinkedHashMap<String, ArrayList<PatientVital>> vitalsMap;

	/**
	 * Inflates the layout into the base class's rootView and sets the text shown while there are
	 * no charts.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_health_trends, container,
				false);
		trendsListView = (ListView) rootView.findViewById(R.id.lstTrends);
		setPlaceHolderString(getActivity().getString(R.string.Healthtrends));
		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.xtremum.fragment.FamilyDetailsBaseFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PrxLogger.i("TAG", "FRAGMENT, HealthTrend");

		// Kept in fields because the refreshCharts runnable and the chart items need them after
		// this method returns.
		appContext = getActivity().getApplicationContext();
		hostActivity = getActivity();

		phrVitals = new ArrayList<PHRVital>();

		// The list starts empty, so the placeholder state is applied before any data arrives.
		showOrHidePlaceHolder(phrVitals, trendsListView);

		// Subscribe to patient vitals.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				patientVitalList = ((XtrMasterScreen) getActivity())
						.getVitalList();
				PrxLogger
						.i("TAG", "FRAGMENT, HealthTrend , vitalList = "
								+ patientVitalList);

				// Ordering by group id and then sequence number keeps the charts of one vital
				// group together and in their set order.
				String query = "select pv.vital_id,  pv.vital_name,pv.vital_code,pv.vital_unit, pv.description from VitalGroup vg join PHRVital pv where vg.vital_id = pv.vital_id order by vg.group_id,vg.sequence_no";
				phrVitals = new PHRVital().getPHRVitalList(query, true);

				// Registers this fragment so that later changes to the list reach
				// updateOnChangeInList.
				patientVitalList.subscribe(HealthTrendsFragment.this);

				if (patientVitalList.getState() == State.DATA_LOADING) {
					patientVitalList.subscribe(HealthTrendsFragment.this);
				}
			}
		});
		// Builds the charts from the readings already loaded. Lifecycle callbacks run on the main
		// thread, so the runnable above has already run and phrVitals is filled.
		refreshCharts();
	}

	@Override
	public void onDestroyView() {
		// Unregisters the fragment, because later callbacks would rebuild charts into a list view
		// that no longer exists.
		patientVitalList.unsubscribe(this);
		super.onDestroyView();
	}

	/**
	 * Walks phrVitals in order and adds a chart only for codes found in the readings map, then
	 * puts the charts in the list. A vital with no readings gets no chart.
	 */
	private void refreshCharts() {
		hostActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (patientVitalList != null) {
					vitalsMap = patientVitalList.getPatientVitalsMapByVitalCode();

					ArrayList<XtrLineChartItem> dataList = new ArrayList<XtrLineChartItem>();

					for (int i = 0; i < phrVitals.size(); i++) {
						PHRVital phrVital = phrVitals.get(i);
						final String vitalCode = phrVital.getVitalCode();
						String description = phrVital.getDescription();
						// Falls back to the vital name when the description is empty, and uses the
						// result as the chart label.
						if (TextUtils.isEmpty(description)) {
							description = phrVital.getVitalName();
						}
						final String title = description;
						// A new map with one entry per chart gives buildLineData a single series,
						// and lets the tap handler know which vital the chart belongs to.
						final HashMap<String, ArrayList<PatientVital>> singleVitalMap = new HashMap<String, ArrayList<PatientVital>>();
						if (vitalsMap.containsKey(vitalCode)) {

							singleVitalMap.put(vitalCode, vitalsMap.get(vitalCode));
							final XtrLineChartItem xtrChart = new XtrLineChartItem(
									buildLineData(singleVitalMap, title), appContext);

							xtrChart.setOnChartGestureListener(new OnChartGestureListener() {

								@Override
								public void onChartSingleTapped(MotionEvent me) {
									if (null != singleVitalMap && singleVitalMap.size() > 0) {
										ArrayList<String> keysList = new ArrayList<String>(
												singleVitalMap.keySet());
										HealthTrendsDetailFragment fragPhtd = new HealthTrendsDetailFragment();
										fragPhtd.setNestedParentFragment(getParentFragment());
										fragPhtd.setAction(VitalsAction.DISPLAYVITALLIST);
										// singleVitalMap has one key, so keysList.get(0) is this chart's
										// vital code. The detail screen gets the group id of its
										// first reading.
										fragPhtd.setGroupId(singleVitalMap.get(
												keysList.get(0)).get(0)
												.getGroupId());

										((MyFamilyFragment)getParentFragment()).switchBetweenNestedFragment(fragPhtd);
									}
								}

								// Fling, double tap and long press do nothing; only a single tap
								// opens the detail screen.
								@Override
								public void onChartFling(MotionEvent me1,
										MotionEvent me2, float velocityX,
										float velocityY) {

								}

								@Override
								public void onChartDoubleTapped(MotionEvent me) {

								}

								@Override
								public void onChartLongPressed(MotionEvent me) {

								}
							}); // Add data to list
							dataList.add(xtrChart);
						}
					}
					// Pass the data to listview adapter
					ChartItemAdapter chartAdapter = new ChartItemAdapter(appContext,
							dataList);
					// The adapter's list holds only the vitals that have readings, so its
					// positions can differ from indexes into phrVitals.
					trendsListView.setAdapter(chartAdapter);
					// Applies the placeholder rule to the built charts, so an empty result brings
					// the placeholder back.
					showOrHidePlaceHolder(dataList, trendsListView);
				}
			}
		});
	}

	/**
	 * This method process map to convert map into linedata to be showed in graph.
	 * @param map vitals keyed by vital code
	 * @param label label of the data set
	 * @return the line data for the chart
	 */
	private static LineData buildLineData(
			HashMap<String, ArrayList<PatientVital>> map, String label) {
		// Makes one LineDataSet for each key. xVals is rebuilt for each key, so the x labels come
		// from the last key's readings. With the single-key maps used here, labels and points
		// always match.
		Iterator<String> iterator = map.keySet().iterator();
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		ArrayList<String> xVals = null;
		LineDataSet lineDataSet = null;
		while (iterator.hasNext()) {
			String key = iterator.next();
			ArrayList<PatientVital> vitalList = map.get(key);
			xVals = new ArrayList<String>();
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			for (int i = 0; i < vitalList.size(); i++) {
				PatientVital patientVital = vitalList.get(i);
				// Turns a timestamp in the "dd MMM, yyyy hh:mm:ss a" pattern into a day-and-month
				// label; an empty value is kept as it is.
				String canDate = patientVital.getUpdatedDate();

				if (!TextUtils.isEmpty(canDate)) {
					canDate = XtrDateFormatHandler
							.getFormatterInstance()
							.changeDateFormat(canDate,
									"dd MMM, yyyy hh:mm:ss a", "dd MMM");
				}
				// Only when exactly one reading exists is its label prefixed with four spaces;
				// with two or more readings the labels stay as formatted.
				if (vitalList.size() == 1) {
					canDate = "    " + canDate;
				}
				xVals.add(canDate);
				// The x index is the reading's position, so reading i sits over label i. For
				// example, three readings give points at x = 0, 1 and 2.
				yVals.add(new Entry(patientVital.getVitalValue().floatValue(), i));
			}

			lineDataSet = new LineDataSet(yVals, label);
			lineDataSet.setLineWidth(2f);
			lineDataSet.setCircleSize(5f);
			lineDataSet.setFillAlpha(0);
			lineDataSet.setColor(Color.WHITE);
			lineDataSet.setCircleColor(Color.WHITE);
			lineDataSet.setHighLightColor(Color.WHITE);
			// The area under the line is filled only when there is a single series, which is
			// always true for the maps built by refreshCharts.
			if (map.size() > 1) {
				lineDataSet.setDrawFilled(false);
			} else {
				lineDataSet.setDrawFilled(true);
			}
			dataSets.add(lineDataSet);
		}
		// create a data object with the datasets
		return new LineData(xVals, dataSets);
	}

	/**
	 * Convert the date obj in string.
	 * 
	 * @param date the date to format
	 * @return the date as dd/MM/yyyy
	 */
	public String getStringFromDate(Date date) {
		// Formats the date as day/month/year using the shared formatter.
		DateFormat dateFormat = XtrDateFormatHandler.getFormatterInstance()
				.getDateFormatter("dd/MM/yyyy");
		return dateFormat.format(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only logs the position and the code of the vital at that index in phrVitals.
		PrxLogger.i("TAG", "POSITION CLICKED, position = " + position);
		PrxLogger.i("TAG",
				"POSITION CLICKED, vitalCode = " + phrVitals.get(position).getVitalCode());
	}

	/**
	 * This method handles the clicks on the action bar's add icon image button.
	 * 
	 * @param activity the hosting activity
	 * @param parentFragment the parent fragment
	 */
	@Override
	public void setOnClickListener(final Activity activity,
			final Fragment parentFragment) {
		// Binds the host screen's add button to open the detail screen in group-list mode and then
		// hide the button.
		super.setOnClickListener(activity, parentFragment);
		((XtrMasterScreen) activity).addImageButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

						// Takes the activity passed in, because the button can be tapped before
						// onActivityCreated has set these fields.
						hostActivity = activity;
						appContext = activity.getApplicationContext();
						HealthTrendsDetailFragment fragPhtd = new HealthTrendsDetailFragment();
						fragPhtd.setNestedParentFragment(parentFragment);
						fragPhtd.setAction(VitalsAction.DISPLAYGROUPLIST);
						
						 ((MyFamilyFragment)parentFragment).switchBetweenNestedFragment(fragPhtd);
	
						((XtrMasterScreen) hostActivity).setButtonVisibility(View.GONE);

					}
				});
	}

	/**
	 * Passes 0 as the layout resource because getView is overridden and each XtrLineChartItem
	 * builds its own view.
	 */
	private final class ChartItemAdapter extends ArrayAdapter<XtrLineChartItem> {

		public ChartItemAdapter(final Context context,
				final List<XtrLineChartItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			XtrLineChartItem chartItem = getItem(position);
			return chartItem.getView(position, convertView, getContext());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selsadex.observer.XtrListObserver#updateOnChangeInList(java.util.ArrayList,
	 * com.selsadex.subject.Action, long)
	 */
	@Override
	public void updateOnChangeInList(ArrayList<?> dataList, Action action,
			long patientId) {
		// A detached fragment has no activity, so the callback is ignored.
		if (getActivity() != null) {

			// Redraws only when the change belongs to the member selected in the parent fragment.
			if (((MyFamilyFragment) getParentFragment()).selectedMember
					.getPatientId() == patientId) {
				refreshCharts();
			}
		}
	}
}
