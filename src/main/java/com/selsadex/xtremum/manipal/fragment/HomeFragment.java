/*
 * Acts as the home screen: it shows a set of entry points, shows or hides several of them from
 * account configuration and device config flags, and routes each tap to one of three places: a
 * nested fragment through the parent HomeContainerFragment, the master screen's menu fragment, or
 * a separate activity. onCreateView finds the views, onActivityCreated stores the activity and
 * context, wires the click listeners and schedules the first-run tooltips, and onResume refreshes
 * the notification badge from stored push notifications and reminders. The header address is read
 * from shared preferences by setAddress, which runs again whenever a result reaches
 * onActivityResult.
 */
package com.selsadex.xtremum.manipal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.analytics.XtrPiwikAgent;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.PushNotification;
import com.selsadex.model.ReminderTime;
import com.selsadex.model.ToolTip;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.tooltips.XtrToolTips;
import com.selsadex.xtremum.NewsAndUpdateActivity;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;
import com.selsadex.xtremum.fragment.BookAppointmentFragment1;
import com.selsadex.xtremum.fragment.CitySelectionFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;
import com.selsadex.xtremum.fragment.EmergencyServiceFragment;
import com.selsadex.xtremum.fragment.GetDirectionFragment;
import com.selsadex.xtremum.fragment.GetPastHealthRecordFragment;
import com.selsadex.xtremum.fragment.HealthExpressFragment;
import com.selsadex.xtremum.fragment.HomeContainerFragment;
import com.selsadex.xtremum.fragment.PaymentFragment;
import com.selsadex.xtremum.fragment.SelectFamilyMemberHospitalFragment;
import com.selsadex.xtremum.fragment.UpcomingEventsFragment1;
import com.selsadex.xtremum.manipal.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * this fragment class act as the home screen of the application. there are many
 * options available to user from here. like find a doctor, book an appointment,
 * pay bills and many other places from where he / she can go to other Fragment.
 * 
 * @see IParentFragmentController
 * @see BaseFragment
 * @see View.OnClickListener
 * @see DoctorSearchFragment
 * 
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, IParentFragmentController {

	/**
	 * Position in the tooltip list of the next tooltip to show; the runnable resets it to 0 and
	 * showToolTips advances it after each tooltip it shows.
	 */
	private int toolTipIndex = 0;
	
	// top bar button opening the upcoming events
	private ImageButton searchButton;
	// top bar button opening the things to do screen
	private ImageButton leftButton;
	// share app button
	private ImageButton chatButton;
	// txtNotificatioCount
	private TextView notificationCountText;
	// search doctor button
	private Button searchDoctorButton;
	// getDireactionLayout
	private LinearLayout getDirectionsLayout;
	// healthRecordsLayout
	private LinearLayout healthRecordsLayout;
	// EmergencyContact Layout
	private LinearLayout emergencyContactLayout;
	// Book AppointmentLayout
	private LinearLayout bookAppointmentLayout;
	// Pay BillsLayout
	private LinearLayout payBillsLayout;
	// Health Feed Layout
	private LinearLayout healthFeedLayout;

	//Health Express Layout
	private LinearLayout healthExpressLayout;

	//Health Library Layout
	private LinearLayout healthLibraryLayout;

	/**
	 * Always given the same visibility as healthExpressLayout, taken from the health express
	 * config flag.
	 */
	private View healthExpressDivider;
	// Activity
	private Activity activity;
	// Context of the current activity
	private Context context;
	// inflated layout of this fragment
	private View rootView;

	// to show the tooltip
	private Handler handler = new Handler();
	/**
	 * Posted on the handler after the delay; tooltips start only while the master screen is on
	 * page 0, and each run restarts from the first tooltip registered under this class's simple
	 * name.
	 */
	private Runnable showToolTipRunnable = new Runnable() {

		@Override
		public void run() {
			//	Show tool tip for first time users
			if (((XtrMasterScreen) activity).currentPage == 0) {
				toolTipIndex = 0;
				ToolTip temp = new ToolTip();
				ArrayList<ToolTip> toolTips = temp.getToolTips(HomeFragment.class.getSimpleName());
				showToolTips(toolTips);
			}
		}
	};
	// text view for address
	private TextView addressText;
	// sub header containing the address
	private RelativeLayout subHeaderLayout;

	

	/**
	 * Assigned inside setAddress's UI runnable and read by onClick for the CITY key.
	 */
	private SharedPreferenceManager preferenceManager;

	// shows the tool tips after a short delay
	public void showToolTip() {
		// remove any on going tool tip action
		handler.removeCallbacks(showToolTipRunnable);

		// Because pending runs are removed first, several calls within 2000 ms still fire the
		// runnable once, 2000 ms after the last call.
		handler.postDelayed(showToolTipRunnable, 2000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);

		notificationCountText = (TextView) rootView.findViewById(R.id.txtNotificatioCount);
		getDirectionsLayout = (LinearLayout) rootView.findViewById(R.id.lnrGetDirections);
		healthRecordsLayout = (LinearLayout) rootView.findViewById(R.id.lnrGetHealthRecords);
		emergencyContactLayout = (LinearLayout) rootView.findViewById(R.id.lnrEmergerncyContact);
		bookAppointmentLayout = (LinearLayout) rootView.findViewById(R.id.lnrBookAppointment);
		payBillsLayout = (LinearLayout) rootView.findViewById(R.id.lnrPayBills);

		healthFeedLayout = (LinearLayout) rootView.findViewById(R.id.lnrHealthFeed);
		healthExpressLayout = (LinearLayout) rootView.findViewById(R.id.lnrHealthExpress);
		healthLibraryLayout = (LinearLayout) rootView.findViewById(R.id.lnrHealthLibrary);

		healthExpressDivider = rootView.findViewById(R.id.healthExpressDivider);

		addressText = (TextView) rootView.findViewById(R.id.txtSubHeader);
		subHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.rltSubHeader);
		// The address sub header is forced visible on this screen and also works as the button
		// that opens city selection.
		subHeaderLayout.setVisibility(View.VISIBLE);

		searchDoctorButton = (Button) rootView.findViewById(R.id.btnSearchDoctor);

		searchButton = (ImageButton) rootView.findViewById(R.id.imgSearch);
		searchButton.setImageResource(R.drawable.ic_menu_upcoming_event);
		leftButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
		leftButton.setImageResource(R.drawable.ic_menu_cards);

		chatButton = (ImageButton) rootView.findViewById(R.id.imgChat);
		chatButton.setImageResource(R.drawable.ic_menu_share);

		
		leftButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);

		// Must run before the forceRefresh check below, which reads the health feed visibility
		// this call may change.
		applyConfigVisibility(chatButton, "ENABLE_SHARE_APP");
		applyConfigVisibility(healthFeedLayout, "ENABLE_SELSADEX_NOTIFICATION");

		// open the news and updates screen directly when requested by the application
		if (healthFeedLayout.getVisibility() == View.VISIBLE &&
				((CoreSystemContext) getActivity().getApplication()).forceRefresh) {
			// The from extra marks this launch as coming from a notification, unlike the health
			// feed tap, which sends HomeFragment.
			Intent getNewsAndUpdateUpdatePageIntent = new Intent(getActivity(), NewsAndUpdateActivity.class);
			getNewsAndUpdateUpdatePageIntent.putExtra("from", "Notification");
			getNewsAndUpdateUpdatePageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getNewsAndUpdateUpdatePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(getNewsAndUpdateUpdatePageIntent);
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// activity and context are first set here, and the tooltip runnable and showToolTips read
		// them, so showToolTip is called only at the end of this method.
		activity = getActivity();
		context = activity.getApplicationContext();
		// shows the selected address in the header
		setAddress();
		// on click listeners
		searchButton.setOnClickListener(this);
		searchDoctorButton.setOnClickListener(this);
		getDirectionsLayout.setOnClickListener(this);
		healthRecordsLayout.setOnClickListener(this);
		emergencyContactLayout.setOnClickListener(this);
		bookAppointmentLayout.setOnClickListener(this);
		payBillsLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		subHeaderLayout.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		healthFeedLayout.setOnClickListener(this);
		healthExpressLayout.setOnClickListener(this);
		healthLibraryLayout.setOnClickListener(this);

		// Unlike the share and health feed entries, health express and health library are driven
		// by device config flags rather than account configuration rows.
		if(DeviceUtilities.isConfigFlagEnable(Constants.enableHealthExpressFlag)) {
			healthExpressLayout.setVisibility(View.VISIBLE);
			healthExpressDivider.setVisibility(View.VISIBLE);
		} else {
			healthExpressLayout.setVisibility(View.GONE);
			healthExpressDivider.setVisibility(View.GONE);
		}
		if(DeviceUtilities.isConfigFlagEnable(Constants.enableHealthLibraryFlag)){
			healthLibraryLayout.setVisibility(View.VISIBLE);
		} else {
			healthLibraryLayout.setVisibility(View.GONE);
		}

		showToolTip();
	}

	@Override
	public void onResume() {
		super.onResume();
		PrxLogger.i("TAG","Home Fragment, onResume");
		PushNotification pushNotification = new PushNotification();
		LinkedList<PushNotification>  listPushNotification = pushNotification.getAll("",false);
		ReminderTime reminderTime = new ReminderTime();
		LinkedList<ReminderTime>  listReminderTimes = reminderTime.getAll(" where canShow = 1",false);
		// The badge counts every stored push notification plus the reminder times whose canShow
		// column is 1; for example, 3 notifications and 2 showable reminders give 5.
		int notificationCount = listPushNotification.size()+listReminderTimes.size();
		if(notificationCount > 0)
		{
			notificationCountText.setVisibility(View.VISIBLE);
			notificationCountText.setText(String.valueOf(notificationCount));
		}
		else
		{
			// INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
			// 0.
			notificationCountText.setVisibility(View.INVISIBLE);
		}
	}
	// to hold the tool assistance
	private XtrToolTips toolTip;

	private void showToolTips(final ArrayList<ToolTip> toolTips) {
		// Does nothing when the fragment is detached, when the index has passed the last tooltip,
		// or while the master screen's bottom menu is visible.
		if (getActivity() != null && toolTips.size() > toolTipIndex && !((XtrMasterScreen) getActivity()).isBottomMenuVisible()) {
			final ToolTip tip = toolTips.get(toolTipIndex);

			String childViewTag = tip.getChildViewTag();
			// The anchor is looked up by the tag stored with the tooltip; if it is missing or not
			// on screen, nothing is shown and toolTipIndex is not advanced, so the chain ends
			// there.
			final View childView = rootView.findViewWithTag(childViewTag);
			if (childView != null && childView.isShown()) {
				toolTip = new XtrToolTips(context, childView, tip.getTooltipText());
				toolTip.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {

					@Override
					public void onItemClick(XtrToolTips source, int pos, int actionId) {
						// Only an action whose id matches the anchor view's id marks the tip
						// viewed, persists that through updateStatus and moves on to the next
						// tooltip.
						if (actionId == childView.getId()) {
							tip.setViewed(true);
							tip.updateStatus();
							showToolTips(toolTips);
						}
					}
				});
				toolTip.setOnDismissListener(new XtrToolTips.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Dismissing also advances the chain, but only when the tooltip's first
						// action item carries the anchor view's id.
						if (toolTip.getActionItem(0).getActionId() == childView.getId()) {
							tip.setViewed(true);
							tip.updateStatus();
							showToolTips(toolTips);
						}
					}
				});
				toolTip.show(childView);
				// Advanced right after showing, so the recursive call from either listener picks
				// up the next entry; with 3 tips, the shows use indices 0, 1 and 2, and a fourth
				// call finds size 3 not greater than 3 and stops.
				toolTipIndex++;
			}
		}
	}

	/**
	 * will show the address of the user in header.
	 */
	public void setAddress() {
		if (getActivity() != null) {
			// Posted to the UI thread because it sets text on addressText; nothing happens while
			// the fragment is detached.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
					// calling the UserLocationUtil class to get the address.
					String selectedAddressWithAreaAndCity = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
					addressText.setText(selectedAddressWithAreaAndCity);
				}
			});
		}
	}

	// shows or hides the view according to the account configuration, if one exists
	private static int applyConfigVisibility(View view, String code) {
		// Looks the code up with Constants.blankBm as the enterprise code; with no matching row,
		// the view keeps its current visibility, and otherwise a value of YES in any case shows it
		// while anything else hides it.
		AccountConfiguration configuration = AccountConfiguration.getAcTableHandler()
				.getAccountConfigurationByCodeAndEnterpriseCode(code, Constants.blankBm);

		if (configuration != null) {
			if (configuration.getValue().equalsIgnoreCase("YES")) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		return 0;
	}

	public void updateView(int pos) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		PrxLogger.i("TAG", "ONACTIVITY, in DoctorSearch requestCode = " + requestCode + " resultCode = " + resultCode);
		// Any result delivered to this fragment, whatever its request or result code, re-reads the
		// header address from preferences.
		setAddress();
	}

	@Override
	public void onClick(View view) {

		Fragment nestedFragment = null;
		switch (view.getId()) {
		case R.id.imgSearch:
			// switch to upcoming event
			nestedFragment = new UpcomingEventsFragment1();
			((XtrMasterScreen) getActivity()).switchMenuFragment(nestedFragment);
			break;
		case R.id.btnSearchDoctor:
			Fragment citySelectHospitalFragment = null;
			// Without a saved CITY preference the user is sent to city selection first; with one,
			// doctor search opens with this fragment as its target under request code 128.
			if(preferenceManager.getStringValue("CITY", null) != null){
				citySelectHospitalFragment = new DoctorSearchFragment(HomeFragment.class.getSimpleName());
				citySelectHospitalFragment.setTargetFragment(this, 128);
			} else {
				citySelectHospitalFragment = new CitySelectionFragment("");
			}
			((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(citySelectHospitalFragment);
			break;
		case R.id.lnrGetHealthRecords:
			nestedFragment = new GetPastHealthRecordFragment();
			((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(nestedFragment);
			break;
			case R.id.lnrHealthExpress:
				nestedFragment = new HealthExpressFragment();
				// Logs an analytics event before navigating, passing the context field inherited
				// from BaseFragment rather than this class's own context field.
				XtrPiwikAgent.getInstance().sendEvent(super.context, "Health Express");
				((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(nestedFragment);
				break;
			case R.id.lnrGetDirections:
				nestedFragment = new GetDirectionFragment();
				((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(nestedFragment);
				break;
		case R.id.lnrEmergerncyContact:
			nestedFragment = new EmergencyServiceFragment();
			((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(nestedFragment);
			break;
		case R.id.lnrBookAppointment:
			// With the pre-registration flag on, booking starts with family member and hospital
			// selection, told through the from argument that it came from this screen; otherwise
			// the booking fragment opens directly.
			if (DeviceUtilities.isConfigFlagEnable(Constants.enablePreRegFlag)) {
				nestedFragment = new SelectFamilyMemberHospitalFragment();
				Bundle bundle = new Bundle();
				bundle.putString("from", HomeFragment.class.getSimpleName());
				nestedFragment.setArguments(bundle);
			} else {
				nestedFragment = new BookAppointmentFragment1();
			}
			((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(nestedFragment);
			break;
		case R.id.lnrPayBills:
			nestedFragment = new PaymentFragment();
			((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(nestedFragment);
			break;
		case R.id.lnrHealthFeed:
			Intent getNewsAndUpdateUpdatePageIntent = new Intent(getActivity(), NewsAndUpdateActivity.class);
			getNewsAndUpdateUpdatePageIntent.putExtra("from", "HomeFragment");
			startActivity(getNewsAndUpdateUpdatePageIntent);
			break;
		case R.id.imgLeft:
			// Things to do opens as its own activity with CLEAR_TOP and NEW_TASK and a from extra
			// naming this class.
			Intent intent = new Intent(getActivity(), ThingsToDoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("from",HomeFragment.class.getSimpleName());
			startActivity(intent);
			break;
		case R.id.rltSubHeader:
			// The header opens city selection through the master screen's menu switch rather than
			// the nested container, with this fragment as its target under request code 128.
			nestedFragment = new CitySelectionFragment("");
			nestedFragment.setTargetFragment(this, 128);
			((XtrMasterScreen) getActivity()).switchMenuFragment(nestedFragment);
			break;
		case R.id.imgChat:
			// Sends a plain-text subject and message through the system chooser, so the user picks
			// the app that receives them.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Acme Clinic App");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Track your Health Journey @Acme Clinic: https://play.google.com/store/apps/details?id=com.example.clinicapp\n \n " +
					"Track your Health Journey @Acme Clinic Patient Portal: http://portal.acmeclinic.example");
			startActivity(Intent.createChooser(shareIntent, "Share Acme Clinic App"));
			break;
		case R.id.lnrHealthLibrary:
			// Reuses the intent variable declared in the imgLeft case; the action extra tells the
			// web view screen which content to load.
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("action", "LoadHealthLibrary");
			intent.putExtra("title", "Health Library");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		default:
			break;
		}

	}

	/**
	 * This overload with a flag and a back-stack choice has an empty body; only the
	 * single-argument form forwards navigation.
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment nestedFragment, String flag,
											boolean pushInToBackStack) {
	}

	/**
	 * Forwards to the parent fragment, so this fragment must be hosted inside a
	 * HomeContainerFragment or the cast throws.
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {
		((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
	}

}
