/*
 * Holds the refinements of one vehicle search as a concurrent map from SearchRefinement to
 * SearchParameter, with the channel, result count and flags for SEO and chosen-location searches.
 * The constructors and the init and setup methods seed the map with empty location, keyword,
 * distance or dealer entries, which later calls read or replace by key. Which keys are present,
 * not their values, decides the mode: a DEALER_NAME entry marks a near-me search, and DEALER_ID or
 * GROUP_ID marks dealer stock. These modes govern sorting, checkState and the navigation route.
 */
package ie.telsario.android.domain.search;

import com.google.gson.annotations.Expose;

import ie.telsario.android.domain.dealer.DealerType;
import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.helpers.EnvironmentTypes;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class SearchCriteria implements Serializable {

    private static final long serialVersionUID = -2634341467391701537L;

    @Expose
    private String totalCount;

    @Expose
    private Channel channel;

    /**
     * Outcome of the latest validation call, read back by the method that ran it.
     */
    private boolean valid;

    /**
     * Set when validateTotal fails; only isValid clears it.
     */
    private String error;

    @Expose
    private boolean seoSearch;

    @Expose
    private boolean selectedLocation;

    /**
     * Each refinement holds at most one parameter, so adding one already present replaces it.
     * ConcurrentHashMap rejects null keys and values, so callers must not pass null.
     */
    @Expose
    private ConcurrentHashMap<SearchRefinement, SearchParameter> criteria = new ConcurrentHashMap<SearchRefinement, SearchParameter>();

    private boolean fromSavedSearch;

    @Expose
    private String selectedCriteria = "0";

    public SearchCriteria() {
    }

    /**
     * Seeds DISTANCE, LAT, LON and KEYWORDS entries before setting the CARS channel, so the
     * checkState call inside setChannel sees the final keys. setLocation calls initLocation again,
     * but that call only adds entries that are missing.
     */
    public SearchCriteria(final SearchLocation searchLocation) {
        this();
        setDistanceOptions();
        initLocation();
        setLocation(searchLocation);
        setupKeywords();
        setChannel(Channel.CARS);
    }

    /**
     * dealerType must be non-null. This constructor sets no channel, so getChannel returns null
     * until setChannel is called.
     */
    public SearchCriteria(final SearchLocation searchLocation, final DealerType dealerType) {
        this();
        initLocation();
        setLocation(searchLocation);
        addRefinement(SearchRefinement.DEALER_TYPE, new SimpleSearchParameter(dealerType.getSearchKey()));
        addRefinement(SearchRefinement.PAGE_NUM, new SimpleSearchParameter(1));
    }

    // Creates a search criteria which is valid for near me search
    public static SearchCriteria createNearMeSearchCriteria(final SearchLocation searchLocation) {
        final SearchCriteria searchCriteria = new SearchCriteria();

        searchCriteria.initLocation();
        searchCriteria.setLocation(searchLocation);
        searchCriteria.initDealerSellerType();
        // Adding DEALER_NAME makes isNotNearMe false, so setSortOrder ignores any later sort
        // request for these criteria.
        searchCriteria.initDealerName();
        // checkState now sees DEALER_NAME, so its CARS branch is skipped.
        searchCriteria.setChannel(Channel.CARS);
        searchCriteria.reset();
        return searchCriteria;
    }

    private void initDealerSellerType() {
        // Nothing to do here
    }

    private void initDealerName() {
        TextSearchFormParameter parameter = getSearchParameter(SearchRefinement.DEALER_NAME);
        if (parameter == null) {
            parameter = new TextSearchFormParameter();
            addRefinement(SearchRefinement.DEALER_NAME, parameter);
        }
    }

    private void initRegion() {
        // do nothing initially
    }

    /**
     * Recreates the map if it is null, then stores or replaces the entry for the refinement.
     */
    public void addRefinement(final SearchRefinement refinement, final SearchParameter parameter) {
        if (criteria == null) {
            criteria = new ConcurrentHashMap<SearchRefinement, SearchParameter>();
        }

        criteria.put(refinement, parameter);

    }

    public void setPageNumber(final int num) {
        addRefinement(SearchRefinement.PAGE_NUM, new SimpleSearchParameter(num));
    }

    public void reset() {
        setPageNumber(1);
        seoSearch = false;
        selectedCriteria = "0";
    }

    /**
     * Unlike clearSortOrder, this keeps the SORT_KEY and SORT_ORDER keys but gives them
     * empty-string values. A key that was absent stays absent.
     */
    public void resetSort() {
        if (getSearchParameter(SearchRefinement.SORT_KEY) != null) {
            SimpleSearchParameter param = new SimpleSearchParameter("");
            removeParameter(SearchRefinement.SORT_KEY);
            addRefinement(SearchRefinement.SORT_KEY, param);
        }

        if (getSearchParameter(SearchRefinement.SORT_ORDER) != null) {
            SimpleSearchParameter param = new SimpleSearchParameter("");
            removeParameter(SearchRefinement.SORT_ORDER);
            addRefinement(SearchRefinement.SORT_ORDER, param);
        }
    }

    public ConcurrentHashMap<SearchRefinement, SearchParameter> getCriteria() {
        return criteria;
    }

    @SuppressWarnings("unchecked")
    public <T extends SearchParameter> T getSearchParameter(SearchRefinement refinement) {
        if (criteria.containsKey(refinement)) {
            return (T) criteria.get(refinement);
        }
        return null;
    }

    public boolean hasSearchParameter(SearchRefinement refinement) {
        return criteria.containsKey(refinement);
    }

    public void setChannel(final Channel channel) {
        this.channel = channel;
        checkState();
    }

    public Channel getChannel() {
        return channel;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(final String totalCount) {
        this.totalCount = totalCount;
    }

    public void setDistanceOptions() {
        // Creates an empty DISTANCE entry on first use, then rebuilds its options around its
        // current value.
        SearchFormParameter param = getSearchParameter(SearchRefinement.DISTANCE);
        if (param == null) {
            param = new SearchFormParameter();
            addRefinement(SearchRefinement.DISTANCE, param);
        }

        setDistanceOption(param.getValue());
    }

    /**
     * Needs a DISTANCE entry to exist, as setDistanceOptions ensures. It builds one option per
     * Distance constant and selects the one whose distance text equals the argument. For example,
     * "25" selects "25 miles", and null selects National because StringUtils.equals treats two
     * nulls as equal.
     */
    public void setDistanceOption(final String distance) {
        SearchFormParameter parameter = getSearchParameter(SearchRefinement.DISTANCE);

        List<SearchOption> searchOptions = new ArrayList<SearchOption>();

        for (Distance dist : Distance.values()) {
            SearchOption option = new SearchOption(dist.getName(), dist.getDistance(), null);
            searchOptions.add(option);
            if (StringUtils.equals(dist.getDistance(), distance)) {
                parameter.setSelectedOption(option);
            }
        }

        parameter.setOptions(searchOptions);
    }

    /* Location */

    public void initLocation() {
        // Adds empty LAT and LON entries only where missing, so existing coordinates are kept. The
        // selectedLocation flag is cleared every time.
        final TextSearchFormParameter latParam = getSearchParameter(SearchRefinement.LAT);
        final TextSearchFormParameter lonParam = getSearchParameter(SearchRefinement.LON);
        if (latParam == null) {
            addRefinement(SearchRefinement.LAT, new TextSearchFormParameter());
        }
        if (lonParam == null) {
            addRefinement(SearchRefinement.LON, new TextSearchFormParameter());
        }

        selectedLocation = false;
    }

    /**
     * location must be non-null. selectedLocation is taken from the location, whereas
     * setCurrentLocation forces it to false and never creates missing LAT or LON entries.
     */
    public void setLocation(final SearchLocation location) {
        initLocation();

        final TextSearchFormParameter latParam = getSearchParameter(SearchRefinement.LAT);
        final TextSearchFormParameter lonParam = getSearchParameter(SearchRefinement.LON);

        if (latParam != null && lonParam != null) {
            latParam.setValue(location.getLatitude());
            lonParam.setValue(location.getLongitude());
            selectedLocation = location.isSelectedLocation();
        }
    }

    public void setCurrentLocation(final SearchLocation location) {
        final TextSearchFormParameter latParam = getSearchParameter(SearchRefinement.LAT);
        final TextSearchFormParameter lonParam = getSearchParameter(SearchRefinement.LON);

        selectedLocation = false;

        if (latParam != null && lonParam != null) {
            latParam.setValue(location.getLatitude());
            lonParam.setValue(location.getLongitude());
        }
    }

    /* Keywords */

    public void setupKeywords() {
        TextSearchFormParameter parameter = getSearchParameter(SearchRefinement.KEYWORDS);
        if (parameter == null) {
            parameter = new TextSearchFormParameter();
            addRefinement(SearchRefinement.KEYWORDS, parameter);
        }
    }

    public void setupDealerName() {
        TextSearchFormParameter parameter = getSearchParameter(SearchRefinement.DEALER_NAME);
        if (parameter == null) {
            parameter = new TextSearchFormParameter();
            addRefinement(SearchRefinement.DEALER_NAME, parameter);
        }
    }

    public void setSortOrder(final SortOrderInfo.SortOrder sortOrder) {

        // Does nothing for near-me criteria; otherwise it overwrites both sort entries.
        if (isNotNearMe()) {
            criteria.put(SearchRefinement.SORT_KEY, new SimpleSearchParameter(sortOrder.getSortKey()));
            criteria.put(SearchRefinement.SORT_ORDER, new SimpleSearchParameter(sortOrder.getSortOrder()));
        }

    }

    public void clearSortOrder() {
        criteria.remove(SearchRefinement.SORT_KEY);
        criteria.remove(SearchRefinement.SORT_ORDER);
    }

    /**
     * True when a MODEL entry exists with a non-null value; a blank value still counts.
     */
    public boolean hasModel() {
        final SearchParameter modelParam = getSearchParameter(SearchRefinement.MODEL);

        return modelParam != null && modelParam.getValue() != null;
    }

    public boolean hasMake() {
        final SearchParameter makeParam = getSearchParameter(SearchRefinement.MAKE);

        return makeParam != null && makeParam.getValue() != null;
    }

    /**
     * validateLocation always sets valid to true, so this clears error and returns true.
     */
    public boolean isValid() {
        error = null;
        validateLocation();
        return valid;
    }

    /**
     * Validates the criteria and checks that the search has results.
     */
    public boolean isValidAndHasResults() {
        // isValid runs first so that error is cleared before validateTotal can set it.
        isValid();
        if (valid) {
            validateTotal();
        }
        return valid;
    }

    private void validateTotal() {
        // totalCount must be all digits and above zero. "12" passes, while "0", null, "" and "-3"
        // fail because isNumeric rejects null, empty and signed strings.
        final boolean valid = StringUtils.isNumeric(totalCount) && Integer.parseInt(totalCount) > 0;

        this.valid = valid;

        if (!valid) {
            error = "No results found - please reconfigure your search parameters and try again";
        }
    }

    private void validateLocation() {
        this.valid = true;
    }

    public String getError() {
        return error;
    }

    /**
     * Builds a new SearchLocation on each call; a missing LAT or LON entry leaves that coordinate
     * unset.
     */
    public SearchLocation getLocation() {
        final SearchParameter latParam = getSearchParameter(SearchRefinement.LAT);
        final SearchParameter lonParam = getSearchParameter(SearchRefinement.LON);

        SearchLocation searchLocation = new SearchLocation();
        if (latParam != null) {
            searchLocation.setLatitude(latParam.getValue());
        }

        if (lonParam != null) {
            searchLocation.setLongitude(lonParam.getValue());
        }
        searchLocation.setSelectedLocation(selectedLocation);

        // QA environment uses a fixed test location
        EnvironmentTypes environment = EnvironmentSwitch.getInstance().getLocationEnvironment();
        // In the QA location environment, fixed coordinates replace the stored ones, while
        // selectedLocation is kept.
        if (EnvironmentTypes.kEnvironmentQA == environment) {
            searchLocation.setLatitude("53.353125");
            searchLocation.setLongitude("-6.5");
        }

        return searchLocation;
    }

    /**
     * Only the presence of either key counts, whatever its value.
     */
    public boolean isNotDealerStock() {
        return !hasSearchParameter(SearchRefinement.DEALER_ID) && !hasSearchParameter(SearchRefinement.GROUP_ID);
    }

    public boolean isNotNearMe() {
        // Any DEALER_NAME entry, even the empty one added by setupDealerName, marks the criteria
        // as near me.
        return !hasSearchParameter(SearchRefinement.DEALER_NAME);
    }

    public boolean hasKeywords() {
        // The containsKey check guards the getValue call; whitespace-only keywords count as none.
        return criteria != null && criteria.containsKey(SearchRefinement.KEYWORDS)
                && StringUtils.isNotBlank(getSearchParameter(SearchRefinement.KEYWORDS).getValue());
    }

    public boolean hasDealerName() {
        return criteria != null && criteria.containsKey(SearchRefinement.DEALER_NAME)
                && StringUtils.isNotBlank(getSearchParameter(SearchRefinement.DEALER_NAME).getValue());
    }

    /**
     * Obtains whether the search has results
     *
     * @return {@code true} if the total count is greater than zero
     */
    public boolean hasResults() {
        // Overwrites valid and may set error, but never clears an error set earlier.
        validateTotal();
        return valid;
    }

    public void removeParameter(final SearchRefinement refinement) {
        if (criteria != null && criteria.containsKey(refinement)) {
            criteria.remove(refinement);
        }
    }

    public boolean hasForcedMakeAndNoModels() {
        // A forced make also needs a non-null make value. Models count as missing when there is no
        // MODEL entry or its option list is null; the MODEL entry must be a SearchFormParameter
        // for the cast to succeed.
        final boolean hasForcedMake = hasMake() && getSearchParameter(SearchRefinement.MAKE).isForced();
        final boolean hasNoModels = getSearchParameter(SearchRefinement.MODEL) == null
                || ((SearchFormParameter) getSearchParameter(SearchRefinement.MODEL)).getOptions() == null;

        return hasForcedMake && hasNoModels;
    }

    public boolean isFromSavedSearch() {
        return fromSavedSearch;
    }

    public void setFromSavedSearch(boolean fromSavedSearch) {
        this.fromSavedSearch = fromSavedSearch;
    }

    public void setSeoSearch(final boolean seoSearch) {
        this.seoSearch = seoSearch;
    }

    public boolean isSeoSearch() {
        return seoSearch;
    }

    public boolean isSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(boolean selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public boolean isSeoSearchWithNoLocation() {
        boolean result = false;

        if (seoSearch) {
            SearchParameter lon = getSearchParameter(SearchRefinement.LON);
            SearchParameter lat = getSearchParameter(SearchRefinement.LAT);

            // Both coordinates must be missing or blank. For example, an SEO search with lat ""
            // and no LON entry returns true.
            result = (lon == null || StringUtils.isBlank(lon.getValue())) && (lat == null || StringUtils.isBlank(lat.getValue()));
        }

        return result;
    }

    /**
     * Only those refinements belonging to the navigationRoute can be in the search criteria
     *
     * @param navigationRoute
     * @return true if valid for the navigation route, false otherwise
     */
    public boolean isSearchCriteriaValidForRoute(final NavigationRoute navigationRoute) {
        // Every key's restriction must accept the route, so an empty map returns true. A
        // ClassCastException during the check is reported as invalid rather than thrown.
        Enumeration<SearchRefinement> searchRefinements = criteria.keys();
        try {
            while (searchRefinements.hasMoreElements()) {
                if (!searchRefinements.nextElement().getRestriction().isSuitableForNavigationRoute(navigationRoute)) {
                    // If we encounter an invalid search refinement, return false
                    return false;
                }
            }
        } catch (ClassCastException e) {
            return false;
        }
        // If all enumerated search refinements are permitted, return true
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // Writes one "KEY => name/value" line per entry in map iteration order; a null or empty
        // map falls back to Object.toString.
        if (criteria != null && !criteria.isEmpty()) {
            for (final Map.Entry<SearchRefinement, SearchParameter> entry : criteria.entrySet()) {

                final SearchParameter parameter = entry.getValue();

                sb.append(entry.getKey());
                sb.append(" => ");
                sb.append(parameter.getName());
                sb.append("/");
                sb.append(parameter.getValue());
                sb.append("\n");
            }
        } else {
            sb.append(super.toString());
        }

        return sb.toString();
    }

    public void checkState() {
        // initRegion is reached only for CARS criteria that are neither dealer stock nor near me.
        if (channel == Channel.CARS && isNotDealerStock() && isNotNearMe()) {
            initRegion();
        }
    }

    public NavigationRoute getNavigationRoute() {
        return NavigationRoute.getNavigationRoute(channel, isNotDealerStock());
    }


}
