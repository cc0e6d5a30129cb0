/*
 * Mutable advert model serving as both a search result cell of type ADVERT and an advert summary.
 * It is filled field by field after the no-arg or channel constructor, or copied from a
 * FeaturedListing, which also marks it as trade. Images are a master image plus a list that starts
 * empty and grows through addMessoImages. Coordinates are stored raw, with both at zero meaning no
 * location; buildDistanceFromLocation must run after they are set to turn them into the distance
 * string.
 */
package ie.telsario.android.domain.results

import android.location.Location

import ie.telsario.android.domain.fpa.AdvertSummary
import ie.telsario.android.domain.search.Channel

import java.io.Serializable
import java.util.Locale

import org.apache.commons.lang3.math.NumberUtils

open class SearchResult : SearchResultCell, AdvertSummary, Serializable {
    override val isEmpty: Boolean
        get() = false

    var vehicleTitle: String? = null
    var make: String? = null
    var model: String? = null
    var dealerId: String? = null
    override var bodyType: String? = null
    override var year: String? = null
    var derivative: String? = null
    override var engineSize: String? = null
    override var mileage: String? = null
    var mileageKms: String? = null
    var motExpires: String? = null
    override var fuelType: String? = null
    var distanceFromPostcode: String? = null
    override var transmission: String? = null
    var bulletpoints: String? = null

    var masterBigImage: String? = null

    var messoImages: MutableList<String>
    var threeSixtySpinId: String? = null

    var price: String? = null
    var advertId: String? = null
    var advertNumericId: String? = null

    var advertDetails: String? = null
    open var dealerName: String? = null
    var advertiserCounty: String? = null
    var advertLatitude = 0.0
    var advertLongitude = 0.0
    var previousOwners: Int? = null
    val fullVehiclePrice: String?
        get() = getFormattedPrice()

    fun addMessoImages(imageUrl: String) {
        messoImages.add(imageUrl)
    }

    override var channel: Channel? = null

    override val type: SearchResultsType?
        get() = SearchResultsType.ADVERT

    var isMessoAdvert = false
    var isSimi = false
    var daysOld: String? = null
    var advertDescription: String?
        get() = advertDetails
        set(description) {
            // A null description is ignored, so advertDetails keeps its earlier value instead of
            // being cleared.
            if (description != null) {
                advertDetails = description
            }
        }

    var isPremiumAdvert = false
    var youTubeVideoId: String? = null
    fun getFormattedPrice(): String? {
        return price
    }

    var imageCount: Int

    constructor() {
        messoImages = ArrayList()
        channel = Channel.CARS
    }

    constructor(channel: Channel) {
        messoImages = ArrayList()
        this.channel = channel
    }

    constructor(featuredListing: FeaturedListing) {
        messoImages = ArrayList()
        advertId = featuredListing.advertisementId
        dealerId = featuredListing.advertiserId
        distanceFromPostcode = featuredListing.distance
        year = featuredListing.year
        engineSize = featuredListing.engineSize
        mileage = featuredListing.formattedMileage
        transmission = featuredListing.transmission
        vehicleTitle = featuredListing.title
        masterBigImage = featuredListing.imageUrl
        price = featuredListing.price
        messoImages = featuredListing.messoImageUrls ?: ArrayList()
        val imageCount = featuredListing.imageCount
        // Only all-digit strings are parsed, so "12" sets 12, while null, empty, "-1" or "3.5"
        // leave the count at 0.
        if (NumberUtils.isDigits(imageCount)) {
            this.imageCount = imageCount!!.toInt()
        }
        channel = Channel.CARS
        fuelType = featuredListing.fuelType
        isTrade = true
    }

    var isTrade = false

    /**
     * Null parts print as "null", e.g. make "Ford" with no model gives "Ford null".
     */
    val makeModel: String
        get() = "$make $model"

    fun buildDistanceFromLocation(location: Location?) {
        // Nothing is written when both coordinates are zero or no location is given, so any
        // earlier distanceFromPostcode, such as one copied from a FeaturedListing, stays.
        if (advertLatitude == 0.0 && advertLongitude == 0.0 || location == null) {
            return
        }
        val carLocation = Location("searchresults")
        carLocation.latitude = advertLatitude
        carLocation.longitude = advertLongitude

        // distance should always be in kilometres
        val distanceInKilometres = location.distanceTo(carLocation) / 1000
        // distanceTo gives metres as a float, so 2400 m becomes 2.4, formatted as "2 km" then "2
        // kms"; 800 m gives 0.8, rounded to "1 km" and kept singular because the plural test uses
        // the unrounded value. Zero distance stores a bare "0".
        if (distanceInKilometres > 0) {
            val formattedDistance = String.format(Locale.UK, "%.0f km", distanceInKilometres)
            distanceFromPostcode = if (distanceInKilometres > 1) "${formattedDistance}s" else formattedDistance
        } else {
            distanceFromPostcode = "0"
        }
    }

    fun hasValidLocation(): Boolean? {
        return advertLatitude != 0.0 || advertLongitude != 0.0
    }

    /**
     * Runs before every constructor body, so imageCount starts at 0 and stays there unless the
     * FeaturedListing constructor parses a count.
     */
    init {
        imageCount = 0
    }
}
