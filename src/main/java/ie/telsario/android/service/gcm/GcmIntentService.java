/*
 * Handles incoming cloud messages on the IntentService worker thread, turning each one that
 * carries a non-blank action and message into a user notification. The GCM wrapper and
 * notification delegate are fetched from the application in onCreate and released in onDestroy.
 */
package ie.telsario.android.service.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.service.receiver.GcmBroadcastReceiver;
import ie.telsario.android.service.sss.network.gcm.GCM;
import ie.telsario.android.ui.notification.NotificationDelegate;

import org.apache.commons.lang3.StringUtils;

/**
 * Google Cloud Messaging Intent Service
 *
 */
public class GcmIntentService extends IntentService {
	/**
	 * Message parameters of interest
	 */
	static final String ACTION = "action";
	static final String MESSAGE = "message";
	private GCM gcm;
	private NotificationDelegate notificationDelegate;

	public GcmIntentService() {
		super(GcmIntentService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TelsarioSearchApplication application = (TelsarioSearchApplication) getApplication();
		gcm = application.getFactory().createGCM();
		notificationDelegate = application.getNotificationDelegate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String messageType = gcm.getMessageType(intent);
		// Only intents with non-empty extras and a message type of exactly gcm are considered;
		// anything else falls straight through to the completion call.
		if (extras != null && !extras.isEmpty() && "gcm".equals(messageType)) {
			String action = extras.getString(ACTION);
			String message = extras.getString(MESSAGE);
			if (StringUtils.isNotBlank(action) && StringUtils.isNotBlank(message)) {
				notificationDelegate.showNotification(message, action);
			}
		}
		// Reached on every path, including ignored messages, so the wakeful handoff from the
		// broadcast receiver is always completed.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		gcm = null;
		notificationDelegate = null;
	}
}
