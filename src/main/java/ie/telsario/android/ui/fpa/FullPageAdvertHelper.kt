/*
 * Top-level helpers for the full page advert screen, with no state of their own; every
 * collaborator is passed in. They map key fact types to icons, inflate image indicators, and turn
 * share, email, website and directions actions into system events. Those events carry link and ODS
 * tracking data, and the helpers themselves open nothing.
 */
package ie.telsario.android.ui.fpa

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.fpa.ContactDetails
import ie.telsario.android.domain.fpa.Dealer
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.fpa.KeyFactType
import ie.telsario.android.domain.search.Channel
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.domain.search.SearchLocation
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.persistence.cache.ATCacheManager
import ie.telsario.android.preferences.AppPreferences
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.tracking.ViewOrigin
import ie.telsario.android.service.tracking.link.LinkTracker
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder
import ie.telsario.android.service.tracking.ods.ODSTrackHelper
import ie.telsario.android.service.tracking.ods.Referrer
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper
import ie.telsario.android.ui.image.task.ImageDownloadHelper
import ie.telsario.android.util.share
import ie.telsario.android.util.ImageUtil
import ie.telsario.android.util.location.DirectionsHelper

import java.io.ByteArrayOutputStream

import merlin.search.android.R

import org.apache.commons.lang3.StringUtils

/**
 * The when has no else branch and is used as the return value, so a new KeyFactType constant fails
 * to compile until it is given an icon here.
 */
fun getKeyFactIconForType(keyFactType: KeyFactType): Int {
    return when (keyFactType) {
        KeyFactType.YEAR -> R.drawable.ic_calender
        KeyFactType.BODY_TYPE_CAR -> R.drawable.ic_car
        KeyFactType.MILEAGE -> R.drawable.ic_mileage
        KeyFactType.TRANSMISSION -> R.drawable.ic_gearbox
        KeyFactType.MOT_EXPIRES -> R.drawable.ic_nct
        KeyFactType.COLOR -> R.drawable.ic_colour
        KeyFactType.DOORS -> R.drawable.ic_doors
        KeyFactType.ENGINE -> R.drawable.ic_engine
        KeyFactType.ENGINE_BRAKE_HORSE_POWER -> R.drawable.icon_engine_power
        KeyFactType.FUEL_ELECTRIC -> R.drawable.ic_electric
        KeyFactType.FUEL_FOSSIL -> R.drawable.ic_fuel
        KeyFactType.OWNERS -> R.drawable.ic_owner
        KeyFactType.SEATS -> R.drawable.ic_seats
        KeyFactType.SERVICE_HISTORY -> R.drawable.ic_service_history
        KeyFactType.TRANSMISSION_AUTOMATIC -> R.drawable.icon_gearbox_auto
        KeyFactType.TRANSMISSION_MANUAL -> R.drawable.icon_gearbox_manual
    }
}

/**
 * The container is emptied first, so calling this again replaces the old indicators. The views are
 * returned in the same order as the images, and an imageCount of zero leaves the container empty
 * and returns an empty list.
 */
fun getIndicators(activity: Context?, container: LinearLayout, indicatorLayoutId: Int, imageCount: Int): List<View> {

    val indicators = ArrayList<View>()
    container.removeAllViews()

    for (i in 0 until imageCount) {
        // Inflating with attachToRoot false returns the indicator view itself, which is then added
        // by hand and kept in the list.
        val indicator = LayoutInflater.from(activity).inflate(indicatorLayoutId, container, false)
        indicators.add(indicator)
        container.addView(indicator)
    }
    return indicators
}

/**
 * Nothing happens for a null advert.
 */
fun share(application: TelsarioSearchApplication?, eventBus: EventBus?, fullPageAd: FullPageAd?, odsTrackBuilder: ODSTrackBuilder?) {
    if (fullPageAd != null) {
        // Spaces are removed only from the make. For example, make "Land Rover", model "Defender"
        // and id "123" give "LandRover/Defender/fpa/123".
        val path = "${fullPageAd.make?.replace(" ", "")}/${fullPageAd.model}/fpa/${fullPageAd.advertId}"
        val adUrl = String.format("https://www.motorlot.example/used-cars/%s", path)
        val maybeChannel = fullPageAd.channel
        // With a channel the subject starts with its capitalised singular name. Without one it is
        // just "For Sale on Motorlot", and both text parts below are empty.
        val subject = "${if (maybeChannel != null) "${maybeChannel.capitalisedSingular} " else ""}For Sale on Motorlot"
        val foundText = if (maybeChannel != null) "I just found a great ${maybeChannel.singularName} on Motorlot.\n$adUrl" else ""
        val shareText = if (maybeChannel != null) "$foundText\n\nDownload the app to find your perfect ${maybeChannel.singularName}.\nhttps://play.google.com/store/apps/details?id=merlin.search.android&referrer=utm_source%3DApp%2520Share" else ""
        LinkTracker.trackShareOnFPA(eventBus, fullPageAd)
        LinkTracker.trackShareOnFPA(application?.eventBus, fullPageAd)
        ODSTrackHelper.trackShareOnFPA(application?.eventBus, odsTrackBuilder)
        // Calls the util share overload with the subject, the text and the optional JPEG bytes of
        // the first image.
        share(application, subject, shareText, getImageForIntent(fullPageAd, application?.cache))
        // The share still goes ahead without a channel; the missing channel is only logged, with
        // the advert path.
        if (maybeChannel == null) { LogFactory.logCrashlytics("Missing channel on FPA", "Missing channel on advert ${path}") }
    }
}

/**
 * Only the first image is used, and only if its full size bitmap is already in the cache; nothing
 * is downloaded. It is encoded as JPEG at quality 100, and null is returned when there is no image
 * or no cached bitmap.
 */
fun getImageForIntent(fullPageAd: FullPageAd, cacheManager: ATCacheManager?): ByteArray? {
    return if (fullPageAd.hasImage()) {
        val bitmap = ImageDownloadHelper.getBitmapFromCache(cacheManager, ImageUtil.getFullSizeImageUrl(fullPageAd.images[0]))
        if (bitmap != null) {
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            bytes.toByteArray()
        } else {
            null
        }
    } else {
        null
    }
}

fun emailDealer(eventBus: EventBus?, contactDetails: ContactDetails, channel: Channel?, viewOrigin: ViewOrigin?) {
    val params = HashMap<EventKey, Any>()
    params[EventKey.CONTACT_DETAILS] = contactDetails
    // The map holds non-null values, so a missing channel is stored as an empty string.
    params[EventKey.CHANNEL] = channel?:""
    params[EventKey.LINK_TRACK_DATA] = LinkTracker.emailDealer(contactDetails, channel?.pluralisedName, viewOrigin)
    eventBus?.activateSystemEvent(SystemEvent.LAUNCH_EMAIL_DEALER, params)
}

/**
 * A null dealer posts nothing. The URL chosen depends on whether the device is a tablet, and the
 * given tracking builder is sent along with the OPEN_WEB_PAGE event.
 */
fun openDealerWebsite(dealer: Dealer?, odsTrackBuilder: ODSTrackBuilder, eventBus: EventBus?, fullPageAd: FullPageAd?, onTablet: Boolean, viewOrigin: ViewOrigin?) {
    if (dealer == null) return

    val params = HashMap<EventKey, Any>()
    params[EventKey.URL] = AdvertiserHelper.getDealerWebsite(dealer, onTablet)
    params[EventKey.LINK_TRACK_DATA] = LinkTracker.dealerWebsiteFromFPA(dealer, fullPageAd, viewOrigin)
    params[EventKey.ODS_TRACK_DATA] = odsTrackBuilder
    eventBus?.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, params)
}

fun openDealerDirections(usersLocation: SearchLocation?, fullPageAd: FullPageAd?, odsTrackBuilder: ODSTrackBuilder, appPreferences: AppPreferences?, searchCriteria: SearchCriteria?, referrer: Referrer, eventBus: EventBus?) {
    if (fullPageAd != null) {
        val dealer = fullPageAd.dealer
        val url = DirectionsHelper().getDirectionsToDealerUrl(usersLocation, dealer)
        // No event is posted when no directions URL can be built, for example when it comes back
        // null or blank.
        if (StringUtils.isNotBlank(url)) {
            val advertId = fullPageAd.advertId
            val params = HashMap<EventKey, Any>()
            params[EventKey.URL] = url
            params[EventKey.LINK_TRACK_DATA] = LinkTracker.directions(
                    referrer,
                    dealer,
                    fullPageAd,
                    searchCriteria
            )
            params[EventKey.ODS_TRACK_DATA] = odsTrackBuilder
            eventBus?.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, params)
        }
    }
}
