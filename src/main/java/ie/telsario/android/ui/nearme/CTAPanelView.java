/*
 * Compound panel that shows one dealer's name, address, phone number and distance, with call,
 * website, stock and directions actions. The host sets the event bus and view origin, then sets
 * the DealerDataProvider, which runs updatePanel to fill in the text and to enable, disable or
 * hide each action. The click handlers are registered once in init but read the provider when
 * tapped. They post system events on the event bus, each carrying link-tracking data and ODS
 * tracking data built from the provider, the application's current search criteria and the stored
 * user id. The nearMe attribute decides whether tapping the name opens the dealer's stock.
 */
package ie.telsario.android.ui.nearme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.ods.HandsetEvent;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;
import ie.telsario.android.service.tracking.ods.ODSTrackHelper;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;
import ie.telsario.android.util.formatters.PhoneNumberFormatter;
import ie.telsario.android.util.location.DirectionsHelper;

import java.util.HashMap;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class CTAPanelView extends LinearLayout {
    /**
     * Comes from XML with a default of true, but stays false when the view is built with the
     * Context-only constructor, since that constructor skips setAttributes.
     */
    private boolean nearMe;
    private DealerDataProvider dealerDataProvider;
    private ViewOrigin viewOrigin;
    private TextView name;
    private TextView address;
    private TextView phoneNumber;
    private View call;
    private View links;
    private TextView viewWebsite;
    private TextView viewStock;
    private TextView distance;
    private TextView getDirections;

    /**
     * Must be set through setEventBus before any action is tapped, because the handlers call it
     * directly.
     */
    private EventBus eventBus;

    public CTAPanelView(Context context) {
        super(context);
        // No AttributeSet here, so nearMe keeps its Java default of false.
        init();
    }

    public CTAPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
        init();
    }

    public CTAPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttributes(context, attrs);
        init();
    }

    /**
     * Reads nearMe from the CTAPanelView styleable, defaulting to true. The finally
     * block recycles the TypedArray even if the read throws.
     */
    private void setAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CTAPanelView, 0, 0);

        if (typedArray != null) {
            try {
                nearMe = typedArray.getBoolean(R.styleable.CTAPanelView_nearMe, true);
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children to the panel; any id
        // missing from the layout leaves its field null, which is why the later code checks each
        // view for null.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_cta_panel, this);

        name = view.findViewById(R.id.dealerName);
        address = view.findViewById(R.id.dealerAddress);
        phoneNumber = view.findViewById(R.id.dealerPhoneNumber);
        call = view.findViewById(R.id.callDealer);
        links = view.findViewById(R.id.links);
        viewWebsite = view.findViewById(R.id.viewWebsite);
        viewStock = view.findViewById(R.id.viewStock);
        getDirections = view.findViewById(R.id.getDirections);
        distance = view.findViewById(R.id.dealerDistance);

        // Registered before any provider exists; each handler reads dealerDataProvider when
        // clicked, so a later setDealerDataProvider takes effect without re-registering.
        setupOnClickListeners();
    }

    public void setEventBus(EventBus eventBus, ViewOrigin viewOrigin) {
        this.eventBus = eventBus;
        this.viewOrigin = viewOrigin;
    }

    public void setDealerDataProvider(DealerDataProvider dealerDataProvider) {
        this.dealerDataProvider = dealerDataProvider;
        // With a null provider, updatePanel disables the call and website buttons, leaves the
        // stock button as it was, and does not change any text.
        updatePanel();
    }

    public void updatePanel() {
        // These run first, so the branch below can override their enable states.
        setCallDealer();
        setViewWebsite();
        setViewStock();

        // This dealer comes from the contact details, not from dealerDataProvider.getDealer.
        if (getDealer() != null) {
            Dealer dealer = getDealer();

            // Directions are enabled only when the dealer's address may be displayed.
            setViewEnabled(getDirections, dealer.isAddressDisplayable());

            if (name != null) {
                name.setText(dealer.getName());
            }

            if (address != null) {
                address.setText(dealer.getFormattedAddress());
            }

            // The phone text is only set when contact details exist; otherwise it keeps its
            // previous value.
            if (phoneNumber != null && dealerDataProvider.getContactDetails() != null) {
                phoneNumber.setText(new PhoneNumberFormatter(dealerDataProvider.getContactDetails().getAdvertiserPhone()).getFormattedPhoneNumber());
            }

            if (distance != null) {
                distance.setText(dealer.getDistanceAway());
            }

            // When links are shown, the website state is worked out again with the same rule as
            // setViewWebsite. Otherwise the name gets two lines, and the whole links row is hidden
            // or, if the layout has no links row, the stock and website buttons are each disabled.
            if (dealerDataProvider.showStockAndWebsiteLinks()) {
                setViewEnabled(viewWebsite, StringUtils.isNotBlank(AdvertiserHelper.getDealerWebsite(dealer, onTablet())));
            } else {
                if (name != null) {
                    name.setLines(2);
                }
                if (links != null) {
                    links.setVisibility(GONE);
                } else {
                    setViewEnabled(viewStock, false);
                    setViewEnabled(viewWebsite, false);
                }
            }
        }
    }

    private void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    private void setupOnClickListeners() {
        // The hosting context must be an AppCompatActivity; any other context makes this cast
        // throw during construction.
        AppCompatActivity activity = (AppCompatActivity) getContext();

        // Shared by the stock button and, when nearMe is set, the name. It passes the provider's
        // own dealer and the tablet flag read from resources.
        OnClickListener viewStockListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dealerDataProvider != null) {
                    Dealer dealer = dealerDataProvider.getDealer();

                    NearMeFragment.viewDealerStock(eventBus,
                            dealer,
                            dealerDataProvider.getSearchCriteria(),
                            LinkTracker.nearMeViewStock(dealer, false),
                            activity.getSupportFragmentManager(),
                            getResources().getBoolean(R.bool.isTablet));
                }
            }
        };

        if (call != null) {
            call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<EventKey, Object> eventParams = new HashMap<>();
                    // Assumes contact details are present; setCallDealer enables this button only
                    // when the advertiser phone is not blank.
                    eventParams.put(EventKey.PHONE_NUMBER, dealerDataProvider.getContactDetails().getAdvertiserPhoneClean());
                    // The numeric advert id is optional and is only added when present.
                    if (dealerDataProvider.getContactDetails().getAdvertNumericId() != null) {
                        eventParams.put(EventKey.NUMERIC_ADVERT_ID, dealerDataProvider.getContactDetails().getAdvertNumericId());
                    }
                    eventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.callFromMap(dealerDataProvider.getDealer(), dealerDataProvider.getContactDetails().getAdvertId(), viewOrigin, dealerDataProvider.showStockAndWebsiteLinks()));
                    eventParams.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.CLICK_TO_CALL, dealerDataProvider));

                    eventBus.activateSystemEvent(SystemEvent.LAUNCH_DIALER, eventParams);
                }
            });
        }

        if (viewWebsite != null) {
            viewWebsite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is worked out again at click time, and the event is only posted when
                    // it is not blank.
                    String url = AdvertiserHelper.getDealerWebsite(dealerDataProvider.getContactDetails().getDealer(), onTablet());

                    if (StringUtils.isNotBlank(url)) {
                        Map<EventKey, Object> webParams = new HashMap<>();
                        webParams.put(EventKey.URL, url);
                        webParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.viewWebsiteFromNearMe(dealerDataProvider.getDealer(), false));
                        webParams.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.DEALER_WEBSITE_CLICK, dealerDataProvider));

                        eventBus.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, webParams);
                    }
                }
            });
        }

        if (viewStock != null) {
            viewStock.setOnClickListener(viewStockListener);
        }

        if (name != null) {
            // Without nearMe, the name gets a transparent background and no click handler.
            if (nearMe) {
                name.setOnClickListener(viewStockListener);
            } else {
                name.setBackgroundColor(Color.TRANSPARENT);
            }

            // The directions handler is registered only when the name view exists.
            if (getDirections != null) {
                getDirections.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing happens unless the provider, its contact details and their
                        // dealer are all present.
                        if (dealerDataProvider != null && dealerDataProvider.getContactDetails() != null && dealerDataProvider.getContactDetails().getDealer() != null) {
                            String url = new DirectionsHelper().getDirectionsToDealerUrl(dealerDataProvider.getLocation(), dealerDataProvider.getContactDetails().getDealer());
                            Map<EventKey, Object> eventParams = new HashMap<>();
                            eventParams.put(EventKey.LINK_TRACK_DATA, LinkTracker.directionsFromMap(dealerDataProvider.getDealer(), dealerDataProvider.getContactDetails().getAdvertId(), viewOrigin, dealerDataProvider.showStockAndWebsiteLinks()));

                            // Link tracking is posted as its own TRACK_LINK event because the
                            // OPEN_WEB_PAGE event below carries only the URL and ODS data.
                            eventBus.activateSystemEvent(SystemEvent.TRACK_LINK, eventParams);

                            Map<EventKey, Object> webParams = new HashMap<>();
                            webParams.put(EventKey.URL, url);
                            webParams.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.DEALER_DIRECTIONS_CLICK, dealerDataProvider));
                            eventBus.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, webParams);
                        }
                    }
                });
            }
        }
    }

    /**
     * Search criteria come from the application's search manager, not from the provider; the
     * referrer and featured flag come from the provider.
     */
    private ODSTrackBuilder getODSTrackData(HandsetEvent event, DealerDataProvider dealerDataProvider) {
        return ODSTrackHelper.getODSTrackBuilder(event,
                dealerDataProvider.getContactDetails(),
                getSearchCriteria(),
                getUserId(),
                dealerDataProvider.getReferrer(),
                dealerDataProvider.isFeatured(),
                ((TelsarioSearchApplication) getContext().getApplicationContext()).getApplicationPreferences());
    }

    private String getUserId() {
        // Requires the application context to be a TelsarioSearchApplication; getODSTrackData and
        // getSearchCriteria make the same cast.
        return ((TelsarioSearchApplication) getContext().getApplicationContext()).getApplicationPreferences().getURSDatabaseId();
    }

    private SearchCriteria getSearchCriteria() {
        Context context = getContext();
        TelsarioSearchApplication application = (TelsarioSearchApplication) context.getApplicationContext();
        return application.getSearchManager().getSearchCriteria();
    }

    private void setCallDealer() {
        if (call != null) {
            boolean enable = false;
            ContactDetails contactDetails = getContactDetails();
            // Enabled only when contact details exist and the advertiser phone is not blank; a
            // null provider therefore disables the button.
            if (contactDetails != null && StringUtils.isNotBlank(contactDetails.getAdvertiserPhone())) {
                enable = true;
            }
            call.setEnabled(enable);
        }
    }

    private void setViewWebsite() {
        if (viewWebsite != null) {
            boolean enable = false;
            if (getDealer() != null) {
                enable = StringUtils.isNotBlank(AdvertiserHelper.getDealerWebsite(getDealer(), onTablet()));
            }

            viewWebsite.setEnabled(enable);
        }
    }

    private void setViewStock() {
        // With a null provider the stock button's enabled state is left unchanged.
        if (viewStock != null && dealerDataProvider != null) {
            boolean enable = false;
            SearchCriteria searchCriteria = dealerDataProvider.getSearchCriteria();
            // Enabled only when there are search criteria and the dealer has a stock-view product
            // for the criteria's channel.
            if (searchCriteria != null && NearMeFragment.dealerHasStockViewProduct(getDealer(), searchCriteria.getChannel())) {
                enable = true;
            }
            viewStock.setEnabled(enable);
        }
    }

    private ContactDetails getContactDetails() {
        return dealerDataProvider != null ? dealerDataProvider.getContactDetails() : null;
    }

    /**
     * Returns null if the provider, its contact details or their dealer is missing.
     */
    private Dealer getDealer() {
        Dealer dealer = null;

        if (dealerDataProvider != null) {
            ContactDetails contactDetails = dealerDataProvider.getContactDetails();
            if (contactDetails != null) {
                dealer = contactDetails.getDealer();
            }
        }

        return dealer;
    }

    private boolean onTablet() {
        Resources resources = getResources();
        // Treats missing resources as not a tablet.
        return resources != null ? resources.getBoolean(R.bool.isTablet) : false;
    }
}
