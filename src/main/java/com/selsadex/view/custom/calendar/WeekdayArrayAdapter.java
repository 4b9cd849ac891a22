/*
 * Adapter that turns a list of strings into centred, non-clickable text cells. Each cell is
 * inflated fresh from a cell layout and coloured with one colour shared by every instance.
 */
package com.selsadex.view.custom.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsadex.R;

import java.util.List;

public class WeekdayArrayAdapter extends ArrayAdapter<String> {

	public WeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isEnabled, reporting every row as disabled stops the cells from being
		// selected or clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Static, so a change affects the next cells drawn by every adapter; it defaults to black.
	 */
	public static int textColor = Color.BLACK;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final TextView dayCell = (TextView) layoutInflater.inflate(R.layout.custom_calendar_weekday_cell,
				null);

		dayCell.setText(getItem(position));
		dayCell.setTextColor(textColor);
		dayCell.setGravity(Gravity.CENTER);

		return dayCell;
	}

}
