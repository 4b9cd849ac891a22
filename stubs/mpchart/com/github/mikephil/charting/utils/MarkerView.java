package com.github.mikephil.charting.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) marker view: a layout shown for a highlighted entry.
 */
public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/**
	 * Fills the marker with the content of the given entry.
	 */
	public abstract void refreshContent(Entry e, int dataSetIndex);
}
