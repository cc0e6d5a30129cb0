/*
 * Builds a search-log dashboard request from a page of search results and returns this instance
 * once it holds at least one advert id. trackEvent switches the inherited request to the search
 * endpoint, which sets listID "1" and clears sourceID. It then collects the numeric advert id of
 * each result and skips null ids. If the results key is absent, holds something other than a
 * SearchResultsPage, or no result has an id, it returns null.
 */
package ie.telsario.android.service.tracking.dashboard;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.results.SearchResultCell;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.EventTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashboardLoggingSearchTrack extends DashboardLoggingRequest implements EventTrack<DashboardLoggingRequest> {

    private final SystemEvent event;

    public DashboardLoggingSearchTrack(SystemEvent eventToTrack) {
        this.event = eventToTrack;
    }

    @Override
    public SystemEvent getEventToTrack() {
        return event;
    }

    @Override
    public TrackingType getTrackingType() {
        return TrackingType.DASHBOARD;
    }

    @Override
    public DashboardLoggingRequest trackEvent(Map<EventKey, Object> data) {
        DashboardLoggingRequest item = null;
        if(data.get(EventKey.SEARCH_RESULTS) != null && data.get(EventKey.SEARCH_RESULTS) instanceof SearchResultsPage) {
            SearchResultsPage s = (SearchResultsPage) data.get(EventKey.SEARCH_RESULTS);
            //do search logging
            setEndpoint(true);
            ArrayList<String> carIds = new ArrayList<>();
            List<SearchResultCell> results = s.getSearchResults();
            for (int i = 0; i < results.size(); i++) {
                // Each cell is cast to SearchResult, so a cell of another SearchResultCell type
                // throws ClassCastException.
                SearchResult r = (SearchResult)results.get(i);
                if(r.getAdvertNumericId() != null) {
                    carIds.add(r.getAdvertNumericId());
                }
            }
            setCarID(carIds);
            // For example, three results where one lacks an id give two ids, such as "carids=a-b"
            // in the URL. A page where no result has an id returns null, although the empty list
            // is still stored.
            if(carIds.size() > 0){
                item = this;
            }
        }
        return item;
    }

}
