package ie.telsario.android.service.merlin.network.dealer;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.DealerSearchResultsJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Task which performs the dealer search HTTP call to Merlin and
 * returns the results
 */
public class GetDealersTask extends HighPriorityNetworkTask {

    private MerlinClient merlinClient;
    private SearchCriteria searchCriteria;
    private final TelsarioSearchApplication application;

    /**
     * Constructs a new task for doing a dealer search network call to merlin and
     * parsing the results into a {@link DealerContactDetailsList}
     *
     * @param proxyMessenger A reference to this application's {@link ie.telsario.android.service.ProxyMessenger} instance
     * @param merlinClient   A reference to the client class to use for network communication with Merlin
     * @param searchCriteria The criteria to use for doing the search- contains all the necessary parameters required to
     *                       call merlin
     */
    public GetDealersTask(ProxyMessenger proxyMessenger, MerlinClient merlinClient, SearchCriteria searchCriteria, boolean forceLoadMore, TelsarioSearchApplication application) {
        // forceLoadMore only chooses which event the results are published under:
        // MORE_DEALERS_RETRIEVED when true, DEALERS_RETRIEVED otherwise.
        super(forceLoadMore ? SystemEvent.MORE_DEALERS_RETRIEVED : SystemEvent.DEALERS_RETRIEVED, proxyMessenger);
        this.merlinClient = merlinClient;
        this.searchCriteria = searchCriteria;
        this.application = application;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        return merlinClient.getDealers(searchCriteria);
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response)
            throws ParseAndPackageException, CwsErrorResponseException {
        DealerSearchResultsJsonParser dealerSearchResultsJsonParser = new DealerSearchResultsJsonParser();

        // variable to hold stream
        InputStream stream = null;

        DealerContactDetailsList parse;

        try {
            stream = response.getInputStream();
            // The page number is read from the criteria as a string and parsed, e.g. "2" becomes
            // 2. A non-numeric value throws NumberFormatException, which is not caught here.
            parse = dealerSearchResultsJsonParser.parse(stream, Integer.parseInt(searchCriteria.getSearchParameter(SearchRefinement.PAGE_NUM).getValue()), application);
        } catch (IOException | JsonSyntaxException e) {
            // Both read errors and malformed JSON are reported the same way, as
            // ParseAndPackageException.
            throw new ParseAndPackageException();
        } finally {
            // The stream is closed on every path; a failure while closing is ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The criteria used for the call is returned with the dealer list under SEARCH_CRITERIA,
        // next to the list under NETWORK_RESULT.
        Map<EventKey, Object> resultMap = new HashMap<>();
        resultMap.put(EventKey.NETWORK_RESULT, parse);
        resultMap.put(EventKey.SEARCH_CRITERIA, searchCriteria);
        return resultMap;
    }
}
