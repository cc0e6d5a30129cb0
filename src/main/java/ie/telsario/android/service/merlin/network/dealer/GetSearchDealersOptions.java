package ie.telsario.android.service.merlin.network.dealer;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.TextSearchFormParameter;
import ie.telsario.android.domain.search.options.SearchOptions;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.DealerSearchOptionsJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches dealer search refinements for the criteria. If nothing matches the dealer name, the name
 * is cleared and the task runs once more.
 */
public class GetSearchDealersOptions extends HighPriorityNetworkTask {

    /**
     * Stays true until the first retry, which limits each instance to at most one re-run.
     */
    private boolean retry = true;
    private SearchCriteria searchCriteria;
    private final ApplicationObjectFactory factory;

    private MerlinClient merlinClient;

    /**
     * Constructs an instance for getting dealer search options from the network.
     * Performs the network call and then parses the response and creates the
     * domain objects accordingly
     *
     * @param proxyMessenger A reference to this application's {@link ie.telsario.android.service.ProxyMessenger} instance
     * @param merlinClient   A reference to the {@link ie.telsario.android.service.merlin.network.MerlinClient} class
     *                       responsible for the network layer
     * @param searchCriteria The search criteria to use as the basis for retrieving the search options
     */
    public GetSearchDealersOptions(ProxyMessenger proxyMessenger, MerlinClient merlinClient, SearchCriteria searchCriteria, ApplicationObjectFactory factory) {
        super(SystemEvent.SEARCH_OPTIONS_RETRIEVED, proxyMessenger);
        this.merlinClient = merlinClient;
        this.searchCriteria = searchCriteria;
        this.factory = factory;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        return merlinClient.getDealerRefinements(searchCriteria);
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response)
            throws ParseAndPackageException, CwsErrorResponseException {

        DealerSearchOptionsJsonParser searchOptionsParser = new DealerSearchOptionsJsonParser();

        InputStream inputStream = null;
        SearchOptions searchOptions;
        try {
            inputStream = response.getInputStream();
            searchOptions = searchOptionsParser.parse(inputStream, searchCriteria, factory);
            // The criteria from the parsed options replaces the field. The retry check below and
            // any re-run both use this new criteria.
            searchCriteria = searchOptions.getSearchCriteria();
        } catch (IOException | JsonSyntaxException e) {
            throw new ParseAndPackageException();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        Map<EventKey, Object> map;
        // A retry happens only when there are no results, a dealer name is set and no retry has
        // been made yet.
        if (!searchCriteria.hasResults() && searchCriteria.hasDealerName() && retry) {
            // no results for the dealer name: clear it and search once more
            TextSearchFormParameter dealerName = (TextSearchFormParameter) searchCriteria.getSearchParameter(SearchRefinement.DEALER_NAME);
            dealerName.setValue(null);
            // Set before run() so that any later pass through this method on the same instance
            // takes the else branch.
            retry = false;
            run();
            // After a retry this call returns only the NO_RESULTS_FOR_KEYWORDS flag and no search
            // options.
            map = new HashMap<>();
            map.put(EventKey.NO_RESULTS_FOR_KEYWORDS, true);
        } else {
            map = new HashMap<>();
            map.put(EventKey.NETWORK_RESULT, searchOptions);

        }
        return map;
    }
}
