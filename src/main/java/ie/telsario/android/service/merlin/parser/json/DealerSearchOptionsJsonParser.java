/*
 * Turns a dealer search response and two bundled raw JSON resources into the refinement and sort
 * options for a search form. parse stores the caller's SearchCriteria in a field and takes only
 * the total count from the response. It then hands each static refinement list (distance,
 * franchise, county) to convertRefinements, which reads that same criteria object and adds to it.
 * Sort orders come from a second resource, and a default sort is applied only when the criteria
 * carry none. The returned SearchOptions wraps the changed criteria together with the sort info.
 */
package ie.telsario.android.service.merlin.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.search.MultiOptionSearchFormParameter;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchFormType;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.domain.search.options.SearchOptions;
import ie.telsario.android.service.merlin.parser.json.gson.GsonDealerSearchResults;
import ie.telsario.android.service.merlin.parser.json.gson.GsonRefinementOption;
import ie.telsario.android.service.merlin.parser.json.gson.GsonRefinements;
import ie.telsario.android.ui.LiveAndroidResources;
import ie.telsario.android.util.RawJsonFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import merlin.search.android.R;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class DealerSearchOptionsJsonParser {
    private final Gson gson;
    /**
     * Assigned at the start of each parse call and read by convertRefinements, so
     * convertRefinements depends on parse having set it first.
     */
    private SearchCriteria searchCriteria;
    private SortOrderInfo sortOrderInfo = null;

    public DealerSearchOptionsJsonParser() {
        gson = new Gson();
    }

    public SearchOptions parse(InputStream inputStream, SearchCriteria criteria,
                               ApplicationObjectFactory applicationObjectFactory) throws
            IOException, JsonSyntaxException, CwsErrorResponseException {

        // Stored before anything else because convertRefinements works on the field rather than a
        // parameter; the caller's criteria object is changed in place rather than copied.
        this.searchCriteria = criteria;

        String jsonDocument = IOUtils.toString(inputStream, "UTF-8");
        Type gsonDealerSearchResultsType = new TypeToken<GsonDealerSearchResults>() {
        }.getType();
        GsonDealerSearchResults searchResults = gson.fromJson(jsonDocument,
                gsonDealerSearchResultsType);

        // A null result (Gson returns null for empty input) or a response flagged as not good
        // raises CwsErrorResponseException, so no options are built.
        if (searchResults == null || !searchResults.isGoodResult()) {
            throw new CwsErrorResponseException();
        }

        searchCriteria.setTotalCount(searchResults.getNumberOfResults().toString());


        // The refinement choices come from a bundled resource, not from the server response.
        RawJsonFileReader jsonFileReader = new RawJsonFileReader(((LiveAndroidResources)applicationObjectFactory.createAndroidResources()).getResources(),
                R.raw.static_dealer_refinements);
        GsonRefinements refinementStaticsOptions = jsonFileReader.constructUsingGson(
                GsonRefinements.class);

        // Each refinement kind is optional in the resource; a missing list leaves that refinement
        // off the criteria.
        if (refinementStaticsOptions != null) {

            if (refinementStaticsOptions.getDistance() != null) {
                convertRefinements("Distance", refinementStaticsOptions.getDistance());
            }

            if (refinementStaticsOptions.getFranchise() != null) {
                convertRefinements("Franchise", refinementStaticsOptions.getFranchise());
            }

            if (refinementStaticsOptions.getCounty() != null) {
                convertRefinements("County", refinementStaticsOptions.getCounty());
            }
        }

        RawJsonFileReader jsonFileReaderForSortOrders = new RawJsonFileReader(((LiveAndroidResources)applicationObjectFactory.createAndroidResources()).getResources(),
                R.raw.dealer_search_sort_orders);
        GsonRefinements refinementSortOptions = jsonFileReaderForSortOrders.constructUsingGson(
                GsonRefinements.class);

        if(refinementSortOptions != null) {
            sortOrderInfo = new SortOrderInfo(refinementSortOptions.getSortOrderInfo());

            // A sort already present in the criteria is kept; only when none is there is the
            // resource's selected sort order written in.
            if (searchCriteria.getSearchParameter(SearchRefinement.SORT_KEY) == null) {
                if (refinementSortOptions.getSortOrderInfo() != null) {
                    this.searchCriteria.setSortOrder(sortOrderInfo.getSelectedSortOrder());
                }
            }
        }

        return new SearchOptions(searchCriteria, sortOrderInfo);
    }

    /**
     * Builds a form parameter for one refinement kind and registers it on searchCriteria. If the
     * type string does not resolve through SearchRefinement.get, the list is ignored.
     */
    private void convertRefinements(String type,
                                    List<GsonRefinementOption> gsonRefinements) {
        if (gsonRefinements == null) {
            return;
        }
        SearchRefinement searchRefinement = SearchRefinement.get(type);
        if (searchRefinement == null) {
            return;
        }

        SearchFormParameter parameter;
        // Multi-select refinements get the multi-option parameter subclass; every other form type
        // gets the plain SearchFormParameter.
        if (searchRefinement.getSearchFormType() == SearchFormType.MULTI_SELECT ){
            parameter = new MultiOptionSearchFormParameter();
        }else {
            parameter = new SearchFormParameter();
        }

        List<SearchOption> options = new ArrayList<SearchOption>();
        String defaultValue = searchRefinement.getDefaultValue();
        String selectedValue = null;
        // With no default value, an all-null first option stands for "no choice" and is selected
        // up front; a later matching option can still replace it.
        if (defaultValue == null) {
            options.add(new SearchOption(null, null, null));
            parameter.setSelectedOption(options.get(0));
        }
        // Any exception here, such as there being no entry for this refinement in the criteria,
        // leaves selectedValue null, so no listed option is marked selected.
        try {
            selectedValue = searchCriteria.getCriteria().get(searchRefinement).getValue();
        } catch (Exception e) {
            //search form parameter doesn't exists
        }
        for (GsonRefinementOption gsonRefinement : gsonRefinements) {
            String name = gsonRefinement.getName();
            String value = gsonRefinement.getValue();
            SearchOption option;
            // A name that is wholly wrapped in braces, such as "{x}", or that contains "Unlisted"
            // in any letter case, is shown as "Unlisted" with the raw name kept as its value.
            // Other names keep their own name and value. The count is formatted with
            // Locale.ENGLISH, so a count of 12 always becomes the ASCII string "12".
            if (name.matches("\\{.*?\\}") || StringUtils.containsIgnoreCase(name, "Unlisted")) {
                option = new SearchOption("Unlisted", name, String.format(Locale.ENGLISH, "%d",gsonRefinement.getCount()));
                options.add(option);
            } else {
                option =  new SearchOption(name, value, String.format(Locale.ENGLISH, "%d",gsonRefinement.getCount()));

                options.add(option);
            }
            // Matching ignores case; if several options match, the last one wins.
            if (option.getValue().equalsIgnoreCase(selectedValue)) {
                parameter.setSelectedOption(option);
            }
        }
        // Options keep the order of the resource list, after the optional blank option.
        parameter.setOptions(options);
        searchCriteria.addRefinement(searchRefinement, parameter);
    }
}
