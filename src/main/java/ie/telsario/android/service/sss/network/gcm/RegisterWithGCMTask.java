/*
 * Registers with GCM as a low-priority task and stores the returned registration id in app
 * preferences, together with the app version. Whatever happens, it then sends
 * GCM_REGISTRATION_COMPLETE with no data, so listeners learn that the attempt ended but not
 * whether it succeeded.
 */
package ie.telsario.android.service.sss.network.gcm;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.sss.network.LowPriorityTask;

public class RegisterWithGCMTask extends LowPriorityTask
{
    private static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private final GCM gcm;
    private final AppPreferences appPreferences;

    public RegisterWithGCMTask(final ProxyMessenger mService,
                               final GCM gcm, final AppPreferences appPreferences)
    {
        super(SystemEvent.GCM_REGISTRATION_COMPLETE, mService);

        this.gcm = gcm;
        this.appPreferences = appPreferences;
    }

    @Override
    public void run()
    {


        try
        {
            // A null gcm skips registration entirely, but the completion message below is still
            // sent.
            if (gcm != null)
            {
                String regId = gcm.register(GOOGLE_SENDER_ID);
                // The id is saved only when register returns without throwing; a failure leaves
                // any stored id untouched.
                appPreferences.saveGcmRegistrationId(gcm.getAppVersion(), regId);
            }
        } catch (Exception e)
        {
            LogFactory.e("Unable to register with GCM",e);
        }

        sendMessage(null);
    }
}
