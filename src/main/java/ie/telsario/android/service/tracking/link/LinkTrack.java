/*
 * Tracks a fixed event with a LinkTrackData given at construction. It returns that data's tracking
 * item whatever the event data holds.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class LinkTrack extends TealiumEventTrack {

    private final SystemEvent eventToTrack;
    /**
     * Protected so that subclasses can change it before the item is read. The field is final, so
     * every call reads the same object.
     */
    protected final LinkTrackData linkTrackData;

    public LinkTrack(SystemEvent systemEvent, LinkTrackData linkTrackData){
        this.eventToTrack = systemEvent;
        this.linkTrackData = linkTrackData;
    }

    @Override
    public SystemEvent getEventToTrack() {
        return eventToTrack;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {
        return linkTrackData.getTrackingItem();
    }
}
