/*
 * ViewPager whose finger swiping can be switched off: both touch callbacks hand the event to
 * ViewPager only while swipeEnabled is true.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XtrViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes until setSwipeEnable(true) is called.
     */
    private boolean swipeEnabled = false;


    public XtrViewPager(Context context) {
        super(context);
    }

    public XtrViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeEnable() {
        return swipeEnabled;
    }

    public void setSwipeEnable(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false neither claims nor consumes the gesture, so touches go on to the pages'
        // own views.
        return this.swipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipeEnabled ? super.onTouchEvent(event) : false;
    }


}
