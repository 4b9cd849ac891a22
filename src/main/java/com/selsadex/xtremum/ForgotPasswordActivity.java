package com.selsadex.xtremum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;

/**
 * Forgot password screen, opened from LoginActivity. The user name (the email the user logs in
 * with) is sent with SessionManager.resetPassword; the server mails the reset steps. A success
 * closes this screen, so the login screen below it shows again.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener,
		XtrAPIRequestHandler.XtrAPIResponseListener {

	private final String logTag = ForgotPasswordActivity.class.getSimpleName();
	private XtrClearableEditText userNameField;
	private ImageButton backButton;
	private Button submitButton;
	private ProgressBar loadingProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_forgot_password);

		((TextView) findViewById(R.id.txtHeader)).setText(getString(R.string.ForgotPassword));
		backButton = (ImageButton) findViewById(R.id.imgLeft);
		userNameField = (XtrClearableEditText) findViewById(R.id.edtClrUserName);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		loadingProgressBar = (ProgressBar) findViewById(R.id.pbLoading);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == submitButton) {
			String userName = userNameField.getText().toString().trim();
			// As on the login screen, an empty field or no network only shows a toast.
			if (userName.length() == 0) {
				DeviceUtilities.showToastWithMessage(this, getString(R.string.enter_all_values));
			} else if (!DeviceUtilities.isNetworkAvailable(context)) {
				DeviceUtilities.showToastWithMessage(this, getString(R.string.NoInternetConnection));
			} else {
				DeviceUtilities.closeSoftKeyBoard(v, this);
				showProgress(true);
				SessionManager.getSessionManagerInstance(context).resetPassword(userName, this);
			}
		}
	}

	/**
	 * Shows the spinner in place of the submit button, and the reverse when flag is false. The
	 * responses arrive on a worker thread, so the work runs on the UI thread.
	 */
	private void showProgress(final boolean flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingProgressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
				submitButton.setVisibility(flag ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onResponse(String response, String requestTag) {
		PrxLogger.i(logTag, "forgot password request accepted");
		showProgress(false);
		DeviceUtilities.showToastWithMessage(context, getString(R.string.forgot_password_sent));
		finish();
	}

	@Override
	public void onError(VolleyError error) {
		showProgress(false);
		DeviceUtilities.showToastWithMessage(context, XtrErrorHelper.getMessage(error, context));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backPressAnim();
	}
}
