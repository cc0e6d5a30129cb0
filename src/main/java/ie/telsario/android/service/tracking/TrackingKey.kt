/*
 * Lists each tracked field with the map key TrackingItem stores it under, a second key name
 * (snowplowKey) and a flag marking search filters. When snowplowKey is omitted it takes the same
 * value as key. TrackingItem.put writes values under key. For entries flagged as search criteria,
 * it also appends the key, with underscores turned into hyphens, to the SEARCH_CRITERIA entry.
 */
package ie.telsario.android.service.tracking

enum class TrackingKey(val key: String, val snowplowKey: String = key, val isSearchCriterion: Boolean = false) {
    TERRITORY("territory"),
    PLATFORM("platform"),
    PAGE_NAME("page_name", "name"),
    PAGE_NAME_GRANULAR("page_name_granular"),
    CHANNEL("channel"),
    SECTION("section"),
    LOGGED_IN_STATUS("logged_in_status", "logged_in"),
    /**
     * URS_ID, AD_ID and VEHICLE_CHECK_ID keep distinct map keys but all share the second key "id".
     */
    URS_ID("urs_id", "id"),
    LOCATION_POSTCODE("location_postcode", isSearchCriterion = true),
    LOCATION_LAT_LONG("location_lat_long", isSearchCriterion = true),
    LOCATION_LAT("location_lat", isSearchCriterion = true),
    LOCATION_LONG("location_long", isSearchCriterion = true),
    VEHICLES_FOUND("vehicles_found"),
    DISTANCE("distance", isSearchCriterion = true),
    /**
     * Normally filled by TrackingItem.put rather than set directly. It holds a comma-separated
     * list of flagged keys, e.g. "make,min-price" after MAKE then MIN_PRICE.
     */
    SEARCH_CRITERIA("search_criteria"),
    MAKE("make", isSearchCriterion = true),
    MODEL("model", isSearchCriterion = true),
    /**
     * Shares key "make" with MAKE, so both write the same map entry. Because this entry is
     * unflagged, it does not add to SEARCH_CRITERIA. FPA_MODEL pairs with MODEL the same way.
     */
    FPA_MAKE("make"),
    FPA_MODEL("model"),
    MIN_PRICE("min_price", isSearchCriterion = true),
    MAX_PRICE("max_price", isSearchCriterion = true),
    FUEL_TYPE("fuel_type", isSearchCriterion = true),
    MAX_AGE("max_age", isSearchCriterion = true),
    MIN_MILEAGE("min_mileage", isSearchCriterion = true),
    MAX_MILEAGE("max_mileage", isSearchCriterion = true),
    BODY_TYPE("body_type", isSearchCriterion = true),
    NUMBER_OF_DOORS("number_of_doors", isSearchCriterion = true),
    COLOUR("colour", isSearchCriterion = true),
    GEARBOX("gearbox", isSearchCriterion = true),
    ADVERT_ATTRIBUTES("advert_attributes"),
    CO2_EMISSIONS("co2_emissions", isSearchCriterion = true),
    ANNUAL_TAX("annual_tax", isSearchCriterion = true),
    INSURANCE_GROUP("insurance_group", isSearchCriterion = true),
    FUEL_ECONOMY("fuel_economy", isSearchCriterion = true),
    MIN_SEATS("min_seats", isSearchCriterion = true),
    MAX_SEATS("max_seats", isSearchCriterion = true),
    ACCELERATION("acceleration", isSearchCriterion = true),
    /**
     * Its key already uses a hyphen, so it appears unchanged in SEARCH_CRITERIA.
     */
    NI_ONLY("ni-only", isSearchCriterion = true),
    /**
     * All three arguments are given positionally. It has a distinct second key and is flagged as a
     * search criterion.
     */
    SELLER_TYPE("seller_type", "advertiser_type", true),
    USED_NEW("used_new", isSearchCriterion = true),
    KEYWORDS("keywords", isSearchCriterion = true),
    WHEELBASE("wheelbase", isSearchCriterion = true),
    CAB_TYPE("cab_type", isSearchCriterion = true),
    SORT_ORDER("sort_order"),
    PAGE_NUMBER("page_number"),
    VEHICLE_PRICE("vehicle_price"),
    VEHICLE_YEAR("vehicle_year"),
    NUMBER_OF_PHOTOS("number_of_photos"),
    DEALER_PRODUCTS("dealer_products"),
    /**
     * DEALER_ID, SOURCE_ID and LIST_ID keep separate map keys but share the second key
     * "advertiser_id".
     */
    DEALER_ID("dealer_id", "advertiser_id"),
    SOURCE_ID("sourceid", "advertiser_id"),
    LIST_ID("listid", "advertiser_id"),
    AD_ID("ad_id", "id"),
    POLA_INITIATION_PLATFORM("pola_initiation_platform"),
    BIKE_TYPE("bike_type"),
    MIN_ENGINE_SIZE("min_engine_size", isSearchCriterion = true),
    MAX_ENGINE_SIZE("max_engine_size", isSearchCriterion = true),
    INSURANCE_CATEGORY("insurance_category"),
    NUMBER_OF_ITEMS("number_of_items"),
    MANUFACTURER_APPROVED("manufacturer_approved", isSearchCriterion = true),
    REMINDERS_SET("reminders_set"),
    NUMBER_OF_RESULTS_SEEN("number_of_results_seen"),
    VEHICLE_TYPE("vehicle_type"),
    OWNER_RATING("owner_rating"),
    THUMBNAILS("thumbnails"),
    SEARCH_CATEGORY("search_category"),
    CATEGORY("category"),
    ACTION("action"),
    LABEL("label"),
    LINK_POSITION("link_position"),
    SESSION_ID("session_id"),
    DEVICE_ID("device_id"),
    GOOGLE_PLAY_ADVERTISING_ID("google_adid"),
    MAX_YEAR("max_year", isSearchCriterion = true),
    MIN_YEAR("min_year", isSearchCriterion = true),
    VEHICLE_CHECK_ID("vehicle_check_id", "id"),
    VEHICLE_CHECK_STATUS("vehicle_check_status", "all_clear"),
    URL("url"),
    COUNTY("county", isSearchCriterion = true),
}
