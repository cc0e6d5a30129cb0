/*
 * Turns a full-page advert JSON response into a FullPageAd. parse reads the stream, rejects a
 * response whose root object has an "error" member, maps the tree onto GsonFullPageAd with Gson,
 * then passes each section to a populate method that copies values onto the one fpa object the
 * parser holds. Each populate method that parse calls leaves fpa untouched when its section is
 * null, so a missing section keeps whatever the matching fields already held. Tech-spec values go
 * through formatCo2, formatTax and createTechSpecEntryList before they reach TechSpecsFactory.
 */
package ie.telsario.android.service.parser.json

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import ie.telsario.android.domain.exception.CwsErrorResponseException
import ie.telsario.android.domain.fpa.Dealer
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.fpa.KeyFact
import ie.telsario.android.domain.fpa.KeyFactType
import ie.telsario.android.domain.fpa.techspecs.DimensionsSpec
import ie.telsario.android.domain.fpa.techspecs.PerformanceSpec
import ie.telsario.android.domain.fpa.techspecs.TechSpecEntry
import ie.telsario.android.domain.fpa.techspecs.TechSpecsFactory
import ie.telsario.android.domain.fpa.techspecs.VehicleSpec
import ie.telsario.android.domain.search.Channel
import ie.telsario.android.service.parser.json.gson.GsonFullPageAd
import ie.telsario.android.util.AdvertUtil
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import java.io.IOException
import java.io.InputStream

class FullPageAdJsonParser {

    /**
     * Created once per parser, so every parse call on the same instance writes into and returns
     * this same object; fields a later response does not set keep the earlier response's values.
     */
    private val fpa: FullPageAd

    init {
        fpa = FullPageAd()
    }

    /**
     * Throws CwsErrorResponseException when the root carries an "error" member; a root that is not
     * a JSON object fails at the cast with ClassCastException instead, which is not in the
     * declared list.
     */
    @Throws(IOException::class, JsonSyntaxException::class, CwsErrorResponseException::class)
    fun parse(inputStream: InputStream): FullPageAd {
        // The whole stream is read into memory as UTF-8; IOUtils leaves the stream open, so
        // closing it stays with the caller.
        val jsonString = IOUtils.toString(inputStream, "UTF-8")
        val jsonParser = JsonParser()
        val jsonElement = jsonParser.parse(jsonString)
        val jsonObject = jsonElement as JsonObject
        // The error check runs on the raw tree before any mapping, so an error response never
        // reaches the populate steps.
        if (jsonObject.has("error")) {
            throw CwsErrorResponseException()
        }
        // Maps the tree that was already parsed rather than the string, so the text is parsed only
        // once.
        val gsonFullPageAd = Gson().fromJson<GsonFullPageAd>(jsonElement, GsonFullPageAd::class.java)
        fpa.advertId = gsonFullPageAd.id
        fpa.channel = Channel.translate(gsonFullPageAd.channel.singularName)
        populateVehicleAttributes(gsonFullPageAd.vehicleAttributes)
        populateAdvertAttributes(gsonFullPageAd.advertAttributes)
        populateAdvertiserAttributes(gsonFullPageAd.advertiserAttributes)
        populateReviewData(gsonFullPageAd.reviewData)
        // advertAttributes is read again here for the dealer's coordinates and again on the next
        // line for images, so more than one step depends on that section.
        populateDealer(gsonFullPageAd.dealerAttributes, gsonFullPageAd.advertAttributes)
        populateTechSpec(gsonFullPageAd.techSpec, gsonFullPageAd.vehicleAttributes)
        populateAdvertImages(gsonFullPageAd.advertAttributes.imageInfo)
        populateManufacturerApprovedData(gsonFullPageAd.manufacturerApprovedData)
        return fpa
    }

    private fun populateAdvertiserAttributes(advertiserAttributes: GsonFullPageAd.AdvertiserAttributes?) {
        advertiserAttributes?.let {
            val telNo = advertiserAttributes.phoneNumber1
        }
    }

    /**
     * Builds key facts in JSON order and keeps only items whose image string
     * KeyFactType.fromString maps to a type; items it returns null for are dropped. fpa.keyFacts
     * is always replaced, with an empty list when gsonKeyFacts or its items is null.
     */
    private fun populateKeyFacts(fpa: FullPageAd, gsonKeyFacts: GsonFullPageAd.KeyFacts?): Unit {
        val list = ArrayList<KeyFact>()

        gsonKeyFacts?.let {
            val keyFactsList = gsonKeyFacts.items
            keyFactsList?.forEach { item ->
                val keyFactType = KeyFactType.fromString(item.image)
                keyFactType?.let {
                    list.add(KeyFact(keyFactType, item.title))
                }
            }
        }
        fpa.keyFacts = list
    }

    private fun populateReviewData(reviewData: GsonFullPageAd.ReviewData?): Unit {

    }

    /**
     * Nothing on fpa changes when advertAttributes is null; otherwise each copied field is
     * overwritten, including with null values.
     */
    private fun populateAdvertAttributes(advertAttributes: GsonFullPageAd.AdvertAttributes?) {
        advertAttributes?.let {
            val advertTitle = advertAttributes.advertTitle
            val vehicleTitle = advertAttributes.title
            fpa.advertDescription = advertAttributes.description
            fpa.isPremiumAdvert = advertAttributes.premiumProduct
            fpa.price = advertAttributes.price
            fpa.vehicleTitle = advertTitle
            fpa.isTrade = advertAttributes.trade
        }
    }

    /**
     * Copies the vehicle fields one to one; yearOfManufacture lands in fpa.year.
     */
    private fun populateVehicleAttributes(vehicleAttributes: GsonFullPageAd.VehicleAttributes?) {
        vehicleAttributes?.let {
            fpa.bodyType = vehicleAttributes.bodyType
            fpa.engineSize = vehicleAttributes.engineSize
            fpa.fuelType = vehicleAttributes.fuelType
            fpa.mileage = vehicleAttributes.mileage
            fpa.transmission = vehicleAttributes.transmission
            fpa.year = vehicleAttributes.yearOfManufacture
        }
    }

    private fun populateManufacturerApprovedData(manufacturerApprovedData: GsonFullPageAd.ManufacturerApprovedData?) {

    }

    /**
     * imageCount is the number of entries in advertImages; for example, three images give 3. With
     * no imageInfo, the count keeps its previous value.
     */
    private fun populateAdvertImages(imageInfo: GsonFullPageAd.AdvertAttributes.ImageInfo?) {
        imageInfo?.let {
            fpa.imageCount = imageInfo.advertImages.size
        }
    }

    /**
     * Feeds every spec group into one TechSpecsFactory: vehicle, performance and dimension values
     * keyed by enum, then the feature lists. Nothing is built when techSpec is null.
     */
    private fun populateTechSpec(techSpec: GsonFullPageAd.TechSpecAttributes?, vehicleAttributes: GsonFullPageAd.VehicleAttributes?) {
        techSpec?.let {

            val techSpecsFactory = TechSpecsFactory()

            // Vehicle spec
            techSpecsFactory.addVehicleSpec(VehicleSpec.BODY_STYLE, techSpec.bodyStyle)
            techSpecsFactory.addVehicleSpec(VehicleSpec.ENGINE_SIZE, techSpec.engineSize)
            techSpecsFactory.addVehicleSpec(VehicleSpec.FUEL_TYPE, techSpec.fuelType)
            techSpecsFactory.addVehicleSpec(VehicleSpec.NUM_DOORS, techSpec.numberOfDoors)
            techSpecsFactory.addVehicleSpec(VehicleSpec.NUM_SEATS, techSpec.numberOfSeats)

            // CO2 and annual tax come from vehicleAttributes, not techSpec, and are formatted only
            // when present; a null field reaches addVehicleSpec as null through the safe call.
            vehicleAttributes?.let {
                techSpecsFactory.addVehicleSpec(VehicleSpec.CO2, vehicleAttributes.co2Emissions?.let { formatCo2(it) })
                techSpecsFactory.addVehicleSpec(VehicleSpec.ANNUAL_TAX, vehicleAttributes.annualTax?.let { formatTax(it) })
            }

            techSpecsFactory.addVehicleSpec(VehicleSpec.TRANSMISSION, techSpec.transmission)
            techSpecsFactory.addVehicleSpec(VehicleSpec.WHEEL_DRIVE, techSpec.driveTrain)
            techSpecsFactory.addVehicleSpec(VehicleSpec.INSURANCE, techSpec.insuranceGroup)
            techSpecsFactory.addVehicleSpec(VehicleSpec.TAX_BAND, techSpec.taxBand)
            techSpecsFactory.addVehicleSpec(VehicleSpec.WARRANTY_MILES, techSpec.warrantyMiles)
            techSpecsFactory.addVehicleSpec(VehicleSpec.WARRANTY_YEARS, techSpec.warrantyYears)
            techSpecsFactory.addVehicleSpec(VehicleSpec.GUARANTEE_CORROSION, techSpec.corrosionGuarantee)
            techSpecsFactory.addVehicleSpec(VehicleSpec.GUARANTEE_PAINTWORK, techSpec.paintWorkGuarantee)

            // Performance spec
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.FUEL_CONSUMP_COMBINED, techSpec.fuelConsumptionCombined)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.FUEL_CONSUMP_EXTRA_URBAN, techSpec.fuelConsumptionExtraUrban)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.FUEL_CONSUMP_URBAN, techSpec.fuelConsumptionUrban)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.ZERO_SIXTY, techSpec.zeroToSixtyMph)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.TOP_SPEED, techSpec.topSpeed)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.CYLINDERS, techSpec.cylinders)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.NUM_VALVES, techSpec.valves)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.ENGINE_POWER, techSpec.enginePower)
            techSpecsFactory.addPerformanceSpec(PerformanceSpec.ENGINE_TORQUE, techSpec.engineTorque)

            // Dimensions spec
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.HEIGHT, techSpec.vehicleHeight)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.HEIGHT_INC_RAILS, techSpec.vehicleHeightInclRoofRails)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.LENGTH, techSpec.vehicleLength)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.WHEELBASE, techSpec.wheelbase)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.WIDTH, techSpec.vehicleWidth)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.WIDTH_INC_MIRRORS, techSpec.vehicleWidthInclMirrors)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.FUEL_TANK, techSpec.fuelTankCapacity)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.GROSS_WEIGHT, techSpec.grossVehicleWeight)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.LUGGAGE_CAP_SEATS_UP, techSpec.luggageCapacitySeatsUp)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.LUGGAGE_CAP_SEATS_DOWN, techSpec.luggageCapacitySeatsDown)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.MAX_LOADING_WEIGHT, techSpec.maxLoadingWeight)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.MAX_ROOF_LOAD, techSpec.maxRoofLoad)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.MIN_KERB_WEIGHT, techSpec.minimumKerbWeight)
            techSpecsFactory.addDimensionsSpec(DimensionsSpec.TURNING_CIRCLE, techSpec.turningCircle)

            // Features
            techSpecsFactory.addInteriorFeatures(createTechSpecEntryList(techSpec.standardInteriorFeatures))
            techSpecsFactory.addInteriorFeatures(createTechSpecEntryList(techSpec.defaultInteriorFeatures))

            techSpecsFactory.addExteriorFeatures(createTechSpecEntryList(techSpec.standardExteriorFeatures))
            techSpecsFactory.addExteriorFeatures(createTechSpecEntryList(techSpec.defaultExteriorFeatures))

            techSpecsFactory.addSafetySpecs(createTechSpecEntryList(techSpec.standardSafety))

            techSpecsFactory.addDriverConvenienceFeatures(createTechSpecEntryList(techSpec.standardDriverConvenience))
            techSpecsFactory.addDriverConvenienceFeatures(createTechSpecEntryList(techSpec.defaultDriverConvenience))

            techSpecsFactory.addEntertainmentFeatures(createTechSpecEntryList(techSpec.standardEntertainment))
            techSpecsFactory.addEntertainmentFeatures(createTechSpecEntryList(techSpec.defaultEntertainment))

            techSpecsFactory.addSecurityFeatures(createTechSpecEntryList(techSpec.standardSecurity))

            techSpecsFactory.addPacksFeatures(createTechSpecEntryList(techSpec.standardPacks))
            techSpecsFactory.addPacksFeatures(createTechSpecEntryList(techSpec.defaultPacks))

            techSpecsFactory.addTechnicalFeatures(createTechSpecEntryList(techSpec.standardTechnical))
            techSpecsFactory.addTechnicalFeatures(createTechSpecEntryList(techSpec.defaultTechnical))

            techSpecsFactory.addWheelsFeatures(createTechSpecEntryList(techSpec.standardWheels))
            techSpecsFactory.addWheelsFeatures(createTechSpecEntryList(techSpec.defaultWheels))

            val techSpecs = techSpecsFactory.getTechSpecs()
        }
    }

    /**
     * A non-blank tax becomes a pound sign plus the text before the first dot: "145.50" gives
     * "£145" and "200" gives "£200". Blank input, such as spaces, comes back unchanged with no
     * symbol.
     */
    private fun formatTax(tax: String): String {
        if (StringUtils.isNotBlank(tax)) {
            // Keep only the whole-pound part
            return StringBuilder().append("£").append(tax.split("\\.".toRegex()).toTypedArray()[0]).toString()
        }
        return tax
    }

    /**
     * "120" becomes "120 g/km"; blank input is returned as given, without a unit.
     */
    private fun formatCo2(co2Emissions: String): String {
        if (StringUtils.isNotBlank(co2Emissions)) {
            return "$co2Emissions g/km"
        }
        return co2Emissions
    }

    /**
     * Wraps each string in a TechSpecEntry and keeps both order and duplicates. Null input gives
     * null rather than an empty list, so absent and empty groups stay distinguishable; an empty
     * list gives an empty list.
     */
    private fun createTechSpecEntryList(list: List<String>?): List<TechSpecEntry>? {
        if (list == null) {
            return null
        }
        val techSpecEntries = ArrayList<TechSpecEntry>()
        for (spec in list) {
            techSpecEntries.add(TechSpecEntry(spec))
        }
        return techSpecEntries
    }

    /**
     * Builds a Dealer only when dealerAttributes is present and attaches it with setDealer;
     * otherwise fpa's dealer is left as it was. Both site links go through
     * AdvertUtil.getWebsiteLink before they are stored.
     */
    private fun populateDealer(dealerAttributes: GsonFullPageAd.DealerAttributes?, advertAttributes: GsonFullPageAd.AdvertAttributes?) {
        dealerAttributes?.let {
            val dealer = Dealer()
            dealer.groupId = dealerAttributes.dealerGroup
            dealer.websiteLink = AdvertUtil.getWebsiteLink(dealerAttributes.websiteLink)
            dealer.mobileSiteLink = AdvertUtil.getWebsiteLink(dealerAttributes.mobileWebsiteLink)
            dealer.id = dealerAttributes.id
            dealer.name = dealerAttributes.name
            dealer.address1 = dealerAttributes.address1
            dealer.address2 = dealerAttributes.address2
            dealer.town = dealerAttributes.town
            dealer.county = dealerAttributes.county
            dealer.postcode = dealerAttributes.postcode
            dealer.isAddressDisplayable = dealerAttributes.addressDisplayable
            dealer.products = dealerAttributes.products
            dealer.emailAddress = dealerAttributes.email
            dealer.dealerProfile = dealerAttributes.dealerProfile
            dealer.dealerServices = dealerAttributes.dealerServices
            advertAttributes?.let {
                val vehicleLatLong = advertAttributes.vehicleLatLong
                // Coordinates come from the advert, not the dealer section, and are set only when
                // the array holds exactly two values, with index 0 as latitude and 1 as longitude;
                // for example, [53.3, -6.2] gives latitude 53.3. Any other length leaves both
                // unset.
                if (vehicleLatLong != null && vehicleLatLong.size == 2) {
                    dealer.latitude = vehicleLatLong[0]
                    dealer.longitude = vehicleLatLong[1]
                }
            }
            fpa.setDealer(dealer)
        }
    }
}
