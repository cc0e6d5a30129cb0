/*
 * Declares the notification operations the domain needs: progress, plain and grouped posts built
 * from a TraderNotification, and dismissal by tag or of all notifications.
 */
package ie.telsario.android.domain.adapters;

import ie.telsario.android.domain.TraderNotification;

public interface Notifier {

    void doProgressNotificationWithIntent(TraderNotification tn);

    void doNotificationWithIntent(TraderNotification tm);

    void dismissNotification(String notificationTag);

    void dismissAllNotifications();

    void doExpandedNotificationWithIntent(TraderNotification tn);
}
