/*
 * Produces the page track for the full-page advert gallery when LAUNCH_FULL_PAGE_GALLERY fires,
 * using the channel's plural name and the advert from the event parameters.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TealiumEventTrack;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class FullPageGalleryPageTrack extends TealiumEventTrack {

    @Override
    public SystemEvent getEventToTrack() {
        return SystemEvent.LAUNCH_FULL_PAGE_GALLERY;
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> eventParams) {
        TrackingItem trackingItem = null;
        Channel channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, eventParams);
        FullPageAd fpa = (FullPageAd) EventBus.getParameter(EventKey.FPA, eventParams);
        // Only the channel is required; without it the result is null. The advert is not checked
        // and may reach PageTracker.fpaGallery as null.
        if (channel != null) {
            PageTrackData trackData = PageTracker.fpaGallery(channel.getPluralisedName(), fpa);
            trackingItem = trackData.getTrackingItem();
        }
        return trackingItem;
    }
}
