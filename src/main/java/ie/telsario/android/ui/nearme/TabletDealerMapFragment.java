/*
 * Fills the dealer contact panel shown beside the dealer map on tablets once its view is built,
 * and switches off the map's zoom controls and my-location button. The email and website listeners
 * each work out a view origin from the provider's referrer before handing off to the
 * full-page-advert helpers, so both actions are attributed the same way. The website listener also
 * builds a tracking payload through getODSTrackData, which reads the same dealerDataProvider that
 * postCreateView uses to fill the labels.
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

public class TabletDealerMapFragment extends AbstractDealerMapFragment {

	protected View.OnClickListener emailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The origin is DSV_MAP only when the referrer is DEALER_MAP_VIEW; every other
			// referrer falls back to NEAR_ME_MAP, so a dealer opened from the near-me list is
			// reported as such.
			ViewOrigin fpaViewOrigin =
					dealerDataProvider != null && dealerDataProvider.getReferrer() == Referrer.DEALER_MAP_VIEW
							? ViewOrigin.DSV_MAP
							: ViewOrigin.NEAR_ME_MAP;

			FullPageAdvertHelperKt.emailDealer(
					getEventBus(),
					dealerDataProvider.getContactDetails(),
					Channel.CARS,
					fpaViewOrigin
			);
		}
	};

	protected View.OnClickListener websiteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ViewOrigin fpaViewOrigin =
					dealerDataProvider != null && dealerDataProvider.getReferrer() == Referrer.DEALER_MAP_VIEW
							? ViewOrigin.DSV_MAP
							: ViewOrigin.NEAR_ME_MAP;

			// A DEALER_WEBSITE_CLICK tracking builder is passed along with the dealer, so the
			// click is recorded with the same contact details, referrer and featured flag as the
			// rest of this screen.
			FullPageAdvertHelperKt.openDealerWebsite(
					dealerDataProvider.getDealer(),
					getODSTrackData(HandsetEvent.DEALER_WEBSITE_CLICK),
					getEventBus(),
					null,
					true,
					fpaViewOrigin
			);
		}
	};

	@Override
	protected void postCreateView(View view, Bundle savedInstanceState) {
		// Contact details and dealer are read once and shared by every binder below; each binder
		// fills its own part of the layout.
		ContactDetails contactDetails = dealerDataProvider.getContactDetails();

		Dealer dealer = dealerDataProvider.getDealer();

		AdvertiserHelper.setAdvertiserLabel(view, contactDetails);
		AdvertiserHelper.setAdvertiserTelephone(view, contactDetails);
		AdvertiserHelper.setAdvertiserDirections(getApplication(), view, getResources(), contactDetails, getSearchCriteriaFromSearchManager(), getReferrer(), dealerDataProvider.isFeatured());
		AdvertiserHelper.setAdvertiserEmail(view, dealer, emailClickListener);
		AdvertiserHelper.setAdvertiserWebsite(view, dealer, websiteClickListener, true);
		setAdvertiserLocation(view, contactDetails);
	}

	/**
	 * Shows the dealer's distance in the mapLink text, or hides the view when there is none. For
	 * example, a null, empty or all-whitespace distance makes StringUtils.isBlank true and the
	 * view GONE, while "3 km" is shown in navy. The view is disabled so the distance reads as
	 * plain text rather than something to tap. The parameter is a ContactDetails despite its name;
	 * the distance comes from its nested dealer.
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
				mapLink.setTextColor(getResources().getColor(R.color.navy));
			}
		}
	}

	/**
	 * Builds the tracking payload from the provider's contact details, referrer and featured flag,
	 * plus the current search criteria, user id and application preferences.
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

				// Only the two on-map buttons are turned off; the marker is left unchanged, and no
				// info window is opened here.
				UiSettings uiSettings = googleMap.getUiSettings();
				uiSettings.setZoomControlsEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);
			}

		};
	}

}
