/*
 * Builds a screen-type tracking item for a page view and fills it from search criteria, results,
 * sort settings, ads and user data. The constructor seeds page name, channel and section. Public
 * setters then write further keys. setSearchCriteriaAndResults runs the private helpers in a fixed
 * order: general search fields, then near-me fields, then sort order, then paging fields. Paging
 * comes last because it reads the page name already stored. Only the constructor values take part
 * in the generated equals and hashCode, so instances with the same constructor values compare
 * equal whatever was added later.
 */
package ie.telsario.android.service.tracking.page

import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.results.Paginator
import ie.telsario.android.domain.results.SearchResultsPage
import ie.telsario.android.domain.search.Channel
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.domain.search.SearchRefinement
import ie.telsario.android.domain.search.SortOrderInfo
import ie.telsario.android.domain.sort.SortOption
import ie.telsario.android.domain.user.UserPreferences
import ie.telsario.android.service.tracking.TrackType
import ie.telsario.android.service.tracking.TrackingItem
import ie.telsario.android.service.tracking.TrackingKey.*
import ie.telsario.android.service.tracking.formatUserPreferences
import ie.telsario.android.service.tracking.setFullPageAdDataOnTrackingItem
import ie.telsario.android.util.getSimpleSearchCriteria
import org.apache.commons.lang3.StringUtils

/**
 * Data transfer object for all page tracking
 */
data class PageTrackData(
    private val pageName: String,
    private val channel: String?,
    private val section: String
)  {

    val trackingItem: TrackingItem

    init {
        trackingItem = TrackingItem(TrackType.SCREEN)
        trackingItem.put(PAGE_NAME, pageName)
        trackingItem.put(CHANNEL, channel)
        trackingItem.put(SECTION, section)
    }

    /**
     * Records totals and the current page, then derives a granular page name with a page suffix.
     * With PAGE_NAME "cars:search" on page 2, this gives "cars:search-pg[2]". When fromSeo is set
     * and the channel is "cars", it gives "cars:search:seo:known:results-pg[2]". A missing channel
     * or a null resultsSeen turns into the text "null".
     */
    private fun setSearchResultsData(
        searchCriteria: Map<SearchRefinement, String>,
        paginator: Paginator,
        resultsSeen: Int?,
        fromSeo: Boolean
    ) {
        trackingItem.put(VEHICLES_FOUND, paginator.totalResults.toString())
        trackingItem.put(PAGE_NUMBER, paginator.currentPage.toString())
        trackingItem.put(NUMBER_OF_RESULTS_SEEN, resultsSeen.toString())

        val pageName = if (fromSeo) {
            searchCriteria[SearchRefinement.CHANNEL] +
                    ":search:seo:known:results"
        } else {
            trackingItem.get(PAGE_NAME)
        }
        trackingItem.put(
            PAGE_NAME_GRANULAR, pageName +
                    "-pg[" + paginator.currentPage + "]"
        )
    }

    /**
     * Copies each refinement into its tracking key one to one, so an absent refinement is passed
     * on as null.
     */
    private fun setSearchData(searchCriteria: Map<SearchRefinement, String>) {
        val postCode = searchCriteria[SearchRefinement.POSTCODE]
        val channel = searchCriteria[SearchRefinement.CHANNEL]
        // The channel match ignores case, so the body type refinement goes under BIKE_TYPE for
        // bikes and under BODY_TYPE for any other channel, including a null one.
        if (Channel.BIKES.pluralisedName.equals(channel, ignoreCase = true)) {
            trackingItem.put(BIKE_TYPE, searchCriteria[SearchRefinement.BODY_TYPE])
        } else {
            trackingItem.put(BODY_TYPE, searchCriteria[SearchRefinement.BODY_TYPE])
        }
        // A non-blank postcode takes priority; a null, empty or whitespace postcode falls back to
        // latitude and longitude.
        if (StringUtils.isNotBlank(postCode)) {
            trackingItem.put(LOCATION_POSTCODE, postCode)
        } else {
            trackingItem.put(LOCATION_LAT, searchCriteria[SearchRefinement.LAT])
            trackingItem.put(LOCATION_LONG, searchCriteria[SearchRefinement.LON])
        }
        trackingItem.put(DISTANCE, searchCriteria[SearchRefinement.DISTANCE])
        trackingItem.put(MAKE, searchCriteria[SearchRefinement.MAKE])
        trackingItem.put(MODEL, searchCriteria[SearchRefinement.MODEL])
        trackingItem.put(MIN_PRICE, searchCriteria[SearchRefinement.MIN_PRICE])
        trackingItem.put(MAX_PRICE, searchCriteria[SearchRefinement.MAX_PRICE])
        trackingItem.put(FUEL_TYPE, searchCriteria[SearchRefinement.FUEL_TYPE])
        trackingItem.put(MIN_YEAR, searchCriteria[SearchRefinement.MIN_YEAR])
        trackingItem.put(MAX_YEAR, searchCriteria[SearchRefinement.MAX_YEAR])
        trackingItem.put(MIN_MILEAGE, searchCriteria[SearchRefinement.MIN_MILEAGE])
        trackingItem.put(MAX_MILEAGE, searchCriteria[SearchRefinement.MAX_MILEAGE])
        trackingItem.put(NUMBER_OF_DOORS, searchCriteria[SearchRefinement.NUM_DOORS])
        trackingItem.put(COLOUR, searchCriteria[SearchRefinement.COLOUR])
        trackingItem.put(GEARBOX, searchCriteria[SearchRefinement.TRANSMISSION])
        trackingItem.put(SELLER_TYPE, searchCriteria[SearchRefinement.SELLER_TYPE])
        trackingItem.put(KEYWORDS, searchCriteria[SearchRefinement.KEYWORDS])
        trackingItem.put(DEALER_ID, searchCriteria[SearchRefinement.DEALER_ID])
        trackingItem.put(MIN_ENGINE_SIZE, searchCriteria[SearchRefinement.MIN_ENGINE_SIZE_CARS])
        trackingItem.put(MAX_ENGINE_SIZE, searchCriteria[SearchRefinement.MAX_ENGINE_SIZE_CARS])
        trackingItem.put(USED_NEW, searchCriteria[SearchRefinement.CAR_TYPE])
        trackingItem.put(COUNTY, searchCriteria[SearchRefinement.COUNTY])
    }

    /**
     * Runs after setSearchData in setSearchCriteriaAndResults, so for KEYWORDS, DISTANCE, MAKE,
     * COUNTY and LOCATION_POSTCODE its writes are the later put. Dealer name fills KEYWORDS and
     * franchise fills MAKE.
     */
    private fun setNearMeData(trackingItem: TrackingItem, searchCriteria: Map<SearchRefinement, String>) {
        val postCode = searchCriteria[SearchRefinement.POSTCODE]
        if (StringUtils.isNotBlank(postCode)) {
            trackingItem.put(LOCATION_POSTCODE, postCode)
        } else {
            trackingItem.put(
                LOCATION_LAT_LONG,
                searchCriteria[SearchRefinement.LAT]
            )
        }
        trackingItem.put(KEYWORDS, searchCriteria[SearchRefinement.DEALER_NAME])
        trackingItem.put(DISTANCE, searchCriteria[SearchRefinement.DISTANCE])
        trackingItem.put(MAKE, searchCriteria[SearchRefinement.FRANCHISE])
        trackingItem.put(COUNTY, searchCriteria[SearchRefinement.COUNTY])
    }

    fun setSearchCriteria(searchCriteria: SearchCriteria) {
        setSearchData(getSimpleSearchCriteria(searchCriteria))
    }

    /**
     * Records a narrower set than setSearchCriteria: a location, plus make, model and distance.
     */
    fun setNearMeSearchCriteria(searchCriteria: SearchCriteria?) {
        val simpleSearchCriteria = getSimpleSearchCriteria(searchCriteria)
        val postCode = simpleSearchCriteria[SearchRefinement.POSTCODE]
        if (StringUtils.isNotBlank(postCode)) {
            trackingItem.put(LOCATION_POSTCODE, postCode)
        } else {
            trackingItem.put(
                LOCATION_LAT,
                simpleSearchCriteria[SearchRefinement.LAT]
            )
            trackingItem.put(
                LOCATION_LONG,
                simpleSearchCriteria[SearchRefinement.LON]
            )
        }
        trackingItem.put(MAKE, simpleSearchCriteria[SearchRefinement.MAKE])
        trackingItem.put(MODEL, simpleSearchCriteria[SearchRefinement.MODEL])
        trackingItem.put(DISTANCE, simpleSearchCriteria[SearchRefinement.DISTANCE])
    }

    fun setSearchCriteriaAndResults(
        searchCriteria: Map<SearchRefinement, String>,
        results: SearchResultsPage?,
        paginator: Paginator,
        resultsSeen: Int,
        sortOrderInfo: SortOrderInfo?,
        fromSeo: Boolean
    ) {
        setSearchData(searchCriteria)
        setNearMeData(trackingItem, searchCriteria)
        // Throws NullPointerException when sortOrderInfo is null, so callers must supply it. The
        // sort key and order come from the same criteria map.
        val sortOrder = sortOrderInfo!!.getSortOrder(
            searchCriteria[SearchRefinement.SORT_KEY],
            searchCriteria[SearchRefinement.SORT_ORDER]
        )
        trackingItem.put(SORT_ORDER, sortOrder.displayName)
        // Must stay after the other writes because it reads the stored PAGE_NAME to build the
        // granular name.
        setSearchResultsData(searchCriteria, paginator, resultsSeen, fromSeo)
    }

    fun setFullPageAd(fullPageAd: FullPageAd) {
        setFullPageAdDataOnTrackingItem(trackingItem, fullPageAd)
    }

    fun setNumberOfItems(numberOfItems: Int) {
        trackingItem.put(NUMBER_OF_ITEMS, numberOfItems.toString())
    }

    /**
     * Stores the option's name, whereas setSearchCriteriaAndResults stores a sort order's
     * displayName under the same key.
     */
    fun setSortOption(sortOption: SortOption) {
        trackingItem.put(SORT_ORDER, sortOption.name)
    }

    fun setVehicleType(vehicleType: String?) {
        trackingItem.put(VEHICLE_TYPE, vehicleType)
    }

    fun setSearchCategory(searchCategory: String) {
        trackingItem.put(SEARCH_CATEGORY, searchCategory)
    }

    fun setUserPreferences(userPreferences: List<UserPreferences.UserPreference>) {
        trackingItem.put(REMINDERS_SET, formatUserPreferences(userPreferences))
    }

    /**
     * Partex view
     *
     * @param advertId - AdId
     * @param dealerId - DealerId
     */
    fun setPartExInfo(dealerId: String?, advertId: String?) {
        // Each id is added only when non-null, independently of the other.
        dealerId?.let {
            trackingItem.put(DEALER_ID, it)
        }
        advertId?.let {
            trackingItem.put(AD_ID, it)
        }
    }

    /**
     * Shows only the constructor values, not the contents of trackingItem.
     */
    override fun toString(): String {
        return "PageTrackData(pageName=$pageName, channel=$channel, section=$section)"
    }
}
