/*
 * Contract for handlers that turn a pushed message and action string into a posted notification.
 */
package ie.telsario.android.ui.notification.handlers;

import ie.telsario.android.TelsarioSearchApplication;

public interface NotificationHandler {

  static final String AUTO_TRADER = "Motor Hub";

  void handleAction(final TelsarioSearchApplication application, final String message, final String action);
}
