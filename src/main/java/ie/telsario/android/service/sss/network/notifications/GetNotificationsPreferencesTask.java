/*
 * Fetches the user's notification preferences through the helper and caches whether saved-search
 * notifications are on. It reports the preferences under NOTIFICATIONS_PREFERENCES_RETRIEVED, or
 * sends an error message built from any exception instead.
 */
package ie.telsario.android.service.sss.network.notifications;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.HashMap;
import java.util.Map;

public class GetNotificationsPreferencesTask extends HighPriorityTask
{
	private NotificationsHelper notificationsHelper;
	private boolean forSync;

	public GetNotificationsPreferencesTask(final ProxyMessenger proxyMessenger,
											final NotificationsHelper notificationsHelper,
											final boolean forSync)
	{
		super(SystemEvent.NOTIFICATIONS_PREFERENCES_RETRIEVED, proxyMessenger);

		this.notificationsHelper = notificationsHelper;
		this.forSync = forSync;
	}

	@Override
	public void run()
	{
		// In sync mode, a non-null stored saved-search flag makes the task return early with no
		// fetch and no message sent.
		if (forSync && notificationsHelper.isSavedSearchNotificationOn() != null)
		{
			return;
		}

		Map<EventKey, Object> resultsMap = null;

		try
		{
			UserPreferences preferences = notificationsHelper.getNotificationsPreferences();
			resultsMap = new HashMap<EventKey, Object>();
			resultsMap.put(EventKey.USER_PREFERENCES, preferences);
			// Runs after the map is filled, so if caching throws, the fetched preferences are
			// dropped and an error message is sent instead.
			notificationsHelper.setUpUserData(preferences);

		}
		catch (Exception e)
		{
			resultsMap = this.createErrorMessage(e);
		}

		sendMessage(resultsMap);
	}
}
