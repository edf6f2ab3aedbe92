/*
 * Handles each incoming cloud message intent on the IntentService worker thread. It asks
 * GoogleCloudMessaging for the message type. Only a plain data message has its title and message
 * extras read and stored as a new row through DbaseHelper; send-error, deleted and send-event
 * types are only logged. Every intent, whether stored or not, is then passed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.belnofen.page.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMNotificationIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	public static final String TAG = "GCMNotificationIntentService";

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;

	/**
	 * These start empty and are overwritten for each data message, so they keep their last values
	 * between intents handled by the same service instance.
	 */
	String title, message_title = "", message_text = "";

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		Log.d("message", extras.toString());

		if (!extras.isEmpty()) {

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.d("sendError", "senderror");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.d("senddeleted", "senddeleted");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// The two-argument getString returns the empty default when a key is absent, so
				// the insert receives no null title or text.
				message_title = extras.getString("title", "");
				message_text = extras.getString("message", "");

				DbaseHelper dbaseHelper = new DbaseHelper(getApplicationContext());
				dbaseHelper.insertEventInfo("", message_title, message_text);
				dbaseHelper.close();
				Log.d("message title", message_title);
				Log.d("message text", message_text);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_EVENT
					.equals(messageType)) {
				Log.d("messagetype", "msg");
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
