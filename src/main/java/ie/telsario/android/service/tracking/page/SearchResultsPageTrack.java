/*
 * Turns a SEARCH_RESULTS_RETRIEVED event into a tracking item for the search results page. It
 * reads the criteria, results, paginator, advert count, sort info and SEO flag from the event
 * parameters and passes them to PageTracker.searchResults. It returns null when a required
 * parameter is absent.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class SearchResultsPageTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.SEARCH_RESULTS_RETRIEVED;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> params) {

        TrackingItem item = null;
        // Results, paginator and criteria must all be present; otherwise null is returned.
        if ( params.containsKey(EventKey.SEARCH_RESULTS) && params.containsKey(EventKey.PAGINATOR) && params.containsKey(EventKey.SEARCH_CRITERIA) ) {


            Map<SearchRefinement, String> criteria = (Map)EventBus.getParameter(EventKey.SEARCH_CRITERIA, params);
            // Criteria without a CHANNEL entry also yield null, so the "cars" fallback in
            // PageTracker.searchResults is never reached from this class.
            if ( criteria.containsKey(SearchRefinement.CHANNEL) ) {

                SearchResultsPage results = (SearchResultsPage)EventBus.getParameter(EventKey.SEARCH_RESULTS, params);
                Paginator paginator = (Paginator)EventBus.getParameter(EventKey.PAGINATOR, params);
                // The advert count and SEO flag are not checked for presence. The count is unboxed
                // into an int parameter and the flag into a boolean, so if either comes back null,
                // unboxing throws NullPointerException.
                Integer totalAdvertsSeen = (Integer)EventBus.getParameter(EventKey.TOTAL_ADVERTS_SEEN, params);
                SortOrderInfo sortOrderInfo = (SortOrderInfo)EventBus.getParameter(EventKey.SORT_ORDER_INFO, params);
                boolean fromSeo = (Boolean)EventBus.getParameter(EventKey.FROM_SEO, params);
                PageTrackData pageTrackData =  PageTracker.searchResults(criteria, results, paginator, totalAdvertsSeen, sortOrderInfo, fromSeo);
                item = pageTrackData.getTrackingItem();
            }
        }

        return item;
    }
}
