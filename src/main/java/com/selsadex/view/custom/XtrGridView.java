/*
 * Grid view that can measure itself at the full height of all its rows, so a scrolling parent can
 * hold it without the grid scrolling by itself; when not expanded it measures as a normal
 * GridView.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class XtrGridView extends GridView {
	/**
	 * The measure spec used on the last expanded pass.
	 */
	private int measuredSize;
	/**
	 * False by default, so the grid measures normally until setExpanded(true).
	 */
	boolean expanded = false;

	public XtrGridView(Context context) {
		super(context);
	}

	public XtrGridView(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtrGridView(android.content.Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean getIsExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Calculate entire height by providing a very large height hint.
		// View.MEASURED_SIZE_MASK represents the largest height possible.
		if (getIsExpanded()) {
			measuredSize = getMeasureSize();
			// AT_MOST with the largest size lets the grid report the height of every row instead
			// of the height offered by the parent.
			super.onMeasure(widthMeasureSpec, measuredSize);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Copies the full height into the layout params so the parent lays out all rows; this
			// needs layout params, which exist once the view is in a parent.
			params.height = getMeasuredHeight();
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	private int getMeasureSize() {
		return MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK,
				MeasureSpec.AT_MOST);
	}

}
