/*
 * Turns a DEALER_SEARCH_RESULTS_RETRIEVED event into a page track for a dealer's stock results. It
 * passes the results, paginator, adverts-seen count, sort order and criteria to
 * PageTracker.dealerStockPage.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class DealerStockResultsPageTrack extends TealiumEventTrack {

    public DealerStockResultsPageTrack() {
    }

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.DEALER_SEARCH_RESULTS_RETRIEVED;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> eventParams) {
        TrackingItem trackingItem = null;
        // Only the results and paginator keys are required; if either is missing, the method
        // returns null. The keys are checked for presence, not for non-null values.
        if (eventParams.containsKey(EventKey.SEARCH_RESULTS) &&
                eventParams.containsKey(EventKey.PAGINATOR)) {
            SearchResultsPage searchResults = (SearchResultsPage) EventBus.
                    getParameter(EventKey.SEARCH_RESULTS, eventParams);
            Paginator paginator = (Paginator) EventBus.getParameter(EventKey.PAGINATOR, eventParams);
            // Adverts seen, sort order and search criteria are read without a presence check, so
            // whatever EventBus.getParameter gives for an absent key is handed on to
            // dealerStockPage.
            Integer advertsSeen = (Integer) EventBus.getParameter(EventKey.TOTAL_ADVERTS_SEEN, eventParams);
            SortOrderInfo sortOrderInfo = (SortOrderInfo) EventBus.getParameter(EventKey.SORT_ORDER_INFO, eventParams);
            Map searchCriteria = (Map) EventBus.getParameter(EventKey.SEARCH_CRITERIA, eventParams);
            PageTrackData trackData = PageTracker.dealerStockPage(searchCriteria, searchResults, paginator, advertsSeen, sortOrderInfo);
            trackingItem = trackData.getTrackingItem();
        }
        return trackingItem;
    }
}
