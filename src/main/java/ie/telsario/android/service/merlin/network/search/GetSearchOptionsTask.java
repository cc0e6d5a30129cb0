/*
 * Requests the refinement options for the current search form, for the SEARCH_OPTIONS_RETRIEVED
 * event. doServerCall collects the facet names the form shows for the criteria's channel and
 * adjusts the model facet. It passes these, with any chosen car types, to
 * MerlinClient.getRefinements. parseAndPackage parses the response against the criteria and
 * replaces the criteria field with the parsed one, so the steps after it read the updated
 * criteria. If the parsed criteria have keywords but no results, it clears the keywords and calls
 * run once more, at most once per task.
 */
package ie.telsario.android.service.merlin.network.search;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.search.CarType;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.MultiOptionSearchFormParameter;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.TextSearchFormParameter;
import ie.telsario.android.domain.search.options.SearchOption;
import ie.telsario.android.domain.search.options.SearchOptions;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.SearchOptionsJsonParser;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.SearchFormContentProvider;
import ie.telsario.android.validation.SSSValidator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class GetSearchOptionsTask extends HighPriorityNetworkTask {

    private final MerlinClient merlinClient;
    private final SearchOptionsJsonParser parser;
    private final ApplicationObjectFactory factory;
    private SearchCriteria criteria;

    /**
     * Allows the keyword-clearing retry in parseAndPackage once. It is set false before the nested
     * run, so no later pass retries again.
     */
    private boolean retry = true;

    public GetSearchOptionsTask(MerlinClient merlinClient, ProxyMessenger proxyMessenger, SearchOptionsJsonParser parser, SearchCriteria criteria, ApplicationObjectFactory factory) {
        super(SystemEvent.SEARCH_OPTIONS_RETRIEVED, proxyMessenger);
        this.merlinClient = merlinClient;
        this.parser = parser;
        this.criteria = criteria;
        this.factory = factory;
    }

    @Override
    protected synchronized AutotraderHttpResponse doServerCall()
            throws NetworkCommunicationException, CwsErrorResponseException {

        // This is the same object as criteria, not a copy. Refinements added below therefore
        // change the criteria that is also passed as the last argument of getRefinements.
        SearchCriteria originalCriteria = criteria;

        List<String> existingFacets = new ArrayList<>();
        Channel channel = criteria.getChannel();
        // Facet names follow the form's display order for the navigation route derived from the
        // channel.
        for (SearchRefinement searchRefinement : SearchFormContentProvider.getFormOptionsInOrder(NavigationRoute.fromChannel(channel))) {
            existingFacets.add(searchRefinement.getName());
        }

        // without a make, the model facet is dropped and its selection cleared
        if (!criteria.hasMake()) {
            existingFacets.remove(SearchRefinement.MODEL.getName());

            SearchFormParameter modelCriteria = (SearchFormParameter) criteria.getSearchParameter(SearchRefinement.MODEL);
            if(modelCriteria != null) {
                modelCriteria.clearSelection();
                modelCriteria.setOptions(null);
            }
        }

        Map<SearchRefinement, SearchParameter> criteriaMap = criteria.getCriteria();
        for (Map.Entry<SearchRefinement, SearchParameter> searchEntry : criteriaMap.entrySet()) {
            SearchParameter searchParameter = searchEntry.getValue();
            SearchRefinement searchRefinement = searchEntry.getKey();
            // Only parameters that SSSValidator accepts are added as refinements.
            if (SSSValidator.shouldAddParameterValue(searchParameter, searchRefinement)) {
                originalCriteria.addRefinement(searchRefinement, searchParameter);
            }
        }

        // Stays empty unless the channel is CARS and some, but not all, car types are selected.
        List<CarType> carTypesToInclude = new ArrayList<>();

        if (channel == Channel.CARS) {
            MultiOptionSearchFormParameter selectedOptions =
                    (MultiOptionSearchFormParameter) criteria.getSearchParameter(SearchRefinement.CAR_TYPE);

            // For example, selecting two car types gives a list of those two. Selecting all of
            // them, or having no CAR_TYPE parameter, leaves the list empty.
            if (selectedOptions != null && !selectedOptions.hasAllSelected()) {
                for (SearchOption selectedOption : selectedOptions.getSelectedOptions()) {
                    CarType selectedCarType = CarType.getByName(selectedOption.getName());
                    carTypesToInclude.add(selectedCarType);
                }
            }
        }

        return merlinClient.getRefinements(originalCriteria, existingFacets, carTypesToInclude, criteria);
    }

    /**
     * If run calls back into a synchronized method of this instance on the same thread, the lock
     * already held is re-entered rather than blocking, because Java monitors are reentrant.
     */
    @Override
    protected synchronized Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse autotraderHttpResponse)
            throws ParseAndPackageException, CwsErrorResponseException {

        SearchOptions searchOptions;

        InputStream content = null;
        try {
            content = autotraderHttpResponse.getInputStream();
            // The whole body is read as UTF-8 text before parsing.
            String json = IOUtils.toString(content, "UTF-8");
            searchOptions = parser.parse(json, criteria, factory);
            // From here on, criteria is the parsed result, and the retry check below reads it.
            criteria = searchOptions.getSearchCriteria();
        } catch (IOException | JsonSyntaxException e) {
            // A failed read or malformed JSON becomes ParseAndPackageException without being
            // logged.
            throw new ParseAndPackageException();
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException ignored) {
                }
            }
        }

        Map<EventKey, Object> results;

        /*
         * When the criteria have no results but include keywords, the keyword
         * value is cleared and the search is run once more.
         */
        if (!criteria.hasResults() && criteria.hasKeywords() && retry) {
            TextSearchFormParameter searchParameter = (TextSearchFormParameter) criteria.getSearchParameter(SearchRefinement.KEYWORDS);
            // Only the keyword value is cleared; the other selections in the parsed criteria are
            // kept for the repeat.
            searchParameter.setValue(null);
            retry = false;
            // The repeat runs synchronously inside this call. With retry now false, any later pass
            // through this method takes the else branch.
            run();

            results = new HashMap<>();
            // This pass sends only the no-results flag, not the options.
            results.put(EventKey.NO_RESULTS_FOR_KEYWORDS, true);
        } else {
            results = new HashMap<>();
            results.put(EventKey.NETWORK_RESULT, searchOptions);
        }

        return results;
    }
}
