/*
 * Ties a system event chosen at construction to the ODS tracking type. trackEvent does no work of
 * its own: it returns the ODSTrackBuilder that the event's sender stored under ODS_TRACK_DATA.
 */
package ie.telsario.android.service.tracking.ods;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.EventTrack;

import java.util.Map;

public class ODSTrack implements EventTrack<ODSTrackBuilder> {
    private final SystemEvent event;

    public ODSTrack(SystemEvent event) {
        this.event = event;
    }

    @Override
    public SystemEvent getEventToTrack() {
        return event;
    }

    @Override
    public TrackingType getTrackingType() {
        return TrackingType.ODS;
    }

    @Override
    public ODSTrackBuilder trackEvent(Map<EventKey, Object> eventParams) {
        // Returns null when the key is absent, and a value of another type fails the cast with
        // ClassCastException.
        return (ODSTrackBuilder) eventParams.get(EventKey.ODS_TRACK_DATA);
    }
}
