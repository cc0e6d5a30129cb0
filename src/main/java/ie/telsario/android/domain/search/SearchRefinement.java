/*
 * Enumerates every search refinement with its lookup name and the routes it applies to.
 * Form-facing refinements also carry a form type, labels, a default value, a saved-search
 * parameter and a search key. The chained constructors fill omitted values from the name, and a
 * static map built once from values() resolves names back to constants. Range refinements pair up
 * through their "_min" and "_max" name suffixes, which getMinRange and getMaxRange rely on.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to map SearchRefinement Enums to the descriptions needed for Saved searches
 */
public enum SearchRefinement {

    // DO NOT CHANGE THE NAME (1st argument): it is the lookup key for get(String)
    CHANNEL("Channel", SearchRefinementRestriction.VANS_ONLY),
    LAT("lat", SearchRefinementRestriction.NONE),
    LON("lon", SearchRefinementRestriction.NONE),
    PAGE_NUM("pageNumber", SearchRefinementRestriction.NONE),
    REFINEMENT("refinement", SearchRefinementRestriction.NONE),
    SORT_KEY("sortBy", SearchRefinementRestriction.NONE),
    SORT_ORDER("Sort_Order", SearchRefinementRestriction.NONE),
    GROUP_ID("Dealer_Group", SearchRefinementRestriction.DEALER_STOCK_ONLY),
    DEALER_ID("dealer", SearchRefinementRestriction.DEALER_STOCK_ONLY),

    SEARCH_TARGET("Search_Target", SearchRefinementRestriction.VANS_ONLY),
    DEALER_TYPE("dealer-type", SearchRefinementRestriction.NONE),

    /**
     * The eight-argument constructor sets every field explicitly; here the saved-search parameter
     * "Make" and the search key "make" differ only in case.
     */
    MAKE("Make", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Make", "Make", null, "Make", "make"),
    MODEL("Model", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Model", "Model", null, "Model", "model"),
    COLOUR("Colour", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Colour", "Colour", null, "Colour", "colour"),
    TRANSMISSION("Transmission", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Transmission", "Transmission", null, "Transmission", "transmissionType"),
    SELLER_TYPE("SellerType", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Seller type", "Seller type", null, "Seller type", "sellerType"),
    FUEL_TYPE("FuelType", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Fuel type", "Fuel type", null, "Fuel type", "fuelType"),

    MIN_PRICE("PriceRange_min", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Min price", "Min price", null, "Min price", "price"),
    MAX_PRICE("PriceRange_max", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Max price", "Max price", null, "Max price", "price"),
    MIN_MILEAGE("MileageRange_min", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Min mileage (km)", "Min mileage", null, "Min mileage", "mileageInKm"),
    MAX_MILEAGE("MileageRange_max", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Max mileage (km)", "Max mileage", null, "Max mileage", "mileageInKm"),

    NUM_DOORS("Quantity_of_Doors", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Doors", "Doors", null, "Doors", "numberOfDoors"),
    MIN_YEAR("SimpleYear_min", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Min year", "Min year", null, "Min year", "ieYearWithHalfYear"),
    MAX_YEAR("SimpleYear_max", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Max year", "Max year", null, "Max year", "ieYearWithHalfYear"),

    COUNTY("County", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "County", "County", null, "County", "county"),
    MIN_ENGINE_SIZE_CARS("EngineCapacityRange_min", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Min engine size", "Min engine size", null, "Min engine size", "engineCapacity"),
    MAX_ENGINE_SIZE_CARS("EngineCapacityRange_max", SearchRefinementRestriction.CARS_ONLY, SearchFormType.SINGLE_SELECT, "Max engine size", "Max engine size", null, "Max engine size", "engineCapacity"),

    BODY_TYPE("BodyType", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Body type", "Type", null, "Body type", "bodyType"),

    // Vans only, multi-select
    CAR_TYPE("One_Search_Ads", SearchRefinementRestriction.VANS_ONLY, SearchFormType.MULTI_SELECT, "Car type", null, ""),

    /**
     * Shares the name "Keywords" with KEYWORDS; because KEYWORDS comes later in values(), it
     * overwrites this entry in the lookup map and get("Keywords") returns KEYWORDS.
     */
    DEALER_NAME("Keywords", SearchRefinementRestriction.NONE, SearchFormType.TEXT, "Dealer name", null, "Enter keyword", null, "keywords"),

    DISTANCE("Distance", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Distance", null, null, "distance", "radiusInKm"),
    KEYWORDS("Keywords", SearchRefinementRestriction.CARS_ONLY, SearchFormType.TEXT, "Keywords", null, "e.g. Alarm", "Keywords", "keywords"),
    FRANCHISE("Franchise", SearchRefinementRestriction.NONE, SearchFormType.SINGLE_SELECT, "Franchise", null, null, "make", "make"),
    /**
     * Uses the seven-argument constructor, so searchKey falls back to the name "Postcode" while
     * savedSearchParam is "postcode".
     */
    POSTCODE("Postcode", SearchRefinementRestriction.VANS_ONLY, SearchFormType.LOCATION, "Postcode", null, null, "postcode");

    /**
     * Filled in the static block once all constants exist; keys are the name field, not the enum
     * constant name.
     */
    private static final Map<String, SearchRefinement> lookup = new HashMap<>();

    static {
        for (SearchRefinement val : values()) {
            lookup.put(val.name, val);
        }
    }

    @Expose
    private final String name;

    // These are set if it's a Saved Search refinement
    @Expose
    private final SearchFormType searchFormType;

    @Expose
    private final String label;

    @Expose
    private final String bikeLabel;

    /**
     * Null for most refinements; KEYWORDS carries "e.g. Alarm" and DEALER_NAME carries "Enter
     * keyword".
     */
    @Expose
    private final String defaultValue;

    // Parameter name used for saved searches
    @Expose
    private final String savedSearchParam;

    /**
     * Decides which navigation routes this refinement is suitable for; see
     * SearchRefinementRestriction.
     */
    @Expose
    private final SearchRefinementRestriction restriction;

    @Expose
    private final String searchKey;

    /**
     * Used for internal refinements: label, savedSearchParam and searchKey all equal the name and
     * searchFormType is null, so PAGE_NUM, for example, gets "pageNumber" for each.
     */
    SearchRefinement(String name, SearchRefinementRestriction restriction) {

        // No form properties are set, so it's not a user-facing refinement
        this(name, restriction, null, name, null, name, name);
    }

    SearchRefinement(String name, SearchRefinementRestriction restriction, SearchFormType searchFormType, String label, String bikeLabel, String defaultValue) {

        this(name, restriction, searchFormType, label, bikeLabel, defaultValue, name);
    }

    SearchRefinement(String name, SearchRefinementRestriction restriction, SearchFormType searchFormType, String label, String bikeLabel, String defaultValue, String savedSearchParam) {

        this(name, restriction, searchFormType, label, bikeLabel, defaultValue, savedSearchParam, name);
    }

    SearchRefinement(String name, SearchRefinementRestriction restriction, SearchFormType searchFormType, String label,
                     String bikeLabel, String defaultValue, String savedSearchParam, String searchKey) {

        this.name = name;
        this.searchFormType = searchFormType;
        this.label = label;
        this.bikeLabel = bikeLabel;
        this.defaultValue = defaultValue;
        this.savedSearchParam = savedSearchParam;
        this.restriction = restriction;
        this.searchKey = searchKey;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {

        return defaultValue;
    }

    public static SearchRefinement get(String name) {
        return lookup.get(name);
    }

    /**
     * The bike label applies only on the BIKES channel and only when set; e.g. BODY_TYPE reads
     * "Type" for bikes and "Body type" elsewhere, while DISTANCE has no bike label and always
     * reads "Distance".
     */
    public String getLabel(Channel channel) {

        return channel == Channel.BIKES && bikeLabel != null ? bikeLabel : label;
    }

    public String getSavedSearchParam() {
        return savedSearchParam;
    }

    public SearchFormType getSearchFormType() {
        return searchFormType;
    }

    public SearchRefinementRestriction getRestriction() {

        return restriction;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public Boolean isMaxRange() {
        // Based on the name suffix alone, so MAX_PRICE ("PriceRange_max") is a max range and
        // COLOUR is neither.
        return name.endsWith("_max");
    }

    public Boolean isMinRange() {

        return name.endsWith("_min");
    }

    public SearchRefinement getMaxRange() {

        // Swaps the suffix and looks the result up: MIN_YEAR ("SimpleYear_min") gives MAX_YEAR.
        // Returns null when this is not a min refinement or when no counterpart name exists.
        return isMinRange() ? get(name.replace("_min", "_max")) : null;
    }

    public SearchRefinement getMinRange() {

        // Mirror of getMaxRange, e.g. MAX_MILEAGE returns MIN_MILEAGE.
        return isMaxRange() ? get(name.replace("_max", "_min")) : null;
    }
}
