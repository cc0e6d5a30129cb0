/*
 * Turns an event that carries a numeric advert id into a view-log request for the dashboard, and
 * returns this instance as the request. trackEvent picks the view endpoint and sets source id "4".
 * It then sets a one-entry car id list, which the inherited requestUrl reads. Events without that
 * id return null.
 */
package ie.telsario.android.service.tracking.dashboard;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.EventTrack;

import java.util.ArrayList;
import java.util.Map;

public class DashboardLoggingPhoneTrack extends DashboardLoggingRequest implements EventTrack<DashboardLoggingRequest> {

    private final SystemEvent event;

    public DashboardLoggingPhoneTrack(SystemEvent eventToTrack) {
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
        // Stays null, meaning nothing to send, unless the advert id key holds a value.
        DashboardLoggingRequest item = null;
        if(data.get(EventKey.NUMERIC_ADVERT_ID) != null) {
            setEndpoint(false);
            setSourceID("4");
            ArrayList<String> carIds = new ArrayList<>();
            // The value is cast to String, so an advert id of another type throws
            // ClassCastException.
            carIds.add((String)data.get(EventKey.NUMERIC_ADVERT_ID));
            setCarID(carIds);
            if(carIds.size() > 0){
                item = this;
            }
        }

        return item;
    }
}
