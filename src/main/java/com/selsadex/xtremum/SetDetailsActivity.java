package com.selsadex.xtremum;

import android.content.Intent;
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
import com.selsadex.model.Member;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;

/**
 * Sign-up screen, opened from LoginActivity's "Sign up" (which finishes itself and passes its
 * name as "from"). It collects first name, last name, email and a 10 digit mobile number and
 * registers them through Member.registerUserForLinking (POST /patient/register). Date of birth
 * and gender are left to the profile-completion dialog shown after the first login, while the
 * registration is partial. Success and back both return to the login screen.
 */
public class SetDetailsActivity extends BaseActivity implements View.OnClickListener,
		XtrAPIRequestHandler.XtrAPIResponseListener {

	private final String logTag = SetDetailsActivity.class.getSimpleName();
	private XtrClearableEditText firstNameField;
	private XtrClearableEditText lastNameField;
	private XtrClearableEditText emailField;
	private XtrClearableEditText mobileField;
	private ImageButton backButton;
	private Button signupButton;
	private ProgressBar loadingProgressBar;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_set_details);

		((TextView) findViewById(R.id.txtHeader)).setText(getString(R.string.Signup));
		backButton = (ImageButton) findViewById(R.id.imgLeft);
		firstNameField = (XtrClearableEditText) findViewById(R.id.edtClrFirstName);
		lastNameField = (XtrClearableEditText) findViewById(R.id.edtClrLastName);
		emailField = (XtrClearableEditText) findViewById(R.id.edtClrEmail);
		mobileField = (XtrClearableEditText) findViewById(R.id.edtClrMobile);
		signupButton = (Button) findViewById(R.id.btnSignup);
		loadingProgressBar = (ProgressBar) findViewById(R.id.pbLoading);

		backButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == signupButton) {
			register();
		}
	}

	/**
	 * Checks run in order and the first failure only shows a toast. The mobile number must be
	 * exactly 10 digits, as for a family member.
	 */
	private void register() {
		String firstName = firstNameField.getText().toString().trim();
		String lastName = lastNameField.getText().toString().trim();
		email = emailField.getText().toString().trim();
		String mobile = mobileField.getText().toString().trim();

		String errorMsg = null;
		if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0 || mobile.length() == 0) {
			errorMsg = getString(R.string.enter_all_values);
		} else if (!DeviceUtilities.isEmailValid(email)) {
			errorMsg = getString(R.string.email_validation);
		} else if (!mobile.matches("^[0-9]{10}$")) {
			errorMsg = getString(R.string.Enter10DigitMobileNumber);
		} else if (!DeviceUtilities.isNetworkAvailable(context)) {
			errorMsg = getString(R.string.NoInternetConnection);
		}
		if (errorMsg != null) {
			DeviceUtilities.showToastWithMessage(this, errorMsg);
			return;
		}

		DeviceUtilities.closeSoftKeyBoard(signupButton, this);
		showProgress(true);
		Member member = new Member();
		member.setFname(firstName);
		member.setLname(lastName);
		member.setEmail(email);
		member.setCellPhoneNo(mobile);
		// No doctor or hospital account is linked at sign-up.
		member.registerUserForLinking(context, null, null, this);
	}

	/**
	 * Shows the spinner in place of the sign-up button, and the reverse when flag is false. The
	 * work runs on the UI thread, since responses arrive on a worker thread.
	 */
	private void showProgress(final boolean flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingProgressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
				signupButton.setVisibility(flag ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onResponse(String response, String requestTag) {
		PrxLogger.i(logTag, "registration accepted");
		showProgress(false);
		DeviceUtilities.showToastWithMessage(context, getString(R.string.registration_success));
		openLogin(email);
	}

	@Override
	public void onError(VolleyError error) {
		showProgress(false);
		DeviceUtilities.showToastWithMessage(context, XtrErrorHelper.getMessage(error, context));
	}

	@Override
	public void onBackPressed() {
		openLogin(null);
	}

	/**
	 * LoginActivity finished itself when it opened this screen, so it is started again, with the
	 * registered email as "userName" after a successful sign-up.
	 */
	private void openLogin(String userName) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", getClass().getSimpleName());
		if (userName != null) {
			intent.putExtra("userName", userName);
		}
		startActivity(intent);
		finish();
		backPressAnim();
	}
}
