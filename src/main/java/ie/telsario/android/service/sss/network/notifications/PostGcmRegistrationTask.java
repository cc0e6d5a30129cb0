package ie.telsario.android.service.sss.network.notifications;

import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.sss.network.LowPriorityTask;

/**
 * If all the following conditions are true, this task will tell the CWS
 * notifications system to start sending this user's notifications.
 * 
 * - It will only register with the notifications service if the user is logged
 * in. - It will only register with notifications if they have enabled push
 * notifications. - It will only register with notifications if the current
 * instance of the app has not already been registered for push notifications.
 */
public class PostGcmRegistrationTask extends LowPriorityTask {

    private NotificationsHelper notificationsHelper;

	/**
	 * Constructor
	 * 
	 * @param proxyMessenger
	 *            The messenger used by the task.
	 * @param notificationsHelper
	 *            Helper used to check and perform the registration.
	 */
	public PostGcmRegistrationTask(final ProxyMessenger proxyMessenger,
                                   final NotificationsHelper notificationsHelper) {
        // No completion event: the event is null and run never calls sendMessage.
        super(null, proxyMessenger);

        this.notificationsHelper = notificationsHelper;
	}

	@Override
	public void run() {

		try {
			// The check may fetch preferences over the network; registerDeviceToNotifications then
			// re-checks the GCM id and the registered flag.
			if (notificationsHelper.shouldRegisterDeviceWithNotifications()) {
                notificationsHelper.registerDeviceToNotifications();
			}
		} catch (Exception e) {
			// Any failure, including the preference fetch, is only logged and leaves the local
			// registered flag unset.
			LogFactory.e("Unable to register device with Notifications service",e);
		}
	}
}
