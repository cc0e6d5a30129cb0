/*
 * Turns a LAUNCH_SAVE_SEARCH_ACTIVITY event into a tracking item for the save-search page, taking
 * the page record from PageTracker.saveSearch and adding the search criteria that the event
 * carries.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class SaveSearchPageTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.LAUNCH_SAVE_SEARCH_ACTIVITY;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> params) {

        TrackingItem trackingItem = null;
        SearchCriteria searchCriteria = (SearchCriteria)EventBus.getParameter(EventKey.SEARCH_CRITERIA, params);
        // With no criteria among the parameters, no item is built and null is returned.
        if ( searchCriteria != null ) {
            PageTrackData pageTrackData = PageTracker.saveSearch();
            pageTrackData.setSearchCriteria(searchCriteria);
            trackingItem = pageTrackData.getTrackingItem();

        }

        return trackingItem;
    }

}
