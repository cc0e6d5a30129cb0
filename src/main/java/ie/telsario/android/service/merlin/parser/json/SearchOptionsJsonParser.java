/*
 * Turns a search-refinements JSON response into SearchOptions by filling the caller's
 * SearchCriteria with one form parameter per refinement. parse hands the response to consumeJson,
 * which stores it in the gsonRefinements field, and converts those live refinements. It then
 * replaces the field twice: first with the bundled static_refinements resource, which supplies
 * fixed option lists, and then with the search_sort_orders resource, which supplies sort orders.
 * convertRefinements builds each parameter's option list and passes range refinements to
 * addRangeOptions, which splits "low-high" option names and derives cumulative counts through
 * totalCountFromRefinements. criteria, gsonRefinements and sortOrderInfo are instance state
 * written during parse, so concurrent parse calls on one instance would share them.
 */
package ie.telsario.android.service.merlin.parser.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import ie.telsario.android.service.merlin.parser.json.gson.GsonRefinementOption;
import ie.telsario.android.service.merlin.parser.json.gson.GsonRefinements;
import ie.telsario.android.ui.LiveAndroidResources;
import ie.telsario.android.util.RawJsonFileReader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class SearchOptionsJsonParser
{
    private SearchCriteria    criteria;
    /**
     * Starts as an empty GsonRefinements rather than null. consumeJson replaces it only when the
     * response has a "refinements" object that deserialises; otherwise the earlier content stays
     * in place.
     */
    private GsonRefinements   gsonRefinements = new GsonRefinements();
    private SortOrderInfo     sortOrderInfo   = null;

    public SearchOptions parse(final String json,
                               final SearchCriteria searchCriteria,
                               final ApplicationObjectFactory objectFactory)
            throws JsonSyntaxException,
                   CwsErrorResponseException
    {
        this.criteria = searchCriteria;

        consumeJson(json);

        // Cleared before conversion because only the MAKE refinement sets it again, so a response
        // without make options leaves the total count unset.
        criteria.setTotalCount(null);

        if (gsonRefinements != null)
        {
            convertRefinements("County", gsonRefinements.getCounty(), false, false);
            // Each range refinement is converted twice from the same option list, once under its
            // "_min" key and once under its "_max" key, giving separate lower-bound and
            // upper-bound pickers.
            convertRefinements("EngineCapacityRange", gsonRefinements.getEngineCapacityRange(), true, false);
            convertRefinements("EngineCapacityRange", gsonRefinements.getEngineCapacityRange(), true, true);
            convertRefinements("FuelType", gsonRefinements.getFuelType(), false, false);
            convertRefinements("Make", gsonRefinements.getMake(), false, false);
            convertRefinements("ManufactureYearRange", gsonRefinements.getManufactureYearRange(), true, false);
            convertRefinements("ManufactureYearRange", gsonRefinements.getManufactureYearRange(), true, true);
            convertRefinements("MileageRange", gsonRefinements.getMileageRange(), true, false);
            convertRefinements("MileageRange", gsonRefinements.getMileageRange(), true, true);

            // Model options are converted only when the criteria already holds a make; otherwise
            // no Model parameter is added at all.
            if (criteria.hasMake())
            {
                convertRefinements("Model", gsonRefinements.getModel(), false, false);
            }

            convertRefinements("PriceRange", gsonRefinements.getPriceRange(), true, false);
            convertRefinements("PriceRange", gsonRefinements.getPriceRange(), true, true);
            convertRefinements("SimpleYear", gsonRefinements.getSimpleYear(), true, false);
            convertRefinements("SimpleYear", gsonRefinements.getSimpleYear(), true, true);
        }

        // Overwrites the response refinements with the bundled static lists, so every live
        // refinement must be converted above first. The factory's resources must be a
        // LiveAndroidResources, or the cast throws.
        gsonRefinements = new RawJsonFileReader(((LiveAndroidResources) objectFactory.createAndroidResources()).getResources(), R.raw.static_refinements).constructUsingGson(GsonRefinements.class);

        if (gsonRefinements != null)
        {
            convertRefinements("BodyType", gsonRefinements.getBodyType(), false, false);
            convertRefinements("Transmission", gsonRefinements.getTransmission(), false, false);
            convertRefinements("SellerType", gsonRefinements.getSellerType(), false, false);
            convertRefinements("Colour", gsonRefinements.getColour(), false, false);
            convertRefinements("Quantity_of_Doors", gsonRefinements.getDoors(), false, false);
        }

        // Reuses the same field a third time, now holding only the sort orders read from the
        // search_sort_orders resource.
        gsonRefinements = new RawJsonFileReader(((LiveAndroidResources) objectFactory.createAndroidResources()).getResources(), R.raw.search_sort_orders).constructUsingGson(GsonRefinements.class);

        if (gsonRefinements != null)
        {
            sortOrderInfo = new SortOrderInfo(gsonRefinements.getSortOrderInfo());

            // A default sort order is applied only when the caller has not already chosen one
            // under SORT_KEY and the resource actually lists sort orders.
            if ((criteria.getSearchParameter(SearchRefinement.SORT_KEY) == null)
                    && (gsonRefinements.getSortOrderInfo() != null))
            {
                criteria.setSortOrder(sortOrderInfo.getSelectedSortOrder());
            }
        }

        return new SearchOptions(criteria, sortOrderInfo);
    }

    private void consumeJson(final String json)
            throws JsonSyntaxException,
                   CwsErrorResponseException
    {
        final JsonParser parser = new JsonParser();
        // The response must be a JSON object at the top level; an array or a primitive fails this
        // cast with a ClassCastException.
        final JsonObject jObject = (JsonObject) parser.parse(json);

        // Reset here so that sortOrderInfo is rebuilt only from the sort-order resource later in
        // parse, never from an earlier call.
        this.sortOrderInfo = null;

        // An "error" key takes precedence: it throws even if refinements are also present.
        if (jObject.has("error"))
        {
            throw new CwsErrorResponseException();
        }
        else if (jObject.has("refinements"))
        {
            try
            {
                final JsonObject jSearchResults = jObject.getAsJsonObject("refinements");

                final Type refinementsType = new TypeToken<GsonRefinements>()
                {
                }.getType();
                // Gson maps the refinement groups by field name. Any failure inside the try block
                // is only logged, which leaves gsonRefinements at its previous value.
                gsonRefinements = new Gson().fromJson(jSearchResults, refinementsType);

        }
        catch(Exception e){
            Log.d("Error", "consumeJson: ", e);
        }

    }
    }
    /**
     * Builds one SearchFormParameter for a refinement group and registers it on the criteria. It
     * does nothing when the group is absent from the JSON or has no matching SearchRefinement.
     */
    private void convertRefinements(final String refinementName,
                                    final List<GsonRefinementOption> refinementOptions,
                                    final Boolean isRange,
                                    final Boolean isMaximumRefinement)
    {
        if (refinementOptions == null)
        {
            return;
        }

        // The key is the plain name for list refinements and the name plus a suffix for ranges;
        // for example, "PriceRange" with isMaximumRefinement true looks up "PriceRange_max".
        final SearchRefinement refinement = SearchRefinement.get(refinementName + (isRange ? isMaximumRefinement ? "_max" : "_min"
                                                                                          : ""));
        if (refinement == null)
        {
            return;
        }

        SearchFormParameter searchFormParameter;

        if (refinement.getSearchFormType() == SearchFormType.MULTI_SELECT)
        {
            searchFormParameter = new MultiOptionSearchFormParameter();
        }
        else
        {
            searchFormParameter = new SearchFormParameter();
        }

        final List<SearchOption> searchOptions = new ArrayList<>();

        // Refinements without a default value get a leading all-null option. That option is
        // preselected, so when no later option matches, the blank choice stays selected.
        if (refinement.getDefaultValue() == null)
        {
            searchOptions.add(new SearchOption(null, null, null));
            searchFormParameter.setSelectedOption(searchOptions.get(0));
        }

        String selectedValue = null;

        try
        {
            // A missing criteria entry or a null value here throws. Any such exception is treated
            // as meaning nothing is selected.
            selectedValue = criteria.getCriteria().get(refinement).getValue();
        }
        catch (final Exception ex)
        {
            selectedValue = null;
        }

        if (isRange)
        {
            // The range helper appends its options to the same list after any blank option. The
            // selection changes only if one of its values matches the current choice.
            final SearchOption searchOption = addRangeOptions(searchOptions,
                                                              refinementOptions,
                                                              isMaximumRefinement,
                                                              refinementName,
                                                              selectedValue);

            if (searchOption != null)
            {
                searchFormParameter.setSelectedOption(searchOption);
            }
        }
        else
        {
            SearchOption searchOption;

            for (final GsonRefinementOption refinementOption : refinementOptions)
            {
                final String name = refinementOption.getName();
                final String value = refinementOption.getValue();

                // Names wrapped in braces, such as "{x}", or containing "Unlisted" are shown under
                // the label "Unlisted". The raw name is kept as the option value so that it still
                // matches the criteria.
                if (name.matches("\\{.*?\\}") || StringUtils.containsIgnoreCase(name, "Unlisted"))
                {
                    searchOption = new SearchOption("Unlisted",
                                                    name,
                                                    String.format(Locale.ENGLISH, "%d", refinementOption.getCount()));
                    searchOptions.add(searchOption);
                }
                else
                {
                    searchOption = new SearchOption(name, value, String.format(Locale.ENGLISH, "%d", refinementOption.getCount()));
                    searchOptions.add(searchOption);
                }

                // Matching ignores case. If several options match, the last one in the list wins.
                if (searchOption.getValue().equalsIgnoreCase(selectedValue))
                {
                    searchFormParameter.setSelectedOption(searchOption);
                }
            }
        }

        searchFormParameter.setOptions(searchOptions);

        // The MAKE option counts double as the overall result total, because every advert falls
        // under exactly one make entry.
        if (refinement == SearchRefinement.MAKE)
        {
            criteria.setTotalCount(String.format(Locale.ENGLISH,
                                                 "%d",
                                                 totalCountFromRefinements(refinementOptions,
                                                                           refinement.getName())));
        }

        // The option list is kept, but any car-type selection found above is cleared before the
        // parameter is registered.
        if (refinement == SearchRefinement.CAR_TYPE)
        {
            searchFormParameter.clearSelection();
        }

        criteria.addRefinement(refinement, searchFormParameter);
    }

    /**
     * Sums option counts, skipping the overall "Min-Max" entry. For example, "Min-Max"(50),
     * "0-1000"(10) and "1000-2000"(20) give a total of 30. SimpleYear lists are handled separately
     * because their entries overlap.
     */
    private Integer totalCountFromRefinements(final List<GsonRefinementOption> refinementOptions,
                                              final String refinementName)
    {
        if (refinementName.equalsIgnoreCase("SimpleYear"))
        {
            return totalCountFromMinYearRefinements(refinementOptions);
        }

        Integer totalCount = 0;

        for (final GsonRefinementOption refinementOption : refinementOptions)
        {
            if (!refinementOption.getName().equalsIgnoreCase("Min-Max"))
            {
                totalCount += refinementOption.getCount();
            }
        }

        return totalCount;
    }

    /**
     * Sums every count, then removes the overlap where an "x-Max" entry repeats the lower bound of
     * the entry just before it. For example, "2019-2020"(3), "2020-2021"(4) and "2020-Max"(6) give
     * 3+4+6-4 = 9. Each name must contain a "-".
     */
    private Integer totalCountFromMinYearRefinements(final List<GsonRefinementOption> refinementOptions)
    {
        Integer totalCount = 0;
        GsonRefinementOption previousRefinementOption = null;

        for (final GsonRefinementOption refinementOption : refinementOptions)
        {
            totalCount += refinementOption.getCount();

            // An open-ended "x-Max" entry overlaps the preceding entry with the same lower bound
            if (maxRangeValue(refinementOption.getName()).equalsIgnoreCase("Max"))
            {
                if ((previousRefinementOption != null)
                        && (minRangeValue(previousRefinementOption.getName()).equalsIgnoreCase(minRangeValue(refinementOption.getName()))))
                {
                    totalCount -= previousRefinementOption.getCount();
                }
            }

            previousRefinementOption = refinementOption;
        }

        return totalCount;
    }

    private String minRangeValue(final String refinementName)
    {
        // Returns the text before the first hyphen, so "1000-2000" gives "1000" and "Min-1000"
        // gives "Min".
        return refinementName.split("-")[0];
    }

    private String maxRangeValue(final String refinementName)
    {
        // Returns the text after the first hyphen, so "1000-2000" gives "2000". A name without a
        // hyphen throws ArrayIndexOutOfBoundsException.
        return refinementName.split("-")[1];
    }

    /**
     * Turns "low-high" entries into cumulative options for one side of a range and returns the
     * option matching selectedValue, or null. Example with "Min-1000"(3), "1000-2000"(5) and
     * "2000-Max"(2), total 10: the max side yields "1000" with count 3 and "2000" with count 8;
     * the min side skips "Min", drops to 7, then yields "1000" with count 7 and "2000" with count
     * 2.
     */
    private SearchOption addRangeOptions(final List<SearchOption> searchOptions,
                                         final List<GsonRefinementOption> refinementOptions,
                                         final Boolean isMaximumRefinement,
                                         final String refinementName,
                                         final String selectedValue)
    {
        // Maximum options accumulate counts upwards; minimum options count down from the total
        Integer runningCount = 0;

        if (isMaximumRefinement == false)
        {
            runningCount = totalCountFromRefinements(refinementOptions, refinementName);
        }

        SearchOption selectedSearchOption = null;

        for (final GsonRefinementOption refinementOption : refinementOptions)
        {
            String refinementValue = refinementOption.getName();

            if (isMaximumRefinement)
            {
                if (refinementValue.equalsIgnoreCase("Min-Max") == false)
                {
                    refinementValue = maxRangeValue(refinementValue);
                }
            }
            else
            {
                if (refinementValue.equalsIgnoreCase("Min-Max") == false)
                {
                    refinementValue = minRangeValue(refinementValue);
                }
            }

            Boolean skipRefinement = refinementValue.equalsIgnoreCase("Min-Max");

            if (skipRefinement == false)
            {
                // A "Min" lower bound cannot be offered as a minimum, but its adverts are still
                // removed from the running count, so the following options count only what lies
                // above them.
                skipRefinement = refinementValue.equalsIgnoreCase("Min");

                if (skipRefinement)
                {
                    runningCount -= refinementOption.getCount();
                }
            }

            if (skipRefinement == false)
            {
                skipRefinement = refinementValue.equalsIgnoreCase("Max");
            }

            // On the minimum side of SimpleYear, open-ended "x-Max" entries are skipped because
            // they overlap the preceding entry with the same lower bound.
            if ((skipRefinement == false) && refinementName.equalsIgnoreCase("SimpleYear") && (isMaximumRefinement == false))

            {
                skipRefinement = maxRangeValue(refinementOption.getName()).equalsIgnoreCase("Max");
            }

            if (skipRefinement)
            {
                continue;
            }

            final SearchOption searchOption = new SearchOption(refinementValue,
                                                               refinementValue,
                                                               String.format(Locale.ENGLISH,
                                                                             "%d",
                                                                             refinementOption.getCount()));

            // The order differs between the two sides: the max side adds this entry's count before
            // recording it, while the min side records the remaining count and then subtracts.
            if (isMaximumRefinement)
            {
                runningCount += refinementOption.getCount();
                searchOption.setCount(String.format(Locale.ENGLISH, "%d", runningCount));
            }
            else
            {
                searchOption.setCount(String.format(Locale.ENGLISH, "%d", runningCount));
                runningCount -= refinementOption.getCount();
            }

            // Records the running count after this entry has been applied, so it differs from the
            // option's own count.
            searchOption.setAdvertStartIndex(String.format(Locale.ENGLISH, "%d", runningCount));

            // Options whose cumulative count is zero are dropped. Entries with zero adverts of
            // their own are also dropped, unless they are the current selection.
            if (Integer.decode(searchOption.getCount()) > 0)
            {
                if (searchOption.getValue().equalsIgnoreCase(selectedValue))
                {
                    selectedSearchOption = searchOption;
                }
                else if (refinementOption.getCount() == 0)
                {
                    continue;
                }

                searchOptions.add(searchOption);
            }
        }

        return selectedSearchOption;
    }

}
