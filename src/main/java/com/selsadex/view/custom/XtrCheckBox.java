/*
 * Checkbox that applies an asset font when inflated from XML, falling back to a default font name
 * when none is given, and shares loaded typefaces through a class-wide cache.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.selsadex.R;
import com.selsadex.model.Constants;

/**
 * This class is used to add custom style Checkbox
 *
 */
public class XtrCheckBox extends CheckBox {

	/**
	 * Shared by all instances and keyed by asset name; the cache holds at most 12 typefaces and
	 * drops the least recently used one beyond that.
	 */
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(
			12);
	private String defaultFont = Constants.blankBk;

	public XtrCheckBox(Context context) {
		super(context);
	}

	public XtrCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public XtrCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray styledAttribs = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewPlus);

		// The finally block recycles the attributes even if loading the font throws.
		try {
			setCustomFont(context,
					styledAttribs
							.getString(R.styleable.TextViewPlus_customFont));
		} finally {
			styledAttribs.recycle();
		}
	}

	/**
	 * Empty or null names become the default font. Edit mode skips loading so layout previews
	 * still render. Exceptions from createFromAsset are not caught, and the method returns true
	 * whenever it completes.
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
			// OR keeps the existing paint flags and adds subpixel text positioning.
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		return true;

	}
} // end of XtrCheckbox
