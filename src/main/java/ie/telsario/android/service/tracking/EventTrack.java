/*
 * Ties one SystemEvent to a tracking type and turns that event's parameters into a payload of type
 * T, which EventTrackingService forwards to a delegate when non-null.
 */
package ie.telsario.android.service.tracking;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;

import java.util.Map;

public interface EventTrack<T> {

    enum TrackingType {
        TEALIUM_SNOWPLOW, ODS, INSTALL, DASHBOARD
    }

    SystemEvent getEventToTrack();

    EventTrack.TrackingType getTrackingType();

    T trackEvent(Map<EventKey, Object> eventParams);

}
