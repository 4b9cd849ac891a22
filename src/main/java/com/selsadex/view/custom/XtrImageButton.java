package com.selsadex.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.selsadex.R;

/**
 * This class is used to add Animation  on image button click
 *
 */
public class XtrImageButton extends ImageButton {

	private View.OnClickListener clickListener;
	
	public XtrImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XtrImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtrImageButton(Context context) {
		super(context);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only a press on an enabled button starts the pulse_more animation, and the stored
		// listener is called when it ends. A release or cancel reaches the base class as a
		// cancel so the pressed state clears; all other events return false.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
			Animation pulyAnimation = AnimationUtils.loadAnimation(
					getContext(), R.anim.pulse_more);

			pulyAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (clickListener != null) {
						clickListener.onClick(XtrImageButton.this);
					}
				}
			});
			this.startAnimation(pulyAnimation);
			
			return super.onTouchEvent(event);
		}

		if (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			MotionEvent cancelEvent = MotionEvent.obtain(event);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
		}

		return false;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		super.setOnClickListener(onClickListener);
		// Kept so the animation end can call it.
		clickListener = onClickListener;
	}
	
	
}
