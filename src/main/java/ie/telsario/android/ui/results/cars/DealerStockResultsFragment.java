/*
 * Shows car results for one dealer's stock under a header with the dealer's name, phone, distance,
 * directions, banner, email and website. The header is set up in onCreateView and
 * onActivityCreated, hidden when a search starts and filled by populateContactPanel once results
 * arrive. If dealerDetails is still null, requestDealer fires REQUEST_DEALER with the dealer id
 * from the search criteria, and the DEALER_RETRIEVED event registered in getEventsToListenFor
 * comes back through onEvent to loadDealer, which stores the details and fills the panel again.
 * Taps on the panel fire dialer, web page and map actions through the event bus, each carrying
 * link and ODS tracking data built from the same dealerDetails.
 */
package ie.telsario.android.ui.results.cars;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.ods.HandsetEvent;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;
import ie.telsario.android.service.tracking.ods.ODSTrackHelper;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.fpa.FullPageAdvertHelperKt;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.nearme.DealerMapHelper;
import ie.telsario.android.ui.nearme.DefaultDealerDataProvider;
import ie.telsario.android.ui.results.AbstractSearchResultsFragment;
import ie.telsario.android.util.DealerPageControlHelper;
import ie.telsario.android.util.formatters.PhoneNumberFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class DealerStockResultsFragment extends AbstractSearchResultsFragment {
    private TextView dealerDistance;
    /**
     * Null until a DEALER_RETRIEVED event delivers it; populateContactPanel treats null as the cue
     * to request the dealer.
     */
    protected DealerContactDetails dealerDetails;
    private View dealerInfoView;

    private TextView dealerDirections;

    /**
     * Reads dealerDetails at click time, and is attached only when the dealer has an email
     * address.
     */
    protected View.OnClickListener emailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            FullPageAdvertHelperKt.emailDealer(getEventBus(), dealerDetails, Channel.CARS, ViewOrigin.DSV);
        }
    };

    @Override
    protected NavigationRoute getNavigationRoute() {
        return NavigationRoute.DEALER_STOCK_CARS;
    }

    protected Channel getChannel() {
        return Channel.CARS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent so it can be attached later as a list header; it may be
        // replaced in onActivityCreated.
        dealerInfoView = inflater.inflate(R.layout.partial_dsv_header, null);
        return rootLayout;
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        ActionBarConfiguration actionBarConfiguration = super.getActionBarConfiguration();
        // Takes the parent's configuration and only switches saveEnabled off.
        actionBarConfiguration.saveEnabled = false;
        return actionBarConfiguration;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View root = getView();
        // When a root view exists and a recycler view is in use, the dealer_info view from the
        // layout replaces the one inflated in onCreateView.
        if(root != null && recyclerView!=null) {
            dealerInfoView = root.findViewById(R.id.dealer_info);
        }

        // dealerDistance and dealerDirections come from whichever header view was chosen above,
        // and later setup code writes to them directly.
        dealerDistance = (TextView) dealerInfoView.findViewById(R.id.dealer_distance);
        dealerDirections = (TextView) dealerInfoView.findViewById(R.id.dealer_directions);

        if(resultsView!=null && dealerInfoView!=null) {
            resultsView.addHeaderView(dealerInfoView, null, false);
        }
    }

    public List<SystemEvent> getEventsToListenFor() {
        List<SystemEvent> listenFor = super.getEventsToListenFor();
        // Added to the parent's list so that onEvent receives the dealer lookup result.
        listenFor.add(SystemEvent.DEALER_RETRIEVED);
        return listenFor;
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> parameters) {
        // The parent handles its own events first; only DEALER_RETRIEVED is handled here.
        super.onEvent(event, parameters);
        switch(event) {
            case DEALER_RETRIEVED:
                loadDealer(parameters);
                break;
        }
    }

    @Override
	protected void updateUIForStartingSearch() {
		super.updateUIForStartingSearch();

		if(dealerInfoView!=null) {
			// The dealer header stays hidden while a new search loads and is shown again in
			// prepareViewForResults.
			dealerInfoView.setVisibility(View.GONE);
		}
	}

    @Override
    protected void prepareViewForResults() {
        super.prepareViewForResults();

        if(dealerInfoView!=null) {
            dealerInfoView.setVisibility(View.VISIBLE);
        }
        // Runs each time prepareViewForResults does, so the panel is refilled or the dealer
        // requested on every results load.
        populateContactPanel();
    }

    protected void populateContactPanel() {
        if(dealerDetails != null){
            Dealer dealer = dealerDetails.getDealer();
            
            TextView dealerName = (TextView)findViewById(R.id.dealer_name);
            TextView dealerNumber = (TextView)findViewById(R.id.dealer_button_number);

            // Formats the advertiser's cleaned phone number for display.
            String dealerNumberText = new PhoneNumberFormatter(dealerDetails.getAdvertiserPhoneClean()).getFormattedPhoneNumber();

            if(dealerName!=null){
                dealerName.setText(dealer.getName());
            }

            // The distance view may be null; setDealerDistanceText checks for that.
            setDealerDistanceText(dealer, dealerDistance);
            
            if(dealerNumber!=null){
                dealerNumber.setText( dealerNumberText);
            }

            setUpDealerDirectionsControl(dealer);
            setUpDealerBanner(dealer);
            setUpEmailAndWebsiteControl(dealer);
        } else {
            // With no dealer yet, the panel is filled later when loadDealer runs and calls this
            // method again.
            requestDealer();
        }
    }

    protected void setDealerDistanceText(Dealer dealer, TextView distanceTextView) {
        String distanceFromLocation = dealer.getDistanceAway();
        if (distanceTextView != null) {
            if (StringUtils.isNotBlank(distanceFromLocation)) {
                // For example a distance of "3 km" is shown as "3 km away"; a null, empty or
                // whitespace value falls back to the show_location text.
                distanceTextView.setText(distanceFromLocation + " away");
            } else {
                distanceTextView.setText(R.string.show_location);
            }
        }
    }
    
    private void setUpEmailAndWebsiteControl(Dealer dealer) {
        LinearLayout phoneButton = (LinearLayout)findViewById(R.id.dealer_number_button );
        LinearLayout emailAndWebElements = (LinearLayout)findViewById(R.id.dsp_email_and_website_panel);
        TextView websiteButton = (TextView)findViewById(R.id.website_button);
        TextView emailButton = (TextView)findViewById(R.id.email_button);
        
        boolean hasEmail = StringUtils.isNotBlank(dealer.getEmailAddress());
        // The website link depends on whether the device is a tablet, read from the isTablet
        // resource.
        String dealerLink = AdvertiserHelper.getDealerWebsite(dealer,  getResources().getBoolean(R.bool.isTablet));
        boolean hasWebLink = StringUtils.isNotBlank(dealerLink);
        
        // When the dealer has neither email nor website, nothing in this method runs, including
        // the phone button listener below.
        if(hasEmail || hasWebLink) {
            if(emailAndWebElements!=null) {
                emailAndWebElements.setVisibility(View.VISIBLE);
            }

            if(hasEmail) {
                if(emailButton!=null) {
                    emailButton.setOnClickListener(emailClickListener);
                }
            } else {
                if(emailButton!=null) {
                    // Without an email the button gets a grey icon and navy_bright text and no
                    // click listener.
                    emailButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fpa_grey_email, 0, 0, 0);
                    emailButton.setTextColor(getColour(R.color.navy_bright));
                }
            }

            if(hasWebLink) {
                if(websiteButton!=null) {
                    websiteButton.setOnClickListener(websiteListener(dealer, dealerLink));
                }
            } else {
                if(websiteButton!=null) {
                    websiteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fpa_grey_website, 0, 0, 0);
                    websiteButton.setTextColor(getColour(R.color.navy_bright));  
                }
            }
            
            // The phone listener is set only inside this branch, so it needs an email or website
            // to be present.
            if(phoneButton!=null){
                phoneButton.setOnClickListener(phoneNumberListener(dealer));
            }
         }
    }

    private void setUpDealerBanner(Dealer dealer) {
        // The banner is loaded only for a non-blank URL, through the application cache and HTTP
        // client, fading in on arrival.
        if(StringUtils.isNotBlank(dealer.getBannerUrl())){
            ImageView dealerImage = (ImageView) findViewById(R.id.dealer_banner);

            if(dealerImage!=null){
                ImageModel dealerImageLoadParams = new ImageModel(dealer.getBannerUrl(), getApplication().getHttpClient(), AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                ImageDownloadHelper.loadBitmap(getApplication().getCache(), dealerImageLoadParams, dealerImage, getApplication().getResources(), BitmapFactory.decodeResource(getActivity().getResources(), R.id.search_result_cell_image));
            }
        }
    }

    private void setUpDealerDirectionsControl(Dealer dealer) {
        View root = getView();
        if(root!=null) {
            TextView address = (TextView) root.findViewById(R.id.dealer_address);
            boolean hasValidLocation = dealer.hasValidLocation();

            // With a valid location the address is shown and the distance and directions become
            // tappable; otherwise both get grey icons and no listeners.
            if (hasValidLocation) {
                address.setText(dealer.getFormattedAddress());
                setUpDealerDirectionsListener(dealer);
            } else {
                dealerDistance.setTextColor(getColour(R.color.navy_bright));
                dealerDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_grey, 0, 0, 0);
                dealerDirections.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_grey_directions, 0, 0, 0);
            }
        }
    }

    private void setUpDealerDirectionsListener(Dealer dealer) {
        // The directions button is wired by the shared helper with the dealer stock page as
        // referrer.
        DealerPageControlHelper.setupDealerDirectionsButton(dealer, getApplication(), dealerDirections, dealerDetails, searchCriteria, Referrer.DEALER_STOCK_PAGE, false);
        if (dealerDistance != null) {
            // Gives the distance text a link-style background since it now opens the map.
            dealerDistance.setBackgroundResource(R.drawable.link_button_selector);
            dealerDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDealerOnMap();
                }
            });
        }
    }

    protected View.OnClickListener phoneNumberListener(final Dealer dealer) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map<EventKey, Object> parameters = new HashMap<EventKey, Object>();
                // The phone number is read from dealerDetails at click time, while link tracking
                // uses the dealer passed when the listener was built.
                parameters.put(EventKey.PHONE_NUMBER, dealerDetails.getAdvertiserPhoneClean());
                parameters.put(EventKey.LINK_TRACK_DATA, LinkTracker.callDealerFromDealerStock(dealer, Channel.CARS, false));
                parameters.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.CLICK_TO_CALL));

                fireEvent(SystemEvent.LAUNCH_DIALER, parameters);
            }
        };
    }

    protected View.OnClickListener websiteListener( final Dealer dealer, final String websiteLink) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<EventKey, Object> parameters = new HashMap<EventKey, Object>();
                // The URL is fixed when the listener is built, from the link found in
                // setUpEmailAndWebsiteControl.
                parameters.put(EventKey.URL, websiteLink);
                parameters.put(EventKey.LINK_TRACK_DATA, LinkTracker.viewWebsiteFromDealerStock(dealer, Channel.CARS));
                parameters.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.DEALER_WEBSITE_CLICK));
                fireEvent(SystemEvent.OPEN_WEB_PAGE, parameters);
            }
        };
    }

    protected void showDealerOnMap() {
        DefaultDealerDataProvider dealer = new DefaultDealerDataProvider(dealerDetails, searchCriteria);
        // Map handling depends on whether Google Play is available.
        DealerMapHelper dealerMapHelper = new DealerMapHelper( getApplication().isGooglePlayAvailable(), getEventBus());
        dealerMapHelper.viewDealerOnMap(getFragmentManager() , dealer, ViewOrigin.DSV, getODSTrackData(HandsetEvent.DEALER_MAP_CLICK));


        // The map view is tracked only when both the details and their dealer are present.
        if (dealerDetails != null && dealerDetails.getDealer() != null) {
            String dealerId = dealerDetails.getDealer().getId();
            PageTracker.trackDealerStockViewDealerMap(getEventBus(), dealerId);
        }
    }

    protected ODSTrackBuilder getODSTrackData(HandsetEvent event) {
        // Each ODS builder from this method uses the dealer stock page referrer together with the
        // current dealerDetails, search criteria and user id.
        return ODSTrackHelper.getODSTrackBuilder(event, dealerDetails, searchCriteria, getUserId(), Referrer.DEALER_STOCK_PAGE, false, getApplication().getApplicationPreferences());
    }

    protected void requestDealer() {

        // Without a DEALER_ID refinement in the search criteria no request is made and the panel
        // stays unfilled.
        if(searchCriteria!=null && searchCriteria.hasSearchParameter(SearchRefinement.DEALER_ID)){
            final Map<EventKey, Object> parameters = new HashMap<EventKey, Object>();
            parameters.put(EventKey.DEALER_ID, searchCriteria.getSearchParameter(SearchRefinement.DEALER_ID).getValue());
            // The user's stored location goes with the request.
            parameters.put(EventKey.LOCATION, getApplication().getApplicationPreferences().getUsersLocation());
            fireEvent(SystemEvent.REQUEST_DEALER, parameters);
        }
    }

    private void loadDealer(Map<EventKey, Object> parameters) {
        // On a network error the message is shown as a long toast and the hosting activity is
        // closed.
        if (parameters.containsKey(EventKey.NETWORK_ERROR)) {
            String errorMessage = (String) parameters.get(EventKey.NETWORK_ERROR);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            // If the event carries no dealer, dealerDetails stays null and populateContactPanel
            // requests it again.
            dealerDetails = (DealerContactDetails) parameters.get(EventKey.DEALER);
            // The action bar config is refreshed before the panel is filled with the new details.
            updateActionBarConfig();
            populateContactPanel();
        }
    }
}
