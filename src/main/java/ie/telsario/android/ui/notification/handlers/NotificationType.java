/*
 * Maps push action strings to handlers by their leading path prefix and strips that prefix to get
 * each handler's payload.
 */
package ie.telsario.android.ui.notification.handlers;

import org.apache.commons.lang3.StringUtils;

public enum NotificationType {

  SAVED_SEARCHES("/savedsearch/"),
  MESSAGE("/message/"),
  URL("/url/");

  private String actionPrefix;

  NotificationType(String actionPrefix) {
    this.actionPrefix = actionPrefix;
  }

  public String getActionData(final String action) {
    return StringUtils.isNotBlank(action) ? StringUtils.replace(action, actionPrefix, "") : "";
  }

  private NotificationHandler getHandler() {
    switch(this) {
      case SAVED_SEARCHES:
        return new SavedSearchNotificationHandler();
      case URL:
        return new UrlNotificationHandler();
      case MESSAGE:
        return new MessageNotificationHandler();
      default:
        return null;
    }
  }

  public static NotificationHandler getNotificationHandler(final String action) {
    NotificationHandler notificationHandler = null;

    if(StringUtils.isNotBlank(action)) {
      for(NotificationType type : NotificationType.values()) {
        // No prefix starts another, so at most one type matches; a blank or unmatched action
        // returns null.
        if(action.startsWith(type.actionPrefix)) {
          notificationHandler = type.getHandler();
        }
      }
    }

    return notificationHandler;
  }
}
