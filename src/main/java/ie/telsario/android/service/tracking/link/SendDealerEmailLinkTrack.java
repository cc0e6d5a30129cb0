/*
 * Tracks SEND_SELLER_EMAIL. It passes the email request's getDid and getAdvertID values to
 * LinkTracker.sendDealerEmail and returns the resulting tracking item.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class SendDealerEmailLinkTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.SEND_SELLER_EMAIL;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {
        TrackingItem item = null;
        // Without an EMAIL_REQUEST key the method returns null. With the key, the value must be an
        // EmailRequest, or the cast throws.
        if(data.containsKey(EventKey.EMAIL_REQUEST)){
            EmailRequest emailRequest = (EmailRequest) EventBus.getParameter(EventKey.EMAIL_REQUEST, data);
            item = LinkTracker.sendDealerEmail(emailRequest.getDid(), emailRequest.getAdvertID()).getTrackingItem();
        }
        return item;
    }
}
