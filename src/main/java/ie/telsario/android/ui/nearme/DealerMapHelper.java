/*
 * Opens one dealer's location after recording tracking events. Both viewDealerOnMap overloads stop
 * when the provider or its dealer is null. Otherwise they record a show-on-map link event, keyed
 * by the full page ad or by the dealer, and call showDealerOnMap. That method records the ODS
 * event and then opens the in-app map screen when Google Play is available, or posts an
 * OPEN_WEB_PAGE event with a Google Maps web URL. DealerMapDelegate is the MapDelegate that
 * removes the zoom and my-location buttons and can open the marker's info window.
 */
package ie.telsario.android.ui.nearme;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.helpers.NavigationHelper;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;
import ie.telsario.android.service.tracking.ods.ODSTrackHelper;

public class DealerMapHelper {
    public static class DealerMapDelegate implements MapDelegate {
        /**
         * When true, the dealer marker's info window opens as soon as the map is configured.
         */
        private final boolean showInfoWindow;

        public DealerMapDelegate(boolean showInfoWindow) {
            this.showInfoWindow = showInfoWindow;
        }

        @Override
        public void configureMap(GoogleMap map, Marker marker) {
            UiSettings uiSettings = map.getUiSettings();
            // Both map buttons are turned off whichever way showInfoWindow is set.
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);

            if (showInfoWindow) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Fixed at construction; it picks between the in-app map and the web fallback on every call.
     */
    private final boolean googlePlayAvailable;
    private final EventBus eventBus;

    public DealerMapHelper(boolean googlePlayAvailable, EventBus eventBus) {
        this.googlePlayAvailable = googlePlayAvailable;
        this.eventBus = eventBus;
    }

    public void viewDealerOnMap(FragmentManager fragmentManager, DealerDataProvider dealerDataProvider, ViewOrigin viewOrigin, ODSTrackBuilder odsTrackBuilder, FullPageAd fullPageAd) {
        Dealer dealer = dealerDataProvider != null ? dealerDataProvider.getDealer() : null;

        if (dealer != null) {
            // This overload keys the link event by the full page ad instead of the dealer; the
            // rest of the flow is the same.
            LinkTracker.trackShowDealerOnMap(eventBus, fullPageAd);
            showDealerOnMap(fragmentManager, dealerDataProvider, viewOrigin, odsTrackBuilder);
        }
    }

    public void viewDealerOnMap(FragmentManager fragmentManager, DealerDataProvider dealerDataProvider, ViewOrigin viewOrigin, ODSTrackBuilder odsTrackBuilder) {
        Dealer dealer = dealerDataProvider != null ? dealerDataProvider.getDealer() : null;

        if (dealer != null) {
            LinkTracker.trackShowDealerOnMap(eventBus, dealer);
            showDealerOnMap(fragmentManager, dealerDataProvider, viewOrigin, odsTrackBuilder);
        }
    }

    private void showDealerOnMap(FragmentManager fragmentManager, DealerDataProvider dealerDataProvider, ViewOrigin viewOrigin, ODSTrackBuilder odsTrackBuilder) {
        Dealer dealer = dealerDataProvider != null ? dealerDataProvider.getDealer() : null;

        // Repeats the null check done by both callers.
        if (dealer != null) {
            ODSTrackHelper.trackShowDealerOnMap(eventBus, odsTrackBuilder);
            if (googlePlayAvailable) {
                NavigationHelper.Companion.launchViewDealerOnMap(fragmentManager, dealerDataProvider, viewOrigin);
            } else {
                // For example, a dealer at latitude 53.3 and longitude -6.2 gives a query of
                // loc:53.3+-6.2 at zoom 12, built from the dealer's own coordinates.
                String locationUrl = "http://maps.google.com/maps?z=12&q=loc:" + dealer.getLatitude() + "+" + dealer.getLongitude();
                eventBus.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, EventBus.createEventParam(EventKey.URL, locationUrl));
            }
        }
    }
}
