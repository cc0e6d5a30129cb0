/*
 * Tracks LAUNCH_VPC_ACTIVITY when the data carries a VPC registration. It passes the event's
 * channel to LinkTracker.runAVehicleCheck.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class RunVehicleCheckLinkTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.LAUNCH_VPC_ACTIVITY;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {
        // The guard tests VPC_REG, while the argument comes from CHANNEL. If CHANNEL is absent,
        // null is passed on.
        return data.containsKey(EventKey.VPC_REG) ?
                LinkTracker.runAVehicleCheck((Channel) data.get(EventKey.CHANNEL)).getTrackingItem() : null;
    }
}
