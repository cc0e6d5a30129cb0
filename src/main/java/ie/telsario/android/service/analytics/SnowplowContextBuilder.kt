/*
 * Builds Snowplow context entities from a TrackingItem. createContexts returns the advert context
 * only when the item has an AD_ID, and the user context in every case. Both builders rename
 * TrackingKey entries to their snowplowKey names and drop null values before wrapping the map in a
 * SelfDescribingJson with its schema.
 */
package ie.telsario.android.service.analytics

import com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson

import ie.telsario.android.service.tracking.TrackingItem
import ie.telsario.android.service.tracking.TrackingKey

import org.apache.commons.lang3.StringUtils

fun createContexts(trackingItem: TrackingItem) = listOfNotNull(
    createAdvertContext(trackingItem),
    createUserContext(trackingItem)
)

fun createAdvertContext(trackingItem: TrackingItem): SelfDescribingJson? {
    // Without AD_ID, this returns null and listOfNotNull leaves the advert context out.
    if (trackingItem.get(TrackingKey.AD_ID) == null) return null

    val paramsMap = mapOf(
        TrackingKey.AD_ID to trackingItem.get(TrackingKey.AD_ID),
        TrackingKey.DEALER_ID to trackingItem.get(TrackingKey.DEALER_ID),
        TrackingKey.SELLER_TYPE to (if (trackingItem.get(TrackingKey.DEALER_ID) == null) "private" else "dealer"),
        TrackingKey.MAKE to trackingItem.get(TrackingKey.MAKE),
        TrackingKey.MODEL to trackingItem.get(TrackingKey.MODEL)
    )

    val cleanedParams = paramsMap
        .mapKeys { it.key.snowplowKey }
        .filterValues { it != null }

    return SelfDescribingJson(
        "iglu:uk.co.autotrader/advert_context/jsonschema/1-0-2",
        cleanedParams
    )
}

fun createUserContext(trackingItem: TrackingItem): SelfDescribingJson {
    val ursId = trackingItem.get(TrackingKey.URS_ID)

    val paramsMap = mapOf(
        TrackingKey.LOGGED_IN_STATUS to StringUtils.isNotBlank(ursId),
        TrackingKey.URS_ID to ( ursId ?: trackingItem.get(TrackingKey.DEVICE_ID)),
        TrackingKey.SESSION_ID to trackingItem.get(TrackingKey.SESSION_ID)
    )

    val cleanedParams = paramsMap
        .mapKeys { it.key.snowplowKey }
        .filterValues { it != null }

    return SelfDescribingJson(
        "iglu:uk.co.autotrader/user_context/jsonschema/1-0-1",
        cleanedParams
    )
}
