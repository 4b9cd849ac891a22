/*
 * BroadcastReceiver subclass that keeps its own class name in a field.
 */
package com.selsadex.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XtrNetworkObserver extends BroadcastReceiver {

    String className = XtrNetworkObserver.class.getName();


    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
