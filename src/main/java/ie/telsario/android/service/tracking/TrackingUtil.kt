/*
 * Provides top-level helpers that turn search criteria, dealers, full-page adverts and user
 * preferences into the lowercase, hyphenated strings put on tracking items. Blank search
 * refinements read as "any" through blankToAny. It also keeps one mutable, file-level ViewOrigin
 * that only the two updateViewOrigin overloads change. The JvmName annotation exposes these
 * functions to Java callers as static members of TrackingUtil.
 */
@file:JvmName("TrackingUtil")

package ie.telsario.android.service.tracking

import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.fpa.Dealer
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.search.Channel
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.domain.search.SearchParameter
import ie.telsario.android.domain.search.SearchRefinement
import ie.telsario.android.domain.user.UserPreferences

import org.apache.commons.lang3.StringUtils

/**
 * Starts as SEARCH. Its setter is private, so outside this file it changes only through
 * updateViewOrigin.
 */
var currentViewOrigin: ViewOrigin = ViewOrigin.SEARCH
    private set

fun getDealerIdForTracking(dealer: Dealer?): String {
    // A null dealer or a blank id gives "private".
    return if (dealer != null && StringUtils.isNotBlank(dealer.id)) {
        dealer.id
    } else {
        "private"
    }
}

fun getSearchRefinement(searchCriteria: SearchCriteria, refinement: SearchRefinement): String? {
    val searchParameter = searchCriteria.getSearchParameter<SearchParameter>(refinement)
    return searchParameter?.value
}

/**
 * Returns make and model eg 'honda:civic'
 */
fun getMakeModel(searchCriteria: SearchCriteria): String {
    // Each part falls back to "any", e.g. make "Honda" with no model yields "honda:any".
    return StringUtils.lowerCase(blankToAny(getSearchRefinement(searchCriteria, SearchRefinement.MAKE)) + ":" +
            blankToAny(getSearchRefinement(searchCriteria, SearchRefinement.MODEL)))

}

fun getEngineSize(searchCriteria: SearchCriteria): String {
    var engineSize = ""
    // Other channels return an empty string. For cars, only a minimum of "1.0" gives "1.0-any".
    if (searchCriteria.channel == Channel.CARS) {
        engineSize = blankToAny(getSearchRefinement(searchCriteria, SearchRefinement.MIN_ENGINE_SIZE_CARS)) + "-" +
                blankToAny(getSearchRefinement(searchCriteria, SearchRefinement.MAX_ENGINE_SIZE_CARS))
    }
    return engineSize
}

/**
 * Change blank attribute to a string to 'any'
 */
fun blankToAny(value: String?): String? {
    return blankToReplacement(value, "any")
}

fun blankToReplacement(value: String?, replacement: String?): String? {
    return if (StringUtils.isBlank(value)) replacement else value
}

fun updateViewOrigin(viewOrigin: ViewOrigin) {
    currentViewOrigin = viewOrigin
}

// Update the view origin according to the system event.
// Major outlier: Exact same event could have different ViewOrigins in some cases eg TFD viewOrigin can be both SEARCH or NEAR_ME
fun updateViewOrigin(event: SystemEvent) {
    val eventViewOrigin = ViewOrigin.getViewOriginForEvent(event)
    // A TFD event leaves NEAR_ME in place; every other case takes the event's origin. For example,
    // NEAR_ME then TFD stays NEAR_ME, while SEARCH then TFD becomes TFD.
    if (eventViewOrigin != ViewOrigin.TFD || currentViewOrigin != ViewOrigin.NEAR_ME) {
        currentViewOrigin = eventViewOrigin
    }
}

fun formatUserPreferences(userPreferences: List<UserPreferences.UserPreference>): String {
    val stringBuilder = StringBuilder()
    // Created once before the loop, so channels from several saved_searches entries collect in one
    // list.
    val toJoin = ArrayList<String>()
    stringBuilder.append("alert:")
    // With email and push enabled the result is "alert:saved-search:email-notifications". If no
    // saved_searches preference is present, it is just "alert:".
    for (preference in userPreferences) {
        if (preference.id == "saved_searches") {
            stringBuilder.append("saved-search:")
            if (preference.isEmail) {
                toJoin.add("email")
            }
            if (preference.isPush) {
                toJoin.add("notifications")
            }
            if (toJoin.size > 0) {
                stringBuilder.append(StringUtils.join(toJoin, "-"))
            } else {
                stringBuilder.append("not-set")
            }
        }
    }
    return stringBuilder.toString()
}

fun setFullPageAdDataOnTrackingItem(trackingItem: TrackingItem, fullPageAdvert: FullPageAd?) {
    // These defaults mean a non-trade advert, or a trade one with no dealer id, is tracked as
    // dealer "private". Because put ignores empty values, an empty productValue leaves
    // DEALER_PRODUCTS unset.
    var productValue = ""
    var dealerIdValue = "private"
    // A null advert writes nothing to the item.
    fullPageAdvert?.apply {
        trackingItem.put(TrackingKey.ADVERT_ATTRIBUTES, "physical-stock")
        // MAKE and MODEL are search-criterion keys, so these puts also extend SEARCH_CRITERIA.
        trackingItem.put(TrackingKey.MAKE, make)
        trackingItem.put(TrackingKey.MODEL, model)
        trackingItem.put(TrackingKey.VEHICLE_PRICE, price)
        trackingItem.put(TrackingKey.VEHICLE_YEAR, year)
        trackingItem.put(TrackingKey.NUMBER_OF_PHOTOS, imageCount.toString())
        trackingItem.put(TrackingKey.AD_ID, advertId)
        if (Channel.BIKES == channel) {
            trackingItem.put(TrackingKey.BIKE_TYPE, bodyType)
        }
        if (isTrade) {
            dealer?.apply {
                if (products != null) {
                    // Products are comma-joined and then lowercased by put, e.g. ["A", "B"]
                    // becomes "a,b".
                    productValue = StringUtils.join(products, ",")
                }
                if (id != null) {
                    dealerIdValue = id
                }
            }
        }
        trackingItem.put(TrackingKey.DEALER_PRODUCTS, productValue)
        trackingItem.put(TrackingKey.DEALER_ID, dealerIdValue)
    }
}

fun formatAlertsSet(alertsSet: Boolean): String {
    val stringBuilder = StringBuilder()
    // Yields "alerts:saved-search:set" or "alerts:saved-search:not-set". The prefix here is
    // plural, unlike the "alert:" prefix in formatUserPreferences.
    stringBuilder.append("alerts:saved-search:").append(if (alertsSet) "set" else "not-set")
    return stringBuilder.toString()
}
