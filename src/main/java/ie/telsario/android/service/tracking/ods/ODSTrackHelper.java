/*
 * Gives screens one place to build an ODSTrackBuilder and to fire it. getODSTrackBuilder fills in
 * the view origin and reads the session and device UIDs from preferences. Each track method then
 * raises SystemEvent.TRACK_ODS with the builder under EventKey.ODS_TRACK_DATA, the key ODSTrack
 * reads it back from. The three track methods are identical; only the HandsetEvent inside the
 * builder tells the events apart.
 */
package ie.telsario.android.service.tracking.ods;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TrackingUtil;
import ie.telsario.android.service.tracking.ViewOrigin;

public class ODSTrackHelper {

    /**
     * Creates an ODS track builder.
     * The ViewOrigin is FL when requested, null when the current view origin is SEARCH,
     * and the current view origin otherwise.
     */
    public static ODSTrackBuilder getODSTrackBuilder(HandsetEvent event, ContactDetails contactDetails, SearchCriteria searchCriteria, String sessionUserId, Referrer referrer, boolean useFlOrigin, AppPreferences preferences) {
        // useFlOrigin overrides even a SEARCH origin, so the result is FL rather than null in that
        // case.
        ViewOrigin currentViewOrigin = TrackingUtil.getCurrentViewOrigin();
        if (useFlOrigin) {
            currentViewOrigin = ViewOrigin.FL;
        }
        ViewOrigin viewOrigin;
        if (currentViewOrigin == ViewOrigin.SEARCH) {
            viewOrigin = null;
        } else {
            viewOrigin = currentViewOrigin;
        }
        // sessionUserId may be null; the builder then reports the device UID as the user id.
        return new ODSTrackBuilder(event, contactDetails, searchCriteria, sessionUserId, referrer, viewOrigin, preferences.getSessionUID(), preferences.getDeviceUID());
    }

    public static void trackShareOnFPA(EventBus eventBus, ODSTrackBuilder trackBuilder) {
        eventBus.activateSystemEvent(SystemEvent.TRACK_ODS, EventBus.createEventParam(EventKey.ODS_TRACK_DATA, trackBuilder));
    }


    public static void trackShowDealerOnMap(EventBus eventBus, ODSTrackBuilder trackBuilder) {
        eventBus.activateSystemEvent(SystemEvent.TRACK_ODS, EventBus.createEventParam(EventKey.ODS_TRACK_DATA, trackBuilder));
    }

    public static void trackVideoClickOnFPA(EventBus eventBus, ODSTrackBuilder trackBuilder) {
        eventBus.activateSystemEvent(SystemEvent.TRACK_ODS, EventBus.createEventParam(EventKey.ODS_TRACK_DATA, trackBuilder));
    }
}
