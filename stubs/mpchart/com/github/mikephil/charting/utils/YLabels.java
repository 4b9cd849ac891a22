/*
 * Only stored; no y labels are drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) y-axis label settings.
 */
public class YLabels {

	private int labelCount = 6;
	private int textColor;
	private Typeface typeface;

	public void setLabelCount(int count) {
		this.labelCount = count;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
