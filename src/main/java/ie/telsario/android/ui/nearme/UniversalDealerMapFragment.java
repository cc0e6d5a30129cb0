/*
 * Fills the contact area beside a dealer map, preferring a CTAPanelView when the layout contains
 * one and otherwise binding the individual advertiser label, phone, directions, email, website and
 * distance views. Email and website clicks pick a view origin from the provider's referrer before
 * calling the full-page-advert helpers, and website clicks also build a tracking payload through
 * getODSTrackData. The map delegate hides zoom and my-location buttons and opens the marker's info
 * window straight away.
 */
package ie.telsario.android.ui.nearme;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;

import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.ods.HandsetEvent;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;
import ie.telsario.android.service.tracking.ods.ODSTrackHelper;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.ui.fpa.FullPageAdvertHelperKt;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class UniversalDealerMapFragment extends AbstractDealerMapFragment {

	protected View.OnClickListener emailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// DSV_MAP only for the DEALER_MAP_VIEW referrer; any other referrer is treated as a
			// near-me map.
			ViewOrigin fpaViewOrigin =
					dealerDataProvider != null && dealerDataProvider.getReferrer() == Referrer.DEALER_MAP_VIEW ?
							ViewOrigin.DSV_MAP : ViewOrigin.NEAR_ME_MAP;

			FullPageAdvertHelperKt.emailDealer(
					getEventBus(),
					dealerDataProvider.getContactDetails(),
					Channel.CARS,
					fpaViewOrigin);
		}
	};

	protected View.OnClickListener websiteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ViewOrigin fpaViewOrigin =
					dealerDataProvider != null && dealerDataProvider.getReferrer() == Referrer.DEALER_MAP_VIEW
							? ViewOrigin.DSV_MAP
							: ViewOrigin.NEAR_ME_MAP;

			// The website is opened only while a provider is present; otherwise the click does
			// nothing.
			if (dealerDataProvider != null) {
				FullPageAdvertHelperKt.openDealerWebsite(
						dealerDataProvider.getDealer(),
						getODSTrackData(HandsetEvent.DEALER_WEBSITE_CLICK),
						getEventBus(),
						null,
						true,
						fpaViewOrigin
				);
			}
		}
	};

	@Override
	protected void postCreateView(View view, Bundle savedInstanceState) {

		// The panel path hands the event bus and provider to CTAPanelView; the fallback path binds
		// each advertiser view directly.
		if (view != null) {
			CTAPanelView ctaPanel = (CTAPanelView) view.findViewById(R.id.ctaPanel);

			if (ctaPanel != null) {

				// A DSV origin is rewritten to DSV_MAP so panel actions are attributed to the map
				// screen. The rewrite is stored in the field, so later reads of viewOrigin also
				// see DSV_MAP.
				if (viewOrigin == ViewOrigin.DSV) {
					viewOrigin = ViewOrigin.DSV_MAP;
				}

				ctaPanel.setEventBus(getEventBus(), viewOrigin);
				ctaPanel.setDealerDataProvider(dealerDataProvider);
			} else {
				// Fallback binding for layouts without a CTA panel; each helper fills its own
				// views from the same contact details and dealer.
				ContactDetails contactDetails = dealerDataProvider.getContactDetails();

				Dealer dealer = dealerDataProvider.getDealer();

				AdvertiserHelper.setAdvertiserLabel(view, contactDetails);
				AdvertiserHelper.setAdvertiserTelephone(view, contactDetails);
				AdvertiserHelper.setAdvertiserDirections(getApplication(), view, getResources(), contactDetails, getSearchCriteriaFromSearchManager(), getReferrer(), dealerDataProvider.isFeatured());
				AdvertiserHelper.setAdvertiserEmail(view, dealer, emailClickListener);
				AdvertiserHelper.setAdvertiserWebsite(view, dealer, websiteClickListener, true);
				setAdvertiserLocation(view, contactDetails);
			}
		}
	}

	/**
	 * Shows the dealer's distance in mapLink in grey, or hides it when the distance is null or
	 * whitespace only. The view is disabled so it acts as a label, not a link.
	 */
	private void setAdvertiserLocation(View view, ContactDetails dealer) {

		final TextView mapLink = (TextView) view.findViewById(R.id.mapLink);
		String distanceAway = dealer.getDealer().getDistanceAway();

		if (mapLink != null) {

			if (StringUtils.isBlank(distanceAway)) {
				mapLink.setVisibility(View.GONE);
			} else {
				mapLink.setEnabled(false);
				mapLink.setText(distanceAway);
				mapLink.setTextColor(getResources().getColor(R.color.grey));
			}
		}
	}

	/**
	 * Combines the provider's contact details, referrer and featured flag with the search
	 * criteria, user id and preferences for one tracking event.
	 */
	protected ODSTrackBuilder getODSTrackData(HandsetEvent handsetEvent) {

		return ODSTrackHelper.getODSTrackBuilder(
				handsetEvent,
				dealerDataProvider.getContactDetails(),
				getSearchCriteriaFromSearchManager(),
				getUserId(),
				dealerDataProvider.getReferrer(),
				dealerDataProvider.isFeatured(),
				getApplication().getApplicationPreferences()
		);
	}

	@Override
	protected MapDelegate getMapDelegate() {

		return new MapDelegate() {

			@Override
			public void configureMap(GoogleMap googleMap, Marker marker) {

				UiSettings uiSettings = googleMap.getUiSettings();
				uiSettings.setZoomControlsEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);

				// Opening the info window at setup shows the dealer details without the user
				// having to tap the marker.
				marker.showInfoWindow();
			}

		};
	}
}
