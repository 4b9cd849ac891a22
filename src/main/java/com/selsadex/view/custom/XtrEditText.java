/*
 * Edit text that loads an asset font named by the customFont attribute, or a default font name
 * when the attribute is empty.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.model.Constants;

/**
 * This class is used to create custom font edittext.
 *
 */
public class XtrEditText extends EditText {

	private String defaultFont = Constants.blankBk;
	private boolean focusEnabled = true;

	public XtrEditText(Context context) {
		super(context);
	}

	public XtrEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public XtrEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * Only the XML-based constructors call this; the attributes are recycled after the font
	 * attempt.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray styledAttribs = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewPlus);

		setCustomFont(context,
				styledAttribs.getString(R.styleable.TextViewPlus_customFont));
		styledAttribs.recycle();
	}

	/**
	 * Empty or null names fall back to the default font. Each call creates a new Typeface from
	 * assets without caching; a failure is logged and returns false, keeping the current typeface.
	 */
	public boolean setCustomFont(Context ctx, String asset) {

		if (TextUtils.isEmpty(asset)) {
			asset = defaultFont;
		}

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

} // end of XtrEditText
