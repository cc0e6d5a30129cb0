/*
 * Converts a local SavedSearch into the shape sent to the cloud: cloud id, name, pluralised
 * channel name, alert flag and a flat map of search parameters. The constructor copies everything
 * at once, so it does not pick up later reassignments on the SavedSearch. setupSearchData builds
 * the parameter map and can also be called on its own with just a SearchCriteria.
 */
package ie.telsario.android.service.parser.json.gson;

import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * GSON class for saved searches - either saving locally to cloud or retrieving from cloud
 * converting to local!
 */
public class GsonSavedSearch {
    private String id;
    private String name;
    private String channel;
    private boolean alert;
    private Map<String, String> searchData;

    /**
     * Throws NullPointerException if savedSearch or its channel is null, since both are
     * dereferenced here.
     */
    public GsonSavedSearch(SavedSearch savedSearch) {
        this.id = savedSearch.getCloudId();
        this.name = savedSearch.getName();
        this.channel = savedSearch.getChannel().getPluralisedName();
        this.alert = savedSearch.isAlert();
        this.searchData = setupSearchData(savedSearch.getSearchCriteria());
    }

    public String getCloudId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isAlert() {
        return alert;
    }

    public Map<String, String> getSearchData() {
        return searchData;
    }

    public static Map<String, String> setupSearchData(SearchCriteria searchCriteria) {
        Map<String, String> searchData = new HashMap<>();
        Map<SearchRefinement, SearchParameter> searchParameters = searchCriteria.getCriteria();
        // LAT and LON are removed from the map that getCriteria returns before the loop, so
        // location is not written to searchData; if that map is the criteria's own, those entries
        // are also gone from the caller's criteria.
        searchParameters.remove(SearchRefinement.LAT);
        searchParameters.remove(SearchRefinement.LON);

        for (Map.Entry<SearchRefinement, SearchParameter> entry : searchParameters.entrySet()) {
            SearchParameter searchParameter = entry.getValue();
            String value = searchParameter.getValue();
            SearchRefinement searchRefinements = entry.getKey();
            // Blank values and forced parameters get no entry, and the sort and page keys below
            // are skipped as well.
            if (StringUtils.isNotBlank(value) && searchParameter.isNotForced()) {
                switch (searchRefinements) {
                    case SORT_KEY:
                    case SORT_ORDER:
                    case PAGE_NUM:
                        break;

                    case NUM_DOORS:
                        // door counts are saved as a single digit unless unlisted
                        if (StringUtils.containsIgnoreCase(value, "Unlisted")) {
                            searchData.put(searchRefinements.getSavedSearchParam(), value);
                        } else {
                            // Keeps only the first character, e.g. "5 doors" is stored as "5".
                            searchData.put(searchRefinements.getSavedSearchParam(), StringUtils.substring(value, 0, 1));
                        }
                        break;

                    // Keyed by the refinement's saved-search parameter name; put replaces any
                    // value already stored under the same name.
                    default:
                        searchData.put(searchRefinements.getSavedSearchParam(), value);
                }
            }
        }
        return searchData;
    }
}
