/*
 * Debounces the city search: each change stores the text in the fragment and reschedules its list
 * refresh for 500 ms later, so typing "abc" quickly leads to a single query.
 */
package com.selsadex.xtremum.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class CitySelectionSearchWatcher implements TextWatcher
{
	final CitySelectionFragment owner;

	CitySelectionSearchWatcher(CitySelectionFragment citySelectionFragment)
	{
		owner = citySelectionFragment;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count)
	{
		owner.searchText = text.toString();
        owner.searchHandler.removeCallbacks(owner.refreshRunnable);
        owner.searchHandler.postDelayed(owner.refreshRunnable, 500);
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
	}
}
