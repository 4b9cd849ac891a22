/*
 * A ListView that holds back item clicks until a pulse animation on the tapped row has finished,
 * and makes a search bar and an external header visible whenever the list over-scrolls.
 * setOnItemClickListener keeps the caller's listener and gives the base class an inner wrapper
 * instead. The wrapper starts the animation and calls the kept listener from onAnimationEnd.
 * addHeaderView and setExternalHeaderView record the views that overScrollBy later shows.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selsadex.R;

public class XtrListView extends ListView
{
    /**
     * Kept for loading the pulse animation and for reading the display density.
     */
    private Context context;
    /**
     * The caller's listener; the base class is handed the AnimatedItemClickListener wrapper in its
     * place.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    private boolean hasOverScrollPadding;
    private int overScrollPadding;

    private View headerView;
    private View externalHeaderView;


    public XtrListView(Context context)
    {
        super(context);
        this.context = context;
        applyDensityPadding();
    }

    public void setExternalHeaderView(View headerView) {
        this.externalHeaderView = headerView;
    }

    public XtrListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        applyDensityPadding();
    }

    public XtrListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        applyDensityPadding();
    }

    public void addHeaderView(View headerView) {
        // Only the most recently added header is remembered, so overScrollBy searches that one for
        // the search bar.
        this.headerView = headerView;
        super.addHeaderView(headerView);
    }


    protected void onScrollChanged(int scrollX, int scrollY, int oldscrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldscrollX, oldScrollY);
    }

    private void applyDensityPadding()
    {
        // The padding is computed only when hasOverScrollPadding is set, as 50 times the display
        // density, e.g. 100 pixels at density 2.0.
        if (this.hasOverScrollPadding)
        {
            this.overScrollPadding = (int) (context.getResources().getDisplayMetrics().density * 50.0F);
        }
    }

    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        if(headerView!=null){
            // The search bar is found by its tag rather than an id and must be an EditText, or the
            // cast fails.
            EditText searchBar= (EditText)headerView.findViewWithTag("searchBar");
            if(searchBar!=null){
                searchBar.setVisibility(View.VISIBLE);
            }
        }

        if(externalHeaderView!=null){
            externalHeaderView.setVisibility(View.VISIBLE);
        }
        // The vertical over-scroll limit passed on is overScrollPadding, in place of the caller's
        // maxOverScrollY; the horizontal limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.overScrollPadding, isTouchEvent);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
        // The wrapper is registered even when listener is null; the row still pulses but nothing
        // is called.
        super.setOnItemClickListener(new AnimatedItemClickListener());
    }


    private final class AnimatedItemClickListener
            implements AdapterView.OnItemClickListener
    {
        private AnimatedItemClickListener() {}

        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            // A new animation and listener are created for every click.
            final Animation animation = AnimationUtils.loadAnimation(context, R.anim.pulse);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public final void onAnimationEnd(Animation animation)
                {
                    // The click arguments were captured as finals, so the listener receives the
                    // row and position from the moment of the tap.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(parent, view, position, id);
                    }
                }

                public final void onAnimationRepeat(Animation animation) {}

                public final void onAnimationStart(Animation animation) {}
            });
            view.startAnimation(animation);
        }
    }
}
