package ie.telsario.android.service.analytics;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tealium.library.Tealium;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.tracking.TrackType;
import ie.telsario.android.service.tracking.TrackerDelegate;
import ie.telsario.android.service.tracking.TrackingItem;
import ie.telsario.android.service.tracking.TrackingKey;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A delegate that will be responsible for tracking as well as checking the user preferences and returning the expected
 * values such as the sign in status. This class is considered a Android Tealium implementation of a {@link TrackerDelegate}.
 * <p/>
 * Once the Tracker has done it's work it will pass on the work to the <b>Tealium</b> object which will interpret the
 * data and send it to the relevant service. <p/> <b>NOTE:</b> The data that will be sent along with the tracking
 * specific information are:
 * <ul>
 * <li>SessionId: The identifier that will be constant across a user session</li>
 * <li>DeviceId: The identifier that will be constant across a device</li>
 * <li>LoggedInStatus: Indicating whether a user is signed into the account or not</li>
 * <li>UserRefId: The system specific identifier of the user that is signed in</li>
 * </ul>
 */
public class TealiumTrackerDelegate implements TrackerDelegate<TrackingItem> {

    /**
     * The instance particular name assigned to Tealium
     */
    public static final String TEALIUM_INSTANCE_NAME = "main";

    /**
     * The reference to the application instance
     */
    private final TelsarioSearchApplication application;

    /**
     * The session identifier that will be unique to a user session
     */
    private final String sessionUID;

    /**
     * The device identifier that will be unique to a device
     */
    private final String deviceUID;

    /**
     * The google play advertising identifier that will attempt to uniquely identify devices.
     * This may be null in cases when it couldn't be obtained.
     */
    private String googlePlayAdvertisingId;

    /**
     * Owns a reference to the application and grabs the sessionID and the deviceID from it.
     *
     * @param application The reference to the application to be used for gathering information
     */
    public TealiumTrackerDelegate(TelsarioSearchApplication application) {
        // The session and device ids are read once here; later changes in the preferences are not
        // seen by this delegate.
        this.application = application;

        AppPreferences preferences = application.getApplicationPreferences();
        this.sessionUID = preferences.getSessionUID();
        this.deviceUID = preferences.getDeviceUID();
        obtainGooglePlayAdvertisingId(application);
    }

    @Override
    public void track(TrackingItem item) {
        // Working on a copy keeps the common data and the platform prefix out of the caller's
        // item, so tracking the same item twice does not prefix twice.
        TrackingItem duplicate = item.duplicate();
        // Track types other than EVENT and SCREEN are ignored without logging.
        TrackType type = duplicate.getTrackType();

        // Check if the type is supported
        if (type == TrackType.EVENT || type == TrackType.SCREEN) {
            // Supported - so add the common info
            bindCommonTrackingData(duplicate);
            LogFactory.d("\nTEALIUM:\n" + duplicate.toString());

            // Now pass it onto tealium
            Tealium tealium = Tealium.getInstance(TEALIUM_INSTANCE_NAME);

            // Grab the data map which will give us all of the data one by one
            Map<String, String> dataMap = duplicate.getDataMap();

            // Events are named by their LABEL value, screens by their PAGE_NAME value; both send
            // the full data map.
            if (type == TrackType.EVENT) {
                tealium.trackEvent(duplicate.get(TrackingKey.LABEL), dataMap);
            } else {
                tealium.trackView(duplicate.get(TrackingKey.PAGE_NAME), dataMap);
            }
        }
    }

    /**
     * Takes in a return of tracking information formats it to suit the particular needs and make if available to the
     * tracker as such.
     *
     * @param item The tracking item to bind the date to.
     */
    private void bindCommonTrackingData(TrackingItem item) {
        // Add the platform
        String platform;
        // The platform string is both sent as PLATFORM and used as the prefix of the granular page
        // name.
        if (application.isTablet()) {
            platform = "telsario-android-tablet";
        } else {
            platform = "telsario-android-phone";
        }
        item.put(TrackingKey.PLATFORM, platform);

        // Add the SessionID
        item.put(TrackingKey.SESSION_ID, sessionUID);

        // Add the DeviceID
        item.put(TrackingKey.DEVICE_ID, deviceUID);

        // Add if the user is logged in, defaults to not-signed-in
        boolean signedIn = application.getApplicationPreferences().isUserLoggedIn();
        item.put(TrackingKey.LOGGED_IN_STATUS, "not-signed-in");
        // The signed-in status and URS_ID are only added for a signed-in user.
        if (signedIn) {
            item.put(TrackingKey.LOGGED_IN_STATUS, "signed-in");
            item.put(TrackingKey.URS_ID, application.getApplicationPreferences().getURSDatabaseId());
        }

        // Prepend the platform to the full page name
        if (item.getTrackType() != TrackType.EVENT) {
            // Prepend the platform only if the page name has been set.
            String pageNameGranular = item.get(TrackingKey.PAGE_NAME_GRANULAR);
            // For example on a phone, a granular name "a:b" becomes "telsario-android-phone:a:b";
            // EVENT items keep their granular name unchanged.
            if (StringUtils.isNotBlank(pageNameGranular)) {
                item.put(TrackingKey.PAGE_NAME_GRANULAR, platform + ":" + pageNameGranular);
            } else {
                // Use the page name if the page name granular not set.
                String pageName = item.get(TrackingKey.PAGE_NAME);
                // Without a granular name the prefixed PAGE_NAME is used, e.g. "home" becomes
                // "telsario-android-phone:home".
                item.put(TrackingKey.PAGE_NAME_GRANULAR, platform + ":" + pageName);
            }
        }
    }

    /**
     * Obtain the Google Play advertising ID that is used to identify a device.
     *
     * @param context the context of the application.
     */
    private void obtainGooglePlayAdvertisingId(final Context context) {
        // AdvertisingIdClient blocks and throws if called on the main thread, so the lookup runs
        // on its own thread; any failure leaves the id null.
        Runnable getIdTask = () -> {
            try {
                googlePlayAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                LogFactory.w("Unable to obtain Google Play advertising ID.");
                LogFactory.w(e.getLocalizedMessage());
            }
        };
        new Thread(getIdTask).start();
    }
}
