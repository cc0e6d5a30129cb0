/*
 * Turns app tracking items into Snowplow analytics events. The constructor builds a Snowplow
 * tracker with an HTTPS POST emitter, then starts a background lookup of the Google Play
 * advertising ID. Each call to track works on the item's duplicate and adds shared fields to it:
 * territory, platform, session and device IDs, advertising ID and sign-in state. It then builds
 * contexts from the duplicate and maps its track type to a structured event, a screen view or a
 * page view. The advertising ID is mutable state written by the background coroutine and read on
 * every track call.
 */
package ie.telsario.android.service.analytics

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.snowplowanalytics.snowplow.tracker.DevicePlatforms
import com.snowplowanalytics.snowplow.tracker.Emitter
import com.snowplowanalytics.snowplow.tracker.Tracker
import com.snowplowanalytics.snowplow.tracker.emitter.BufferOption
import com.snowplowanalytics.snowplow.tracker.emitter.HttpMethod
import com.snowplowanalytics.snowplow.tracker.emitter.RequestSecurity
import com.snowplowanalytics.snowplow.tracker.events.PageView
import com.snowplowanalytics.snowplow.tracker.events.ScreenView
import com.snowplowanalytics.snowplow.tracker.events.Structured

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.service.tracking.TrackType
import ie.telsario.android.service.tracking.TrackerDelegate
import ie.telsario.android.service.tracking.TrackingItem
import ie.telsario.android.service.tracking.TrackingKey

import java.util.UUID

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.apache.commons.lang3.StringUtils

class SnowplowTrackerDelegate(private val application: TelsarioSearchApplication) : TrackerDelegate<TrackingItem> {

    /**
     * These are read once at construction, so every event from this delegate carries the same
     * session and device IDs even if preferences change later.
     */
    private val sessionUID = application.getApplicationPreferences().getSessionUID()
    private val deviceUID = application.getApplicationPreferences().getDeviceUID()
    /**
     * This stays null until the background lookup succeeds, so events tracked before then, or
     * after a failed lookup, carry a null advertising ID.
     */
    private var googlePlayAdvertisingId:String? = null

    private var tracker: Tracker

    /**
     * The tracker is assigned first because track needs it. The advertising ID lookup returns at
     * once and fills in the ID later.
     */
    init {
        tracker = this.getTracker()
        obtainGooglePlayAdvertisingId()
    }

    override fun track(trackingItem: TrackingItem?) {
        // A null item, or a null duplicate, is ignored. The common fields are put on the duplicate
        // rather than on the item passed in.
        trackingItem?.duplicate()?.let { item ->
            /**
             * Add the common tracking fields to each event
             */
            bindCommonTrackingData(item)

            val contexts = createContexts(item)
            LogFactory.d("\nSNOWPLOW:\n$item\nSnowplow contexts: ${contexts.map { "\n$it" }}")

            // Track types other than EVENT, SCREEN and PAGE are logged but not sent.
            when (item.trackType) {
                TrackType.EVENT -> {
                    val trackingEvent = Structured.builder()
                            .label(item.get(TrackingKey.LABEL))
                            .category(item.get(TrackingKey.CATEGORY))
                            .action(item.get(TrackingKey.ACTION))
                            .customContext(contexts)
                            .build()
                    tracker.track(trackingEvent)
                }
                TrackType.SCREEN -> {
                    val trackingEvent = ScreenView.builder()
                            .id(UUID.randomUUID().toString())
                            .name(item.get(TrackingKey.PAGE_NAME))
                            .customContext(contexts)
                            .build();
                    tracker.track(trackingEvent)
                }
                TrackType.PAGE -> {
                    val trackingEvent = PageView.builder()
                            .pageUrl(item.get(TrackingKey.URL))
                            .customContext(contexts)
                            .build();
                    tracker.track(trackingEvent)
                }
                else -> {}
            }
        }
    }

    private fun getTracker(): Tracker {
        // The platform string is passed as the tracker's app ID, so phone and tablet installs
        // report under different app IDs.
        val trackerBuilder = Tracker.TrackerBuilder(getEmitter(), "co", getPlatform(), application)

        // Base64 applies to the custom contexts. The library adds mobile and session contexts and
        // app lifecycle events on top of the contexts built in track.
        return Tracker.init(trackerBuilder
                .base64(true)
                .platform(DevicePlatforms.General)
                .mobileContext(true)
                .sessionContext(true)
                .lifecycleEvents(true)
                .build())
    }

    private fun getEmitter(): Emitter {
        // Events are batched with the library's default buffer group and sent over HTTPS as POST
        // requests.
        return Emitter.EmitterBuilder("collector.example", application)
                .option(BufferOption.DefaultGroup)
                .security(RequestSecurity.HTTPS)
                .method(HttpMethod.POST)
                .build()
    }

    private fun bindCommonTrackingData(trackingItem: TrackingItem) {
        val platform = getPlatform()
        trackingItem.put(TrackingKey.TERRITORY, "uk")
        trackingItem.put(TrackingKey.PLATFORM, platform)
        trackingItem.put(TrackingKey.SESSION_ID, sessionUID)
        trackingItem.put(TrackingKey.DEVICE_ID, deviceUID)
        trackingItem.put(TrackingKey.GOOGLE_PLAY_ADVERTISING_ID, googlePlayAdvertisingId)

        val userLoggedIn = application.getApplicationPreferences().isUserLoggedIn()
        trackingItem.put(TrackingKey.LOGGED_IN_STATUS, if (userLoggedIn) "signed-in" else "not-signed-in")

        if (userLoggedIn) {
            trackingItem.put(TrackingKey.URS_ID, application.getApplicationPreferences().getURSDatabaseId())
        }

        // Only screen views get a platform-prefixed granular page name. On a phone, a granular
        // name of "results" becomes "app-android-phone:results". If the granular name is blank, a
        // page name of "home" gives "app-android-phone:home".
        if (trackingItem.trackType == TrackType.SCREEN) {
            val pageNameGranular = trackingItem.get(TrackingKey.PAGE_NAME_GRANULAR)
            if (StringUtils.isNotBlank(pageNameGranular)) {
                trackingItem.put(TrackingKey.PAGE_NAME_GRANULAR, platform + ":" + pageNameGranular)
            }
            else {
                trackingItem.put(TrackingKey.PAGE_NAME_GRANULAR, platform + ":" + trackingItem.get(TrackingKey.PAGE_NAME))
            }
        }
    }

    private fun obtainGooglePlayAdvertisingId() {
        // getAdvertisingIdInfo blocks, so it runs in a GlobalScope coroutine. Any Throwable, such
        // as one raised when Play services are absent, is logged and leaves the ID null.
        GlobalScope.launch {

            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
                googlePlayAdvertisingId = adInfo.id
            }
            catch (e: Throwable) {
                LogFactory.w("Unable to obtain Google Play advertising ID.")
            }
        }
    }

    /**
     * The tablet check decides the platform string, which serves both as the tracker's app ID and
     * as the PLATFORM field on each event.
     */
    private fun getPlatform(): String {
        return if (application.isTablet()) {
            "app-android-tablet"
        }
        else {
            "app-android-phone"
        }
    }
}
