/*
 * Posts a notification that opens a web link from the push in a viewer app, then tracks the view.
 * The URL is the action with its "/url/" prefix stripped, and it must match Android's WEB_URL
 * pattern.
 */
package ie.telsario.android.ui.notification.handlers;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.TraderNotification;
import ie.telsario.android.domain.adapters.Notifier;
import ie.telsario.android.service.tracking.link.LinkTracker;

import org.apache.commons.lang3.StringUtils;

public class UrlNotificationHandler implements NotificationHandler {

  public static final String URL_NOTIFICATION_TAG = "urlTag";
  static final String URL_GROUP_KEY              = "urlGroupKey";

  @Override
  public void handleAction(final TelsarioSearchApplication application, final String message, final String action) {
    String url = NotificationType.URL.getActionData(action);
    boolean validUrl = StringUtils.isNotBlank(url) && Patterns.WEB_URL.matcher(url).matches();

    // Both a non-blank message and a URL matching the pattern are needed; otherwise nothing is
    // posted or tracked.
    if(StringUtils.isNotBlank(message) && validUrl) {
      final Notifier notifier = application.getSystemServices().getNotifier();
      Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // Request code and flags are both zero, but the intents still differ by their data URI,
      // which Android compares when matching pending intents.
      PendingIntent urlPendingIntent = PendingIntent.getActivity(application, 0, urlIntent, 0);
      TraderNotification notification = new TraderNotification(URL_NOTIFICATION_TAG + action);
      notification.setTitle(AUTO_TRADER);
      notification.setBigContentTitle(AUTO_TRADER);
      notification.setSummaryText(message);
      notification.setText(message);
      notification.setAutoCancel(true);
      notification.setIntent(urlPendingIntent);
      notification.setGroupKey(URL_GROUP_KEY);
      notifier.doNotificationWithIntent(notification);
      LinkTracker.trackUrlNotificationView(application.getEventBus());
    }
  }
}
