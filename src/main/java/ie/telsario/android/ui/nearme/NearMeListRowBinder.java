/*
 * Builds and fills the rows of a near-me dealer list. inflate creates a row view, looks up each
 * child widget once, and stores them in a NearMeListViewHolder set as the view's tag. bind takes
 * that holder and a position, reads the dealer at that position from the NearMeViewModel, and sets
 * texts, visibility, enabled state and click listeners. Most click listeners first mark the
 * clicked dealer as selected on the view model. Each listener then raises a system event on the
 * application's EventBus, carrying the action data plus link and ODS tracking data. The only state
 * shared between calls is the isTablet field: bind writes it and the stock click listener reads it
 * later.
 */
package ie.telsario.android.ui.nearme;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.ods.HandsetEvent;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;
import ie.telsario.android.service.tracking.ods.ODSTrackHelper;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;
import ie.telsario.android.util.formatters.PhoneNumberFormatter;
import ie.telsario.android.util.location.DirectionsHelper;

import java.util.HashMap;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no per-row data of its own; the widgets come from the holder passed to bind, and the
 * dealer comes from the view model.
 */
class NearMeListRowBinder {

    /**
     * Overwritten from the application on every bind and read only when a stock click fires, so at
     * click time it holds the value from the most recent bind of any row.
     */
    private Boolean isTablet = false;

    /**
     * Expects getDealerAt to return non-null contact details and the criteria to be present. When
     * the dealer inside them is null, nothing in the row is touched: no text, visibility, enabled
     * state or listener is changed.
     */
    public void bind(final NearMeListViewHolder viewHolder, final NearMeViewModel nearMeViewModel, int position, TelsarioSearchApplication application) {
        final DealerContactDetails dealerContactDetails = nearMeViewModel.getDealerAt(position);
        final SearchCriteria searchCriteria = nearMeViewModel.getSearchCriteria();

        final Dealer dealer = dealerContactDetails.getDealer();
        final SearchLocation location = searchCriteria.getLocation();

        final EventBus eventBus = application.getEventBus();

        isTablet = application.isTablet();

        // Every widget update and every setup helper runs inside this check. setupStock,
        // setupDirections and setupDistance call dealer methods without checking for null
        // themselves, so they rely on it.
        if (null != dealer) {
            TextView dealerNameView = viewHolder.getName();
            TextView dealerAddressView = viewHolder.getAddress();
            TextView dealerPhoneNumberView = viewHolder.getPhoneNumber();
            View call = viewHolder.getCall();

            LinearLayout pslHeader = viewHolder.getPslHeader();
            ImageView simiImage = viewHolder.getSimiImage();
            ImageView bannerImage = viewHolder.getBannerImageView();

            //PSL
            if (dealer.isPSL()) {
                // For a PSL dealer the header is shown, and the banner is loaded from the dealer's
                // banner URL through the application cache with a fade-in animation. The SIMI
                // badge uses INVISIBLE rather than GONE when absent, so it keeps its space in the
                // header.
                pslHeader.setVisibility(View.VISIBLE);
                simiImage.setVisibility(dealer.isSIMI() ? View.VISIBLE : View.INVISIBLE);
                ImageModel imageModel = new ImageModel(dealer.getBannerUrl(), application.getHttpClient(), AnimationUtils.loadAnimation(application, R.anim.fade_in));
                ImageDownloadHelper.loadBitmap(application.getCache(), imageModel, bannerImage, application.getResources(),
                        BitmapFactory.decodeResource(application.getResources(), R.id.search_result_cell_image));
            } else {
                // GONE removes the header from layout entirely, and no banner download is started
                // for a non-PSL dealer.
                pslHeader.setVisibility(View.GONE);
            }

            // Each widget is null-checked because inflate stores raw findViewById results, which
            // are null when the row layout has no view with that id.
            if (null != dealerNameView) {
                dealerNameView.setText(dealer.getName());
            }

            if (null != dealerPhoneNumberView) {
                // The number shown is the clean advertiser number from the contact details after
                // formatting. The call click sends the unformatted clean value as PHONE_NUMBER.
                PhoneNumberFormatter formattedPhoneNumber = new PhoneNumberFormatter(dealerContactDetails.getAdvertiserPhoneClean());
                dealerPhoneNumberView.setText(formattedPhoneNumber.getFormattedPhoneNumber());
            }

            if (null != dealerAddressView) {
                if (dealer.isAddressDisplayable()) {
                    String dealerAddress = dealer.getFormattedAddress();
                    dealerAddressView.setText(dealerAddress);
                } else {
                    // Shown instead of the address when the dealer marks its address as not
                    // displayable.
                    dealerAddressView.setText(R.string.no_address);
                }
            }

            if (null != call) {
                // The listener captures the final locals of this bind (dealer, contact details,
                // criteria, event bus). A click therefore acts on the dealer bound here, and a
                // later bind of the same row replaces the listener.
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection is set on the view model before LAUNCH_DIALER is raised,
                        // so it is already in place when the event goes out.
                        nearMeViewModel.setSelectedDealer(dealer);
                        Map<EventKey, Object> callDealerEventParams = new HashMap<>();
                        callDealerEventParams.put(EventKey.PHONE_NUMBER, dealerContactDetails.getAdvertiserPhoneClean());
                        callDealerEventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.nearMeListCall(dealer));
                        // The ODS builder is created at click time, not at bind time, using the
                        // application preferences as they are then.
                        callDealerEventParams.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.CLICK_TO_CALL, dealerContactDetails, searchCriteria, application));
                        eventBus.activateSystemEvent(SystemEvent.LAUNCH_DIALER, callDealerEventParams);
                    }
                });
            }

            setupDirections(viewHolder, dealerContactDetails, location, searchCriteria, nearMeViewModel, application);
            // The FragmentManager is taken from the application's current activity during bind,
            // and the stock listener keeps it for later clicks.
            setupStock(viewHolder, dealer, searchCriteria, eventBus, nearMeViewModel, application.getCurrentActivity().getSupportFragmentManager());
            setupWebsite(viewHolder, dealerContactDetails, searchCriteria, nearMeViewModel, application);
            setupEmailDealer(viewHolder, dealerContactDetails, eventBus);
            setupDistance(viewHolder, dealerContactDetails);
        }
    }

    /**
     * Wraps ODSTrackHelper with the values shared by every list-row event: the URS database id and
     * preferences from the application, Referrer.LIST_VIEW, and a false flag. Only the event type
     * differs between the call, website and directions clicks.
     */
    private ODSTrackBuilder getODSTrackData(HandsetEvent eventType, DealerContactDetails dealerContactDetails,
                                     SearchCriteria searchCriteria, TelsarioSearchApplication application) {
        return ODSTrackHelper.getODSTrackBuilder(eventType, dealerContactDetails, searchCriteria, application.getApplicationPreferences().getURSDatabaseId(), Referrer.LIST_VIEW, false, application.getApplicationPreferences());
    }

    /**
     * Inflates with a null parent, so the root is not attached and no parent layout params are
     * applied at inflate time. All child lookups happen once here, so bind never calls
     * findViewById.
     */
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.list_item_near_me, null);

        NearMeListViewHolder viewHolder = new NearMeListViewHolder();
        viewHolder.setAddress((TextView) view.findViewById(R.id.dealerAddress));
        viewHolder.setCall(view.findViewById(R.id.callDealer));
        viewHolder.setDirections((TextView) view.findViewById(R.id.getDirections));
        viewHolder.setName((TextView) view.findViewById(R.id.dealerName));
        viewHolder.setViewStock((TextView) view.findViewById(R.id.viewStock));
        viewHolder.setViewWebsite((TextView) view.findViewById(R.id.viewWebsite));
        viewHolder.setPhoneNumber((TextView) view.findViewById(R.id.dealerPhoneNumber));
        viewHolder.setPslHeader((LinearLayout) view.findViewById(R.id.psl_header));
        viewHolder.setSimiImage((ImageView) view.findViewById(R.id.simiImage));
        viewHolder.setBannerImageView((ImageView) view.findViewById(R.id.dealer_banner_image));
        viewHolder.setEmailDealer(view.findViewById(R.id.email_button));
        viewHolder.setDistanceContainer((LinearLayout) view.findViewById(R.id.dealer_distance_container));
        viewHolder.setDistanceTextView((TextView) view.findViewById(R.id.dealer_distance));

        // The holder is kept as the view's tag, so a caller can recover it with getTag and pass it
        // to bind.
        view.setTag(viewHolder);

        return view;
    }

    /**
     * The link is chosen by AdvertiserHelper using the boolean resource R.bool.isTablet.
     * StringUtils.isNotBlank treats null, empty and whitespace-only links alike, so for example a
     * link of only spaces leaves the view disabled with no listener attached.
     */
    private void setupWebsite(NearMeListViewHolder viewHolder, final DealerContactDetails dealerContactDetails,
                              final SearchCriteria searchCriteria, final NearMeViewModel nearMeViewModel, final TelsarioSearchApplication application) {
        TextView websiteView = viewHolder.getViewWebsite();
        final Dealer dealer = dealerContactDetails.getDealer();
        final String websiteLink = AdvertiserHelper.getDealerWebsite(dealer, application.getResources().getBoolean(R.bool.isTablet));
        boolean isWebsiteAvailable = StringUtils.isNotBlank(websiteLink);

        if (null != websiteView) {
            if (isWebsiteAvailable) {
                websiteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nearMeViewModel.setSelectedDealer(dealer);

                        Map<EventKey, Object> eventParams = EventBus.createEventParam(EventKey.URL, websiteLink);
                        eventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.viewWebsiteFromNearMe(dealer, true));
                        eventParams.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.DEALER_WEBSITE_CLICK, dealerContactDetails, searchCriteria, application));
                        application.getEventBus().activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, eventParams);
                    }
                });
            }

            // Enabled state follows the link whether or not a listener was attached. A disabled
            // view does not perform clicks, so a listener left over from an earlier bind does not
            // fire.
            websiteView.setEnabled(isWebsiteAvailable);
        }
    }

    /**
     * The stock link and the dealer name share one listener that opens the dealer's stock. Both
     * are enabled only when the dealer has the stock view product, and nothing is changed unless
     * both widgets exist.
     */
    private void setupStock(final NearMeListViewHolder viewHolder, final Dealer dealer, final SearchCriteria
            searchCriteria, final EventBus eventBus, final NearMeViewModel nearMeViewModel, final FragmentManager
            fragmentManager) {
        final TextView viewStock = viewHolder.getViewStock();
        final TextView name = viewHolder.getName();

        final boolean hasDealerStockViewProduct = dealer.hasDealerStockViewProduct();

        if (viewStock != null && name != null) {
            if (hasDealerStockViewProduct) {
                final View.OnClickListener stockClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nearMeViewModel.setSelectedDealer(dealer);
                        // isTablet is read from the field when the click happens rather than
                        // captured during bind.
                        NearMeFragment.viewDealerStock(eventBus, dealer, searchCriteria, LinkTracker.nearMeViewStock(dealer, true), fragmentManager, isTablet);
                    }
                };
                viewStock.setOnClickListener(stockClickListener);
                name.setOnClickListener(stockClickListener);
            }

            name.setEnabled(hasDealerStockViewProduct);
            viewStock.setEnabled(hasDealerStockViewProduct);
        }
    }

    /**
     * The view is enabled by hasValidLocation alone, but a click does nothing unless the address
     * is also displayable. When it does act, DirectionsHelper builds a URL from the search
     * location and the dealer, which is opened with OPEN_WEB_PAGE.
     */
    private void setupDirections(final NearMeListViewHolder viewHolder, final DealerContactDetails dealerContactDetails,
                                 final SearchLocation location, final SearchCriteria searchCriteria, final NearMeViewModel nearMeViewModel,
                                 final TelsarioSearchApplication application) {
        TextView directionsView = viewHolder.getDirections();
        final Dealer dealer = dealerContactDetails.getDealer();
        if (null != directionsView) {

            boolean isValidDealerLocation = dealer.hasValidLocation();
            if (isValidDealerLocation) {
                directionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dealer.isAddressDisplayable()) {
                            nearMeViewModel.setSelectedDealer(dealer);
                            DirectionsHelper directionsService = new DirectionsHelper();
                            String directionsToDealer = directionsService.getDirectionsToDealerUrl(location, dealer);
                            Map<EventKey, Object> getDirectionsEventParams = new HashMap<>();
                            getDirectionsEventParams.put(EventKey.URL, directionsToDealer);
                            getDirectionsEventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.nearMeListDirections(dealer));
                            getDirectionsEventParams.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.DEALER_DIRECTIONS_CLICK, dealerContactDetails, searchCriteria, application));
                            application.getEventBus().activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, getDirectionsEventParams);
                        }
                    }
                });
            }

            directionsView.setEnabled(isValidDealerLocation);
        }
    }

    /**
     * Returns early when the row has no email button. Unlike the other helpers, it tolerates a
     * null dealer. Its click does not set the selected dealer, and the event carries the whole
     * contact details and the CARS channel.
     */
    private void setupEmailDealer(NearMeListViewHolder viewHolder, final DealerContactDetails dealerContactDetails, final EventBus eventBus) {
        final Dealer dealer = dealerContactDetails.getDealer();

        View emailDealer = viewHolder.getEmailDealer();
        if (emailDealer == null) {
            return;
        }

        // Any non-empty address counts, including one of only spaces; this differs from the
        // isNotBlank test used for websites. A null or empty address disables the button.
        boolean isValidEmail = dealer != null && dealer.getEmailAddress() != null && dealer.getEmailAddress().length() > 0;
        emailDealer.setEnabled(isValidEmail);

        if (isValidEmail) {
            emailDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<EventKey, Object> eventParams = new HashMap<>();
                    eventParams.put(EventKey.CONTACT_DETAILS, dealerContactDetails);
                    eventParams.put(EventKey.CHANNEL, Channel.CARS);
                    eventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.emailDealer(dealerContactDetails, Channel.CARS.getPluralisedName(), ViewOrigin.NEAR_ME));
                    eventBus.activateSystemEvent(SystemEvent.LAUNCH_EMAIL_DEALER, eventParams);
                }
            });
        }
    }

    /**
     * A distance such as "5 mi" is shown as "5 mi away". A null or empty distance makes the
     * container INVISIBLE, so the row keeps its space. Both views must exist, or nothing is
     * changed.
     */
    private void setupDistance(NearMeListViewHolder viewHolder, DealerContactDetails dealerContactDetails) {
        LinearLayout distanceContainer = viewHolder.getDistanceContainer();
        TextView distanceTextView = viewHolder.getDistanceTextView();
        if (distanceContainer != null && distanceTextView != null) {
            String distanceAway = dealerContactDetails.getDealer().getDistanceAway();
            if (distanceAway != null && distanceAway.length() > 0) {
                distanceTextView.setText(distanceAway+" away");
                distanceContainer.setVisibility(View.VISIBLE);
            } else {
                distanceContainer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
