/*
 * Produces the email-dealer page track when LAUNCH_EMAIL_DEALER fires, keyed only on the channel
 * passed with the event.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class EmailDealerPageTrack extends TealiumEventTrack {

    public EmailDealerPageTrack() {
    }

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.LAUNCH_EMAIL_DEALER;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> eventParams) {
        TrackingItem trackingItem = null;
        boolean containsItems = eventParams != null;
        Channel channel = null;
        // A null parameter map, or a map without CHANNEL, gives a null item. A CHANNEL key mapped
        // to null still reaches PageTracker.emailDealer.
        if (containsItems &&
                eventParams.containsKey(EventKey.CHANNEL)) {
            channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, eventParams);
            trackingItem = PageTracker.emailDealer(channel).getTrackingItem();
        }
        return trackingItem;
    }

}
