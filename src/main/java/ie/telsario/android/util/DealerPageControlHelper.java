package ie.telsario.android.util;

import android.view.View;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.ods.HandsetEvent;
import ie.telsario.android.service.tracking.ods.ODSTrackHelper;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.util.location.DirectionsHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Wires the controls shown on dealer pages.
 */
public abstract class DealerPageControlHelper {

    /**
     * Makes a click on the directions view open map directions from the user's location to the
     * dealer, tracking the click as a link and as a dealer-directions lead.
     *
     * @param featured whether the dealer is shown as a featured listing, which the lead tracking
     *                 records as its origin
     */
    public static void setupDealerDirectionsButton(final Dealer dealer, final TelsarioSearchApplication application,
                                                   final View directionsView, final ContactDetails contactDetails,
                                                   final SearchCriteria searchCriteria, final Referrer referrer,
                                                   final boolean featured) {
        if (directionsView == null) {
            return;
        }
        directionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dealer == null || application == null) {
                    return;
                }
                final AppPreferences preferences = application.getApplicationPreferences();
                final String url = new DirectionsHelper().getDirectionsToDealerUrl(
                        preferences != null ? preferences.getUsersLocation() : null, dealer);
                // Nothing is opened or tracked when no directions URL could be built.
                if (StringUtils.isNotBlank(url)) {
                    final Map<EventKey, Object> params = new HashMap<>();
                    params.put(EventKey.URL, url);
                    params.put(EventKey.LINK_TRACK_DATA, LinkTracker.directions(referrer, dealer, contactDetails, searchCriteria));
                    params.put(EventKey.ODS_TRACK_DATA, ODSTrackHelper.getODSTrackBuilder(HandsetEvent.DEALER_DIRECTIONS_CLICK,
                            contactDetails, searchCriteria, preferences != null ? preferences.getURSDatabaseId() : null,
                            referrer, featured, preferences));
                    application.getEventBus().activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, params);
                }
            }
        });
    }
}
