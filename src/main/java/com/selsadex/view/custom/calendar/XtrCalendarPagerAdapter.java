/*
 * Pager adapter that wraps another so that its pages repeat endlessly. It reports the largest int
 * as its count and maps each position back onto the wrapped adapter by remainder. The remaining
 * lifecycle and state calls pass straight through.
 */
package com.selsadex.view.custom.calendar;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class XtrCalendarPagerAdapter extends PagerAdapter {

	private PagerAdapter wrappedAdapter;

	public XtrCalendarPagerAdapter(final PagerAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
	}

	@Override
	public int getCount() {
		/*
		 * Simulate an infinity collection.
		 */
		return Integer.MAX_VALUE;
	}

	public int getRealCount() {
		return wrappedAdapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Maps the virtual position onto a real page: for example, position 7 with 3 real pages
		// gives page 1. The wrapped adapter must hold at least one page, or this divides by zero.
		position = position % getRealCount();
		return wrappedAdapter.instantiateItem(container, position);
	};

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		position = position % getRealCount();
		wrappedAdapter.destroyItem(container, position, object);
	};

	@Override
	public void finishUpdate(ViewGroup container) {
		wrappedAdapter.finishUpdate(container);
	};

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return wrappedAdapter.isViewFromObject(view, object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		wrappedAdapter.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return wrappedAdapter.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		wrappedAdapter.startUpdate(container);
	}

}
