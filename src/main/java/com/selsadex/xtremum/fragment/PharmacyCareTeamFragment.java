/*
 * Inflates the pharmacy care team layout and, once the activity exists, takes the application
 * context, its database handler and the shared preference manager into fields.
 */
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

public class PharmacyCareTeamFragment extends BaseFragment{
	
	private Context context;
	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pharmacy_care_team,container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity().getApplicationContext();
		// The application context is cast to CoreSystemContext to reach the database handler, so
		// the app's Application class must be of that type.
		dbHandler =  ((CoreSystemContext)context).getDbHandler();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
	}	
	
}
