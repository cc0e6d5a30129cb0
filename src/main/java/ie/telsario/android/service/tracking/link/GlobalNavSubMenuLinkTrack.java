/*
 * Tracks each NAV_CHANGE event. It reads the new navigation route from the event data, passes it
 * to LinkTracker.globalNavSubMenu and returns the resulting tracking item.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.Map;

public class GlobalNavSubMenuLinkTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.NAV_CHANGE;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {
        NavigationRoute navigationRoute = EventBus.getParameter(EventKey.NEW_NAV_ROUTE, data);
        // A missing route returns null instead of calling LinkTracker.
        return (navigationRoute != null)? LinkTracker.globalNavSubMenu(navigationRoute).getTrackingItem() : null;
    }
}
