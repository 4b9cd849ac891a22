/*
 * Shows, adds or edits one group of a patient's vital readings inside a parent fragment. Callers
 * set the action, group id and name, selected date and selected readings before the fragment
 * attaches; onCreateView binds the header and body views, and onActivityCreated loads the group's
 * vital metadata and either lists one date's readings or builds meter trackers filled with the
 * latest readings. The right button turns display mode into EDIT, and later saves by turning
 * tracker text into PatientVital objects that go to the activity's vital list. Results come back
 * through the notify callbacks, which restore the header and tell the nested parent to refresh.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDateFormatHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Mlov;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.VitalDetails;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHorizontalMeterView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.datetimepicker.XtrOnDateTimeSetListener;
import com.selsadex.view.custom.datetimepicker.XtrSimpleDateTimePicker;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VitalsAction;
import com.selsadex.xtremum.XtrMasterScreen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * mNewVitals holds the readings being added or edited, keyed by vital id. mUpdatedVitals collects
 * the edited ones at save time. mTrackerDetails gives each vital id its code, unit and ranges.
 */
public class HealthTrendsEditFragment extends BaseFragment implements View.OnClickListener, XtrObjectNotifyListener,
		XtrOnDateTimeSetListener {

	/**
	 * Header views. The progress bar and right button swap visibility while a save is pending.
	 */
	private LinearLayout									mHeaderLayout;
	private ImageButton										mLeftArrow;
	private XtrTextView										mHeaderText;
	private Button											mRightButton;
	private ProgressBar										mProgressBar;

	/**
	 * Only one of these scroll views is visible at a time: the list scroll for display mode, the
	 * add/edit scroll for meter trackers.
	 */
	private ScrollView										mVitalsListScroll, mVitalsAddEditScroll;
	private LinearLayout									mVitalsListContainer, mVitalsAddEditContainer;
	/**
	 * mHeightRelLayout is bound to the date/time row (rltDateTime), so the mHeight* fields show
	 * and pick the reading date, not a height.
	 */
	private RelativeLayout									mBmiRelLayout, mHeightRelLayout;
	private XtrTextView										mBmiTitle, mBmiValue, mHeightTitle,
			mHeightValue;
	private VitalsAction									mAction;
	private Fragment										mNestedParent;

	protected int											mVitalGroupId;
	protected String										mVitalGroupName;
	protected Date											mSelectedDate;
	/**
	 * Replaced in onActivityCreated with details loaded from the database, so a map passed through
	 * the setter does not survive.
	 */
	protected HashMap<Integer, VitalDetails>				mTrackerDetails;
	/**
	 * Must be set before display mode or the switch to EDIT, since both iterate it without a null
	 * check.
	 */
	protected LinkedHashMap<Integer, PatientVital>			mSelectedVitals;
	private LinkedHashMap<Integer, PatientVital>			mNewVitals, mUpdatedVitals;

	private DatabaseHandler									mDatabaseHandler;
	private LinkedHashMap<String, PHRVital>					mVitalMap;
	private LayoutInflater									mInflater;

	/**
	 * Normal BMI range, taken from the BMI detail's from/to values; BMI text is green inside it
	 * and red outside.
	 */
	float													mMin	= 0;
	float													mMax	= 0;
	private String											mBmiUnit;
	OnFragmentRefreshListener								onFragmentRefreshListener;
	private Context											mContext;
	private Activity										mActivity;
	/**
	 * Date text in "dd MMM, yyyy hh:mm:ss a" that is stamped on every saved reading; an empty
	 * value blocks saving with a toast.
	 */
	private String											mVitalDate;
	private Date											mOldVitalDate;

	/**
	 * Empty strings rather than null, so the length check in onClick and the BMI unit
	 * concatenation never meet null.
	 */
	public HealthTrendsEditFragment() {
		mBmiUnit = "";
		mVitalDate = "";
	}

	public VitalsAction getAction() {
		return mAction;
	}

	public void setAction(VitalsAction action) {
		mAction = action;
	}

	public int getSelectedVitalGroupId() {
		return mVitalGroupId;
	}

	public void setSelectedVitalGroupId(int groupId) {
		mVitalGroupId = groupId;
	}

	public String getSelectedVitalGroupName() {
		return mVitalGroupName;
	}

	public void setSelectedVitalGroupName(String groupName) {
		mVitalGroupName = groupName;
	}

	public Date getSelectedDate() {
		return mSelectedDate;
	}

	public void setSelectedDate(Date date) {
		mSelectedDate = date;
	}

	public HashMap<Integer, VitalDetails> getSelectedVitalsDetails() {
		return mTrackerDetails;
	}

	public void setSelectedVitalsDetails(
			HashMap<Integer, VitalDetails> vitalsDetails) {
		mTrackerDetails = vitalsDetails;
	}

	public LinkedHashMap<Integer, PatientVital> getSelectedvitalsByDate() {
		return mSelectedVitals;
	}

	public void setSelectedvitalsByDate(
			LinkedHashMap<Integer, PatientVital> vitalsByDate) {
		mSelectedVitals = vitalsByDate;
	}

	public Fragment getNestedParentFragment() {
		return mNestedParent;
	}

	public void setNestedParentFragment(Fragment parentFragment) {
		mNestedParent = parentFragment;
	}

	/**
	 * Implemented by the nested parent fragment, which is called with 0 after a successful save.
	 */
	public interface OnFragmentRefreshListener {
		public void onFragmentRefreshs(int result);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_health_trends_edit, container, false);
		mHeaderLayout = (LinearLayout) rootView.findViewById(R.id.inHeader);
		mLeftArrow = (ImageButton) mHeaderLayout.findViewById(R.id.imgLeft);
		mHeaderText = (XtrTextView) mHeaderLayout.findViewById(R.id.txtHeader);
		mRightButton = (Button) mHeaderLayout.findViewById(R.id.btnRight);
		mProgressBar = (ProgressBar) mHeaderLayout.findViewById(R.id.pbLoading);
		mLeftArrow.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.VISIBLE);
		mLeftArrow.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mVitalsListScroll = (ScrollView) rootView.findViewById(R.id.scrollVitalsContainer);
		mVitalsListContainer = (LinearLayout) rootView.findViewById(R.id.lnrVitalsContainer);
		mVitalsAddEditScroll = (ScrollView) rootView.findViewById(R.id.scrollVitalsAddEditContainer);
		mVitalsAddEditContainer = (LinearLayout) rootView.findViewById(R.id.lnrVitalsAddEditContainer);
		mBmiRelLayout = (RelativeLayout) rootView.findViewById(R.id.rltBMI);
		mHeightRelLayout = (RelativeLayout) rootView.findViewById(R.id.rltDateTime);
		mBmiTitle = (XtrTextView) mBmiRelLayout.findViewById(R.id.txtLeft);
		mBmiValue = (XtrTextView) mBmiRelLayout.findViewById(R.id.txtRight);
		mHeightTitle = (XtrTextView) mHeightRelLayout.findViewById(R.id.txtLeft);
		mHeightValue = (XtrTextView) mHeightRelLayout.findViewById(R.id.txtRight);
		// Tapping the date/time value opens the date/time picker through onClick.
		mHeightValue.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is cast to CoreSystemContext to reach the database handler, so
		// the app's Application class must be that type.
		mContext = getActivity().getApplicationContext();
		mActivity = getActivity();
		mDatabaseHandler = ((CoreSystemContext) mContext).getDbHandler();
		mNewVitals = new LinkedHashMap<Integer, PatientVital>();
		mUpdatedVitals = new LinkedHashMap<Integer, PatientVital>();
		// Depends on mVitalGroupId having been set through its setter before the fragment reaches
		// this point.
		mTrackerDetails = mDatabaseHandler
				.getVitalDetailsMapByGroupId(mVitalGroupId);
		// Passes a where clause on is_deleted = 0 and keys the result by vital code for
		// getVitalDisplayName.
		mVitalMap = new PHRVital().getPHRVitalMapSortByVitalCode(" where is_deleted = 0", false);
		mHeaderText.setText(mVitalGroupName);
		// EDIT is not set up here; it is reached only from display mode through the right button.
		// Any other action leaves the body empty.
		if (mAction == VitalsAction.DISPLAYSINGLEVITAL) {
			mRightButton.setText(getString(R.string.Edit));
			mBmiValue.setVisibility(View.GONE);
			mHeightValue.setVisibility(View.GONE);
			showSingleVital();
		} else if (mAction == VitalsAction.ADD) {
			mRightButton.setText(getString(R.string.Save));
			mBmiValue.setVisibility(View.VISIBLE);
			mHeightValue.setVisibility(View.VISIBLE);
			mHeightTitle.setText(getString(R.string.Date_And_Time));
			// The stored date keeps seconds, while the visible text drops them; both default to
			// the current time.
			mVitalDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(new Date(), "dd MMM, yyyy hh:mm:ss a").toString();
			mHeightValue.setText(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(new Date(), "dd MMM, yyyy hh:mm a").toString());
			populateLatestVitals();
		}
		// The nested parent must implement OnFragmentRefreshListener. The cast failure is rethrown
		// with a message naming the activity.
		try {
			onFragmentRefreshListener = (OnFragmentRefreshListener) getNestedParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(mActivity.toString() + " must implement OnFragmentRefreshListener");
		}
	}

	/**
	 * Builds one container: an optional date row, then one row per selected reading in the map's
	 * insertion order, placed at index 0 of the cleared list.
	 */
	private void showSingleVital() {
		mVitalsListScroll.setVisibility(View.VISIBLE);
		mVitalsAddEditScroll.setVisibility(View.GONE);
		mVitalsListContainer.removeAllViews();
		View rootView = mInflater.inflate(R.layout.row_vital_container, null);
		XtrTextView dateText = (XtrTextView) rootView.findViewById(R.id.txtDate);
		dateText.setVisibility(View.GONE);
		LinearLayout vitalsContainer = (LinearLayout) rootView.findViewById(R.id.lnrVitalForDate);
		if (mSelectedDate != null) {
			View vitalRowView = mInflater.inflate(R.layout.row_vital_single, null);
			XtrTextView title = (XtrTextView) vitalRowView.findViewById(R.id.txtVitalTitle);
			XtrTextView value = (XtrTextView) vitalRowView.findViewById(R.id.txtVitalValue);
			ImageView rightArrow = (ImageView) vitalRowView.findViewById(R.id.imgNext);
			title.setTextColor(getResources().getColor(R.color.tab_indicator_text_color));
			title.setText(getString(R.string.Date_And_Time));
			value.setText(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(mSelectedDate, "dd MMM, yyyy hh:mm a"));
			rightArrow.setVisibility(View.GONE);
			vitalsContainer.addView(vitalRowView);
		}

		// Keys are copied into a list so each row's index can be compared with the last index to
		// hide the divider.
		ArrayList<Integer> listOfVitalIds = new ArrayList<Integer>(mSelectedVitals.keySet());
		for (int index = 0; index < listOfVitalIds.size(); index++) {
			int vitalId = listOfVitalIds.get(index);
			PatientVital actualVital = mSelectedVitals.get(vitalId);
			VitalDetails vitalDetail = mTrackerDetails.get(actualVital.getVitalId());
			View vitalRowView = mInflater.inflate(R.layout.row_vital_single, null);
			XtrTextView title = (XtrTextView) vitalRowView.findViewById(R.id.txtVitalTitle);
			XtrTextView value = (XtrTextView) vitalRowView.findViewById(R.id.txtVitalValue);
			ImageView rightArrow = (ImageView) vitalRowView.findViewById(R.id.imgNext);
			XtrTextView unit = (XtrTextView) vitalRowView.findViewById(R.id.txtVitalUnit);
			View rowLine = vitalRowView.findViewById(R.id.hline_first);
			title.setTextColor(getResources().getColor(R.color.tab_indicator_text_color));
			rightArrow.setVisibility(View.GONE);
			unit.setVisibility(View.VISIBLE);
			title.setText(getVitalDisplayName(vitalDetail.getVitalCode()));
			float actualValue = 0.0F;
			if (actualVital != null) {
				actualValue = actualVital.getVitalValue();
			}
			if (actualValue >= vitalDetail.getFromValue()) {
				vitalDetail.getToValue();
			}
			// Whole numbers show without decimals: 72.0 % 1 is 0, so "72" is shown, while 36.6 is
			// shown as "36.6".
			float remainder = actualValue % 1.0F;
			if (remainder == 0.0F) {
				int vitalDisplayValue = (int) actualValue;
				value.setText("" + vitalDisplayValue);
			} else {
				value.setText(String.valueOf(actualValue));
			}
			unit.setText(vitalDetail.getVitalUnit());
			// The divider is hidden only under the final row.
			if (index == -1 + listOfVitalIds.size())
				rowLine.setVisibility(View.GONE);
			else {
				rowLine.setVisibility(View.VISIBLE);
			}
			vitalsContainer.addView(vitalRowView);
		}
		mVitalsListContainer.addView(rootView, 0);
	}
	/**
	 * Uses the vital's description and falls back to its name when the description is null or
	 * empty; the code must be present in mVitalMap.
	 */
	private String getVitalDisplayName(String vitalCode) {
		PHRVital phrVital = mVitalMap.get(vitalCode);
		String description = phrVital.getDescription();
		if (TextUtils.isEmpty(description))
			description = phrVital.getVitalName();
		return description;
	}
	/**
	 * For each vital in the group, takes the newest reading from the activity's vital list; a
	 * vital with no readings gets a blank PatientVital carrying only its id. Order follows
	 * mTrackerDetails.values(), which is a HashMap.
	 */
	private void populateLatestVitals() {
		mNewVitals.clear();
		LinkedHashMap<String, ArrayList<PatientVital>> map = ((XtrMasterScreen) getActivity()).getVitalList()
				.getPatientVitalsMapByVitalCode();
		for (VitalDetails details : mTrackerDetails.values()) {
			ArrayList<PatientVital> list = map.get(details.getVitalCode());
			PatientVital vital = null;
			if ((list != null) && (list.size() > 0)) {
				// newest reading first
				Collections.sort(list, new Comparator<PatientVital>() {
					@Override
					public final int compare(PatientVital vital1, PatientVital vital2) {
						final String vital1UpdateDate = vital1.getUpdatedDate();
						final String vital2UpdateDate = vital2.getUpdatedDate();
						Date vital1Date = XtrDateFormatHandler.getFormatterInstance().getDateFromString(vital1UpdateDate, "dd MMM, yyyy hh:mm:ss a");
						Date vital2Date = XtrDateFormatHandler.getFormatterInstance().getDateFromString(vital2UpdateDate, "dd MMM, yyyy hh:mm:ss a");
						return vital2Date.compareTo(vital1Date);
					}
				});
				vital = list.get(0);
			}
			// A placeholder keeps a value entry for the vital in mNewVitals when no stored reading
			// exists.
			if (vital == null) {
				vital = new PatientVital();
				vital.setVitalId(details.getVitalId());
			}
			mNewVitals.put(Integer.valueOf(details.getVitalId()), vital);
		}
		showTrackers(mNewVitals);
	}

	/**
	 * Builds one meter tracker per vital, except entries with a null reading and the HC code. The
	 * BMI entry fills the separate BMI row, and its inflated tracker is not added to the
	 * container.
	 */
	private void showTrackers(HashMap<Integer, PatientVital> vitals) {
		mVitalsListScroll.setVisibility(View.GONE);
		mVitalsAddEditScroll.setVisibility(View.VISIBLE);
		Iterator<Integer> iterator = vitals.keySet().iterator();
		while (iterator.hasNext()) {
			int keyValue = iterator.next().intValue();
			VitalDetails detail = mTrackerDetails.get(keyValue);
			PatientVital actualVital = vitals.get(Integer.valueOf(keyValue));
			// Skips a missing reading or the HC vital (case-insensitive), so no tracker view is
			// created for them.
			if ((actualVital == null) || (detail.getVitalCode().equalsIgnoreCase("HC")))
				continue;
			float actualValue = actualVital.getVitalValue();
			View rootView = mInflater.inflate(R.layout.horizontal_tracker, null);
			XtrTextView trackerLabel = (XtrTextView) rootView.findViewById(R.id.txtTrackerName);
			final XtrTextView trackerValue = (XtrTextView) rootView.findViewById(R.id.txtTrackerValue);
			XtrTextView trackerUnit = (XtrTextView) rootView.findViewById(R.id.txtTrackerUnit);
			trackerLabel.setText(getVitalDisplayName(detail.getVitalCode()));
			HashMap<String,String> vitalKeysMap = new HashMap<String, String>();
			vitalKeysMap.put("vitalId", ""+detail.getVitalId());
			vitalKeysMap.put("vitalCode", detail.getVitalCode());
			// The tag map carries the vital id and code; saveVitals and the BMI recompute read it
			// back to identify each tracker.
			trackerValue.setTag(vitalKeysMap);
			trackerUnit.setText(" " + detail.getVitalUnit());
			// BMI is detected by name, case-insensitively. The vital id stored in mBmiValue's tag
			// later signals that the group has a BMI vital.
			if (detail.getVitalName().equalsIgnoreCase("BMI")) {
				mBmiRelLayout.setVisibility(View.VISIBLE);
				mBmiTitle.setText(detail.getVitalName());
				mMin = detail.getFromValue();
				mMax = detail.getToValue();
				mBmiUnit = detail.getVitalUnit();
				// The BMI row starts at the detail's minimum value rather than a stored reading,
				// until height or weight is scrolled.
				mBmiValue.setText("" + detail.getMinValue());
				mBmiValue.setTag(Integer.valueOf(detail.getVitalId()));
			} else {
				// The BMI row is hidden only while no BMI entry has been seen yet; a BMI entry met
				// later in the iteration shows it again.
				if (mBmiValue.getTag() == null)
					mBmiRelLayout.setVisibility(View.GONE);
				final XtrHorizontalMeterView horizontalMeterView = (XtrHorizontalMeterView) rootView
						.findViewById(R.id.hmvTracker);
				horizontalMeterView.setTag(detail.getVitalCode());
				horizontalMeterView.setMinReading(detail.getMinValue());
				horizontalMeterView.setMaxReading(detail.getMaxValue());
				horizontalMeterView.setSteps(detail.getSteps());
				horizontalMeterView.setMinNormalReading(detail.getFromValue());
				horizontalMeterView.setMaxNormalReading(detail.getToValue());
				// A positive reading is colored by whether the meter judges it normal; zero or
				// less shows the minimum value in the default color.
				if (actualValue > 0.0D) {
					if (horizontalMeterView.isValueNormal(actualValue))
						trackerValue.setTextColor(getResources().getColor(R.color.scale_line_green));
					else
						trackerValue.setTextColor(getResources().getColor(R.color.scale_line_red));
					trackerValue.setText(String.valueOf(actualValue));
				} else {
					trackerValue.setText("" + detail.getMinValue());
				}
				// init runs after the range, steps and normal bounds are set, then invalidate
				// redraws the meter.
				horizontalMeterView.init();
				horizontalMeterView.invalidate();
				// The tracker is added to the container before the listener is set and before
				// scrolling to the stored value.
				mVitalsAddEditContainer.addView(rootView);
				horizontalMeterView
						.setHorizontalMeterViewListener(new XtrHorizontalMeterView.HorizontalMeterViewListener() {
							// Called as the meter scrolls: the value is recolored and shown, and
							// for height or weight the BMI is recomputed.
							@Override
							public final void getScrollPosition(XtrHorizontalMeterView horizontalMeterView,
									double reading, boolean isValueNormalFlag) {
								String bmiReadingStr = "";
								PrxLogger.i("TAG", "VALID, paramDouble = " + reading);
								PrxLogger.i("TAG", "VALID, normal = " + isValueNormalFlag);
								if (isValueNormalFlag)
									trackerValue.setTextColor(getResources().getColor(R.color.scale_line_green));
								else
									trackerValue.setTextColor(getResources().getColor(R.color.scale_line_red));
								trackerValue.setText(String.valueOf(reading));
								// recompute BMI when height or weight changes
								if (horizontalMeterView.getTag().equals("HGT")
										|| horizontalMeterView.getTag().equals("WGT")) {
									float height = 0.0F;
									float weight = 0.0F;
									float h = 0.0F;
									float w = 0.0F;
									int totalTrackers = mVitalsAddEditContainer
											.getChildCount();
									// Scans every tracker in the container and picks out height
									// and weight by the vitalCode in each value's tag. The value
									// view is found under lnrHeader's second child.
									for (int i = 0; i < totalTrackers; i++) {
										View trackerView = mVitalsAddEditContainer
												.getChildAt(i);
										RelativeLayout initialLayout = (RelativeLayout) trackerView
												.findViewById(R.id.lnrHeader);
										TextView trackerValue = (TextView) initialLayout
												.getChildAt(1)
												.findViewById(
														R.id.txtTrackerValue);
										HashMap<String, String> tagsMap = (HashMap<String, String>) trackerValue.getTag();
										String vitalCode = tagsMap.get("vitalCode");
										if (vitalCode.equals("HGT"))
											height = Float
													.parseFloat(trackerValue
															.getText()
															.toString());
										if (vitalCode.equals("WGT"))
											weight = Float
													.parseFloat(trackerValue
															.getText()
															.toString());
									}
									// BMI is weight divided by height in metres squared. For
									// example, 170 and 65 give h = 1.7 and w = 65 / 2.89 ≈ 22.49,
									// which the "0.#" pattern formats as "22.5".
									if ((height != 0) && (weight != 0)) {
										h = height / 100.0F;
										w = weight / (h * h);

										DecimalFormat decimalFormat = new DecimalFormat();
										decimalFormat
												.setMaximumFractionDigits(1);
										decimalFormat.applyPattern("0.#");

										PrxLogger.i("TAG", "BMI, weight = "
												+ weight);
										PrxLogger.i("TAG", "BMI, height = "
												+ h);
										PrxLogger.i("TAG", "BMI, BMI = " + w);

										bmiReadingStr = decimalFormat
												.format(w);
									} else {
										// With height or weight at zero, BMI becomes 0 and is
										// colored against mMin and mMax like any other reading.
										bmiReadingStr = "0";
									}
									float bmiReading = Float
											.parseFloat(bmiReadingStr);
									// The normal range is inclusive at both ends.
									if ((bmiReading >= mMin)
											&& (bmiReading <= mMax))
										mBmiValue
												.setTextColor(getResources()
														.getColor(
																R.color.scale_line_green));
									else
										mBmiValue.setTextColor(getResources()
												.getColor(R.color.scale_line_red));
									mBmiValue.setText(String
											.valueOf(bmiReading));
								}
							}
						});
				// Moves the meter to the stored reading; the placeholder's value is used for
				// vitals without readings.
				horizontalMeterView.scrollToWeight(actualValue);
			}
		}
	}

	/**
	 * Reads each tracker's displayed value, records it, then records BMI, shows progress and hands
	 * the list to the activity's vital list with this fragment as listener. The outcome arrives in
	 * notifyObjectOnSucess or notifyObjectOnError.
	 */
	private void saveVitals() {
		Date oldDate = null;
		// ADD clears mNewVitals so recordVital fills it with new objects. EDIT keeps it because
		// recordVital changes the existing objects in place.
		if (mAction == VitalsAction.ADD) {
			mNewVitals.clear();
		}
		mUpdatedVitals.clear();
		int numTrackers = mVitalsAddEditContainer.getChildCount();
		for (int i = 0; i < numTrackers; i++) {
			View trackerView = mVitalsAddEditContainer.getChildAt(i);
			RelativeLayout sublayout = (RelativeLayout) trackerView
					.findViewById(R.id.lnrHeader);
			TextView trackerValue = (TextView) sublayout.getChildAt(1)
					.findViewById(R.id.txtTrackerValue);
			
			HashMap<String, String> tagsMap = (HashMap<String, String>) trackerValue.getTag();
			int vitalId = Integer.parseInt(tagsMap.get("vitalId"));
			
			VitalDetails details = mTrackerDetails.get(Integer.valueOf(vitalId));
			float reading = Float.parseFloat(trackerValue.getText().toString());
			// mOldVitalDate is still null on the first save in EDIT, so the old date is taken from
			// the entries themselves.
			if ((mAction == VitalsAction.EDIT) && (mOldVitalDate == null)) {
				// The old date is read here, before recordVital overwrites the updated date with
				// mVitalDate. oldDate ends up as the date of the last row processed.
				PatientVital vital = mNewVitals.get(vitalId);
				String dateStr = vital.getUpdatedDate();
				oldDate = XtrDateFormatHandler.getFormatterInstance().getDateObjectFromString(dateStr, "dd MMM, yyyy hh:mm:ss a");
			}
			recordVital(vitalId, reading, details.getVitalCode(), ""
					+ details.getVitalTypeId());
		}
		// BMI is saved only when its text is non-empty and its tag holds a vital id, meaning the
		// group has a BMI vital.
		String bmi = mBmiValue.getText().toString().trim();
		if ((bmi.length() > 0) && (mBmiValue.getTag() != null)) {
			int vitalId = ((Integer) mBmiValue.getTag()).intValue();
			VitalDetails bmiDetails = mTrackerDetails.get(Integer
					.valueOf(vitalId));
			float actualReading = Float.parseFloat(mBmiValue.getText()
					.toString());
			recordVital(vitalId, actualReading, bmiDetails.getVitalCode(),
					"" + bmiDetails.getVitalTypeId());
		}
		// Hiding the right button until a callback arrives prevents a second save while one is
		// pending.
		mProgressBar.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.INVISIBLE);
		// In EDIT, the group's readings at the old date are removed before the updated ones are
		// added back.
		if (mAction == VitalsAction.EDIT) {
			if (oldDate != null)
				mOldVitalDate = oldDate;
			((XtrMasterScreen) getActivity()).getVitalList()
					.removeVitalsByDate(mVitalGroupId, mOldVitalDate);
			((XtrMasterScreen) getActivity()).getVitalList().add(new ArrayList<PatientVital>(mUpdatedVitals
					.values()), this);
		} else {
			((XtrMasterScreen) getActivity()).getVitalList().add(new ArrayList<PatientVital>(mNewVitals
					.values()), this);
		}
	}

	/**
	 * In EDIT, mutates the PatientVital already in mNewVitals, which must hold vitalId. Otherwise
	 * it builds a fresh reading for the group dated mVitalDate.
	 */
	private void recordVital(int vitalId, float value,
			String vitalCode, String vitalTypeId) {
		if (mAction == VitalsAction.EDIT) {
			PatientVital existingVital = mNewVitals
					.get(Integer.valueOf(vitalId));
			existingVital.setVitalValue(value);
			// The type code is looked up from the detail's type id, which is passed as a string.
			existingVital.setVitalType(Mlov.getMlovTableHandler()
					.getMlovCodeByMlovId(vitalTypeId));
			existingVital.setUpdatedDate(mVitalDate);
			mUpdatedVitals.put(Integer.valueOf(vitalId), existingVital);
		} else {
			PatientVital newVital = new PatientVital();
			newVital.setVitalId(vitalId);
			newVital.setVitalCode(vitalCode);
			newVital.setAbnormal(false);
			newVital.setDeleted(false);
			newVital.setLastTimestamp(null);
			newVital.setGroupId(mVitalGroupId);
			newVital.setUpdatedDate(mVitalDate);
			newVital.setVitalValue(value);
			newVital.setVitalType(Mlov.getMlovTableHandler().getMlovCodeByMlovId(vitalTypeId));
			mNewVitals.put(Integer.valueOf(vitalId), newVital);
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.imgLeft) {
			// After going back, the master screen's button is hidden when leaving ADD and shown
			// otherwise.
			getActivity().onBackPressed();
			if (mAction == VitalsAction.ADD) {
				((XtrMasterScreen) mActivity).setButtonVisibility(View.GONE);
			} else {
				((XtrMasterScreen) mActivity).setButtonVisibility(View.VISIBLE);
			}
		} else if (i == R.id.btnRight) {
			// Switches display mode to EDIT, using the selected date. mNewVitals receives the same
			// PatientVital references as mSelectedVitals, so saving also changes those entries.
			if (mAction == VitalsAction.DISPLAYSINGLEVITAL) {
				mAction = VitalsAction.EDIT;
				mRightButton.setText(getString(R.string.Save));
				mBmiValue.setVisibility(View.VISIBLE);
				mHeightValue.setVisibility(View.VISIBLE);
				mHeightTitle.setText(getString(R.string.Date_And_Time));
				mVitalDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(mSelectedDate, "dd MMM, yyyy hh:mm:ss a").toString();
				mHeightValue.setText(XtrDateFormatHandler.getFormatterInstance().changeDateFormat(mSelectedDate, "dd MMM, yyyy hh:mm a").toString());
				mNewVitals.clear();
				ArrayList<Integer> keyValue = new ArrayList<Integer>(mSelectedVitals.keySet());
				for (int j = 0; j < keyValue.size(); j++) {
					int vitalId = keyValue.get(j);
					PatientVital actualVital = mSelectedVitals.get(vitalId);
					mNewVitals.put(Integer.valueOf(vitalId), actualVital);
				}
				showTrackers(mNewVitals);
			} else if ((mAction == VitalsAction.ADD) || (mAction == VitalsAction.EDIT)) {
				if ((mVitalDate != null) && (mVitalDate.length() > 0)) {
					saveVitals();
				} else {
					Toast.makeText(mContext, getString(R.string.please_select_Date_And_Time), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// A separate if rather than an else-if, so a tap on the date value is handled no matter
		// which branch ran above.
		if (view == mHeightValue) {
			if (mAction == VitalsAction.EDIT) {
				// The picker starts at the selected date when editing, and at the current time
				// otherwise.
				XtrSimpleDateTimePicker.make("", mSelectedDate, this, getActivity().getSupportFragmentManager()).show();
			} else {
				XtrSimpleDateTimePicker.make("", new Date(), this, getActivity().getSupportFragmentManager()).show();
			}
		}
	}

	@Override
	public void notifyObjectOnSucess(final Action action) {
		// A detached fragment has no activity, so callbacks that arrive after leaving the screen
		// are ignored.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String successMsg = "";
					// Action.ADD gets the added message; every other action gets the updated
					// message.
					if (action == Action.ADD) {
						successMsg = getActivity().getString(R.string.vital_added_successfully);
					} else {
						successMsg = getActivity().getString(R.string.vital_updated_successfully);
					}
					DeviceUtilities.showToastWithMessage(mActivity, successMsg)	;
					mProgressBar.setVisibility(View.GONE);
					mRightButton.setVisibility(View.VISIBLE);
					// On success, the fragment pops itself, hides the master screen's button and
					// asks the parent to refresh with 0.
					getActivity().onBackPressed();
					((XtrMasterScreen) mActivity).setButtonVisibility(View.GONE);
					onFragmentRefreshListener.onFragmentRefreshs(0);
				}
			});
		}
	}
	/**
	 * On error, only the header is restored; the entered values stay in place so the user can save
	 * again.
	 */
	@Override
	public void notifyObjectOnError(final Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
					mRightButton.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * A date later than the device's current date is replaced by the current date with a toast.
	 * The chosen value is stored with seconds and shown in the date row.
	 */
	@Override
	public void DateTimeSet(Date dateObj) {
		if(dateObj.compareTo(DeviceUtilities.getCurrentDate()) >0){
			Toast.makeText(mContext, getString(R.string.please_enter_valid_date_and_time), Toast.LENGTH_SHORT).show();
			mVitalDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(DeviceUtilities.getCurrentDate(), "dd MMM, yyyy hh:mm:ss a").toString();
		}else{
			mVitalDate = XtrDateFormatHandler.getFormatterInstance().changeDateFormat(dateObj, "dd MMM, yyyy hh:mm:ss a").toString();
		}

		mHeightValue.setText(mVitalDate);

	}
}
