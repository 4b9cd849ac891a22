/*
 * Contract for a parent swapping nested child fragments, with optional tag and back-stack entry.
 */
package com.selsadex.xtremum.controller;

import android.support.v4.app.Fragment;

public interface IParentFragmentController {
	void switchBetweenNestedFragment(Fragment fragment);

	void switchBetweenNestedFragment(Fragment fragment, String tag,
			boolean addToBackStack);


}
