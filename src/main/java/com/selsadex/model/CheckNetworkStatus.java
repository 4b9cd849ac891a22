package com.selsadex.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The Class CheckNetworkStatus.
 */
public class CheckNetworkStatus {

    /**
     * The instance.
     */
    private static CheckNetworkStatus instance = null;

    /**
     * It creates instance if instance is null.
     *
     * @return single instance of CheckNetworkStatus
     */
    public static CheckNetworkStatus getCheckNetworkStatusInstance() {
        // Created lazily on first call, with no locking, so concurrent first calls can each
        // construct an instance.
        if (instance == null) {
            instance = new CheckNetworkStatus();
        }
        return instance;
    }

    /**
     * Checks if is connected to internet.
     *
     * @param context the context
     * @return true, if is connected to internet
     */
    public boolean isConnectedToInternet(Context context) {

        // Only mobile and Wi-Fi are checked, and only the CONNECTED state counts. Other
        // transports, or a network that is still connecting, report false.
        ConnectivityManager connect = null;
        connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo info = connect
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null)
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            info = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null)
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
        }
        return false;
    }
}
