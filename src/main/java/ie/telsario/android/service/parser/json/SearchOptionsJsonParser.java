/*
 * Turns a search-options JSON response into refinement parameters on a SearchCriteria, and wraps
 * them with sort-order info in a SearchOptions. parse first stores the criteria, because
 * consumeJson writes the total result count into it. consumeJson then fills the gsonRefinements
 * and sortOrderInfo fields. parse walks those refinements and builds a form parameter, with
 * options and a selection, for each one. Check-box refinements are handed to setUpCheckBox, which
 * only updates a parameter already held by the criteria. The fields carry state between these
 * steps, so an instance holds one parse's data at a time.
 */
package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.search.CheckBoxParameter;
import ie.telsario.android.domain.search.MultiOptionSearchFormParameter;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchFormType;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.domain.search.options.SearchOptions;
import ie.telsario.android.service.parser.json.gson.GsonRefinements;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Parsers the option json response.
 */
public class SearchOptionsJsonParser {
    /**
     * Starts empty so a document without a refinements array adds nothing on the first parse;
     * later parses replace it, with an empty list when the document lacks that array.
     */
    private List<GsonRefinements> gsonRefinements;
    /**
     * Reset to null at the start of every consumeJson. It stays null when the document has no
     * sortOrderInfo array, and is passed unchanged into SearchOptions.
     */
    private SortOrderInfo sortOrderInfo = null;
    /**
     * Assigned at the start of each parse. consumeJson, setUpCheckBox and the refinement loop all
     * write into this same object, so the returned SearchOptions wraps the caller's criteria.
     */
    private SearchCriteria criteria;

    {
        gsonRefinements = new ArrayList<GsonRefinements>();
    }

    /**
     * Parsers the JSON response to extract the options and creates a SearchOptions object
     *
     * @param doc            JSON source. Cannot be null.
     * @param searchCriteria A SearchCriteria object with the search passed by the user
     * @return the SearchOptions extracted.
     */
    public SearchOptions parse(String doc, SearchCriteria searchCriteria) throws JsonSyntaxException,
            CwsErrorResponseException {

        // Must come before consumeJson, since that call may set the total count on criteria.
        criteria = searchCriteria;

        // Extract all nodes
        consumeJson(doc);

        SearchRefinement searchRefinement;


        // For each node parse the refinements.
        for (GsonRefinements refinements : gsonRefinements) {
            // Names that SearchRefinement.get does not map give null, and the skip below drops
            // those refinements silently.
            searchRefinement = SearchRefinement.get(refinements.getName());

            // If refinement type is not managed, then just skip it.
            if (searchRefinement == null) {
                continue;
            }
            SearchFormParameter searchFormParameter = null;
            SearchFormType searchFormType = searchRefinement.getSearchFormType();


            // Multi-select and plain refinements get a new parameter built from the options below.
            // Check refinements build nothing new: they only tick an existing check box.
            if (searchFormType == SearchFormType.MULTI_SELECT) {
                searchFormParameter = new MultiOptionSearchFormParameter();
            } else if (searchFormType == SearchFormType.CHECK) {
                setUpCheckBox(refinements, searchRefinement);
                continue;
            } else {
                searchFormParameter = new SearchFormParameter();
            }

            List<SearchOption> searchOptions = new ArrayList<>();
            String defaultValue = searchRefinement.getDefaultValue();
            // With no default value, an all-null option is put first and selected. A selected or
            // forced option later in the list replaces that selection.
            if (defaultValue == null) {
                searchOptions.add(new SearchOption(null, null, null));
                searchFormParameter.setSelectedOption(searchOptions.get(0));
            }

            SearchOption searchOption;
            boolean selected = false;

            for (GsonRefinements.Option option : refinements.getOptions()) {
                String name = option.getName();
                // matches needs the whole name to fit, so "{x}" gives true but "a{x}" gives false.
                boolean value = name.matches("\\{.*?\\}");

                if (value || StringUtils.containsIgnoreCase(name, "Unlisted")) {
                    // Braced names, and names containing "Unlisted" in any case, get the literal
                    // "Unlisted" as first argument while keeping the raw name second. For example
                    // "{none}" with count 4 becomes ("Unlisted", "{none}", 4).
                    searchOption = new SearchOption("Unlisted", name, option.getCount());
                    searchOptions.add(searchOption);
                } else {
                    searchOption = new SearchOption(name, name, option.getCount());
                    searchOptions.add(searchOption);
                }

                // Any non-null marker counts. If several options are marked, the last one stays
                // selected. Only this marker sets selected; forced does not.
                if (option.getSelected() != null) {
                    searchFormParameter.setSelectedOption(searchOption);
                    selected = true;
                }

                // A forced option is also selected. The forced flag is never reset within the
                // loop.
                if (option.getForced() != null) {
                    searchFormParameter.setSelectedOption(searchOption);
                    searchFormParameter.setForced(true);
                }
            }

            searchFormParameter.setOptions(searchOptions);

            // By default select the ones that have only one option
            if (searchRefinement == SearchRefinement.MAKE && hasOneMakeAndNoModelSelected(searchFormParameter, criteria)) {
                searchFormParameter.setForced(true);
            }

            // By default select All if no options selected
            if (searchRefinement == SearchRefinement.CAR_TYPE && !selected) {
                // CAR_TYPE with no option marked selected calls clearSelection, even when an
                // option was forced, and even when the blank default entry was selected above.
                searchFormParameter.clearSelection();
            }

            this.criteria.addRefinement(searchRefinement, searchFormParameter);
        }

        return new SearchOptions(criteria, sortOrderInfo);
    }


    /**
     * Counts fewer than three options as a single make. With the blank default entry, one make
     * gives a size of 2, which passes. Without a default value there is no blank entry, so two
     * makes also give 2 and pass. The test fails whenever the criteria already has a model.
     */
    private boolean hasOneMakeAndNoModelSelected(SearchFormParameter parameter, SearchCriteria criteria) {
        return (parameter.getOptions() == null ||
                parameter.getOptions().size() < 3) && !criteria.hasModel();
    }

    /**
     * The cast assumes the criteria stores a CheckBoxParameter for check refinements. Nothing
     * changes if no parameter exists or the options list is empty, and only the first option is
     * read. With no default, the box is ticked when the option name equals the parameter's value.
     * With a default, it is ticked when the name differs, e.g. default "false" and option "true"
     * gives true.
     */
    private void setUpCheckBox(GsonRefinements refinements, SearchRefinement searchRefinement) {
        CheckBoxParameter searchParameter = (CheckBoxParameter) this.criteria.getSearchParameter(searchRefinement);
        if (searchParameter != null) {
            if (refinements.getOptions() != null && !refinements.getOptions().isEmpty()) {

                GsonRefinements.Option option = refinements.getOptions().get(0);
                String defaultValue = searchRefinement.getDefaultValue();
                if (defaultValue == null) {
                    searchParameter.setSelected(ObjectUtils.equals(option.getName(), searchParameter.getValue()));
                } else {
                    searchParameter.setSelected(ObjectUtils.notEqual(option.getName(), defaultValue));
                }
            }
        }
    }

    private void consumeJson(String doc) throws JsonSyntaxException, CwsErrorResponseException {
        JsonParser parser = new JsonParser();
        // The root must be a JSON object; an array root makes this cast throw ClassCastException.
        JsonObject obj = (JsonObject) parser.parse(doc);

        sortOrderInfo = null;

        // Thrown after sortOrderInfo is reset but before gsonRefinements is replaced, so the
        // previous parse's refinements remain in the field.
        if (obj.has("error"))
            throw new CwsErrorResponseException();

        JsonArray jsonRefinements;

        if (obj.has("refinements")) {
            // For each one of the JSON nodes
            jsonRefinements = obj.getAsJsonArray("refinements");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<GsonRefinements>>() {
            }.getType();
            gsonRefinements = gson.fromJson(jsonRefinements, listType);
        } else {
            // Replacing the list rather than keeping it stops refinements from an earlier parse
            // being applied again.
            gsonRefinements = new ArrayList<GsonRefinements>();
        }
        JsonArray jsonSortOptions;
        if (obj.has("sortOrderInfo")) {
            jsonSortOptions = obj.getAsJsonArray("sortOrderInfo");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<SortOrderInfo.SortOrder>>() {
            }.getType();
            List<SortOrderInfo.SortOrder> sort = gson.fromJson(jsonSortOptions, listType);
            sortOrderInfo = new SortOrderInfo(sort);
        }

        if (obj.has("totalResults")) {
            // JsonElement.toString gives JSON text, so the number 12 becomes "12" but the string
            // "12" keeps its quotes: "\"12\"".
            criteria.setTotalCount(obj.get("totalResults").toString());
        }
    }
}
