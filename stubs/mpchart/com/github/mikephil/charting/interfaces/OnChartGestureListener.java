package com.github.mikephil.charting.interfaces;

import android.view.MotionEvent;

/**
 * Stand-in for the MPAndroidChart (pre-2.0) chart gesture callbacks.
 */
public interface OnChartGestureListener {

	void onChartLongPressed(MotionEvent me);

	void onChartDoubleTapped(MotionEvent me);

	void onChartSingleTapped(MotionEvent me);

	void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
}
