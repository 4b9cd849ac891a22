package com.selsadex.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.view.custom.actioncards.XtrActionCardItem.VIEW_TYPE;
import com.selsadex.view.custom.actioncards.XtrActivityLevelActionCardItem;
import com.selsadex.view.custom.actioncards.XtrBaseLocationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrBloodGroupActionCardItem;
import com.selsadex.view.custom.actioncards.XtrDayScheduleActionCardItem;
import com.selsadex.view.custom.actioncards.XtrEmailActionCardItem;
import com.selsadex.view.custom.actioncards.XtrForceUpdateActionCardItem;
import com.selsadex.view.custom.actioncards.XtrMaritalStatusActionCardItem;
import com.selsadex.view.custom.actioncards.XtrReminderActionCardItem;

import java.util.LinkedList;

/**
 * Adapter of the ThingsToDo swipe list. Each card builds its own view; the adapter gives every
 * card class its VIEW_TYPE so the list hands a card only views of its own layout to reuse.
 */
public class ThingsToDoAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private LinkedList<XtrActionCardItem> items;

	public ThingsToDoAdapter(Activity activity, LinkedList<XtrActionCardItem> items) {
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);
	}

	public void setItems(LinkedList<XtrActionCardItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Drops the card the user swiped away, also from the app's cards so that it does not come back
	 * when Things to do opens again, and lets it know through onActionCardDismiss (no views are at
	 * hand here, so both view arguments are null).
	 */
	public void removeActionCard(int position) {
		if (position >= 0 && position < items.size()) {
			XtrActionCardItem card = items.remove(position);
			((CoreSystemContext) activity.getApplicationContext()).removeActionCard(card);
			card.onActionCardDismiss(null, null, position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		XtrActionCardItem card = items.get(position);
		// Push notification cards are the remaining kind.
		VIEW_TYPE type = VIEW_TYPE.NOTIFICATION;
		if (card instanceof XtrEmailActionCardItem) {
			type = VIEW_TYPE.EMAIL;
		} else if (card instanceof XtrBloodGroupActionCardItem) {
			type = VIEW_TYPE.BLOOD_GROUP;
		} else if (card instanceof XtrMaritalStatusActionCardItem) {
			type = VIEW_TYPE.MARITAL_STATUS;
		} else if (card instanceof XtrBaseLocationActionCardItem) {
			type = VIEW_TYPE.BASE_LOCATION;
		} else if (card instanceof XtrDayScheduleActionCardItem) {
			type = VIEW_TYPE.DAY_SCHEDULE;
		} else if (card instanceof XtrActivityLevelActionCardItem) {
			type = VIEW_TYPE.ACTIVITY_LEVEL;
		} else if (card instanceof XtrReminderActionCardItem) {
			type = VIEW_TYPE.REMINDER;
		} else if (card instanceof XtrForceUpdateActionCardItem) {
			type = VIEW_TYPE.FORCE_UPDATE;
		}
		return type.ordinal();
	}

	/**
	 * The Done icon of a card's layout, where it has one, hands the card's view and the list to the
	 * card's handleDoneClick, which saves what was entered and dismisses the card.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final XtrActionCardItem card = items.get(position);
		final View cardView = card.getView(inflater, activity, convertView, parent, position, getItemViewType(position));
		View done = cardView.findViewById(R.id.imgDone);
		if (done != null)
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					card.handleDoneClick(parent, cardView, position);
				}
			});
		return cardView;
	}
}
