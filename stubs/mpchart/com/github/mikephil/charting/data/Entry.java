package com.github.mikephil.charting.data;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) entry: a value at an x index.
 */
public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
