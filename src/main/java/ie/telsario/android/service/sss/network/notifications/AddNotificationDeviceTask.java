/*
 * Runs the helper's device registration with the notifications service as a high-priority task and
 * logs any failure. It then always sends ADD_DEVICE_COMPLETE with null data, so the receiver
 * cannot tell success from failure by the message alone.
 */
package ie.telsario.android.service.sss.network.notifications;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.sss.network.HighPriorityTask;

public class AddNotificationDeviceTask extends HighPriorityTask
{
    private NotificationsHelper notificationsHelper;

    public AddNotificationDeviceTask(final ProxyMessenger proxyMessenger,
                                      final NotificationsHelper notificationsHelper)
    {
        super(SystemEvent.ADD_DEVICE_COMPLETE, proxyMessenger);

        this.notificationsHelper = notificationsHelper;
    }

    @Override
    public void run()
    {

        try
        {
            // The helper itself sends nothing when no GCM id is stored or the device is already
            // marked registered.
            notificationsHelper.registerDeviceToNotifications();

        } catch (Exception e)
        {
            LogFactory.e("Unable to register device with the Notifications service.",e);
        }

        sendMessage(null);
    }
}
