package com.selsadex.xtremum.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SetPasswordActivity;
import com.selsadex.xtremum.XtrMasterScreen;

/**
 * Takes a new password twice and sends it with SessionManager.setNewPassword. Inside
 * SetPasswordActivity (login with resetPassword=true) a success opens the master screen; opened
 * from SettingsFragment as "Change password" it goes back to the settings. Either way the stored
 * password used for the silent re-login is replaced.
 */
public class SetPasswordFragment extends BaseFragment implements XtrAPIRequestHandler.XtrAPIResponseListener {

	private XtrClearableEditText newPasswordField;
	private XtrClearableEditText confirmPasswordField;
	private ImageButton backButton;
	private Button saveButton;
	private ProgressBar loadingProgressBar;
	private String newPassword;
	/** True when hosted by SetPasswordActivity, the forced reset after login. */
	private boolean firstLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_set_password, container, false);
		backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
		newPasswordField = (XtrClearableEditText) rootView.findViewById(R.id.edtClrNewPassword);
		confirmPasswordField = (XtrClearableEditText) rootView.findViewById(R.id.edtClrConfirmPassword);
		saveButton = (Button) rootView.findViewById(R.id.btnSave);
		loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		firstLogin = activity instanceof SetPasswordActivity;
		((TextView) rootView.findViewById(R.id.txtHeader)).setText(
				getString(firstLogin ? R.string.SetNewPassword : R.string.ChangePassword));
		// The forced reset has no way back into the app; the settings page has.
		backButton.setVisibility(firstLogin ? View.INVISIBLE : View.VISIBLE);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			activity.onBackPressed();
		} else if (v == saveButton) {
			newPassword = newPasswordField.getText().toString();
			String confirmPassword = confirmPasswordField.getText().toString();
			if (newPassword.length() == 0 || confirmPassword.length() == 0) {
				DeviceUtilities.showToastWithMessage(context, getString(R.string.enter_all_values));
			} else if (!newPassword.equals(confirmPassword)) {
				DeviceUtilities.showToastWithMessage(context, getString(R.string.password_mismatch));
			} else if (!DeviceUtilities.isNetworkAvailable(context)) {
				DeviceUtilities.showToastWithMessage(context, getString(R.string.NoInternetConnection));
			} else {
				DeviceUtilities.closeSoftKeyBoard(v, activity);
				showProgress(true);
				SessionManager.getSessionManagerInstance(context).setNewPassword(newPassword, this);
			}
		}
	}

	/**
	 * Shows the spinner in place of the save button, and the reverse when flag is false. Responses
	 * arrive on a worker thread, so the views change on the UI thread.
	 */
	private void showProgress(final boolean flag) {
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingProgressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
				saveButton.setVisibility(flag ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onResponse(String response, String requestTag) {
		showProgress(false);
		// The silent re-login sends the stored password, so it must be the new one from now on.
		SharedPreferenceManager.getPreferenceManagerInstance(context).storePass(newPassword);
		if (activity == null)
			return;
		if (firstLogin) {
			Intent intent = new Intent(context, XtrMasterScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();
		} else {
			DeviceUtilities.showToastWithMessage(context, context.getString(R.string.password_changed));
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.onBackPressed();
				}
			});
		}
	}

	@Override
	public void onError(VolleyError error) {
		showProgress(false);
		DeviceUtilities.showToastWithMessage(context, XtrErrorHelper.getMessage(error, context));
	}
}
