/*
 * Parses one fixed refinements answer against search criteria and checks what the search form gets
 * back. That covers the total count, the price options built from the server's buckets, the chosen
 * maximum kept, and the sort values. The same answer is parsed again after a sort is set on the
 * criteria, to show that a chosen sort wins over the default.
 */
package ie.telsario.android.service.merlin.parser.json;

import static org.junit.Assert.assertEquals;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.search.options.SearchOption;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a refinements answer becomes the search form's option lists, its total and its sort. */
@RunWith(RobolectricTestRunner.class)
public class SearchOptionsJsonParserTest {

    /**
     * Make counts are 3 and 4; the price buckets count 1, 0, 2 and 4 from the lowest up.
     */
    private static final String REFINEMENTS = "{\"resultType\":\"Success\",\"refinements\":{"
            + "\"Make\":[{\"name\":\"Ford\",\"value\":\"Ford\",\"count\":3},{\"name\":\"Toyota\",\"value\":\"Toyota\",\"count\":4}],"
            + "\"PriceRange\":[{\"name\":\"Min-1000\",\"count\":1},{\"name\":\"1000-2000\",\"count\":0},"
            + "{\"name\":\"2000-3000\",\"count\":2},{\"name\":\"3000-Max\",\"count\":4}]}}";

    @Test
    public void priceBucketsBecomeMinAndMaxOptionsWithRunningCounts() throws Exception {
        TelsarioSearchApplication app = (TelsarioSearchApplication) RuntimeEnvironment.getApplication();
        SearchCriteria criteria = new SearchCriteria();
        criteria.setChannel(Channel.CARS);
        // Choosing 2000 as the maximum keeps that option listed although its bucket is empty.
        criteria.addRefinement(SearchRefinement.MAX_PRICE, new SimpleSearchParameter("2000"));

        SearchCriteria parsed = new SearchOptionsJsonParser().parse(REFINEMENTS, criteria, app.getFactory()).getSearchCriteria();

        // The total is the makes' sum. A minimum counts the results at or above it, a maximum
        // those below it; the open ends and empty buckets are left out unless chosen.
        assertEquals("7", parsed.getTotalCount());
        // Minimum 2000 counts 2 + 4 = 6 and 3000 counts 4; 1000 is dropped because its bucket,
        // 1000-2000, holds 0.
        assertEquals(List.of("Any", "2000 (6)", "3000 (4)"), options(parsed, SearchRefinement.MIN_PRICE));
        // Maximum 1000 counts 1, 2000 counts 1 + 0 = 1 and stays because it was chosen, and 3000
        // counts 1 + 0 + 2 = 3.
        assertEquals(List.of("Any", "1000 (1)", "2000 (1)", "3000 (3)"), options(parsed, SearchRefinement.MAX_PRICE));
        assertEquals("2000", parsed.getSearchParameter(SearchRefinement.MAX_PRICE).getValue());
        // Without a chosen sort the bundled default applies; a chosen one stays.
        assertEquals("PaidFor", parsed.getSearchParameter(SearchRefinement.SORT_KEY).getValue());
        assertEquals("Desc", parsed.getSearchParameter(SearchRefinement.SORT_ORDER).getValue());

        SortOrderInfo.SortOrder cheapestFirst = new SortOrderInfo.SortOrder();
        cheapestFirst.setSortKey("Price");
        cheapestFirst.setSortOrder("Asc");
        criteria.setSortOrder(cheapestFirst);
        // The same criteria object, now sorted by Price ascending, is parsed again.
        parsed = new SearchOptionsJsonParser().parse(REFINEMENTS, criteria, app.getFactory()).getSearchCriteria();
        assertEquals("Price", parsed.getSearchParameter(SearchRefinement.SORT_KEY).getValue());
    }

    private static List<String> options(SearchCriteria criteria, SearchRefinement refinement) {
        List<String> options = new ArrayList<>();
        for (SearchOption option : ((SearchFormParameter) criteria.getSearchParameter(refinement)).getOptions()) {
            // The option with a null name is the open "Any" entry and is shown without a count.
            options.add(option.getName() == null ? "Any" : option.getName() + " (" + option.getCount() + ")");
        }
        return options;
    }
}
