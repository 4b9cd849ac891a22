package com.selsadex.xtremum.controller.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selsadex.PrxLogger;
import com.selsadex.controller.analytics.XtrPiwikAgent;

/**
 * Start-only service that reports the app as closed when its task is swiped from the recent apps
 * list.
 */
public class AppStatusService extends Service {

    /**
     * Logs the start and returns START_NOT_STICKY, so the system does not
     * recreate the service after it has been killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        PrxLogger.d("ClearFromRecentService", "Service Started");
        return START_NOT_STICKY;
    }

    /**
     * Logs that the service was destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PrxLogger.d("ClearFromRecentService", "Service Destroyed");
    }

    /**
     * Called when a task of the app is removed from the recent apps list:
     * reports the app as closed and stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        PrxLogger.e("ClearFromRecentService", "END");
        XtrPiwikAgent.getInstance().sendEvent(getApplicationContext(),"App Closed");
        stopSelf();
    }

    /**
     * Nothing binds to this service, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
