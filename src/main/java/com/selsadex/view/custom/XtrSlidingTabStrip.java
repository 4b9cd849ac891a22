/*
 * A horizontally scrolling tab strip bound to a ViewPager: one tab view per adapter page inside
 * tabsContainer, an indicator that slides under the tabs as pages scroll, an underline and
 * dividers. setViewPager must be called after the pager has an adapter; it installs
 * PageChangeForwarder as the pager's listener and builds the tabs through notifyDataSetChanged.
 * The forwarder keeps selectedPosition and selectionOffset in step with the pager, scrolls the
 * strip, triggers a redraw and passes each event on to pageChangeListener. Style setters either
 * redraw or re-run updateTabStyles over the existing tabs.
 */
package com.selsadex.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.R;

import java.util.Locale;

public class XtrSlidingTabStrip extends HorizontalScrollView
{
    /**
     * Two attribute ids read from the XML attributes in the constructor: index 0 is read as a
     * dimension for textSize and index 1 as a color for textColor.
     */
    private static final int[] textAttrs = { 16842901, 16842904 };
    /**
     * The one listener handed to the ViewPager; outside code receives its events through
     * pageChangeListener.
     */
    private final XtrSlidingTabStrip.PageChangeForwarder internalPageListener = new XtrSlidingTabStrip.PageChangeForwarder();
    /**
     * External listener that receives the page change events forwarded from the view pager.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Container for the actual tab views.
     */
    private LinearLayout tabsContainer;
    /**
     * Set by setViewPager; notifyDataSetChanged, the tab click handlers and the idle-scroll
     * handler all read it, so it must be set before any of them run.
     */
    private ViewPager viewPager;
    /**
     * Page count read in notifyDataSetChanged; scrolling, styling and drawing all index
     * tabsContainer by it, so it must match the number of tabs built.
     */
    private int tabCount;

    private Paint rectPaint;
    private Paint dividerPaint;

    /**
     * Page the indicator starts from, updated by onPageScrolled and set to the pager's current
     * item after a rebuild; it is the only value saved in instance state.
     */
    private int selectedPosition = 0;
    /**
     * Current offset of the selected position.
     */
    private float selectionOffset = 0.0F;
    /**
     * Default colors, used when the XML sets none.
     */
    private int indicatorColor = -10066330;
    private int underlineColor = 436207616;
    private int dividerColor = 436207616;

    /**
     * When true, tabs are added with zero width and weight 1 so they share the strip's width
     * equally; otherwise each tab wraps its content.
     */
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;

    /**
     * Distance kept to the left of the selected tab when scrolling; converted with the display
     * metrics in the constructor and overridable from XML.
     */
    private int scrollOffset = 52;
    /**
     * Indicator height in pixels.
     */
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    /**
     * Tab left and right padding in pixels.
     */
    private int tabPaddingLeftRight = 24;
    private int strokeWidth = 1;
    private int textSize = 12;
    private int textColor = -10066330;


    private Typeface typeface = null;

    /**
     * Style flags for the tab title text as found in {@link Typeface}.
     */
    private int typefaceStyle = Typeface.BOLD;
    /**
     * Last value passed to scrollTo, so repeated page callbacks with the same target skip the
     * call.
     */
    private int lastScrollX = 0;
    /**
     * Zero puts no background drawable on the tabs.
     */
    private int tabBackgroundResId = 0;

    /**
     * Used only to upper-case titles on API levels below 14.
     */
    private Locale locale;

    /**
     * One instance each, shared by every tab added.
     */
    private LinearLayout.LayoutParams defaultTabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;

    public XtrSlidingTabStrip(Context context) {
        this(context, null);
    }

    public XtrSlidingTabStrip(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public XtrSlidingTabStrip(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Fill viewport stretches tabsContainer to at least the strip's width, which the weighted
        // expanded tabs need to divide.
        setFillViewport(true);
        setWillNotDraw(false);


        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(tabsContainer);


        // The field defaults are converted to pixels with the display metrics first, text size
        // with a different unit code, so that they serve as defaults for the XML lookups below.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        scrollOffset = ((int)TypedValue.applyDimension(1, scrollOffset, displayMetrics));
        indicatorHeight = ((int)TypedValue.applyDimension(1, indicatorHeight, displayMetrics));
        underlineHeight = ((int)TypedValue.applyDimension(1, underlineHeight, displayMetrics));
        dividerPadding = ((int)TypedValue.applyDimension(1, dividerPadding, displayMetrics));
        tabPaddingLeftRight = ((int)TypedValue.applyDimension(1, tabPaddingLeftRight, displayMetrics));
        strokeWidth = ((int)TypedValue.applyDimension(1, strokeWidth, displayMetrics));
        textSize = ((int)TypedValue.applyDimension(2, textSize, displayMetrics));


        TypedArray typedArray = context.obtainStyledAttributes(attrs, textAttrs);
        textSize = typedArray.getDimensionPixelSize(0, this.textSize);
        textColor = typedArray.getColor(1, this.textColor);
        typedArray.recycle();


        // XML values are read as pixel sizes and override the converted defaults; values given to
        // the setters later are taken as pixels without conversion.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.XtrSlidingTabStrip);
        indicatorColor = typedArray.getColor(R.styleable.XtrSlidingTabStrip_pstsIndicatorColor, this.indicatorColor);
        underlineColor = typedArray.getColor(R.styleable.XtrSlidingTabStrip_pstsUnderlineColor, this.underlineColor);
        dividerColor = typedArray.getColor(R.styleable.XtrSlidingTabStrip_pstsDividerColor, this.dividerColor);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.XtrSlidingTabStrip_pstsIndicatorHeight, this.indicatorHeight);
        underlineHeight = typedArray.getDimensionPixelSize(R.styleable.XtrSlidingTabStrip_pstsUnderlineHeight, this.underlineHeight);
        dividerPadding = typedArray.getDimensionPixelSize(R.styleable.XtrSlidingTabStrip_pstsDividerPadding, this.dividerPadding);
        tabPaddingLeftRight = typedArray.getDimensionPixelSize(R.styleable.XtrSlidingTabStrip_pstsTabPaddingLeftRight, this.tabPaddingLeftRight);
        tabBackgroundResId = typedArray.getResourceId(R.styleable.XtrSlidingTabStrip_pstsTabBackground, this.tabBackgroundResId);
        shouldExpand = typedArray.getBoolean(R.styleable.XtrSlidingTabStrip_pstsShouldExpand, this.shouldExpand);
        scrollOffset = typedArray.getDimensionPixelSize(R.styleable.XtrSlidingTabStrip_pstsScrollOffset, this.scrollOffset);
        textAllCaps = typedArray.getBoolean(R.styleable.XtrSlidingTabStrip_pstsTextAllCaps, this.textAllCaps);
        typedArray.recycle();


        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(strokeWidth);


        defaultTabLayoutParams = new LinearLayout.LayoutParams(-2, -1);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
    }

    /**
     * Scrolls so that the tab at the given position, shifted by the given offset, is in view.
     */
    private void scrollToChild(int position, int offset)
    {
        if (tabCount != 0)
        {
            // Example: a tab left of 300, offset 40 and scrollOffset 104 give a scroll of 236; the
            // first tab at rest scrolls to its own left edge with nothing taken off.
            int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
            if (position > 0 || offset > 0) {
                newScrollX -= scrollOffset;
            }
            if (newScrollX != lastScrollX)
            {
                lastScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }


    public void setViewPager(ViewPager viewPager)
    {
        this.viewPager = viewPager;
        // The adapter must be set on the pager first, because notifyDataSetChanged reads its count
        // and titles at once.
        if (this.viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This takes the pager's single listener slot, so other code should listen through this
        // strip's setOnPageChangeListener.
        this.viewPager.setOnPageChangeListener(this.internalPageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener)
    {
        // Only stored; events reach it after PageChangeForwarder has updated the strip.
        this.pageChangeListener = pageChangeListener;
    }

    public void notifyDataSetChanged()
    {
        // All tabs are rebuilt from the adapter; call this again whenever its page count or titles
        // change.
        tabsContainer.removeAllViews();

        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount;i++)
        {
            // An adapter implementing IconViewTabProvider supplies its own view per page; any
            // other adapter must return a non-null getPageTitle for every page, since toString is
            // called on it.
            if ((viewPager.getAdapter() instanceof XtrSlidingTabStrip.IconViewTabProvider))
            {
                addTab(i, ((XtrSlidingTabStrip.IconViewTabProvider)viewPager.getAdapter()).getPageTabView(i));
            }
            else
            {
                String tabTitle = this.viewPager.getAdapter().getPageTitle(i).toString();
                TextView tv = new TextView(getContext());
                tv.setText(tabTitle);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine();
                addTab(i, tv);
            }
        }
        // Styling runs after all tabs exist, because updateTabStyles walks the first tabCount
        // children.
        updateTabStyles();

        // Child positions are known only after layout, so the scroll to the current page waits for
        // the next global layout and then removes the listener so it runs once; the removal method
        // has a new name from API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressLint({"NewApi"})
            public final void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                selectedPosition = viewPager.getCurrentItem();
                scrollToChild(selectedPosition, 0);
            }
        });
    }


    private void addTab(final int position, View tabView)
    {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                // A tap only changes the pager; the strip follows through the forwarder's
                // callbacks.
                viewPager.setCurrentItem(position);
            }
        });
        // Padding and layout params are fixed here, so new values from setTabPaddingLeftRight or
        // setShouldExpand reach tabs only when notifyDataSetChanged rebuilds them.
        tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        tabsContainer.addView(tabView, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    private void updateTabStyles()
    {
        for (int i = 0; i < tabCount; i++)
        {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundResId);
            // Custom views from IconViewTabProvider get only the background; text size, typeface,
            // color and caps apply to TextView tabs alone.
            if ((v instanceof TextView))
            {
                TextView tab = (TextView)v;
                tab.setTextSize(0, textSize);
                tab.setTypeface(typeface, typefaceStyle);
                tab.setTextColor(textColor);
                if (textAllCaps) {
                    // setAllCaps exists only from API 14; below that the text itself is
                    // upper-cased with the stored locale.
                    if (Build.VERSION.SDK_INT >= 14) {
                        tab.setAllCaps(true);
                    } else {
                        tab.setText(tab.getText().toString().toUpperCase(this.locale));
                    }
                }
            }
        }
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or before any tab exists.
        if (!isInEditMode() && tabCount != 0)
        {
            int height = getHeight();

            rectPaint.setColor(this.indicatorColor);
            View currentTab = tabsContainer.getChildAt(selectedPosition);
            float indicatorLeft = currentTab.getLeft();
            float indicatorRight = currentTab.getRight();
            // Between pages the indicator edges blend toward the next tab's, e.g. current 0 to
            // 100, next 100 to 250 and offset 0.5 give an indicator from 50 to 175; the last tab
            // has no next tab, so its offset is ignored.
            if ((selectionOffset > 0.0F) && (selectedPosition < -1 + tabCount))
            {
                View next = tabsContainer.getChildAt(1 + selectedPosition);
                float nextLeft = next.getLeft();
                float nextRight = next.getRight();
                indicatorLeft = selectionOffset * nextLeft + indicatorLeft * (1.0F - selectionOffset);
                indicatorRight = selectionOffset * nextRight + indicatorRight * (1.0F - selectionOffset);
            }
            canvas.drawRect(indicatorLeft, height - indicatorHeight, indicatorRight, height, rectPaint);
            rectPaint.setColor(this.underlineColor);
            // The underline is drawn after the indicator, across the whole container width, so
            // where the two bands overlap the underline color is on top.
            canvas.drawRect(0.0F, height - underlineHeight, this.tabsContainer.getWidth(), height, this.rectPaint);
            dividerPaint.setColor(this.dividerColor);
            // Dividers sit at the right edge of every tab but the last, inset by dividerPadding
            // from top and bottom.
            for (int j = 0; j < tabCount - 1; j++)
            {
                View tab = tabsContainer.getChildAt(j);
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    /**
     * Drawing setters only store the value and redraw; sizes are taken as pixels.
     */
    public void setIndicatorColor(int indicatorColor)
    {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int colorResId)
    {
        this.indicatorColor = getResources().getColor(colorResId);
        invalidate();
    }

    public int getIndicatorColor()
    {
        return this.indicatorColor;
    }

    public void setIndicatorHeight(int indicatorHeight)
    {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public int getIndicatorHeight()
    {
        return this.indicatorHeight;
    }

    public void setUnderlineColor(int underlineColor)
    {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int colorResId)
    {
        this.underlineColor = getResources().getColor(colorResId);
        invalidate();
    }

    public int getUnderlineColor()
    {
        return this.underlineColor;
    }

    public void setDividerColor(int dividerColor)
    {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int colorResId)
    {
        this.dividerColor = getResources().getColor(colorResId);
        invalidate();
    }

    public int getDividerColor()
    {
        return this.dividerColor;
    }

    public void setUnderlineHeight(int underlineHeight)
    {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public int getUnderlineHeight()
    {
        return this.underlineHeight;
    }

    public void setDividerPadding(int dividerPadding)
    {
        this.dividerPadding = dividerPadding;
        invalidate();
    }

    public int getDividerPadding()
    {
        return this.dividerPadding;
    }

    /**
     * Used by the next scrollToChild; the redraw alone does not move the strip.
     */
    public void setScrollOffset(int scrollOffset)
    {
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    public int getScrollOffset()
    {
        return this.scrollOffset;
    }

    public void setShouldExpand(boolean shouldExpand)
    {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand()
    {
        return this.shouldExpand;
    }

    public boolean isTextAllCaps()
    {
        return this.textAllCaps;
    }

    /**
     * Only stored; it takes effect on the next updateTabStyles run, such as from setTextSize or
     * notifyDataSetChanged.
     */
    public void setAllCaps(boolean textAllCaps)
    {
        this.textAllCaps = textAllCaps;
    }

    /**
     * Text setters re-style existing tabs at once; textSize is in pixels.
     */
    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
        updateTabStyles();
    }

    public int getTextSize()
    {
        return this.textSize;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTextColorResource(int colorResId)
    {
        this.textColor = getResources().getColor(colorResId);
        updateTabStyles();
    }

    public int getTextColor()
    {
        return this.textColor;
    }

    public void setTypeface(Typeface typeface, int typefaceStyle)
    {
        this.typeface = typeface;
        this.typefaceStyle = typefaceStyle;
        updateTabStyles();
    }

    /**
     * Only stored, like setAllCaps, and applied on the next updateTabStyles run.
     */
    public void setTabBackground(int tabBackgroundResId)
    {
        this.tabBackgroundResId = tabBackgroundResId;
    }

    public int getTabBackground()
    {
        return this.tabBackgroundResId;
    }

    public void setTabPaddingLeftRight(int tabPaddingLeftRight)
    {
        this.tabPaddingLeftRight = tabPaddingLeftRight;
        updateTabStyles();
    }

    public int getTabPaddingLeftRight()
    {
        return this.tabPaddingLeftRight;
    }

    public void onRestoreInstanceState(Parcelable state)
    {
        // The cast assumes the state came from this class's onSaveInstanceState.
        XtrSlidingTabStrip.TabStripSavedState savedState = ((XtrSlidingTabStrip.TabStripSavedState)state);
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the position is restored; selectionOffset is not saved.
        this.selectedPosition = savedState.selectedPosition;
        requestLayout();
    }


    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        XtrSlidingTabStrip.TabStripSavedState tabStrip = new XtrSlidingTabStrip.TabStripSavedState(superState);
        tabStrip.selectedPosition = selectedPosition;
        return tabStrip;
    }

    /**
     * Adapters implement this to give each page a custom tab view in place of a text title.
     */
    public static abstract interface IconViewTabProvider
    {
        public abstract View getPageTabView(int position);
    }


    /**
     * Saved state carrying selectedPosition after the base class state.
     */
    static final class TabStripSavedState extends View.BaseSavedState
    {
        public static final Creator<TabStripSavedState> CREATOR = new Creator<TabStripSavedState>()
        {
            public final XtrSlidingTabStrip.TabStripSavedState createFromParcel(Parcel source)
            {
                return new XtrSlidingTabStrip.TabStripSavedState(source);
            }

            public final XtrSlidingTabStrip.TabStripSavedState[] newArray(int size)
            {
                return new XtrSlidingTabStrip.TabStripSavedState[size];
            }
        };
        int selectedPosition;

        private TabStripSavedState(Parcel parcel)
        {
            super(parcel);
            // Read order must match writeToParcel: the base state first, then the position.
            this.selectedPosition = parcel.readInt();
        }

        public TabStripSavedState(Parcelable superState)
        {
            super(superState);
        }

        public final void writeToParcel(Parcel parcel, int flags)
        {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(this.selectedPosition);
        }
    }

    private final class PageChangeForwarder implements ViewPager.OnPageChangeListener
    {
        private PageChangeForwarder() {}

        /**
         * positionOffset lies in [0, 1) toward the next page; e.g. 0.25 on a 120-pixel tab scrolls
         * 30 pixels past that tab's position.
         */
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            selectedPosition = position;
            selectionOffset = positionOffset;
            int distance = (int)(positionOffset * tabsContainer.getChildAt(position).getWidth());
            scrollToChild(position, distance);
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        public final void onPageScrollStateChanged(int state)
        {
            // When scrolling settles, the strip snaps to the pager's current item with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE)
            {
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        /**
         * Only forwarded; selection state is kept from onPageScrolled.
         */
        public final void onPageSelected(int position)
        {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
