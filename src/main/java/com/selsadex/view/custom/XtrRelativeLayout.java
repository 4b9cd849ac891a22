/*
 * A RelativeLayout that pulses when released and calls its click listener once the pulse animation
 * ends. onTouchEvent passes ACTION_DOWN to the base class, turns an enabled ACTION_UP into a
 * cancel for the base class plus the animation, and uses touchConsumed to keep the base class out
 * of the rest of the gesture.
 */
package com.selsadex.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.selsadex.R;

public class XtrRelativeLayout extends RelativeLayout
{
    private OnClickListener clickListener;
    /**
     * Set on an enabled ACTION_UP and cleared only on an enabled ACTION_DOWN; while it is set,
     * onTouchEvent returns false without calling super.
     */
    private boolean touchConsumed = false;

    public XtrRelativeLayout(Context context) {
        super(context);
    }

    public XtrRelativeLayout(Context context, AttributeSet paramAttributeSet)
    {
        super(context, paramAttributeSet);
    }

    @SuppressLint({"NewApi"})
    public XtrRelativeLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean bool = false;
        if ((event.getAction() == MotionEvent.ACTION_DOWN)&&isEnabled())
        {
            this.touchConsumed = false;
        } else if ((event.getAction() == MotionEvent.ACTION_UP)&&isEnabled()){

            // This marks the release as handled here. Super gets ACTION_CANCEL in place of
            // ACTION_UP, so it clears its pressed state and fires no click of its own. The listener
            // runs from onAnimationEnd instead. The flag stays set until the next ACTION_DOWN.
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
            touchConsumed=true;

            // The release is checked against the view's own bounds; e.g. with a width of 200, an
            // up at x = 210 or x = -1 ends the gesture with no pulse and no click.
            if (event.getX() < 0 || event.getX() >= getWidth()
                    || event.getY() < 0 || event.getY() >= getHeight()) {
                return false;
            }

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public final void onAnimationEnd(Animation paramAnonymousAnimation)
                {
                    if (clickListener != null) {
                        clickListener.onClick(XtrRelativeLayout.this);
                    }
                }

                public final void onAnimationRepeat(Animation paramAnonymousAnimation) {}

                public final void onAnimationStart(Animation paramAnonymousAnimation) {}
            });
            startAnimation(animation);
        }

        // After an enabled ACTION_UP this is skipped, so that event returns false.
        if (!this.touchConsumed) {
            bool = super.onTouchEvent(event);
        }
        return bool;
    }

    public void setOnClickListener(OnClickListener paramOnClickListener)
    {
        this.clickListener = paramOnClickListener;
        // Passing the listener to super also makes the view clickable, so the base class returns
        // true on ACTION_DOWN and the rest of the gesture is delivered here.
        super.setOnClickListener(paramOnClickListener);
    }
}
