package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, whose push service runs in Google Play services on a
 * device. register gives this install one registration id per sender; deliver hands a message
 * to the app as the service does: the broadcast com.google.android.c2dm.intent.RECEIVE to the
 * app's package, with the message data as extras.
 */
public class GoogleCloudMessaging {

	public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** The ids given out, by sender; the service keeps them for the install. */
	private static final Map<String, String> registrationIds = new HashMap<String, String>();

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Blocking, as the service's call is: not on the main thread. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
			throw new IOException("INVALID_SENDER");
		synchronized (registrationIds) {
			String id = registrationIds.get(senderIds[0]);
			if (id == null) {
				id = "APA91" + UUID.randomUUID().toString().replace("-", "");
				registrationIds.put(senderIds[0], id);
			}
			return id;
		}
	}

	/** The service's side: one message from the app's server reaches the app. */
	public void deliver(Bundle data) {
		Intent intent = new Intent(INTENT_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}
}
