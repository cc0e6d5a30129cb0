/*
 * Wraps the Google Play Services GoogleCloudMessaging client behind the app's GCM interface,
 * adding a version guard on registration and error logging on unregistration.
 */
package ie.telsario.android.service.gcm;

import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.sss.network.gcm.GCM;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Real implementation of google cloud messaging service class.
 * Passes through basic GCM registration functionality.
 *
 */
public class LiveGCM implements GCM {

    private final GoogleCloudMessaging gcm;
    private final String appVersion;

    public LiveGCM(GoogleCloudMessaging gcm, String appVersion) {
        this.gcm = gcm;
        this.appVersion = appVersion;
    }

    @Override
    public String register(String senderId) throws IOException {
        // With a blank app version no registration is attempted and null is returned; IOExceptions
        // from the client still propagate.
        return StringUtils.isNotBlank(appVersion) ? gcm.register(senderId) : null;
    }

    @Override
    public void unregister() {
        try {
            gcm.unregister();
        } catch (Exception e) {
            LogFactory.e("Unable to unregister from GCM", e);
        }
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getMessageType(Object intent) {
        // Taking Object lets callers pass anything; non-Intent values yield null, which
        // GcmIntentService treats as not a gcm message.
        if (intent instanceof Intent) {
            return gcm.getMessageType((Intent) intent);
        } else {
            return null;
        }
    }
}
