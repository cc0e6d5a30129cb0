/*
 * Tracks RESET_DEALER_SEARCH_FORM. It picks a form name from the event's channel and passes that
 * name to LinkTracker.resetSearchForm.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class ResetDealerSearchFormLinkTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.RESET_DEALER_SEARCH_FORM;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {
        // Stays null when the event data has no CHANNEL key.
        TrackingItem item = null;
        if(data.containsKey(EventKey.CHANNEL)){
            // Only VANS gives the vans name. Every other channel, including a null value stored
            // under the key, falls back to the cars name.
            String name = ((Channel)EventBus.getParameter(EventKey.CHANNEL, data)) == Channel.VANS  ? "vans:search:dealer-stock" : "cars:search:dealer-stock" ;
            item = LinkTracker.resetSearchForm(name).getTrackingItem();
        }
        return item;
    }
}
