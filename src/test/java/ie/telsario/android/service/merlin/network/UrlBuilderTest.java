/*
 * Builds the classified-adverts URL from one set of criteria twice, with false and then with true
 * as the second argument. It splits each query string into a map and checks every parameter the
 * criteria set.
 */
package ie.telsario.android.service.merlin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The query the search form's criteria become (the app sets the URL encoder as it starts). */
@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void aOneSidedRangeLeavesTheOtherEndOpenKeywordsAreEncodedAndTabletsAskForTwentyResults() {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setChannel(Channel.CARS);
        criteria.addRefinement(SearchRefinement.MIN_PRICE, new SimpleSearchParameter("17500"));
        criteria.addRefinement(SearchRefinement.MAX_YEAR, new SimpleSearchParameter("2019"));
        criteria.addRefinement(SearchRefinement.KEYWORDS, new SimpleSearchParameter("heated seats"));
        criteria.setPageNumber(2);

        Map<String, String> phone = query(UrlBuilder.getClassifiedAdvertsUrl(criteria, false));
        // Only a minimum was set, so the range is written "17500-" with its upper end empty; a
        // maximum alone, as for the year, gives "-2019".
        assertEquals("17500-", phone.get("price"));
        assertEquals("-2019", phone.get("ieYearWithHalfYear"));
        // The space in "heated seats" is encoded as %20, not as +.
        assertEquals("heated%20seats", phone.get("keywords"));
        assertEquals("2", phone.get("pageNumber"));
        assertEquals("CARS", phone.get("Channel"));
        // With false no page size is sent; with true it is 20.
        assertFalse(phone.containsKey("recordsPerPage"));

        assertEquals("20", query(UrlBuilder.getClassifiedAdvertsUrl(criteria, true)).get("recordsPerPage"));
    }

    private static Map<String, String> query(String url) {
        Map<String, String> query = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            // A split limit of 2 keeps any later '=' in the value, so "a=b=c" maps a to "b=c"; a
            // pair with no '=' maps to an empty string.
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        return query;
    }
}
