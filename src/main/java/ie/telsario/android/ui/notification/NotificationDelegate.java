/*
 * Contract for showing and dismissing the sync notification and for delivering named messages.
 */
package ie.telsario.android.ui.notification;

public interface NotificationDelegate {

	void showSyncingNotification();

	void dismissSyncingNotification();

	void showNotification(String message, String notificationName);
}
