/*
 * Runs one search through the MerlinClient that the application's factory builds, against the
 * server AppHost starts, and checks which adverts come back and in what order. The criteria are
 * built as the search form would build them and turned into a request model by SearchCriteriaUtil.
 * They are then sent, and the response body is parsed with the app's JSON parser before the advert
 * ids are compared.
 */
package ie.telsario.android.service.merlin.network;

import static org.junit.Assert.assertEquals;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.results.SearchResultCell;
import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.results.SearchResultsData;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchModel;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.host.AppHost;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.merlin.parser.json.SearchResultsJsonParser;
import ie.telsario.android.util.SearchCriteriaUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's search client, as the factory joins it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveMerlinClientSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void theFilterAndSortDecideWhichAdvertsComeBackAndInWhatOrder() throws Exception {
        TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
        // Taken from the factory rather than built here, so the test covers the wiring the app
        // itself uses.
        MerlinClient client = app.getFactory().getMerlinClient();

        // Diesel cars priced 10,000 to 15,000, cheapest first; petrol cars and vans in that range
        // and dearer diesel cars stay out.
        SearchCriteria criteria = new SearchCriteria();
        criteria.setChannel(Channel.CARS);
        criteria.addRefinement(SearchRefinement.FUEL_TYPE, new SimpleSearchParameter("Diesel"));
        criteria.addRefinement(SearchRefinement.MIN_PRICE, new SimpleSearchParameter("10000"));
        criteria.addRefinement(SearchRefinement.MAX_PRICE, new SimpleSearchParameter("15000"));
        criteria.setPageNumber(1);
        SortOrderInfo.SortOrder sort = new SortOrderInfo.SortOrder();
        sort.setSortKey("Price");
        sort.setSortOrder("Asc");
        criteria.setSortOrder(sort);
        // The request model's criteria go to the client together with the original criteria.
        SearchModel model = SearchCriteriaUtil.getSearchCriteriaForRequest(criteria, true);

        // Order matters: the four ids are expected cheapest first, as the Price/Asc sort asks.
        assertEquals(List.of("1004", "1008", "1001", "1003"), advertIds(app, client.search(model.getCriteria(), criteria)));
    }

    private static List<String> advertIds(TelsarioSearchApplication app, AutotraderHttpResponse response) throws Exception {
        // Any status other than 200 fails here, before parsing is tried.
        assertEquals(200, response.getStatusCode());
        // Parsed as page 1 of the CARS channel, the same page the criteria asked for.
        SearchResultsData data = new SearchResultsJsonParser(Channel.CARS).parse(response.getInputStream(), app.getFactory(), 1, app);
        List<String> ids = new ArrayList<>();
        for (SearchResultCell cell : data.getSearchResultsCollection().getSearchResults()) {
            // Each cell is cast to SearchResult, so a cell of any other kind fails the test with a
            // ClassCastException.
            ids.add(((SearchResult) cell).getAdvertId());
        }
        return ids;
    }
}
