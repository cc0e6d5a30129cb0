/*
 * Produces the page track for the compare screen when LAUNCH_COMPARE_ACTIVITY fires, built from
 * the vehicles passed under COMPARE_VEHICLES.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.List;
import java.util.Map;

public class ComparePageTrack extends TealiumEventTrack {

    public ComparePageTrack() {
    }

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.LAUNCH_COMPARE_ACTIVITY;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> eventParams) {
        TrackingItem trackingItem = null;
        List<ComparableVehicle> vehicles = (List<ComparableVehicle>) EventBus.getParameter(EventKey.COMPARE_VEHICLES, eventParams);
        // A null or empty list yields a null item. The channel comes from the first vehicle only,
        // and the count is the list size, so three cars give PageTracker.compare with the first
        // car's channel and 3.
        if (vehicles != null && !vehicles.isEmpty()) {
            Channel channel = vehicles.get(0).getChannel();
            PageTrackData trackData = PageTracker.compare(channel, vehicles.size());
            trackingItem = trackData.getTrackingItem();
        }
        return trackingItem;
    }

}
