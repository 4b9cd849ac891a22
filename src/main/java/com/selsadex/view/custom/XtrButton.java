package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.model.Constants;

/**
 * This class is custom button with animation and custom font.
 *
 */
public class XtrButton extends Button {

	private final static String logTag = XtrButton.class.getSimpleName();
	/**
	 * Shared by all buttons. It holds up to 12 typefaces keyed by asset name, so each font file is
	 * loaded only once.
	 */
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(
			12);
	private String defaultFont = Constants.blankBk;
	private View.OnClickListener clickListener;

	public XtrButton(Context context) {
		super(context);
	}

	public XtrButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public XtrButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray styledAttribs = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewPlus);

		try {
			setCustomFont(context,
					styledAttribs
							.getString(R.styleable.TextViewPlus_customFont));
		} finally {
			styledAttribs.recycle();
		}
	}

	/**
	 * An empty or null name falls back to defaultFont. Nothing is loaded in the layout editor.
	 * This always returns true, because a missing asset makes createFromAsset throw instead.
	 */
	public boolean setCustomFont(Context context, String asset) {
		if (TextUtils.isEmpty(asset)) {
			asset = defaultFont;
		}
		if (!this.isInEditMode()) {
			Typeface customFont = typefaceCache.get(asset);
			if (customFont == null) {
				customFont = Typeface.createFromAsset(context.getAssets(),
						String.format("fonts/%s", asset));
				typefaceCache.put(asset, customFont);
			}
			setTypeface(customFont);
			// The flag is OR-ed in so the existing paint flags are kept.
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		return true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only a press on an enabled button starts the pulse, and the stored listener is called
		// when the animation ends. Every other event returns false; an up or cancel reaches the
		// base class as a cancel, so its pressed state is cleared without a second click.
		if (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			MotionEvent cancelEvent = MotionEvent.obtain(event);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN
				&& isEnabled()) {
			Animation pulseAnimation = AnimationUtils.loadAnimation(
					getContext(), R.anim.pulse);

			pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (clickListener != null) {
						clickListener.onClick(XtrButton.this);
					}
				}
			});
			this.startAnimation(pulseAnimation);
			 setAnalyticEvent();
			return super.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		super.setOnClickListener(onClickListener);
		// Kept so the animation end can call it.
		clickListener = onClickListener;
	}

	/**
	 * This method is used to set Google Analytic Event It is getting call when
	 * user click on any Button Pass Event name to below method to log Event
	 * details
	 * 
	 */
	public void setAnalyticEvent() {
		/* Set Event for Google Analytic*/
		CharSequence charButton =this.getText();
		String eventName=getResources().getString(R.string.event_Button_Click);
		
		// Nothing is logged for a button with no click listener or with empty text.
		if(clickListener!=null)
		{	
			if(charButton!=null && !TextUtils.isEmpty(charButton))
			{
			String buttonText=charButton.toString();
			// Only buttons whose text matches the Resend or Next label, ignoring case, are logged.
			boolean isValidEvent=(buttonText.equalsIgnoreCase(getResources().getString(R.string.label_Button_Resend).toLowerCase())
					||  buttonText.equalsIgnoreCase(getResources().getString(R.string.label_Button_Next).toLowerCase()))?true:false;
			
				if(isValidEvent )
				{
					try
					{
							String className=clickListener.getClass().getName();
							// The category is the text after the last dot of the listener's class
							// name, so "a.b.LoginActivity$1" gives "LoginActivity$1". With no dot,
							// lastIndexOf returns -1 and the full name is used.
							String categoryName=className.substring(className.lastIndexOf(".")+1);
							XtrGoogleAnalytics.setEvent(getContext(), categoryName, eventName, buttonText);
					}
					catch(Exception e)
					{
							PrxLogger.e(logTag, "Unable to get Google analytic Category name");
					}
	
				}
			}
		}
	}

}// end of XtrButton
