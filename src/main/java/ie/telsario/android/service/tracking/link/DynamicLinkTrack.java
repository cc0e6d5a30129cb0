/*
 * Tracks the event given at construction. It reads a LinkTrackData from the event data on each
 * call and returns that data's tracking item, or null when the data has none.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class DynamicLinkTrack extends TealiumEventTrack {

    private final SystemEvent eventToTrack;

    public DynamicLinkTrack(SystemEvent systemEvent){
        this.eventToTrack = systemEvent;
    }

    @Override
    public SystemEvent getEventToTrack() {
        return eventToTrack;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {
        // The tracking item comes from the event data on each call, unlike LinkTrack, which holds
        // one fixed LinkTrackData.
        LinkTrackData linkTrackData = EventBus.getParameter(EventKey.LINK_TRACK_DATA, data);
        return (linkTrackData != null)? linkTrackData.getTrackingItem() : null;
    }
}
