/*
 * Models one full-page advert read from JSON as a data class that holds one required object per
 * topic: the advert, the advertiser, the vehicle, the dealer, the technical spec, the reviews and
 * the manufacturer-approved data. Values are read from these objects after they are built; only
 * AdvertiserAttributes.email can be changed afterwards. The topic classes are plain classes, so
 * equals on GsonFullPageAd compares them by reference, while KeyFacts and KeyFactItem are data
 * classes and compare by value. No field of GsonFullPageAd holds a KeyFacts.
 */
package ie.telsario.android.service.parser.json.gson

import ie.telsario.android.domain.search.Channel

/**
 * A full page advert as read from the JSON response.
 *
 * @param channel the channel the advert belongs to
 * @param distanceFromVehicleLocation distance from the vehicle's location
 */
data class GsonFullPageAd (
    val id: String?,
    val channel: Channel,
    val distanceFromVehicleLocation: Int,
    val advertAttributes: AdvertAttributes,
    val advertiserAttributes: AdvertiserAttributes,
    val vehicleAttributes: VehicleAttributes,
    val dealerAttributes: DealerAttributes,
    val techSpec: TechSpecAttributes,
    val reviewData: ReviewData,
    val manufacturerApprovedData: ManufacturerApprovedData
) {

    /**
     * Only premiumProduct and vehicleLatLong lack defaults, so a Kotlin caller must pass both. For
     * example, AdvertAttributes(premiumProduct = false, vehicleLatLong = null) leaves the text
     * fields and telesafe null, the other flags false and advertVersionNumber at 0L.
     * vehicleLatLong is an Array, so it has no value equality.
     */
    class AdvertAttributes(
        val advertTitle: String? = null,
        val title: String? = null,
        val description: String? = null,
        val price: String? = null,
        val vehiclePriceExtra: String? = null,
        val oneSearchAds: String? = null,
        val trade: Boolean = false,
        val attentionGrabber: String? = null,
        val channelSpecificPrice: String? = null,
        val imageInfo: ImageInfo? = null,
        val advertVersionNumber: Long = 0L,
        val premiumProduct: Boolean,
        val savePriceMessage: String? = null,
        val oneSearchTagLine: String? = null,
        val vehicleLatLong: Array<Double>?,
        val telesafe: Boolean? = null,
        val isUsedApproved: Boolean = false,
        val isShowFinance: Boolean = false
    ) {

        /**
         * Each map in advertImages stands for one image, as string keys to string values. The list
         * itself is not nullable, though imageInfo may be null.
         */
        class ImageInfo(
            val advertImages: List<Map<String, String>>
        )
    }

    /**
     * email is a var, the only property in this file that can be reassigned after construction.
     */
    class AdvertiserAttributes(
        var email: String? = null,
        val phoneNumber1: Map<String, String>? = null
    )

    /**
     * Numeric facts such as mileage, engineSize and the years are kept as text, so readers must
     * parse them and deal with any formatting.
     */
    class VehicleAttributes(
        val make: String? = null,
        val model: String? = null,
        val derivative: String? = null,
        val regLetter: String? = null,
        val transmission: String? = null,
        val fuelType: String? = null,
        val bodyType: String? = null,
        val mileage: String? = null,
        val engineSize: String? = null,
        val vrm: String? = null,
        val co2Emissions: String? = null,
        val yearOfManufacture: String? = null,
        val annualTax: String? = null,
        val writeoffCategory: String? = null,
        val generationIntroductionYear: String? = null,
        val generationDiscontinueYear: String? = null,
        val generationImageUrl: String? = null
    )

    /**
     * addressDisplayable is stored next to the address fields, and nothing in this class hides
     * those fields when the flag is false.
     */
    class DealerAttributes(
        val id: String? = null,
        val name: String? = null,
        val address1: String? = null,
        val address2: String? = null,
        val town: String? = null,
        val county: String? = null,
        val postcode: String? = null,
        val dealerGroup: String? = null,
        val email: String? = null,
        val addressDisplayable: Boolean = false,
        val websiteLink: String? = null,
        val mobileWebsiteLink: String? = null,
        val products: List<String>? = null,
        val dealerProfile: String? = null,
        val dealerTagline: String? = null,
        val dealerServices: List<String>? = null
    )

    /**
     * Every measurement is a String. The nine standard lists cover interior, exterior,
     * entertainment, driver convenience, packs, technical, wheels, safety and security. The seven
     * default lists cover the same groups except safety and security.
     */
    class TechSpecAttributes(
        val bodyStyle: String? = null,
        val engineSize: String? = null,
        val fuelType: String? = null,
        val numberOfDoors: String? = null,
        val numberOfSeats: String? = null,
        val transmission: String? = null,
        val insuranceGroup: String? = null,
        val taxBand: String? = null,
        val fuelConsumptionUrban: String? = null,
        val fuelConsumptionExtraUrban: String? = null,
        val fuelConsumptionCombined: String? = null,
        val topSpeed: String? = null,
        val cylinders: String? = null,
        val valves: String? = null,
        val enginePower: String? = null,
        val engineTorque: String? = null,
        val wheelbase: String? = null,
        val fuelTankCapacity: String? = null,
        val grossVehicleWeight: String? = null,
        val maxRoofLoad: String? = null,
        val minimumKerbWeight: String? = null,
        val turningCircle: String? = null,
        val luggageCapacitySeatsDown: String? = null,
        val luggageCapacitySeatsUp: String? = null,
        val maxLoadingWeight: String? = null,
        val warrantyMiles: String? = null,
        val warrantyYears: String? = null,
        val corrosionGuarantee: String? = null,
        val paintWorkGuarantee: String? = null,
        val zeroToSixtyMph: String? = null,
        val vehicleHeight: String? = null,
        val vehicleLength: String? = null,
        val vehicleWidth: String? = null,
        val vehicleWidthInclMirrors: String? = null,
        val vehicleHeightInclRoofRails: String? = null,
        val driveTrain: String? = null,
        val standardInteriorFeatures: List<String>? = null,
        val standardExteriorFeatures: List<String>? = null,
        val standardEntertainment: List<String>? = null,
        val standardDriverConvenience: List<String>? = null,
        val standardPacks: List<String>? = null,
        val standardTechnical: List<String>? = null,
        val standardWheels: List<String>? = null,
        val standardSafety: List<String>? = null,
        val standardSecurity: List<String>? = null,
        val defaultInteriorFeatures: List<String>? = null,
        val defaultExteriorFeatures: List<String>? = null,
        val defaultEntertainment: List<String>? = null,
        val defaultDriverConvenience: List<String>? = null,
        val defaultPacks: List<String>? = null,
        val defaultTechnical: List<String>? = null,
        val defaultWheels: List<String>? = null
    )

    /**
     * When built without arguments, totalReviews and averageRating default to 0, so a missing
     * value looks the same as no reviews. averageRating is an Int and holds only whole ratings.
     */
    class ReviewData(
        val generationId: String? = null,
        val totalReviews: Int = 0,
        val averageRating: Int = 0
    )

    /**
     * Every field defaults to null, so an empty instance can stand for an advert that has no
     * manufacturer-approved data.
     */
    class ManufacturerApprovedData(
        val manufacturer: String? = null,
        val teaser: String? = null,
        val summaryDetails: List<String>? = null
    )

    /**
     * items may be null as well as empty, so readers have two cases to handle.
     */
    data class KeyFacts(
        val items: List<KeyFactItem>?
    ) {

        // None of the parameters has a default, so a Kotlin caller must pass all three, even if
        // only as null.
        data class KeyFactItem(
            val image: String?,
            val title: String?,
            val tooltip: String?
        )
    }
}
