/*
 * Linear layout that turns a release inside its bounds into a pulse animation and calls its click
 * listener when the animation ends. On a release it passes the base class a cancel instead, which
 * clears the pressed state without the base click firing. The handled flag, cleared on each press,
 * decides whether later events reach the base class.
 */
package com.selsadex.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.selsadex.R;

public class XtrLinearLayout extends LinearLayout {

	private View.OnClickListener clickListener;
	/**
	 * True from a release until the next press; while true, events are not passed to the base
	 * class.
	 */
	private boolean handled = false;
	
	public XtrLinearLayout(Context context) {
		super(context);
	}
	
	public XtrLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public XtrLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()){
			// Clearing the flag lets this press and the moves after it reach the base class.
			handled = false;
		}
		
		else if(event.getAction() == MotionEvent.ACTION_UP && isEnabled()){
			handled = true;
			
			// The base class sees a cancel, so it drops the pressed state without running its own
			// click.
			MotionEvent cancelEvent = MotionEvent.obtain(event);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
			
			// A release outside the view, for example x 210 on a view 200 wide, ends with no
			// animation and no click.
			if (event.getX() < 0 || event.getX() >= getWidth()
					|| event.getY() < 0 || event.getY() >= getHeight()) {
				return false;
			}
			
			// The stored listener runs only when the pulse animation ends, not at the moment of
			// release.
			Animation pulyAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
			pulyAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(clickListener != null){
						clickListener.onClick(XtrLinearLayout.this);
					}
				}
			});
			startAnimation(pulyAnimation);
		}
		
		// After a release, the base class only sees a cancel and this returns false. The flag stays set
		// until the next press.
		return handled ? false : super.onTouchEvent(event);
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// The base class also keeps the listener, which makes the layout clickable.
		super.setOnClickListener(onClickListener);
		clickListener = onClickListener;
	}
}
