package com.selsadex.controller;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.view.custom.actioncards.XtrForceUpdateActionCardItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the launch screens. On create it asks the server for the update details of this app
 * version (XtrCheckApplicationUpdate), and files the update card of a newer release (updateAnswered).
 * Once that call has answered, it starts the incremental download of the master-data tables
 * (XtrDownLoadData) and, after an answer, reads this app's store page; the page (or "" when the
 * call or the read failed) goes to onActionFinish, whose default opens the next screen through
 * redirectToNext.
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
				updateAnswered(responseObject);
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
	 * Keeps the update type and feature list of the newer release, and files its update card for
	 * Things to do unless the user dismissed the card of that release (APP_UPDATE "version_CANCEL").
	 */
	private void updateAnswered(String reply) {
		try {
			JSONObject update = new JSONObject(reply);
			if (!update.optBoolean("isUpdateAvailable"))
				return;
			CoreSystemContext coreSystemContext = (CoreSystemContext) getApplicationContext();
			coreSystemContext.setUpdateType(update.getString("updateType"));
			coreSystemContext.setFeatureListUrl(update.optString("featureListUrl", null));
			String version = update.getString("versionId");
			if ((version + "_CANCEL").equals(preferenceManager.getStringValue("APP_UPDATE")))
				return;
			preferenceManager.addStringValue("APP_UPDATE", version + "_ADD");
			preferenceManager.commitChanges();
			coreSystemContext.addActionCard(new XtrForceUpdateActionCardItem(this));
		} catch (JSONException e) {
			PrxLogger.e(classTag, "Update details unreadable: " + e);
		}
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
