/*
 * Sends tracking items to Firebase Analytics as screen_view events. Each item is duplicated, and
 * the copy receives shared fields: territory, platform, session and device ids, advertising id and
 * login state. The name logged comes from the original item's dataMap, chosen by track type. The
 * Google Play advertising id is fetched once on a coroutine started at construction, so items
 * tracked before that fetch finishes get a null advertising id.
 */
package ie.telsario.android.service.analytics

import android.os.Bundle

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.service.tracking.TrackType
import ie.telsario.android.service.tracking.TrackerDelegate
import ie.telsario.android.service.tracking.TrackingItem
import ie.telsario.android.service.tracking.TrackingKey

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.apache.commons.lang3.StringUtils

class FirebaseTrackerDelegate(private val application : TelsarioSearchApplication): TrackerDelegate<TrackingItem> {

    /**
     * Both ids are read once, when the delegate is built, so later changes in preferences are not
     * seen by this instance.
     */
    private val sessionUID = application.applicationPreferences.sessionUID
    private val deviceUID = application.applicationPreferences.deviceUID

    private var googlePlayAdvertisingId: String? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    init {
        obtainGooglePlayAdvertisingId()
    }

    /**
     * Null items are dropped without logging, and so are items whose duplicate() returns null.
     */
    override fun track(item: TrackingItem?) {
        item?.let { original ->
            original.duplicate()?.let { event ->
                bindCommonTrackingData(event)
                when (event.trackType) {
                    // EVENT reads "label" and SCREEN reads "page_name" from the original's
                    // dataMap, and a missing entry means nothing is logged. PAGE always logs, with
                    // an empty name.
                    TrackType.EVENT -> { original.dataMap["label"]?.let { logScreenView("event-track", it) } }
                    TrackType.SCREEN ->{ original.dataMap["page_name"]?.let { logScreenView("screen-track", it) } }
                    TrackType.PAGE   -> { logScreenView("page-track", "") }
                }
            }
        }
    }

    private fun logScreenView(trackType: String, trackName: String) {
        val bundle = Bundle()
        // The same name goes into ITEM_NAME and SCREEN_NAME, and the track type goes into both
        // CONTENT_TYPE and SCREEN_CLASS.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, trackName)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, trackType)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, trackName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, trackType)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun bindCommonTrackingData(trackingItem: TrackingItem) {
        val platform = getPlatform()

        with(trackingItem) {
            put(TrackingKey.TERRITORY, "ireland")
            put(TrackingKey.PLATFORM, platform)
            put(TrackingKey.SESSION_ID, sessionUID)
            put(TrackingKey.DEVICE_ID, deviceUID)
            put(TrackingKey.GOOGLE_PLAY_ADVERTISING_ID, googlePlayAdvertisingId)

            val userLoggedIn = application.applicationPreferences.isUserLoggedIn
            put(TrackingKey.LOGGED_IN_STATUS, if (userLoggedIn) "signed-in" else "not-signed-in")

            // URS_ID is only added for signed-in users, and createUserContext uses its presence to
            // choose between the URS id and the device id.
            if (userLoggedIn) {
                put(TrackingKey.URS_ID, application.applicationPreferences.ursDatabaseId)
            }

            // For screens, the granular page name gets the platform prefix, e.g. "search" becomes
            // "telsario-android-phone:search". A blank value falls back to PAGE_NAME.
            if (trackingItem.trackType.equals(TrackType.SCREEN)) {
                get(TrackingKey.PAGE_NAME_GRANULAR).let {
                    if (StringUtils.isNotBlank(it)) {
                        put(
                            TrackingKey.PAGE_NAME_GRANULAR,
                            "$platform:$it"
                        )
                    } else {
                        put(
                            TrackingKey.PAGE_NAME_GRANULAR,
                            "$platform:" + get(TrackingKey.PAGE_NAME)
                        )
                    }
                }
            }
        }
    }

    private fun obtainGooglePlayAdvertisingId() {
        // GlobalScope.launch runs on a background dispatcher, which the blocking
        // getAdvertisingIdInfo call needs. Any failure is logged as a warning and leaves the id
        // null.
        GlobalScope.launch {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
                googlePlayAdvertisingId = adInfo.id
            } catch (throwable: Throwable) {
                LogFactory.w("Unable to obtain Google Play advertising ID.")
            }
        }
    }

    private fun getPlatform(): String {
        // This string is the PLATFORM value, and for screens it is also the prefix of
        // PAGE_NAME_GRANULAR.
        return if (application.isTablet())
            "telsario-android-tablet"
        else
            "telsario-android-phone"
    }
}
