/*
 * Hands the activity to DoctorAdapter along with an empty string and null; searchType is not
 * passed on.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;

import com.selsadex.xtremum.fragment.DoctorAdapter;

public class XtrSearchAdapter extends DoctorAdapter {

	public XtrSearchAdapter(Activity activity, String searchType) {
		super(activity, "", null);
	}

}
