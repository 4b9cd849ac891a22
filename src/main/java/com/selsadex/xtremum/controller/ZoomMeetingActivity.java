/*
 * Reads meeting details from the launch extras and derives a retry interval from an account
 * configuration value. The retry runnable alternates on each run: one run shows a connecting toast
 * and reschedules itself, and the next clears the flag and removes pending callbacks. The
 * lifecycle overrides only log.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.selsadex.PrxLogger;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;

public class ZoomMeetingActivity extends AppCompatActivity {
    private Context appContext;
    private String meetingId, displayName, hospitalName;
    private long retryDelay;
    boolean isRetrying = false;
    private Handler handler = new Handler();
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRetrying) {
                isRetrying = true;
                DeviceUtilities.showToast(appContext, "We are trying to connect our clinical expert...");
                // Re-posting this runnable makes the next run, after retryDelay milliseconds, take
                // the cancel branch.
                handler.postDelayed(this, retryDelay);
            } else {
                isRetrying = false;
                handler.removeCallbacks(retryRunnable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        appContext = getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        // Without extras, the three meeting fields stay null.
        if (bundle != null) {
            meetingId = bundle.getString("meetingId");
            displayName = bundle.getString("displayName");
            hospitalName = bundle.getString("hospitalName");
        }
        String missCall = AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCodeAndEnterpriseCode(Constants.missCallDurationKey, Constants.blankBm);
        // An empty value falls back to 20 seconds; a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        missCall = TextUtils.isEmpty(missCall) ? "20" : missCall;
        retryDelay = Long.parseLong(missCall) * 1000;
        // The delay is half the configured duration: "20" gives 20000 ms, then 10000 ms.
        retryDelay = retryDelay / 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrxLogger.i("TAG", "IN onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrxLogger.i("TAG", "IN onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrxLogger.i("TAG", "IN onStop");
    }
}
