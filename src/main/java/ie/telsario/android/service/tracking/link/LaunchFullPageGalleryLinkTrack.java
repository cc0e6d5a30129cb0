/*
 * Tracks LAUNCH_FULL_PAGE_GALLERY by passing the pluralised name of the event's channel to
 * LinkTracker.openGallery and returning its tracking item.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class LaunchFullPageGalleryLinkTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.LAUNCH_FULL_PAGE_GALLERY;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {
        // containsKey only checks that the key exists, so the value must be a Channel for the cast
        // and name lookup to succeed. An absent key returns null.
        return data.containsKey(EventKey.CHANNEL)?
                LinkTracker.openGallery(((Channel)EventBus.getParameter(EventKey.CHANNEL, data)).getPluralisedName()).getTrackingItem() : null;
    }
}
