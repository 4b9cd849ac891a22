package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) line chart data: x labels and the line data sets.
 */
public class LineData extends ChartData {

	private final ArrayList<LineDataSet> dataSets;

	public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
		super(xVals);
		this.dataSets = dataSets;
	}

	public ArrayList<LineDataSet> getDataSets() {
		return dataSets;
	}
}
