/*
 * Handles the prefix-rule reply requested in GetPastHealthRecordFragment.onActivityCreated. On the
 * UI thread it dismisses the progress dialog and stores each parsed HospitalMRN in the fragment's
 * map by account id. Both success and error end with initHospitalAdapter, so the hospital list
 * appears even without rules; in that case no prefix is shown.
 */
package com.selsadex.xtremum.fragment;

import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.HospitalMRN;
import com.selsadex.utils.DeviceUtilities;

import java.util.List;

final class PastHealthRecordResponseListener implements XtrAPIRequestHandler.XtrAPIResponseListener
{

	final GetPastHealthRecordFragment fragment;
	final ProgressDialog progressDialog;

	PastHealthRecordResponseListener(GetPastHealthRecordFragment fragment,
			ProgressDialog progressDialog)
	{
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onResponse(final String response, String requestURL)
	{

		if (fragment.getActivity() == null)
			return;

		fragment.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run()
			{

				PrxLogger.i("TAG", "RESPONSE = " + response);
				progressDialog.dismiss();
				List<HospitalMRN> hospitalMrnsList = new HospitalMRN()
						.parseJSONResponse(response);
				if (hospitalMrnsList != null && hospitalMrnsList.size() > 0)
				{
					for (int i = 0; i < hospitalMrnsList.size(); i++)
					{
						// If two entries share an account id, the later one replaces the earlier.
						fragment.hospitalMrnByAccountId.put(
								hospitalMrnsList.get(i).getaccountId(), hospitalMrnsList.get(i));
					}
				}

				fragment.initHospitalAdapter();

			}
		});
	}

	@Override
	public void onError(final VolleyError error)
	{

		if (fragment.getActivity() == null)
			return;

		fragment.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run()
			{

				progressDialog.dismiss();
				// An error without a message closes the dialog but shows no toast.
				if (error != null && error.getMessage() != null)
				{
					DeviceUtilities.showToastWithMessage(fragment.activity,
							XtrErrorHelper.getMessage(error, fragment.appContext));
				}
				fragment.initHospitalAdapter();
			}
		});
	}
}
