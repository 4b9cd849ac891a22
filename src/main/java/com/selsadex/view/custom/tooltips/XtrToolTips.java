package com.selsadex.view.custom.tooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Help bubble shown under a view. It holds one action item whose id is the anchor view's id.
 * Tapping the bubble closes it and reports that item through OnActionItemClickListener; closing it
 * any other way (a touch outside, back) reports OnDismissListener instead, never both.
 */
public class XtrToolTips {

	/**
	 * Receives a tap on the bubble. actionId is the id of the view the tip was made for.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(XtrToolTips source, int pos, int actionId);
	}

	/**
	 * Receives the closing of the bubble when it was not tapped.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * One entry of the tip: its text and the id it reports.
	 */
	public static class ActionItem {
		private final int actionId;
		private final String title;

		public ActionItem(int actionId, String title) {
			this.actionId = actionId;
			this.title = title;
		}

		public int getActionId() {
			return actionId;
		}

		public String getTitle() {
			return title;
		}
	}

	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private final PopupWindow popup;
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;
	/** Set when the bubble itself was tapped, so its closing is not reported as a dismissal. */
	private boolean didAction;

	public XtrToolTips(Context context, View anchor, String text) {
		actionItems.add(new ActionItem(anchor.getId(), text));

		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		GradientDrawable bubble = new GradientDrawable();
		bubble.setColor(0xE0333333);
		bubble.setCornerRadius(8 * density);

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setPadding(pad, pad, pad, pad);
		textView.setBackgroundDrawable(bubble);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				didAction = true;
				popup.dismiss();
				if (itemClickListener != null)
					itemClickListener.onItemClick(XtrToolTips.this, 0, actionItems.get(0).getActionId());
			}
		});

		popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is what lets a touch outside close the window.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!didAction && dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Shows the bubble below the anchor, centred on it; the window moves above the anchor when
	 * there is no room below.
	 */
	public void show(View anchor) {
		didAction = false;
		View content = popup.getContentView();
		int maxWidth = anchor.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		content.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popup.setWidth(content.getMeasuredWidth());
		popup.showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2, 0);
	}
}
