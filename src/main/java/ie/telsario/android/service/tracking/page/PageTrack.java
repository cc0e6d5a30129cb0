/*
 * Pairs a system event with page track data fixed at construction. trackEvent ignores the event
 * parameters and asks that same data for its TrackingItem on each call.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class PageTrack extends TealiumEventTrack {
    private final SystemEvent eventToTrack;
    private final PageTrackData pageTrackData;

    public PageTrack(SystemEvent eventToTrack, PageTrackData pageTrackData) {
        this.eventToTrack = eventToTrack;
        this.pageTrackData = pageTrackData;
    }

    @Override
    public SystemEvent getEventToTrack() {
        return eventToTrack;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> eventParams) {
        // pageTrackData must not be null, since it is dereferenced without a check.
        return pageTrackData.getTrackingItem();
    }
}
