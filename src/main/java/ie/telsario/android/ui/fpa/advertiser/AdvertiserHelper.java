package ie.telsario.android.ui.fpa.advertiser;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.util.AdvertUtil;
import ie.telsario.android.util.DealerPageControlHelper;
import ie.telsario.android.util.formatters.PhoneNumberFormatter;

import java.util.Locale;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers that bind dealer or ad contact data onto advertiser views, looking each view up
 * by id under the passed root.
 */
public abstract class AdvertiserHelper {

	/**
	 * Will setup the onClickListener of the website button.
	 * If there is no website the button will be disabled; without a dealer it is also hidden.
	 * 
	 * @param view
	 * @param dealer - the dealer.
	 * @param listener - external listener
	 * @param ensureWorking - true to use the website link, false to use the mobile site link.
	 */
	public static void setAdvertiserWebsite(View view, Dealer dealer, View.OnClickListener listener, boolean ensureWorking) {
		// Null or blank links count as missing, so a whitespace-only URL also leaves the button
		// disabled.
		boolean hasWebsiteLink = dealer != null && StringUtils.isNotBlank(getDealerWebsite(dealer, ensureWorking));
		if (hasWebsiteLink) {
			view.findViewById(R.id.websiteButton).setOnClickListener(listener);
		} else {
			view.findViewById(R.id.websiteButton).setEnabled(false);
		}
		
		// A missing dealer hides the button but keeps its space. A dealer without a link leaves it
		// visible but disabled.
		if ( null == dealer ){
			view.findViewById(R.id.websiteButton).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Will setup the onClickListener of the email button.
	 * If there is no email the button will be disabled.
	 * 
	 * @param view
	 * @param dealer
	 * @param fullPageAd
	 * @param listener
	 */
	public static void setAdvertiserEmail(View view, Dealer dealer,	FullPageAd fullPageAd, View.OnClickListener listener) {
		// Either source is enough: the dealer's address, or the ad's own advertiser address when
		// the dealer has no usable one.
		boolean hasEmail = (dealer != null && StringUtils.isNotBlank(dealer.getEmailAddress())) || (fullPageAd != null && StringUtils.isNotBlank(fullPageAd.getAdvertiserEmail()));
		if (hasEmail) {
			view.findViewById(R.id.emailButton).setOnClickListener(listener);
		} else {
			view.findViewById(R.id.emailButton).setEnabled(false);
		}
	}

	/**
	 * Will setup the onClickListener of the email button.
	 * If there is no email the button will be disabled.
	 * 
	 * @param view
	 * @param dealer
	 * @param listener
	 */
	public static void setAdvertiserEmail(View view, Dealer dealer,	View.OnClickListener listener) {
		// Dealer-only form. The ad is passed as null, so only the dealer's address counts.
		setAdvertiserEmail(view, dealer, null, listener);
	}

	/**
	 * Takes the view and the dealer or fpa contact details and sets the telephone number in the view.
	 * 
	 * @param view
	 * @param contactDetails
	 */
	public static void setAdvertiserTelephone(View view, ContactDetails contactDetails) {
		// contactDetails must be non-null. The cleaned number is formatted before display.
		PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter(contactDetails.getAdvertiserPhoneClean());
		setTextOnView(view, R.id.telNumber, phoneNumberFormatter.getFormattedPhoneNumber());
	}

	/**
	 * Sets the advertiser label
	 * 
	 * @param view
	 * @param contactDetails
	 */
	public static void setAdvertiserLabel(View view, ContactDetails contactDetails) {
		Dealer dealer = contactDetails.getDealer();
		// Without a dealer the label keeps whatever text the layout already has.
		if (dealer != null) {
			setTextOnView(view, R.id.sellerTypeLabel, dealer.getName());
		}
	}

	/**
	 * Sets the directions text view on the view.
	 * 
	 * @param application
	 * @param view
	 * @param resources
	 * @param contactDetails
	 * @param searchCriteria
	 * @param referrer
	 * @param shouldDisplayDEPTestView
	 */
    public static void setAdvertiserDirections(TelsarioSearchApplication application, View view, Resources resources,
			ContactDetails contactDetails, SearchCriteria searchCriteria,
			Referrer referrer, boolean shouldDisplayDEPTestView) {
		
		TextView dealerDirectionsView = (TextView) view.findViewById(R.id.fpa_directions);
		
		Dealer dealer = contactDetails.getDealer();
		// Directions need a dealer with a valid location. Otherwise the view is greyed out and
		// disabled rather than hidden.
		if ( dealer != null && dealer.hasValidLocation()) {
			DealerPageControlHelper.setupDealerDirectionsButton(dealer, application, dealerDirectionsView, contactDetails, searchCriteria, referrer, shouldDisplayDEPTestView);
		} else {
			dealerDirectionsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_grey_directions, 0, 0, 0);
			dealerDirectionsView.setTextColor(resources.getColor(R.color.navy));
			dealerDirectionsView.setEnabled(false);
		}
	}

	/**
	 * Sets the text in a view.
	 * 
	 * @param rootView 
	 * @param viewId
	 * @param viewText
	 */
	private static void setTextOnView(View rootView, int viewId, String viewText) {
		TextView textView = (TextView) rootView.findViewById(viewId);
		// A view missing from the layout is skipped silently instead of failing.
		if (textView != null) {
			textView.setText(viewText);
		}
	}
	
	/**
	 * Sets the advertiser location
	 * 
	 * @param view
	 * @param ad
	 * @param location
	 * @param resources
	 * @param locationLinkListener
	 */
	public static void setAdvertiserLocation(View view, final FullPageAd ad, SearchLocation location, Resources resources, View.OnClickListener locationLinkListener) {
		final TextView mapLink = (TextView) view.findViewById(R.id.mapLink);
		setShowLocationLinkText(mapLink, ad);
		
		// Without a listener the link still shows its text but is greyed out and disabled.
		if (locationLinkListener != null) {
			mapLink.setOnClickListener(locationLinkListener);
		} else {
			mapLink.setTextColor(resources.getColor(R.color.navy));
			mapLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_grey, 0, 0, 0);
			mapLink.setEnabled(false);
		}
	}
	
    public static void setShowLocationLinkText(TextView mapLink,
			FullPageAd fullPageAd) {
		// A known distance replaces the generic label and forces the link visible. The fallback
		// branch leaves visibility as it was.
		if (null != fullPageAd.getDistanceFromPostcode()) {
			mapLink.setText(fullPageAd.getDistanceFromPostcode());
			mapLink.setVisibility(View.VISIBLE);
		} else {
			mapLink.setText(R.string.show_location);
		}
	}

	/**
	 * GetFormattedDistanceFromSearch
	 * 
     * @param distanceFromPickupLoc
     * @param location
     * @return Formatted distance string
     */
	public static String getFormattedDistanceFromSearch(
			String distanceFromPickupLoc, String location) {
		String result = distanceFromPickupLoc;
				
		// Null or blank distance is returned unchanged. With location "galway" the suffix is "
		// from GALWAY"; without a location it is " away".
		if( StringUtils.isNotBlank(result)){
			if (StringUtils.isNotBlank(location)) {
				// Locale.ENGLISH keeps upper-casing independent of the device locale.
				result = AdvertUtil.getFormattedMileage(distanceFromPickupLoc) + " from " + StringUtils.upperCase(location, Locale.ENGLISH);
			} else {
				result = AdvertUtil.getFormattedMileage(distanceFromPickupLoc) + " away";
			}
		}
		
		return result;
	}

	/**
	 * Will return the dealer website link or mobile site link dependent on parameters
	 * 
	 * @param dealer
	 * @param ensureWorking
	 * @return website link, or null without a dealer
	 */
	public static String getDealerWebsite(Dealer dealer, boolean ensureWorking) {
		String websiteLink = null;
		// Returns null for a missing dealer, so callers must handle null as well as blank.
		if (dealer != null) {
			if (ensureWorking) {
				websiteLink = dealer.getWebsiteLink();
			} else {
				websiteLink = dealer.getMobileSiteLink();
			}
		}
		return websiteLink;
	}

	/**
	 * Builds a search criteria so you can find all the stock for this particular dealer.
	 * 
	 * @param oldSearchCriteria
	 * @param dealerId
	 * @return searchCriteria
	 */
	public static SearchCriteria buildCriteriaForDealerStock(SearchCriteria oldSearchCriteria, String dealerId) {
        // Only location and channel carry over, and every other refinement in the old criteria is
        // dropped. oldSearchCriteria must be non-null.
        final SearchCriteria searchCriteria = new SearchCriteria(oldSearchCriteria.getLocation());
        searchCriteria.setChannel(oldSearchCriteria.getChannel());
        searchCriteria.addRefinement(SearchRefinement.DEALER_ID, new SimpleSearchParameter(dealerId));
        searchCriteria.setSortOrder(SortOrderInfo.KnownSortOrders.PRICE_ASCENDING.getSortOrder());
        // Starts at page 1, so results begin with the cheapest listing.
        searchCriteria.addRefinement(SearchRefinement.PAGE_NUM, new SimpleSearchParameter(1));
        return searchCriteria;
    }
}
