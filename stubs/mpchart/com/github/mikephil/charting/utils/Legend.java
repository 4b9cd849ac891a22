/*
 * Settings are only stored; this stub draws no legend.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) legend settings.
 */
public class Legend {

	public enum LegendForm {
		SQUARE
	}

	private LegendForm form = LegendForm.SQUARE;
	private float formSize = 8f;
	private int textColor;
	private Typeface typeface;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setFormSize(float size) {
		this.formSize = size;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
