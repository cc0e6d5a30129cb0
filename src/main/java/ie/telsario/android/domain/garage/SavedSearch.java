package ie.telsario.android.domain.garage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.domain.search.TextSearchFormParameter;
import ie.telsario.android.service.parser.json.gson.GsonSavedSearch;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * A saved search.
 */
public class SavedSearch implements Serializable {

    private final int dbId;
    private final String cloudId;
    private final String name;
    private final Channel channel;
    private final SearchCriteria searchCriteria;
    private boolean alert;

    /**
     * @param cloudId id from the cloud
     * @param name search name
     * @param channel search channel
     * @param alert alert enabled
     * @param searchCriteria search criteria
     */
    public SavedSearch(String cloudId, String name, String channel, boolean alert,
                       SearchCriteria searchCriteria) {
        // -1 is the dbId whenever none is given. SavedSearchComparator orders by dbId, so such
        // searches tie and are then ordered by name.
        this(-1, cloudId, name, channel, alert, searchCriteria);
    }

    public SavedSearch(GsonSavedSearch gss) {
        dbId = -1;
        cloudId = gss.getCloudId();
        name = gss.getName();
        // Channel, alert and criteria are rebuilt from the cloud copy. The criteria are parsed
        // using the channel already translated on the line before.
        channel = Channel.translate(gss.getChannel());
        alert = gss.isAlert();
        searchCriteria = createSearchParametersFromSearchData(gss.getSearchData(), channel);
    }

    public SavedSearch(int dbId, String cloudId, String name, String channel, boolean alert,
                       SearchCriteria searchCriteria) {
        this.dbId = dbId;
        this.cloudId = cloudId;
        this.name = name;
        this.channel = Channel.translate(channel);
        this.searchCriteria = searchCriteria;
        this.alert = alert;
    }

    /**
     * @return the DB ID of this object
     */
    public int getDbId() {
        return dbId;
    }

    /**
     * @return the ID of the search on the cloud
     */
    public String getCloudId() {
        return cloudId;
    }

    /**
     * @return the name of this search
     */
    public String getName() {
        return name;
    }

    /**
     * @return the channel
     */
    public Channel getChannel() {
        return channel;
    }

    /**
     * @return the search parameters
     */
    public SearchCriteria getSearchCriteria() {
        // Every read marks the shared criteria as coming from a saved search, so callers always
        // see the flag set.
        searchCriteria.setFromSavedSearch(true);
        return searchCriteria;
    }

    /**
     * @return whether user would like to be alerted for new search results
     */
    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    /**
     * Create saved search criteria from JSON
     * @param searchDataJson json structure of search criteria in this saved search
     * @param channelStr channel of this saved search
     * @return the SearchCriteria object for this saved search
     */
    public static SearchCriteria createSearchCriteriaFromSearchDataJson(Gson gson, String searchDataJson,
                                                                        String channelStr) {
        // Rebuild the search data
        Map<String, String> map = gson.fromJson(searchDataJson, new TypeToken<Map<String, String>>() {}.getType());
        // The map passed on must be non-null, since its containsKey is called. JSON that parses to
        // null would throw NullPointerException there.
        Channel channel = Channel.translate(channelStr);
        return createSearchParametersFromSearchData(map, channel);
    }

    /**
     * Create saved search parameters from search data
     * @param searchData search data structure of this saved search
     * @param channel channel of this saved search
     * @return the SearchParameters object for this saved search
     */
    private static SearchCriteria createSearchParametersFromSearchData(
            Map<String, String> searchData, Channel channel) {
        // create location and search criteria
        String postcode = getStringWithBlankDefault(searchData, SearchRefinement.POSTCODE);
        // The postcode goes into the location, never into the refinements. A missing postcode
        // becomes "".
        SearchLocation searchLocation = new SearchLocation();
        searchLocation.setPostcode(postcode);
        SearchCriteria searchCriteria = new SearchCriteria(searchLocation);
        searchCriteria.setChannel(channel);

        // add map of search criteria into search parameter object
        for (SearchRefinement refinement : SearchRefinement.values()) {
            // Only refinements whose saved-search key is present are added. A key that is present
            // but holds null passes null on to the parameter.
            String key = refinement.getSavedSearchParam();
            if (searchData.containsKey(key)) {
                switch (refinement) {
                    case DISTANCE:
                        searchCriteria.setDistanceOption(getStringWithBlankDefault(searchData, refinement));
                        break;
                    case KEYWORDS:
                        // Keywords go in as free text, and a missing key becomes "".
                        String value = getStringWithBlankDefault(searchData, refinement);
                        TextSearchFormParameter sp = new TextSearchFormParameter();
                        sp.setValue(value);
                        searchCriteria.addRefinement(refinement, sp);
                        break;
                    case POSTCODE:
                        // handled by the search location
                        break;
                    case MAKE:
                    case MODEL:
                        value = searchData.get(key);
                        // Make and model are upper-cased, so "ford" becomes "FORD".
                        searchCriteria.addRefinement(refinement, new SimpleSearchParameter(StringUtils.upperCase(value)));
                        break;
                    case MIN_MILEAGE:
                    case MAX_MILEAGE:
                        value = searchData.get(key);
                        // Mileage bounds are kept exactly as stored.
                        searchCriteria.addRefinement(refinement, new SimpleSearchParameter(value));
                        break;
                    case NUM_DOORS:
                        value = searchData.get(key);
                        // "Unlisted" anywhere, in any case, maps to "{Doors unlisted}". Digits
                        // only get a suffix, so "5" becomes "5 Doors". Anything else is kept as it
                        // is.
                        if (StringUtils.containsIgnoreCase(value, "Unlisted")) {
                            searchCriteria.addRefinement(refinement, new SimpleSearchParameter("{Doors unlisted}"));
                        } else if (NumberUtils.isDigits(value)) {
                            searchCriteria.addRefinement(refinement, new SimpleSearchParameter(value + " Doors"));
                        } else {
                            searchCriteria.addRefinement(refinement, new SimpleSearchParameter(value));
                        }
                        break;
                    default:
                        value = searchData.get(key);
                        // Other values get only their first letter capitalised, so "petrol"
                        // becomes "Petrol".
                        searchCriteria.addRefinement(refinement, new SimpleSearchParameter(StringUtils.capitalize(value)));
                }
            }
        }
        return searchCriteria;
    }

    /**
     * Maps any value containing "Unlisted" to a braced token, so unlistedString "Colour" gives
     * "{Colour unlisted}". Other values are upper-cased or capitalised as upperCase says.
     */
    private static void addUnlistedFixedParameter(SearchCriteria searchCriteria, SearchRefinement refinement,
                                                  String value, String unlistedString, boolean upperCase) {
        if (StringUtils.containsIgnoreCase(value, "Unlisted")) {
            searchCriteria.addRefinement(refinement, new SimpleSearchParameter("{" + unlistedString + " unlisted}"));
        } else {
            searchCriteria.addRefinement(refinement,
                new SimpleSearchParameter(upperCase ? StringUtils.upperCase(value) : StringUtils.capitalize(value)));
        }
    }

    private static String getStringWithBlankDefault(Map<String, String> searchData,
                                                    SearchRefinement refinement) {
        // A missing key gives "" rather than null. A key present with a null value still returns
        // null.
        return searchData.containsKey(refinement.getSavedSearchParam()) ?
            searchData.get(refinement.getSavedSearchParam()) : "";
    }

}
