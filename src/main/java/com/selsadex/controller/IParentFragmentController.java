/*
 * Lets a parent swap nested fragments, with or without a tag.
 */
package com.selsadex.controller;

import android.support.v4.app.Fragment;

public interface IParentFragmentController
{
	public void  switchBetweenNestedFragment(Fragment fragment, String tag);

	public void  switchBetweenNestedFragment(Fragment fragment);
}
