/*
 * Shows the sign-in screen and sends every tap and the keyboard Done action through one click
 * handler and one editor handler. The user name is prefilled from the launching intent's
 * "userName" extra or, failing that, from the stored "USER_NAME" preference. Login needs both
 * fields filled and a network check to pass; it then hands the credentials and the progress bar to
 * the shared session manager. A show/hide control swaps how the password field renders its text.
 * The header arrow and the back key lead to a splash screen loaded by name, except under one
 * package name, where the arrow is hidden and back behaves normally.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private XtrClearableEditText userNameField;
	private XtrClearableEditText passwordField;
	private LinearLayout showHidePasswordLayout;
	private ImageView showHidePasswordIcon;
	private TextView showPasswordText;
	private TextView hidePasswordText;
	private Button loginButton;

	private SessionManager sessionManager;
	private SharedPreferenceManager preferenceManager;
	private ProgressBar loadingProgressBar;
	/**
	 * Holds 0 while the password is masked and 1 while it is shown as plain text; onClick flips it
	 * together with the icon and both labels so they stay in step.
	 */
	private int passwordVisible = 0;
	/**
	 * Starts empty; onCreate replaces it with the intent extra, then falls back to the stored
	 * preference when that extra is missing or empty.
	 */
	private String savedUserName = "";
	private Context appContext;

	private ImageButton headerLeftButton;
	private Button signupButton;
	View headerView;
	TextView headerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.loginmember);

		appContext = getApplicationContext();
		sessionManager = SessionManager.getSessionManagerInstance(appContext);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getString returns null when the key is absent, so the null-or-empty check
			// below covers both a missing and an empty extra.
			savedUserName = bundle.getString("userName");
		}
		if (DeviceUtilities.isNullOrEmpty(savedUserName))
			savedUserName = preferenceManager.getStringValue("USER_NAME");
		headerView = findViewById(R.id.inHeader);
		headerLeftButton = (ImageButton) headerView.findViewById(R.id.imgLeft);
		headerLeftButton.setVisibility(View.VISIBLE);
		headerTitle = (TextView) findViewById(R.id.txtHeader);
		headerTitle.setText(getString(R.string.login_screen_header));
		loginButton = (Button) findViewById(R.id.btnLogin);
		signupButton = (Button) findViewById(R.id.btnSignup);
		userNameField = (XtrClearableEditText) findViewById(R.id.edtClrUserName);
		passwordField = (XtrClearableEditText) findViewById(R.id.edtClrPassword);
		showHidePasswordLayout = (LinearLayout) findViewById(R.id.lnr_show_hide_password);
		showHidePasswordIcon = (ImageView) findViewById(R.id.img_show_hide_password);
		showPasswordText = (TextView) findViewById(R.id.txt_show_password);
		hidePasswordText = (TextView) findViewById(R.id.txt_hide_password);
		loadingProgressBar = (ProgressBar) findViewById(R.id.pbLoading);

		loginButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
		showHidePasswordLayout.setOnClickListener(this);
		findViewById(R.id.btnForgotPassword).setOnClickListener(this);
		headerLeftButton.setOnClickListener(this);

		userNameField.setText(savedUserName);

		// Under this exact package the header arrow is hidden; onBackPressed uses the same package
		// check to choose between the splash screen and default back handling.
		if (getPackageName().equals("com.selsadex.xtremum")) {
			headerLeftButton.setVisibility(View.INVISIBLE);
		}
		// The Done action is raised by the inner edit text, not by the clearable wrapper, so the
		// listener goes there; onEditorAction compares against that same view's id.
		passwordField.getEditText().setOnEditorActionListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The forgot-password button has no field, so it is matched by id; the other controls are
		// matched by reference.
		if (v.getId() == R.id.btnForgotPassword) {
			Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
			startActivity(i);
		} else if (v == signupButton) {
			Intent intent = new Intent(LoginActivity.this, SetDetailsActivity.class);
			// Clearing the top and finishing this screen means back from the sign-up flow does not
			// return here; "from" carries "LoginActivity" to the next screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("from", getClass().getSimpleName());
			startActivity(intent);
			finish();
		} else if (v == loginButton) {
			doLogin();
		} else if (v == showHidePasswordLayout) {
			if (passwordVisible == 1) {
				showHidePasswordIcon.setImageResource(R.drawable.ic_show_password);
				hidePasswordText.setVisibility(View.INVISIBLE);
				showPasswordText.setVisibility(View.VISIBLE);
				passwordVisible = 0;
				passwordField.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
				// Swapping the transformation method resets the cursor, so it is moved back to the
				// end of the current text.
				passwordField.getEditText().setSelection(passwordField.getText().length());
			} else {
				showHidePasswordIcon.setImageResource(R.drawable.ic_hide_password);
				hidePasswordText.setVisibility(View.VISIBLE);
				showPasswordText.setVisibility(View.INVISIBLE);
				passwordVisible = 1;
				passwordField.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordField.getEditText().setSelection(passwordField.getText().length());
			}
		} else if (v.getId() == R.id.imgLeft) {
			navigateToSplashScreen();
		}
	}

	private void doLogin() {
		// Each field must hold at least one character; nothing is trimmed, so whitespace counts as
		// filled.
		if (userNameField.getText().toString().length() > 0 && passwordField.getText().toString().length() > 0) {
			if (DeviceUtilities.isNetworkAvailable(appContext)) {
				// The result of the login is handled inside the session manager, which also
				// receives the progress bar to show loading state.
				sessionManager.logIn(LoginActivity.this, loadingProgressBar,
						userNameField.getText().toString(), passwordField.getText()
								.toString());
			} else {
				Toast.makeText(appContext,
						"Please check your internet connectivity.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(appContext, "Please enter all the values.",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored; the user name is copied into the field only on
		// RESULT_OK, so a cancelled screen leaves the field unchanged.
		if (null != data) {
			PrxLogger.i("TAG",
					"key from value = " + data.getStringExtra("from"));
			if (resultCode == RESULT_OK) {
				userNameField.setText(data.getStringExtra("userName"));
				PrxLogger.i("TAG",
						"user Nnme value = " + data.getStringExtra("userName"));
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// This mirrors the package check in onCreate, where the arrow is hidden for the same
		// package that gets default back handling here.
		if (!getPackageName().equals("com.selsadex.xtremum")) {
			navigateToSplashScreen();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The splash class is looked up by name under the running package. For example,
	 * "com.selsadex.xtremum" loads "com.selsadex.xtremum.SplashScreenForManipal". If no such class
	 * exists, the exception is only printed and this screen stays open.
	 */
	private void navigateToSplashScreen() {
		try {
			Class<?> splashScreenClass = Class.forName(appContext
					.getPackageName() + ".SplashScreenForManipal");
			Intent intent = new Intent(LoginActivity.this,
					splashScreenClass);
			intent.putExtra("from", "Login");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only Done from the password field starts login and consumes the event by returning true; any
	 * other action returns false so default handling runs.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE
				&& view.getId() == passwordField.getEditText().getId()) {
			doLogin();
			return true;
		}
		return false;
	}

}
