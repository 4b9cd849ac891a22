/*
 * Gives an autocomplete field a custom font and a debounced filter. Each call to performFiltering
 * cancels the previous pending run and schedules a new one on handler, so only the last text typed
 * within filterDelay is filtered. The field also filters on an empty prefix, and can refilter with
 * empty text on every focus change. The threshold read at filter time comes from filterThreshold,
 * which setThreshold never changes.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.selsadex.PrxLogger;
import com.selsadex.R;

public class XtrAutoCompleteTextView extends
		android.widget.AutoCompleteTextView {

	private boolean handleFocusChanged = true;
	private int filterThreshold;
	/**
	 * Debounce delay in milliseconds passed to postDelayed.
	 */
	int filterDelay = 500;
	/**
	 * The pending filter task, kept so the next call can cancel it before posting a new one.
	 */
	Runnable filterRunnable;
	/**
	 * Created when the view is constructed, so it posts to the looper of that thread.
	 */
	Handler handler = new Handler();

	// runs the filtering for the text and key code carried by a message
	private final Handler filterHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			XtrAutoCompleteTextView.super.performFiltering(
					(CharSequence) msg.obj, msg.arg1);
		}
	};

	public XtrAutoCompleteTextView(Context context) {
		super(context);
	}

	public XtrAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public XtrAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray styledAttribs = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewPlus);

		setCustomFont(context,
				styledAttribs.getString(R.styleable.TextViewPlus_customFont));
		styledAttribs.recycle();
	}

	/**
	 * Loads the typeface from the assets fonts folder each call, with no cache; any exception
	 * while loading is logged, leaves the current typeface in place and returns false.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);
		} catch (Exception e) {
			PrxLogger.e("TAG", "Could not get typeface: " + e.getMessage());
			return false;
		}

		setTypeface(tf);
		return true;
	}

	// let it always filter 
	@Override
	public boolean enoughToFilter() {
		// Returning true lets the drop-down filter and show even for empty text.
		return true;
	}

	/**
	 * Thresholds from callers or XML are dropped, so getThreshold keeps returning filterThreshold.
	 */
	@Override
	public void setThreshold(int threshold) {
		// ignore
	}

	public boolean isHandleFocusChanged() {
		return handleFocusChanged;
	}

	public void setHandleFocusChanged(boolean handleFocusChanged) {
		this.handleFocusChanged = handleFocusChanged;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {

		// filter with an empty text whenever the focus changes
		if (handleFocusChanged) {
			// Calls the base filter directly, so this refilter is not delayed; it runs on both
			// gaining and losing focus.
			super.performFiltering("", KeyEvent.KEYCODE_DEL);
		}

		super.onFocusChanged(focused, direction, previouslyFocusedRect);

	}

	@Override
	protected void performFiltering(final CharSequence text, final int keyCode) {

		// getThreshold returns this same field, so the value stays 0 unless the field is changed
		// elsewhere.
		filterThreshold = getThreshold();

		// Drops the task still waiting from the previous keystroke; typing "ab" then "abc" within
		// 500 ms filters only "abc".
		handler.removeCallbacks(filterRunnable);

		filterRunnable = new Runnable() {
			@Override
			public void run() {
				// With threshold 0, "a" (length 1) is filtered as "a", while empty text is passed
				// on as null.
				if (text.length() > filterThreshold)
					XtrAutoCompleteTextView.super.performFiltering(text, keyCode);
				else
					XtrAutoCompleteTextView.super.performFiltering(null, keyCode);
			}
		};

		handler.postDelayed(filterRunnable, filterDelay);

	}

	@Override
	public int getThreshold() {
		return filterThreshold;
	}

}
