package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.model.Constants;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

/**
 * Settings page of the profile tab, opened from ProfileFragment inside ProfileContainerFragment.
 * It offers change password (only while the ENABLE_CHANGE_PASSWORD configuration is YES) and
 * log out.
 */
public class SettingsFragment extends BaseFragment {

	private View changePasswordRow;
	private View logoutRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		changePasswordRow = rootView.findViewById(R.id.rltChangePassword);
		logoutRow = rootView.findViewById(R.id.rltLogout);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		changePasswordRow.setVisibility(DeviceUtilities.isConfigFlagEnable(Constants.enableChangePasswordFlag)
				? View.VISIBLE : View.GONE);

		rootView.findViewById(R.id.imgLeft).setOnClickListener(this);
		changePasswordRow.setOnClickListener(this);
		logoutRow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgLeft) {
			activity.onBackPressed();
		} else if (v == changePasswordRow) {
			((ProfileContainerFragment) getParentFragment()).switchBetweenNestedFragment(new SetPasswordFragment());
		} else if (v == logoutRow) {
			DeviceUtilities.showConfirmationDialog(activity, null, getString(R.string.LogoutConfirmationMsg),
					getString(R.string.Yes), getString(R.string.No), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							logOut();
						}
					}, null);
		}
	}

	/**
	 * The logout call needs the server; without a network only a toast is shown. On success
	 * SessionManager wipes the local data and restarts the app.
	 */
	private void logOut() {
		if (DeviceUtilities.isNetworkAvailable(context)) {
			SessionManager.getSessionManagerInstance(context).logOut(activity, null);
		} else {
			DeviceUtilities.showToastWithMessage(context, getString(R.string.NoInternetConnection));
		}
	}
}
