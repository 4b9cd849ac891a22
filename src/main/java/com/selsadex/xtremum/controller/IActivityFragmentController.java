/*
 * Contract for hosts that swap in a given fragment on request.
 */
package com.selsadex.xtremum.controller;

import android.support.v4.app.Fragment;

public interface IActivityFragmentController {
	void switchFragment(Fragment fragment);
}
