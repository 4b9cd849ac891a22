package com.github.mikephil.charting.utils;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) value formatter.
 */
public interface ValueFormatter {

	String getFormattedValue(float value);
}
