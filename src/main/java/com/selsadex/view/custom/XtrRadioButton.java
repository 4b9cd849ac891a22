/*
 * A RadioButton whose typeface is loaded from the app's fonts asset folder, named by the
 * customFont attribute in XML. The two constructors that take attributes read that attribute and
 * pass it to setCustomFont; the one-argument constructor applies no font. Loaded typefaces are
 * kept, keyed by font name, in a static LRU cache of up to 12 entries shared by every instance.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.selsadex.R;
import com.selsadex.model.Constants;

public class XtrRadioButton extends RadioButton
{
    /** Cache of already loaded fonts. */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    /** Default font name. */
    private String defaultFont = Constants.blankBk;

    public XtrRadioButton(Context context)
    {
        super(context);
    }

    public XtrRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyCustomFontAttributes(context, attrs);
    }

    public XtrRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyCustomFontAttributes(context, attrs);
    }

    /**
     * Applies the font named by the customFont attribute to this view.
     *
     * @param context           Context
     * @param attrs AttributeSet
     */
    private void applyCustomFontAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        try
        {
            setCustomFont(context, typedArray.getString(R.styleable.TextViewPlus_customFont));
        }
        finally
        {
            // Recycled in finally, so the TypedArray is returned even if loading the font throws.
            typedArray.recycle();
        }
    }

    /**
     * Load a TextView's font from the assets dir.
     */
    public boolean setCustomFont(Context context, String fontName)
    {
        String str = fontName;
        if (TextUtils.isEmpty(fontName)) {
            // A null or empty name falls back to defaultFont.
            str = this.defaultFont;
        }
        // In the layout editor no asset is loaded and the button keeps its default typeface.
        if (!isInEditMode())
        {
            Typeface typeface = fontCache.get(str);
            if (typeface == null)
            {
                typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", str));
                // The cache key is the resolved name, so e.g. "a.ttf" is read from fonts/a.ttf
                // once and reused by later buttons.
                fontCache.put(str, typeface);
            }
            setTypeface(typeface);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        // Reports true whether or not a font was applied.
        return true;
    }
}
