/*
 * Routes the app start after a 10 ms delay. No stored TOKEN opens LoginActivity, a token with
 * IS_PHONE_VERIFIED false opens SetOTPActivity for mobile activation, and otherwise
 * XtrMasterScreen opens. Each target starts with CLEAR_TOP and NEW_TASK before the splash
 * finishes.
 */
package com.selsadex.xtremum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selsadex.controller.SplashScreen;
import com.selsadex.xtremum.controller.services.AppStatusService;

public class SplashScreenForCH extends SplashScreen {
	private String fromScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		// Runs for the app's task, so that closing the app from the recent apps list is reported.
		startService(new Intent(this, AppStatusService.class));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromScreen = extras.getString("from");
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				if (preferenceManager.getStringValue("TOKEN", null) == null) {
					// No token for the logged-in user
					intent = new Intent(SplashScreenForCH.this,
							LoginActivity.class);
				} else {
					// The flag defaults to true, so a missing flag counts as verified.
					if (!preferenceManager.getBooleanValue("IS_PHONE_VERIFIED",
							true)) {
						intent = new Intent(SplashScreenForCH.this,
								SetOTPActivity.class);
						// ACT_MOB is the staging type that SetOTPActivity treats as mobile
						// activation.
						intent.putExtra("stagingType", "ACT_MOB");
					} else {
					    intent = new Intent(SplashScreenForCH.this,
								XtrMasterScreen.class);
					}
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				SplashScreenForCH.this.finish();
			}
		}, 10);
	}

	/**
	 * Both overrides are empty, because routing is done entirely by the delayed runnable in
	 * onCreate.
	 */
	@Override
	public void redirectToNext() {

	}

	@Override
	public void onActionFinish(String resp) {

	}

}
