/*
 * Delivers one page of vehicle search results. A page already in the local page table is served
 * from there; otherwise it is fetched, parsed and stored. run() is overridden here: it may clear
 * the table, looks up the requested page by number and channel, falls back to doServerCall and
 * parseAndPackage, and sends whichever map it ends with. Dealer-stock searches use a separate
 * table and their own event, both chosen from the search model's criteria by the same
 * isDealerStock test.
 */
package ie.telsario.android.service.sss.network.search;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.results.SearchResultsCollection;
import ie.telsario.android.domain.results.SearchResultsData;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchModel;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.persistence.SearchResultsPageDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.SearchResultsJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GetSearchResultsTask extends HighPriorityTask {

    private final CwsClient cwsClient;
    private final SearchModel searchModel;
    private final SearchResultsJsonParser parser;
    private final DatabaseTableFactory tableFactory;
    /**
     * Passed to CwsClient.search together with the model's criteria, and not read anywhere else in
     * this class.
     */
    private SearchCriteria searchCriteria;

    public GetSearchResultsTask(CwsClient cwsClient, ProxyMessenger messenger, SearchModel searchModel, SearchResultsJsonParser parser, DatabaseTableFactory tableFactory, SearchCriteria searchCriteria) {
        // The event is fixed from the criteria at construction. getDao, by contrast, reads the
        // criteria again on every call.
        super(getEvent(searchModel), messenger);
        this.cwsClient = cwsClient;
        this.searchModel = searchModel;
        this.parser = parser;
        this.tableFactory = tableFactory;
        this.searchCriteria = searchCriteria;
    }

    private static SystemEvent getEvent(SearchModel searchModel) {
        if (isDealerStock(searchModel.getCriteria())) {
            return SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED;
        }
        return SystemEvent.SEARCH_RESULTS_RETRIEVED;
    }

    private static boolean isDealerStock(SearchCriteria criteria) {
        // Dealer stock is the negation of isNotDealerStock, so any criteria not flagged as
        // non-dealer counts as dealer stock.
        return !criteria.isNotDealerStock();
    }

    @Override
    public void run() {

        final SearchResultsPageDAO dao = getDao();

        // Clearing runs before the cache lookup below, so pages stored by an earlier search are
        // dropped before any page is reused.
        if (searchModel.shouldClear()) {
            LogFactory.d("CLEAR RESULTS: " + dao.getClass().getName());
            dao.clear();
        }

        Map<EventKey, Object> resultMap = null;

        //If we've already received the page, use the local version
        try {
            final SearchCriteria criteria = searchModel.getCriteria();
            // A page number that is not an integer skips the cache and goes straight to the
            // server.
            int pageNumber = Integer.parseInt(criteria.getSearchParameter(SearchRefinement.PAGE_NUM).getValue());
            Channel channel = criteria.getChannel();

            final SearchResultsPage page = dao.getPage(pageNumber, channel);
            // A cached page is sent with only the page and the criteria. Sort info, paginator,
            // adverts-seen count and the SEO flag appear only in freshly fetched payloads.
            if (null != page) {
                LogFactory.d("RETRIEVED PAGE FROM DB: " + pageNumber);
                resultMap = new HashMap<EventKey, Object>();
                resultMap.put(EventKey.SEARCH_RESULTS, page);
                resultMap.put(EventKey.SEARCH_CRITERIA, criteria);
            }
        } catch (NumberFormatException nfe) {
            // fall through to fetching the page from the server
        }

        // Each of the three checked failures is turned into an error map by the inherited
        // createErrorMessage and then sent like a normal result.
        if (null == resultMap) {
            try {
                AutotraderHttpResponse response = doServerCall();
                resultMap = parseAndPackage(response);
            } catch (CwsErrorResponseException e) {
                resultMap = createErrorMessage(e);
            } catch (ParseAndPackageException e) {
                resultMap = createErrorMessage(e);
            } catch (NetworkCommunicationException e) {
                resultMap = createErrorMessage(e);
            }
        }
        // parseAndPackage returns a map even when parsing yields no data, so an empty map is still
        // sent in that case.
        if (null != resultMap) {
            sendMessage(resultMap);
        }

    }

    private AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        SearchCriteria criteria = searchModel.getCriteria();
        LogFactory.d("FETCHING PAGE: " + criteria.getSearchParameter(SearchRefinement.PAGE_NUM));
        // The requested page number travels inside the model's criteria. The second argument is
        // the criteria given at construction.
        return cwsClient.search(criteria, searchCriteria);
    }

    private Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {

        InputStream inputStream = null;
        SearchResultsData searchResultsData = null;
        try {
            inputStream = response.getInputStream();
            searchResultsData = parser.parse(inputStream);
        } catch (IOException e) {
            LogFactory.e("GetVehicleSearchResultsTask parseAndPackage", e);
            throw new ParseAndPackageException();
        } catch (JsonSyntaxException e) {
            LogFactory.e("GetVehicleSearchResultsTask parseAndPackage", e);
            throw new ParseAndPackageException();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }

        Map<EventKey, Object> eventMap = new HashMap<EventKey, Object>();

        if (searchResultsData != null) {
            SearchResultsPage resultsPage = new SearchResultsPage();
            SearchResultsCollection collection = searchResultsData.getSearchResultsCollection();
            resultsPage.setSearchResults(collection.getSearchResults());
            // The stored page number comes from the server's paginator, not from the number
            // requested, so later cache lookups match the page the server actually returned.
            resultsPage.setPageNumber(collection.getPaginator().currentPage);
            resultsPage.setChannel(collection.getChannel());

            LogFactory.d("SAVING PAGE: " + resultsPage.getPageNumber());
            SearchResultsPageDAO dao = getDao();
            // The page is saved before the count is read, so TOTAL_ADVERTS_SEEN reflects the table
            // after this save.
            dao.save(resultsPage);

            eventMap.put(EventKey.SEARCH_RESULTS, resultsPage);
            eventMap.put(EventKey.SEARCH_CRITERIA, searchModel.getCriteria());
            eventMap.put(EventKey.SORT_ORDER_INFO, searchResultsData.getSortOrderInfo());
            eventMap.put(EventKey.PAGINATOR, searchResultsData.getSearchResultsCollection().getPaginator());
            int totalAdvertsSeen = dao.getCount();
            eventMap.put(EventKey.TOTAL_ADVERTS_SEEN, totalAdvertsSeen);
            eventMap.put(EventKey.FROM_SEO, searchModel.isSeoSearch());
        }

        return eventMap;
    }

    /**
     * The table is picked on each call from the model's current criteria. The clear, lookup and
     * save in one run therefore share a table only while the dealer-stock flag stays the same.
     */
    public SearchResultsPageDAO getDao() {

        if (isDealerStock(searchModel.getCriteria())) {
            return tableFactory.getDealerStockResultsPageDAO();
        }
        return tableFactory.getSearchResultsPageDAO();
    }

}
