/*
 * Screen that lists "things to do" cards in a swipe-to-dismiss list, built from three sources: the
 * application's per-type card map, pending push notifications, and reminder times. A
 * property-change listener registered on the application object reloads the whole list on the UI
 * thread, and onDestroy unregisters it. Swipe dismissal removes cards through the adapter, but a
 * force-update card first asks for confirmation in an action sheet. The Close button and the back
 * key share navigateBack, which reopens the master screen when the screen was opened from a
 * notification or without a source.
 */
package com.selsadex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.ThingsToDoAdapter;
import com.selsadex.model.PushNotification;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.view.custom.actioncards.XtrNotificationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrReminderActionCardItem;
import com.selsadex.view.custom.swipelistview.XtrBaseSwipeListViewListener;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ThingsToDoActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = ThingsToDoActivity.class.getSimpleName();
	XtrSwipeListView swipeListView;
	ThingsToDoAdapter adapter;
	View noDataView;
	private Context appContext;
	private TextView headerText;
	private LinkedList<XtrActionCardItem> actionCards;
	protected SharedPreferenceManager preferenceManager;
	protected LinearLayout actionSheetLayout;
	protected XtrTextView labelOne;
	protected XtrTextView labelTwo;
	protected XtrTextView labelThree;
	private ProgressBar loadingBar;
	private Button rightButton;
	/**
	 * Value of the optional "from" extra; navigateBack compares it with "Notification".
	 */
	private String source;

	private PropertyChangeListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before super.onCreate, because BaseActivity.onCreate picks the entry
		// transition from the animation type.
		setAnimationType(TransitionAnimation.UP_DOWN);

		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_things_to_do);

		appContext = getApplicationContext();

		// Created before the listener is registered and before loadActionCards, because both add
		// to this list.
		actionCards = new LinkedList<XtrActionCardItem>();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("from"))
				source = bundle.getString("from");
		}
		// The change event may arrive on any thread, so the reload is posted to the UI thread. The
		// list is cleared first because loadActionCards only appends.
		listener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						actionCards.clear();
						loadActionCards();
						adapter.setItems(actionCards);
						swipeListView.setAdapter(adapter);
						updateListVisibility();
					}
				});

			}
		};
		((CoreSystemContext) appContext.getApplicationContext())
				.addPropertyChangeListner(listener);

		// Filled before the adapter is built so the adapter starts with the full list.
		loadActionCards();

		adapter = new ThingsToDoAdapter(this, actionCards);
		noDataView = findViewById(R.id.inNoData);
		swipeListView = (XtrSwipeListView) findViewById(R.id.lstThings);

		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		headerText = (TextView) findViewById(R.id.txtHeader);
		rightButton = (Button) findViewById(R.id.btnRight);

		actionSheetLayout = (LinearLayout) findViewById(R.id.inActionSheetDialog);

		// The three labels are looked up inside the action-sheet layout, not the whole screen.
		labelOne = (XtrTextView) actionSheetLayout.findViewById(R.id.labelOne);
		labelTwo = (XtrTextView) actionSheetLayout.findViewById(R.id.labelTwo);
		labelThree = (XtrTextView) actionSheetLayout
				.findViewById(R.id.labelThree);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.Close));
		rightButton.setOnClickListener(this);
		headerText.setText(getString(R.string.ThingsToDo));

		/** Defining listener for swipe and dismiss events */
		swipeListView
				.setSwipeListViewListener(new XtrBaseSwipeListViewListener() {
					@Override
					public void onOpened(int position, boolean toRight) {
					}

					@Override
					public void onClosed(int position, boolean fromRight) {
					}

					@Override
					public void onListChanged() {
					}

					@Override
					public void onMove(int position, float x) {
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						PrxLogger.d("swipe",
								String.format("onStartOpen %d - action %d",
										position, action));
					}

					@Override
					public void onStartClose(int position, boolean right) {
						PrxLogger.d("swipe",
								String.format("onStartClose %d", position));
					}

					@Override
					public void onClickFrontView(int position) {
						PrxLogger.d("swipe",
								String.format("onClickFrontView %d", position));
					}

					@Override
					public void onClickBackView(int position) {
						PrxLogger.d("swipe",
								String.format("onClickBackView %d", position));
					}

					@Override
					public void onDismiss(int[] reverseSortedPositions) {
						// Removals run in array order, so a descending order is needed to keep
						// later indices valid after an earlier removal.
						for (final int position : reverseSortedPositions) {
							int currentViewType = adapter
									.getItemViewType(position);
							// A force-update card is not removed at once: the action sheet opens
							// and the card stays until the user confirms with labelThree.
							if (currentViewType == XtrActionCardItem.VIEW_TYPE.FORCE_UPDATE
									.ordinal()) {
								actionSheetLayout.setVisibility(View.VISIBLE);
								// labelTwo only hides the sheet, so the card stays in the list.
								labelTwo.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										actionSheetLayout
												.setVisibility(View.GONE);
									}
								});
								labelThree
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												// position is captured by the closure, so removal
												// uses the index from the swipe even though it runs
												// on a later tap.
												adapter.removeActionCard(position);

												actionSheetLayout
														.setVisibility(View.GONE);
												// Every "_ADD" in the stored APP_UPDATE value
												// becomes "_CANCEL", and commitChanges persists it.
												String appUpdate = preferenceManager
														.getStringValue("APP_UPDATE");
												preferenceManager.addStringValue(
														"APP_UPDATE",
														appUpdate.replace(
																"_ADD",
																"_CANCEL"));
												preferenceManager.commitChanges();
											}
										});
							} else
								adapter.removeActionCard(position);
						}
						// A force-update card still waiting for confirmation counts here, so the
						// placeholder appears only once no cards at all are left.
						if (adapter.getCount() == 0) {
							swipeListView.setVisibility(View.GONE);
							showNoDataView(noDataView,
									R.drawable.placeholder_cards,
									R.string.no_task_available);
						}

					}

				});

		updateListVisibility();
	}

	private void loadActionCards() {
		// Card types are walked in enum declaration order, and each type's map is looked up by the
		// type's toString(); a type with no map adds nothing. Within one map, the sets are
		// appended in HashMap iteration order, which has no fixed order.
		HashMap<String, HashMap<Long, Set<XtrActionCardItem>>> actionCardItems = ((CoreSystemContext) appContext)
				.getActionCardItems();
		XtrActionCardItem.ACTION_CARD_TYPE[] ac_types = XtrActionCardItem.ACTION_CARD_TYPE.values();

		for (int i = 0; i < ac_types.length; i++) {

			HashMap<Long, Set<XtrActionCardItem>> map = actionCardItems
					.get(ac_types[i].toString());
			if (map != null) {
				Collection<Set<XtrActionCardItem>> values = map.values();
				for (Iterator iterator = values.iterator(); iterator.hasNext();) {

					Set<XtrActionCardItem> set = (Set<XtrActionCardItem>) iterator
							.next();

					actionCards.addAll(set);

				}
			}

		}

		// push notification cards
		PushNotification notificationManager = new PushNotification();
		// Each pending notification becomes a card once: its system notification is cancelled by
		// id and deleteByRow is called on the record right after the card is added.
		LinkedList pushNotification = notificationManager
				.getAll("", false);
		NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		XtrNotificationActionCardItem notificationCard;
		for (Object pushItem : pushNotification) {
			PushNotification item = (PushNotification) pushItem;
			notificationCard = new XtrNotificationActionCardItem(appContext, item);
			actionCards.add(notificationCard);
			notif.cancel(item.getNotificationId());
			item.deleteByRow(null);
		}

		// reminder card
		ReminderTime reminderTime;
		XtrReminderActionCardItem reminderActionCardItem;
		Reminder reminderModel = new Reminder();
		Collection<Reminder> allRem = reminderModel.getAllReminderToShow();
		// Every ReminderTime of a reminder gets its own card, inserted at index 0, so reminder
		// cards come before all other cards in reverse iteration order. For example, times t1 then
		// t2 give [t2, t1, …].
		for (Reminder r : allRem) {
			// one entry on action card for each reminder time
			LinkedList<ReminderTime> reminderTimes = r.getReminderTime();
			// A reminder with a null or empty time list adds no card.
			if (reminderTimes != null && reminderTimes.size() > 0) {
				for (ReminderTime rt : reminderTimes) {
					reminderTime = rt;
					reminderActionCardItem = new XtrReminderActionCardItem(
							appContext, r, reminderTime);
					actionCards.add(0, reminderActionCardItem);
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		((CoreSystemContext) appContext).removePropertyChangeListner(listener);
		super.onDestroy();
	}

	/**
	 * Decides from actionCards, not from the adapter's count, and reattaches the adapter so the
	 * list view redraws from it.
	 */
	private void updateListVisibility() {
		if (actionCards.size() > 0) {
			swipeListView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			swipeListView.setAdapter(adapter);
		} else {
			swipeListView.setVisibility(View.GONE);
			showNoDataView(noDataView, R.drawable.placeholder_cards,
					R.string.no_task_available);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRight) {
			navigateBack();
		}

	}

	private void navigateBack() {
		// A null or empty source counts like "Notification" (the comparison ignores case), so the
		// master screen is started by class name. CLEAR_TOP together with NEW_TASK is set because
		// the intent is built from the application context.
		if (TextUtils.isEmpty(source)
				|| source.equalsIgnoreCase("Notification")) {
			Class<?> newActivity;
			try {
				newActivity = Class
						.forName("com.selsadex.xtremum.XtrMasterScreen");

				Intent addIntent = null;
				addIntent = new Intent(appContext, newActivity);
				addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(addIntent);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The screen finishes on every path; backPressAnim runs after finish so its down-slide
		// replaces the default closing transition.
		finish();
		backPressAnim();

	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the Close button, including the jump to the master
		// screen.
		navigateBack();
	}
}
