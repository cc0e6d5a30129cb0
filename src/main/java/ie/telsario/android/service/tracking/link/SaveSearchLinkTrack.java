/*
 * Writes the channel name, plus the alert flag for a saved search, into the LinkTrackData
 * inherited from LinkTrack. It then returns that data's tracking item through
 * LinkTrack.trackEvent. The same LinkTrackData object is reused on every call, so values written
 * here stay until a later call overwrites them.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TrackingItem;

import java.util.Map;

public class SaveSearchLinkTrack extends LinkTrack {

    public SaveSearchLinkTrack(SystemEvent systemEvent, LinkTrackData linkTrackData){
        super(systemEvent, linkTrackData);
    }

    @Override
    public TrackingItem trackEvent(Map<EventKey, Object> data) {

        // The channel comes from the saved search if present, otherwise from the search criteria
        SearchCriteria searchCriteria = EventBus.getParameter(EventKey.SEARCH_CRITERIA, data);
        SavedSearch savedSearch = EventBus.getParameter(EventKey.SAVED_SEARCH, data);

        String channel;
        // A saved search takes precedence over search criteria. When neither is present,
        // linkTrackData keeps whatever an earlier call set.
        if(savedSearch != null) {
            channel = savedSearch.getChannel().getPluralisedName();
            linkTrackData.setChannelOnPageName(channel);
            // The alert flag is only set from a saved search, so a criteria-only event leaves the
            // previous flag unchanged.
            linkTrackData.setAlertsEnabled(savedSearch.isAlert());
        } else if(searchCriteria != null) {
            channel = searchCriteria.getChannel().getPluralisedName();
            linkTrackData.setChannelOnPageName(channel);
        }

        return super.trackEvent(data);
    }
}
