package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.model.Constants;

/**
 * Text view whose typeface is loaded by name from the assets fonts folder. The name comes from the
 * customFont attribute.
 */
public class XtrTextView extends TextView
{
    /** Cache of already loaded fonts. */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    /** Default font name. */
    private String defaultFont = Constants.blankBk;

    /**
     * This constructor reads no attributes, so no custom font is applied.
     */
    public XtrTextView(Context paramContext)
    {
        super(paramContext);
    }

    public XtrTextView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        applyCustomFontAttributes(paramContext, paramAttributeSet);
    }

    public XtrTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        applyCustomFontAttributes(paramContext, paramAttributeSet);
    }

    /**
     * Applies the font named by the customFont attribute to this view.
     *
     * @param paramContext           Context
     * @param paramAttributeSet AttributeSet
     */
    private void applyCustomFontAttributes(Context paramContext, AttributeSet paramAttributeSet)
    {
        TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.TextViewPlus);
        try
        {
            setCustomFont(paramContext, localTypedArray.getString(R.styleable.TextViewPlus_customFont));
        }
        finally
        {
            // Recycled in finally, so the TypedArray is returned even when font loading throws.
            localTypedArray.recycle();
        }
    }

    /**
     * Load a TextView's font from the assets dir.
     */
    public boolean setCustomFont(Context paramContext, String paramString)
    {
        String str = paramString;
        // A null or empty name falls back to defaultFont.
        if (TextUtils.isEmpty(paramString)) {
            str = this.defaultFont;
        }
        // Skipped in edit mode, so the editor preview keeps the default typeface; a blank name
        // (defaultFont, Constants.blankBk, is "") keeps the default typeface too.
        if (!isInEditMode() && !TextUtils.isEmpty(str))
        {
            // The cache is static and shared by all instances. It keeps up to 12 typefaces, so
            // assets are read only on a miss. For example, the name "a.ttf" loads "fonts/a.ttf".
            Typeface localTypeface = fontCache.get(str);
            if (localTypeface == null)
            {
                localTypeface = Typeface.createFromAsset(paramContext.getAssets(), String.format("fonts/%s", str));
                fontCache.put(str, localTypeface);
            }
            setTypeface(localTypeface);
            setPaintFlags(getPaintFlags() | 0x80);
        }
        // Always returns true.
        return true;
    }
}
