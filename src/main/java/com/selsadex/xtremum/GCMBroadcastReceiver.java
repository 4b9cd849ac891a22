package com.selsadex.xtremum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsadex.PrxLogger;

/**
 * Receives the push messages that Google's service delivers and hands each one, with its
 * extras, to GCMIntentService, which does the work off the main thread.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PrxLogger.i("GCMBroadcastReceiver", "DATA, push message received");
		context.startService(new Intent(context, GCMIntentService.class).putExtras(intent));
	}
}
