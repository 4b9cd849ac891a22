package com.selsadex.view.custom.swipelistview;

/**
 * Receives the row events of an XtrSwipeListView. Every method does nothing here, so a listener
 * overrides only the events it needs.
 */
public class XtrBaseSwipeListViewListener {

	/** A row was swiped fully open. */
	public void onOpened(int position, boolean toRight) {
	}

	/** A row went back to its place; fromRight tells the side it came back from. */
	public void onClosed(int position, boolean fromRight) {
	}

	/** The adapter's data changed. */
	public void onListChanged() {
	}

	/** A row is being dragged; x is its horizontal offset in pixels. */
	public void onMove(int position, float x) {
	}

	/** A drag on a row began; action is XtrSwipeListView.SWIPE_ACTION_DISMISS. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** A dragged row starts going back to its place. */
	public void onStartClose(int position, boolean right) {
	}

	/** A row was tapped without a swipe. */
	public void onClickFrontView(int position) {
	}

	/** The view behind a row was tapped. */
	public void onClickBackView(int position) {
	}

	/**
	 * Rows left the list. The positions are sorted from last to first, so the listener can remove
	 * them from its data in this order.
	 */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
