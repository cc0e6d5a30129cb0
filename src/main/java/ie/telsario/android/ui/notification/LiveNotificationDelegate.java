/*
 * Carries out NotificationDelegate on the Android notification system through the application's
 * Notifier. A low-priority progress notification is posted and later dismissed under one fixed
 * tag, and its tap opens MainActivity with a back stack built by getPendingIntent. Incoming push
 * messages are passed to the handler registered for their name, but only while a user is logged
 * in.
 */
package ie.telsario.android.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.TaskStackBuilder;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.TraderNotification;
import ie.telsario.android.domain.adapters.Notifier;
import ie.telsario.android.ui.activity.MainActivity;
import ie.telsario.android.ui.notification.handlers.NotificationHandler;
import ie.telsario.android.ui.notification.handlers.NotificationType;

import merlin.search.android.R;

public class LiveNotificationDelegate implements NotificationDelegate {

	/**
	 * Both show and dismiss use this tag, so dismiss removes exactly the notification that show
	 * posted.
	 */
	private final static String SYNCING_NOTIFICATION_TAG = "syncTag";
	private final TelsarioSearchApplication application;

	public LiveNotificationDelegate(TelsarioSearchApplication application) {
		this.application = application;
	}

	@Override
	public void showSyncingNotification() {

		Resources res = application.getResources();
		Notifier notifier = application.getSystemServices().getNotifier();

		String title = res.getString(R.string.notification_title);
		String text = res.getString(R.string.notification_sync_in_progress);

		Intent intent = new Intent(application, MainActivity.class);
		// REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a second
		// copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// A time-based action makes each intent differ under Intent.filterEquals, so it does not
		// match an earlier PendingIntent with the same request code.
		intent.setAction(String.valueOf(System.currentTimeMillis()));

		PendingIntent pendingIntent = getPendingIntent(application, intent, MainActivity.class);

		TraderNotification traderNotification = new TraderNotification(SYNCING_NOTIFICATION_TAG);
		traderNotification.setTitle(title);
		traderNotification.setText(text);
		traderNotification.setIntent(pendingIntent);
		// Low priority keeps it quiet, auto-cancel clears it on tap, and the ticker repeats the
		// progress text.
		traderNotification.setPriority(Notification.PRIORITY_LOW);
		traderNotification.setAutoCancel(true);
		traderNotification.setTicker(text);

		notifier.doProgressNotificationWithIntent(traderNotification);
	}

	@Override
	public void dismissSyncingNotification() {
		application.getSystemServices().getNotifier().dismissNotification(SYNCING_NOTIFICATION_TAG);
	}

	@Override
	public void showNotification(String message, String notificationName) {

		if (application != null) {

			// Messages are dropped when no user is logged in or when no handler is registered for
			// the name.
			if (application.getApplicationPreferences().isUserLoggedIn()) {

				NotificationHandler notificationHandler = NotificationType.getNotificationHandler(notificationName);

				if (notificationHandler != null) {
					notificationHandler.handleAction(application, message, notificationName);
				}
			}
		}
	}

	/**
	 * Adds the parent activity's declared parent chain before the intent, so Back from the opened
	 * screen moves up that chain. With request code 0 and FLAG_UPDATE_CURRENT, a matching existing
	 * PendingIntent keeps its identity but gets the new extras.
	 */
	public static PendingIntent getPendingIntent(TelsarioSearchApplication application, Intent intent,
	                                             Class<? extends AppCompatActivity> parent) {
		return TaskStackBuilder.create(application)
				.addParentStack(parent)
				.addNextIntent(intent)
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public TelsarioSearchApplication getApplication() {
		return application;
	}
}
