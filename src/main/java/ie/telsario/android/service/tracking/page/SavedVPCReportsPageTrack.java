/*
 * Turns a LAUNCH_SAVED_VPC_ACTIVITY event into a tracking item for the saved vehicle-check reports
 * page, using the number of reports the event carries as the item count.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.ArrayList;
import java.util.Map;

public class SavedVPCReportsPageTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.LAUNCH_SAVED_VPC_ACTIVITY;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> params) {
        TrackingItem trackingItem = null;
        // Only the key's presence is checked. Its value is read as a raw ArrayList and only its
        // size is used, so three saved reports give an item count of 3. Without the key, null is
        // returned.
        if ( params.containsKey(EventKey.ALL_VPC_REPORTS) ) {
            ArrayList vpcReports = (ArrayList)EventBus.getParameter(EventKey.ALL_VPC_REPORTS, params);
            PageTrackData pageTrackData =  PageTracker.vpcSavedReports(vpcReports.size());
            trackingItem =  pageTrackData.getTrackingItem();
        }

        return trackingItem;
    }
}
