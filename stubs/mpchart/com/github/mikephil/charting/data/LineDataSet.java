/*
 * Circle, fill and highlight settings are only stored; the chart in this stub never draws circles,
 * fills or highlights, unlike the library.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) line data set: the entries of one line and its style.
 */
public class LineDataSet {

	private final ArrayList<Entry> yVals;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private float lineWidth = 1f;
	private int circleColor;
	private float circleSize;
	private boolean drawFilled;
	private int fillAlpha;
	private int highLightColor;

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setCircleSize(float size) {
		this.circleSize = size;
	}

	public void setDrawFilled(boolean filled) {
		this.drawFilled = filled;
	}

	public void setFillAlpha(int alpha) {
		this.fillAlpha = alpha;
	}

	public void setHighLightColor(int color) {
		this.highLightColor = color;
	}
}
