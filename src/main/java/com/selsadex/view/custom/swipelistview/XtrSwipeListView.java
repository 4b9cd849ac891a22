package com.selsadex.view.custom.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view whose rows can be swiped sideways. A row dragged past half its width, or flung, slides
 * out and is reported through onDismiss; any shorter drag slides it back. dismiss(position) does
 * the same from code. Taps on a row's own buttons still reach them, as a swipe only starts once the
 * finger has moved sideways past the touch slop.
 */
public class XtrSwipeListView extends ListView {

	/** The only swipe action: the row leaves the list. */
	public static final int SWIPE_ACTION_DISMISS = 1;

	private static final long ANIMATION_TIME = 250;

	private XtrBaseSwipeListViewListener swipeListener;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private VelocityTracker velocityTracker;
	private View downView;
	private int downPosition = INVALID_POSITION;
	private float downX;
	private float downY;
	private boolean swiping;
	/** A row is sliding out or back; touches wait until it is done. */
	private boolean animating;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (swipeListener != null)
				swipeListener.onListChanged();
		}
	};

	public XtrSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setSwipeListViewListener(XtrBaseSwipeListViewListener listener) {
		this.swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getAdapter();
		if (old != null)
			old.unregisterDataSetObserver(dataObserver);
		super.setAdapter(adapter);
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
	}

	/**
	 * Slides the row at the given adapter position out and then reports it through onDismiss. A
	 * row that is not on screen is reported at once.
	 */
	public void dismiss(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			performDismiss(null, position);
		} else {
			slideOut(row, position, true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleSwipe(ev, true) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev, false) || super.onTouchEvent(ev);
	}

	/**
	 * Follows one gesture. It is fed both from onInterceptTouchEvent (while a child holds the
	 * touch) and from onTouchEvent, and returns true while a row is being swiped.
	 */
	private boolean handleSwipe(MotionEvent ev, boolean intercepting) {
		if (animating)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			downView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
			if (downView != null) {
				if (velocityTracker == null)
					velocityTracker = VelocityTracker.obtain();
				velocityTracker.clear();
				velocityTracker.addMovement(ev);
			}
			return false;

		case MotionEvent.ACTION_MOVE: {
			if (downView == null || velocityTracker == null)
				return false;
			velocityTracker.addMovement(ev);
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) / 2) {
				swiping = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				if (!intercepting) {
					// Takes back the press or scroll the list itself has started.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swipeListener != null)
					swipeListener.onStartOpen(downPosition, SWIPE_ACTION_DISMISS, dx > 0);
			}
			if (swiping) {
				downView.setTranslationX(dx);
				downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / downView.getWidth()));
				if (swipeListener != null)
					swipeListener.onMove(downPosition, dx);
				return true;
			}
			return false;
		}

		case MotionEvent.ACTION_UP: {
			if (downView == null || velocityTracker == null)
				return false;
			velocityTracker.addMovement(ev);
			float dx = ev.getX() - downX;
			boolean wasSwiping = swiping;
			if (swiping) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float vx = velocityTracker.getXVelocity();
				float vy = velocityTracker.getYVelocity();
				boolean out = Math.abs(dx) > downView.getWidth() / 2
						|| (Math.abs(vx) >= minFlingVelocity && Math.abs(vy) < Math.abs(vx) && (vx > 0) == (dx > 0));
				if (out)
					slideOut(downView, downPosition, dx > 0);
				else
					slideBack(downView, downPosition, dx > 0);
			} else if (Math.abs(dx) < touchSlop && swipeListener != null) {
				swipeListener.onClickFrontView(downPosition);
			}
			resetGesture();
			return wasSwiping;
		}

		case MotionEvent.ACTION_CANCEL:
			if (swiping && downView != null)
				slideBack(downView, downPosition, downView.getTranslationX() > 0);
			resetGesture();
			return false;

		default:
			return swiping;
		}
	}

	private void resetGesture() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		downView = null;
		downPosition = INVALID_POSITION;
		swiping = false;
	}

	private void slideOut(final View row, final int position, boolean toRight) {
		animating = true;
		row.animate().translationX(toRight ? row.getWidth() : -row.getWidth()).alpha(0f).setDuration(ANIMATION_TIME)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						row.animate().setListener(null);
						performDismiss(row, position);
					}
				});
	}

	private void slideBack(final View row, final int position, final boolean fromRight) {
		animating = true;
		if (swipeListener != null)
			swipeListener.onStartClose(position, fromRight);
		row.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_TIME)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						row.animate().setListener(null);
						animating = false;
						if (swipeListener != null)
							swipeListener.onClosed(position, fromRight);
					}
				});
	}

	/**
	 * The row is put back in place before the listener runs, because the adapter will reuse it
	 * for another item once the dismissed one is removed.
	 */
	private void performDismiss(View row, int position) {
		if (row != null) {
			row.setTranslationX(0f);
			row.setAlpha(1f);
		}
		animating = false;
		if (swipeListener != null)
			swipeListener.onDismiss(new int[] { position });
	}
}
