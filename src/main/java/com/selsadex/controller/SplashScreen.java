package com.selsadex.controller;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;

/**
 * Base of the launch screens. On create it asks the server for the update details of this app
 * version (XtrCheckApplicationUpdate). Once that call has answered, it starts the incremental
 * download of the master-data tables (XtrDownLoadData) and, after an answer, reads this app's store
 * page; the page (or "" when the call or the read failed) goes to onActionFinish, whose default
 * opens the next screen through redirectToNext.
 */
public abstract class SplashScreen extends BaseActivity implements ActionFinishCallback {

	private static final String classTag = SplashScreen.class.getSimpleName();

	protected SharedPreferenceManager preferenceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);

		// The update details call carries the session token. Without one the server would answer
		// "session timed out", and the session renewal that follows cancels every pending request
		// and never answers here, so the download starts at once.
		if (preferenceManager.getStringValue("TOKEN") == null) {
			updateChecked("");
			return;
		}
		new XtrCheckApplicationUpdate(this).checkAPIUpdate(new XtrAPIRequestHandler.XtrAPIResponseListener() {

			@Override
			public void onResponse(String responseObject, String responseTag) {
				// The store listing decides: its page reaches onActionFinish, "" when it cannot be read.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new XtrDownLoadData().startDownloadData(SplashScreen.this);
						new XtrCheckApplicationUpdate(SplashScreen.this).new AsyncCheckPlayStoreUpdate().execute(getPackageName());
					}
				});
			}

			@Override
			public void onError(VolleyError error) {
				PrxLogger.e(classTag, "Update check failed: " + error);
				updateChecked("");
			}
		});
	}

	/**
	 * Starts the master-data download and reports "" (no update check ran, or it failed), on the UI thread.
	 */
	private void updateChecked(final String reply) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new XtrDownLoadData().startDownloadData(SplashScreen.this);
				onActionFinish(reply);
			}
		});
	}

	@Override
	public void onActionFinish(String status) {
		redirectToNext();
	}

	/**
	 * Opens the screen that follows the splash.
	 */
	public abstract void redirectToNext();
}
