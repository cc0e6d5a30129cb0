/*
 * Wraps the CWS notification calls and keeps the related device and saved-search state in
 * AppPreferences. Fetched preferences are parsed from JSON with Gson, and setUpUserData reduces
 * them to one saved-search flag; saving preferences sends them as JSON and then refreshes that
 * flag. Device registration posts the stored GCM id with platform "google" and records success
 * locally, so the same device is not posted again. shouldRegisterDeviceWithNotifications combines
 * login state, server push settings and that local flag, and makes a network call whenever the
 * user is logged in.
 */
package ie.telsario.android.service.sss.network.notifications;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.notifications.Devices;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class NotificationsHelper {

    /**
     * Id of the preference entry that setUpUserData looks up to derive the saved-search flag.
     */
    public static final String SAVED_SEARCH_PREFERENCE_ID = "saved_searches";

    private final AppPreferences appPreferences;
    private final UserCredentials userCredentials;
    private final CwsClient cwsClient;

    public NotificationsHelper(final AppPreferences appPreferences,
                               final CwsClient cwsClient) {
        this.appPreferences = appPreferences;
        this.cwsClient = cwsClient;
        // Credentials are built once here and reused for every CWS call this helper makes.
        this.userCredentials = new UserCredentials(appPreferences);
    }

    public UserPreferences getNotificationsPreferences() throws NetworkCommunicationException,
            CwsErrorResponseException, IOException {
        AutotraderHttpResponse response = cwsClient.getNotificationsPreferences(userCredentials);
        return parsePreferences(response);
    }

    public void registerDeviceToNotifications() throws NetworkCommunicationException, CwsErrorResponseException {
        String gcmId = appPreferences.getGcmRegistrationId();
        // Needs both a non-blank GCM id and an unset local registered flag; if either is missing,
        // the method sends nothing and throws nothing.
        if (StringUtils.isNotBlank(gcmId) && !isDeviceRegisteredWithNotificationsService()) {
            Devices.Device device = new Devices.Device();
            device.setRegistrationId(gcmId);
            device.setPlatform("google");

            Gson gson = new Gson();
            String json = gson.toJson(device);
            InputStream in = null;
            try {
                AutotraderHttpResponse response = cwsClient.addNotificationDevice(userCredentials, json);
                // The response body is not read; the stream is fetched only so that the finally
                // block closes it.
                if (response != null) {
                    in = response.getInputStream();
                }
                // Reached whenever addNotificationDevice returns without throwing, including when
                // it returns null; if it throws, the flag stays unset, so a later call tries
                // again.
                this.appPreferences.setRegisteredOnNotifications();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        // Do nothing.
                    }
                }
            }
        }
    }

    public boolean shouldRegisterDeviceWithNotifications() throws NetworkCommunicationException, CwsErrorResponseException, IOException {
        // Short-circuit evaluation means a logged-out user causes no server request, and the local
        // registered flag is checked only after push settings are fetched and found enabled.
        boolean shouldRegister = appPreferences.isUserLoggedIn() && isPushEnabled() && !isDeviceRegisteredWithNotificationsService();
        return shouldRegister;
    }

    private boolean isPushEnabled() throws NetworkCommunicationException,
            CwsErrorResponseException, IOException {

        UserPreferences preferences;
        boolean pushSetToEnabled = false;

        //Check to see if they are enabled from the server
        preferences = this.getNotificationsPreferences();

        // A null parse result counts as push disabled.
        if (preferences != null) {
            pushSetToEnabled = preferences.isPushEnabledForAnyFeature();
        }
        return pushSetToEnabled;
    }

    private boolean isDeviceRegisteredWithNotificationsService() {
        return appPreferences.isDeviceRegisteredOnNotificationService();
    }

    private UserPreferences parsePreferences(AutotraderHttpResponse response) throws IOException {
        InputStream in = null;
        UserPreferences preferences;

        try {
            in = response.getInputStream();

            String rawJsonString = IOUtils.toString(in, "UTF-8");

            // As in the devices task, a body that is not a JSON object throws here, and the stream
            // is still closed by the finally block.
            JsonObject object = (JsonObject) new JsonParser().parse(rawJsonString);

            Gson gson = new Gson();
            preferences = gson.fromJson(object, UserPreferences.class);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    // Do nothing.
                }
            }
        }
        return preferences;
    }

    public void setUpUserData(UserPreferences preferences) {

        // Stays false for null preferences, so the stored flag is always written as true or false.
        boolean savedSearchNotificationOn = false;

        if (preferences != null) {
            UserPreferences.UserPreference savedSearches = preferences.findUserPreferenceById(SAVED_SEARCH_PREFERENCE_ID);

            // On counts as true when either email or push is set for the saved-searches entry.
            if (savedSearches.isEmail() || savedSearches.isPush()) {
                savedSearchNotificationOn = true;
            }
        }

        appPreferences.setSavedSearchNotification(savedSearchNotificationOn);
    }

    public void saveNotificationsPreferences(UserPreferences preferences) throws NetworkCommunicationException,
            CwsErrorResponseException {

        Gson gson = new Gson();

        String json = gson.toJson(preferences);

        InputStream in = null;

        try {
            AutotraderHttpResponse response = cwsClient.saveNotificationsPreferences(userCredentials, json);

            if (response != null) {
                in = response.getInputStream();
            }

            // The flag is refreshed from the preferences just sent, not from the server reply; if
            // the save call throws, this step is skipped.
            this.setUpUserData(preferences);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * Returns a Boolean rather than a boolean; GetNotificationsPreferencesTask treats a null
     * result as the flag not being stored yet.
     */
    public Boolean isSavedSearchNotificationOn() {
        return appPreferences.isSavedSearchNotificationOn();
    }
}
