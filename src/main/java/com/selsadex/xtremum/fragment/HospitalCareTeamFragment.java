package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.xtremum.R;

/**
 * Shows the care team screen.
 * 
 */
public class HospitalCareTeamFragment extends BaseFragment {
	/**
	 * Application context.
	 */
	private Context context;
	/**
	 * This objects handles all saving and fetching of the operations to the database.
	 */
	private DatabaseHandler dbHandler;
	/**
	 * Access to the shared preferences.
	 */
	private SharedPreferenceManager preferenceManager;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_pharmacy_care_team, container, false);
		
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Holds the application context, not the activity, since the fields below live as long as
		// the fragment.
		context = getActivity().getApplicationContext();
		// The application object must be a CoreSystemContext, or this cast throws.
		dbHandler = ((CoreSystemContext) context).getDbHandler();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(context); 
	}
}
