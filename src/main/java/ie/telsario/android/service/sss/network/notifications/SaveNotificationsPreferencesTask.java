package ie.telsario.android.service.sss.network.notifications;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.sss.network.LowPriorityTask;

/**
 * This task will save notification preferences to the server.
 */
public class SaveNotificationsPreferencesTask extends LowPriorityTask {
	private final UserPreferences userPreferences;
    private final NotificationsHelper notificationsHelper;

	/**
	 * Constructor
	 * 
	 * @param proxyMessenger
	 *            The messenger used by the task.
	 * @param notificationsHelper
	 *            Helper used to save the preferences.
	 * @param userPreferences
	 *            The preferences to save.
	 */
	public SaveNotificationsPreferencesTask(final ProxyMessenger proxyMessenger,
											final NotificationsHelper notificationsHelper,
											final UserPreferences userPreferences) {
		super(SystemEvent.SAVE_NOTIFICATION_PREFERENCES_COMPLETE, proxyMessenger);

        this.notificationsHelper = notificationsHelper;
		this.userPreferences = userPreferences;
	}

	@Override
	public void run() {
		try {
            // On success this also updates the local saved-search flag through the helper.
            notificationsHelper.saveNotificationsPreferences(this.userPreferences);

		} catch (Exception e) {
			// Failures are logged and swallowed; run itself sends no message on either path.
			LogFactory.e("Save notifications preference failed");
		}
	}
}
