/*
 * Loads one page of search results. It serves the page from a local results table when that page
 * is already stored, and otherwise fetches, parses and saves it. run optionally clears the table,
 * then tries the table by page number and channel. On a miss it falls back to doServerCall and
 * parseAndPackage, and sends the resulting map, including error maps. One isDealerStock test
 * decides both the event sent and which DAO is used. Two criteria are involved: the searchModel's
 * criteria drive the request and are returned, while the searchCriteria field supplies the page
 * number and channel.
 */
package ie.telsario.android.service.merlin.network.search;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.TelsarioSearchApplication;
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
import ie.telsario.android.service.merlin.network.HighPriorityTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.SearchResultsJsonParser;
import ie.telsario.android.util.SearchCriteriaUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GetSearchResultsTask extends HighPriorityTask {


    private final MerlinClient merlinClient;
    private final SearchModel searchModel;
    private final DatabaseTableFactory tableFactory;
    private final SearchResultsJsonParser parser;
    private final ApplicationObjectFactory factory;
    private final TelsarioSearchApplication application;

    /**
     * Kept separately from the searchModel's criteria. It supplies PAGE_NUM and CHANNEL for the
     * table lookup and page parsing, and is passed as the second argument of the search call.
     */
    private SearchCriteria searchCriteria;

    public GetSearchResultsTask(MerlinClient merlinClient,
                                ProxyMessenger proxyMessenger,
                                SearchModel searchModel,
                                SearchResultsJsonParser parser,
                                DatabaseTableFactory tableFactory,
                                SearchCriteria searchCriteria,
                                ApplicationObjectFactory factory,
                                TelsarioSearchApplication application) {

        super(getEvent(searchModel), proxyMessenger);
        this.merlinClient = merlinClient;
        this.searchModel = searchModel;
        this.parser = parser;
        this.tableFactory = tableFactory;
        this.searchCriteria = searchCriteria;
        this.factory = factory;
        this.application = application;

    }

    /**
     * This is static because it runs inside the super constructor call, before any field is
     * assigned.
     */
    private static SystemEvent getEvent(SearchModel searchModel) {
        boolean dealerStock = isDealerStock(searchModel.getCriteria());
        return dealerStock ? SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED : SystemEvent.SEARCH_RESULTS_RETRIEVED;
    }

    private static boolean isDealerStock(SearchCriteria criteria) {
        return !criteria.isNotDealerStock();
    }

    @Override
    public void run() {
         try {
            Map<EventKey, Object> results = null;

            SearchResultsPageDAO dao = getDao();
            // Clearing happens before the lookup, so the lookup below reads a table that was just
            // emptied.
            if (searchModel.shouldClear()) {
                LogFactory.d("CLEAR RESULTS: " + dao.getClass().getName());
                dao.clear();
            }

            Map<SearchRefinement, String> simpleSearchCriteria;
            try {
                simpleSearchCriteria = SearchCriteriaUtil.getSimpleSearchCriteria(searchCriteria);
                // A non-numeric page number only skips the cache. A missing PAGE_NUM
                // (NullPointerException) or an unknown channel name (IllegalArgumentException)
                // escapes this catch and reaches the outer one, which sends an error message.
                Integer pageNumber = Integer.parseInt(Objects.requireNonNull(simpleSearchCriteria.get(SearchRefinement.PAGE_NUM)));
                // For example, PAGE_NUM "3" and CHANNEL "CARS" look up stored page 3 of that
                // channel; a hit skips the network entirely.
                SearchResultsPage searchResults = dao.getPage(pageNumber, Channel.valueOf(simpleSearchCriteria.get(SearchRefinement.CHANNEL)));

                if (searchResults != null) {
                    LogFactory.d("RETRIEVED PAGE FROM DB: " + pageNumber);
                    results = new HashMap<>();
                    results.put(EventKey.SEARCH_RESULTS, searchResults);
                    // On this path SEARCH_CRITERIA holds the string map of simple criteria. The
                    // network path stores a SearchCriteria object under the same key, so receivers
                    // get different types depending on the path.
                    results.put(EventKey.SEARCH_CRITERIA, simpleSearchCriteria);
                }
            } catch (NumberFormatException ignored) {
            }

            // Reached on a table miss, or when the page number is not numeric.
            if (results == null) {
                try {
                    results = parseAndPackage(doServerCall());
                } catch (CwsErrorResponseException | ParseAndPackageException | NetworkCommunicationException exception) {
                    // Known failures become an error message. Any other exception is logged and
                    // sent as an error message below.
                    results = createErrorMessage(exception);
                }
            }

            if (results != null) {
                sendMessage(results);
            }
        } catch (Exception e) {
            // Any unexpected failure, including one from the table lookup, is logged and reported
            // as a parse error.
            LogFactory.v("" + e);
            sendMessage(createErrorMessage(new ParseAndPackageException()));
        }
    }

    /**
     * Requests the page with the model's criteria first and the field criteria second. The local
     * variable shadows the field.
     */
    private AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        SearchCriteria searchCriteria = searchModel.getCriteria();
        LogFactory.d("FETCHING PAGE: " + searchCriteria.getSearchParameter(SearchRefinement.PAGE_NUM));
        return merlinClient.search(searchCriteria, this.searchCriteria);
    }

    private Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse autotraderHttpResponse) throws ParseAndPackageException {
        int pageNumber = 0;

        InputStream content = null;
        SearchResultsData searchResultsData = null;
        try {
            // The page number comes from the field criteria. A missing or non-numeric value throws
            // NumberFormatException, which the generic catch below handles.
            pageNumber = Integer.parseInt((SearchCriteriaUtil.getSimpleSearchCriteria(searchCriteria).get(SearchRefinement.PAGE_NUM)));
            content = autotraderHttpResponse.getInputStream();
            searchResultsData = parser.parse(content, factory, pageNumber, application);
        } catch (IOException | JsonSyntaxException e) {
            LogFactory.e("GetVehicleSearchResultsTask parseAndPackage", e);
            throw new ParseAndPackageException();
        } catch (Exception e) {
            LogFactory.e("GetVehicleSearchResultsTask parseAndPackage", e);
            throw new ParseAndPackageException();
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException ignored) {
                }
            }
        }

        Map<EventKey, Object> results = new HashMap<>();

        // A null parse result yields an empty map, which run still sends because it is not null.
        if (searchResultsData != null) {
            SearchResultsPage searchResultsPage = new SearchResultsPage();

            SearchResultsCollection searchResultsCollection = searchResultsData.getSearchResultsCollection();
            searchResultsPage.setSearchResults(searchResultsCollection.getSearchResults());
            searchResultsPage.setFeaturedDealerResults(searchResultsCollection.getFeaturedDealerSearchResults());
            // The stored page number is the one the server reports in the paginator, not the one
            // requested.
            searchResultsPage.setPageNumber(searchResultsCollection.getPaginator().currentPage);
            searchResultsPage.setChannel(searchResultsCollection.getChannel());

            LogFactory.d("SAVING PAGE: " + searchResultsPage.getPageNumber());

            SearchResultsPageDAO dao = getDao();
            // The page is saved before packaging, so a later run for the same page and channel can
            // find it in the table.
            dao.save(searchResultsPage);

            results.put(EventKey.SEARCH_RESULTS, searchResultsPage);
            results.put(EventKey.SEARCH_CRITERIA, searchModel.getCriteria());
            results.put(EventKey.SORT_ORDER_INFO, searchResultsData.getSortOrderInfo());
            results.put(EventKey.PAGINATOR, searchResultsData.getSearchResultsCollection().getPaginator());
            // The count is read after the save above, so it reflects the table with this page
            // added.
            results.put(EventKey.TOTAL_ADVERTS_SEEN, dao.getCount());
            results.put(EventKey.FROM_SEO, searchModel.isSeoSearch());

        }

        return results;
    }

    /**
     * Uses the same test that chose the event, so clearing, lookup and saving act on the table
     * that matches the event sent.
     */
    public SearchResultsPageDAO getDao() {
        return isDealerStock(searchModel.getCriteria()) ? tableFactory.getDealerStockResultsPageDAO() : tableFactory.getSearchResultsPageDAO();
    }
}
