package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) chart data base: the x-axis labels.
 */
public abstract class ChartData {

	private final ArrayList<String> xVals;

	protected ChartData(ArrayList<String> xVals) {
		this.xVals = xVals;
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}
}
