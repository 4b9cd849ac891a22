/*
 * Only BOTTOM exists, unlike the library's several positions; no x labels are drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) x-axis label settings.
 */
public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	private XLabelPosition position = XLabelPosition.BOTTOM;
	private boolean centerXLabelText;
	private boolean avoidFirstLastClipping;
	private int spaceBetweenLabels = 4;
	private int textColor;
	private Typeface typeface;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public void setCenterXLabelText(boolean enabled) {
		this.centerXLabelText = enabled;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		this.avoidFirstLastClipping = enabled;
	}

	public void setSpaceBetweenLabels(int characters) {
		this.spaceBetweenLabels = characters;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
