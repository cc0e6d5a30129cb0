/*
 * Shows a notification that opens the saved search list when a push names saved searches stored on
 * the device. The action payload is a comma separated list of cloud ids, and handleAction checks
 * them against every stored saved search through findSavedSearches. On a match it builds an intent
 * to MainActivity, wraps it in a PendingIntent and posts it through the Notifier before tracking
 * the view.
 */
package ie.telsario.android.ui.notification.handlers;

import android.app.PendingIntent;
import android.content.Intent;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.TraderNotification;
import ie.telsario.android.domain.adapters.Notifier;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.activity.MainActivity;
import ie.telsario.android.ui.notification.LiveNotificationDelegate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SavedSearchNotificationHandler implements NotificationHandler {

  public static final String SAVED_SEARCH_NOTIFICATION_TAG = "savedSearchTag";
  static final String SAVED_SEARCH_GROUP_KEY              = "savedSearchGroupKey";

  @Override
  public void handleAction(final TelsarioSearchApplication application, final String message, final String action) {
    String foundIds = NotificationType.SAVED_SEARCHES.getActionData(action);
    // For "/savedsearch/12,34" this yields the ids "12" and "34".
    String[] ids = foundIds.split(",");

    // Nothing is shown unless at least one stored saved search, across all channels, has a cloud
    // id in the list.
    if(!findSavedSearches(application.getDatabaseTableFactory().getSavedSearchDAO().getSavedSearches(Channel.ALL), ids).isEmpty()) {
      Notifier notifier = application.getSystemServices().getNotifier();
      final long requestId = System.currentTimeMillis();
      Intent savedSearchIntent = new Intent(application, MainActivity.class);
      savedSearchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      savedSearchIntent.putExtra("keyIntentURI", "saved-search/list");
      // The extra carries every requested id, not only the ones found on the device.
      savedSearchIntent.putExtra("foundSavedSearches", ids);
      // Using the current time as the action gives each intent a distinct action, so Android does
      // not treat pending intents from separate pushes as equal.
      savedSearchIntent.setAction(String.valueOf(requestId));
      PendingIntent savedSearchPendingIntent = LiveNotificationDelegate.getPendingIntent(application, savedSearchIntent, MainActivity.class);
      TraderNotification notification = new TraderNotification(SAVED_SEARCH_NOTIFICATION_TAG + action);
      notification.setTitle("Saved Search");
      notification.setBigContentTitle("Saved Search");
      notification.setSummaryText(message);
      notification.setText(message);
      notification.setAutoCancel(true);
      notification.setIntent(savedSearchPendingIntent);
      notification.setGroupKey(SAVED_SEARCH_GROUP_KEY);
      notifier.doNotificationWithIntent(notification);
      LinkTracker.trackSavedSearchNotificationView(application.getEventBus());
    }
  }

  private ArrayList<SavedSearch> findSavedSearches(final List<SavedSearch> allSavedSearches, final String[] requestIds) {
    ArrayList<SavedSearch> foundSavedSearches = new ArrayList<>();
    // A null list yields an empty result, and the break stops one saved search from being added
    // twice when an id repeats.
    if(allSavedSearches != null) {
      for(SavedSearch savedSearch : allSavedSearches) {
        for(String requestId : requestIds) {
          if(StringUtils.equals(savedSearch.getCloudId(), requestId)) {
            foundSavedSearches.add(savedSearch);
            break;
          }
        }
      }
    }
    return foundSavedSearches;
  }
}
