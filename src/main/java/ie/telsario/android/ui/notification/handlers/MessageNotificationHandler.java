/*
 * Posts a plain text notification for a push whose action starts with the message prefix, then
 * records a view event on the application's event bus. It builds a TraderNotification, hands it to
 * the application's Notifier and does nothing when the message is blank.
 */
package ie.telsario.android.ui.notification.handlers;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.TraderNotification;
import ie.telsario.android.domain.adapters.Notifier;
import ie.telsario.android.service.tracking.link.LinkTracker;

import org.apache.commons.lang3.StringUtils;

public class MessageNotificationHandler implements NotificationHandler {

  public static final String MESSAGE_NOTIFICATION_TAG = "messageTag";
  /**
   * Every message notification gets this group key, so they can be bundled together.
   */
  static final String MESSAGE_GROUP_KEY              = "messageGroupKey";

  @Override
  public void handleAction(final TelsarioSearchApplication application, final String message, final String action) {
    // A blank or null message skips both the notification and the tracking call.
    if(StringUtils.isNotBlank(message)) {
      final Notifier notifier = application.getSystemServices().getNotifier();
      // The tag includes action, so only notifications with the same action share a tag.
      TraderNotification notification = new TraderNotification(MESSAGE_NOTIFICATION_TAG + action);
      notification.setTitle(AUTO_TRADER);
      notification.setBigContentTitle(AUTO_TRADER);
      notification.setSummaryText(message);
      notification.setText(message);
      notification.setAutoCancel(true);
      notification.setGroupKey(MESSAGE_GROUP_KEY);
      notifier.doNotificationWithIntent(notification);
      LinkTracker.trackMessageNotificationView(application.getEventBus());
    }
  }
}
