package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class DynamicPageTrack extends TealiumEventTrack {
    private final SystemEvent eventToTrack;

    /**
     * This track is used when the SystemEvent itself is not actually important,
     * The important piece is the conversion into TrackingItem
     * So the event to track is passed in here
     */
    public DynamicPageTrack(SystemEvent eventToTrack) {
        this.eventToTrack = eventToTrack;
    }

    @Override
    public SystemEvent getEventToTrack() {
        return eventToTrack;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> eventParams) {
        TrackingItem trackingItem = null;
        // Any event can reuse this class as long as it carries a prebuilt PageTrackData. Without
        // one this returns null; a value of another type throws ClassCastException.
        PageTrackData pageTrackData = (PageTrackData) EventBus.getParameter(EventKey.PAGE_TRACK_DATA, eventParams);
        if (pageTrackData != null) {
            trackingItem = pageTrackData.getTrackingItem();
        }
        return trackingItem;
    }
}
