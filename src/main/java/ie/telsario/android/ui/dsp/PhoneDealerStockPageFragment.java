/*
 * Builds the phone layout of a dealer's stock page on top of AbstractDealerStockPageFragment. It
 * shows a ListView of results whose header carries the local and national stock buttons, plus a
 * contact panel with name, phone, distance, directions, banner, email and website. onCreateView
 * inflates the views and keeps them in fields. onActivityCreated wires the shared pageAdapter and
 * the base class's stock click listeners, then repopulates results if pageManager already has
 * pages and reapplies the saved scroll state. After each population a posted task decides whether
 * the floating sort header reacts to touches, and onDestroyView clears the view fields, so code
 * that may run later checks them for null.
 */
package ie.telsario.android.ui.dsp;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.ui.fpa.aboutthisdealer.AbstractAboutThisDealerFragment;
import ie.telsario.android.ui.fpa.aboutthisdealer.PhoneAboutThisDealerFragment;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;
import ie.telsario.android.ui.image.task.ImageDownloadHelper;
import ie.telsario.android.ui.image.task.ImageModel;
import ie.telsario.android.ui.nearme.UniversalDealerMapFragment;
import ie.telsario.android.ui.results.FloatingHeaderTouchListener;
import ie.telsario.android.ui.results.ListViewState;
import ie.telsario.android.ui.results.SearchResultsViewHelper;
import ie.telsario.android.ui.results.page.SearchResultsPageManager;
import ie.telsario.android.util.DealerPageControlHelper;
import ie.telsario.android.util.formatters.PhoneNumberFormatter;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class PhoneDealerStockPageFragment extends AbstractDealerStockPageFragment {

    private ListView resultsView;
    private TextView dealerDistance;
    private TextView dealerDirections;
    private TextView localStockBtn;
    private TextView nationalStockBtn;
    /**
     * Moves the sort options header as the list scrolls; it is created in onActivityCreated and
     * attached to resultsView only when the list can actually scroll.
     */
    private FloatingHeaderTouchListener floatingHeaderTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dealer_stock_page, container, false);
        View resultsHeaderView = inflater.inflate(R.layout.partial_dsv_header, null);

        resultsView = (ListView) view.findViewById(android.R.id.list);
        // The header becomes position 0 of the list and is counted by getCount(); passing false
        // for isSelectable keeps it from being treated as a clickable result item.
        resultsView.addHeaderView(resultsHeaderView, null, false);

        dealerDistance = (TextView) view.findViewById(R.id.dealer_distance);
        dealerDirections = (TextView) view.findViewById(R.id.dealer_directions);

        // The stock buttons live in the list header rather than the fragment layout, so they
        // scroll away with the results.
        localStockBtn = (TextView) resultsHeaderView.findViewById(R.id.local_stock);
        nationalStockBtn = (TextView) resultsHeaderView.findViewById(R.id.national_stock);

        initialiseSortOptions(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved state is read before the adapter is filled so the scroll position can be
        // reapplied once the list has data.
        ListViewState listViewState = restoreState(savedInstanceState);

        View view = getView();
        if (view != null) {
            resultsView.setAdapter(pageAdapter);
            resultsView.setOnItemClickListener(pageAdapter);

            localStockBtn.setOnClickListener(localStockClickListener);
            nationalStockBtn.setOnClickListener(nationalStockClickListener);

            // Results are repopulated only when pageManager already holds pages; otherwise the
            // list stays empty at this point.
            if (pageManager.hasPages()) {
                populateSearchResults(pageManager);

                if (listViewState != null) {
                    listViewState.restore(resultsView);
                }
            }

            View padding = view.findViewById(R.id.padding);
            // This is created after populateSearchResults, but the task that populateSearchResults
            // posts runs only after this method returns, so it finds this listener rather than
            // null.
            floatingHeaderTouchListener = new FloatingHeaderTouchListener(getActivity(), sortOptionView, padding, resultsView);
        }
    }

    @Override
    protected void selectStockChannel(StockChannel stockChannel) {

        View localBlueArrow = findViewById(R.id.local_blue_arrow);
        View localWhiteArrow = findViewById(R.id.local_white_arrow);
        View nationalBlueArrow = findViewById(R.id.national_blue_arrow);
        View nationalWhiteArrow = findViewById(R.id.national_white_arrow);

        this.selectedStockChannel = stockChannel;

        // Any value other than NATIONAL, LOCAL included, highlights the local button, so exactly
        // one of the two buttons ends up styled as selected.
        switch (selectedStockChannel) {
        case NATIONAL:
            displayStockChannelViews(nationalStockBtn, nationalBlueArrow, nationalWhiteArrow);
            hideStockChannelViews(localStockBtn, localBlueArrow, localWhiteArrow);
            break;

        case LOCAL:
        default:
            displayStockChannelViews(localStockBtn, localBlueArrow, localWhiteArrow);
            hideStockChannelViews(nationalStockBtn, nationalBlueArrow, nationalWhiteArrow);
            break;
        }
    }

    /**
     * Styles the chosen channel: white curved box, black text, and both arrows shown.
     */
    private void displayStockChannelViews(TextView stockTypeBtn, View blueArrow, View whiteArrow) {
        stockTypeBtn.setBackgroundResource(R.drawable.box_white_curved);
        stockTypeBtn.setTextColor(Color.BLACK);
        blueArrow.setVisibility(View.VISIBLE);
        whiteArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Background resource 0 removes the box; the arrows become INVISIBLE rather than GONE, so they
     * keep their space and the button row does not shift when the selection changes.
     */
    private void hideStockChannelViews(TextView stockTypeBtn, View blueArrow, View whiteArrow) {
        stockTypeBtn.setTextColor(Color.WHITE);
        stockTypeBtn.setBackgroundResource(0);
        blueArrow.setVisibility(View.INVISIBLE);
        whiteArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showHideStockButton() {
        // The stock buttons appear only for a nationwide dealer, with local styled as selected;
        // for other dealers the container is GONE and takes no space.
        LinearLayout stockButtonContainer = (LinearLayout) findViewById(R.id.stock_buttons);
        if (isNationwideDealer()) {
            stockButtonContainer.setVisibility(View.VISIBLE);

            localStockBtn.setBackgroundResource(R.drawable.box_white_curved);
            localStockBtn.setTextColor(Color.BLACK);
        } else {
            stockButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getResultsViewCount() {
        // Returns 0 once onDestroyView has cleared the list. The count includes the header view,
        // so after the adapter is set an empty result set still gives 1.
        return resultsView != null ? resultsView.getCount() : 0;
    }

    @Override
    protected void populateSearchResults(SearchResultsPageManager pageManager) {
        super.populateSearchResults(pageManager);

        if (resultsView != null) {
            // Only let the floating header react to touches once the list has been laid out and can scroll
            resultsView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the view may be destroyed between posting and running,
                    // and onDestroyView sets resultsView to null.
                    if (resultsView != null) {
                        resultsView.setOnTouchListener(SearchResultsViewHelper.Companion.listNotScrollable(resultsView) ? null : floatingHeaderTouchListener);
                    }
                }
            });
        }
    }

    @Override
    protected void populateContactPanel() {
        // Nothing is filled in until dealer details are available.
        if (dealerDetails != null) {
            Dealer dealer = dealerDetails.getDealer();
            TextView dealerName = (TextView) findViewById(R.id.dealer_name);
            TextView contactBtn = (TextView) findViewById(R.id.dealer_button_number);
            // The displayed number is the advertiser's clean number passed through
            // PhoneNumberFormatter.
            String phoneNumber = new PhoneNumberFormatter(dealerDetails.getAdvertiserPhoneClean()).getFormattedPhoneNumber();

            dealerName.setText(dealer.getName());
            // Distance text is set for every dealer; setUpDealerDirectionsControl then greys it
            // out when the dealer has no valid location.
            setDealerDistanceText(dealer, dealerDistance);
            contactBtn.setText(phoneNumber);

            setUpDealerDirectionsControl(dealer);
            setUpDealerBanner(dealer);
            setUpEmailAndWebsiteControl(dealer);
        }
    }

    private void setUpEmailAndWebsiteControl(Dealer dealer) {
        LinearLayout numberButton = (LinearLayout) findViewById(R.id.dealer_number_button);
        LinearLayout emailAndWebsitePanel = (LinearLayout) findViewById(R.id.dsp_email_and_website_panel);
        TextView websiteButton = (TextView) findViewById(R.id.website_button);
        TextView emailButton = (TextView) findViewById(R.id.email_button);

        // Email and website each count as present only when non-blank, so an address made only of
        // spaces is treated as missing.
        boolean showEmail = StringUtils.isNotBlank(dealer.getEmailAddress());

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // AdvertiserHelper picks the dealer website for the device type given by the isTablet
        // resource flag.
        String dealerWebsite = AdvertiserHelper.getDealerWebsite(dealer, isTablet);
        boolean showWebsite = StringUtils.isNotBlank(dealerWebsite);

        // With neither email nor website the panel keeps its layout state. Otherwise each missing
        // option gets a grey icon and navy_bright text with no click listener, while a present one
        // opens the email or the website.
        if (showEmail || showWebsite) {
            emailAndWebsitePanel.setVisibility(View.VISIBLE);

            if (showEmail) {
                emailButton.setOnClickListener(emailClickListener);
            } else {
                emailButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fpa_grey_email, 0, 0, 0);
                emailButton.setTextColor(getColour(R.color.navy_bright));
            }

            if (showWebsite) {
                websiteButton.setOnClickListener(websiteListener(dealer, dealerWebsite));
            } else {
                websiteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fpa_grey_website, 0, 0, 0);
                websiteButton.setTextColor(getColour(R.color.navy_bright));
            }

            numberButton.setOnClickListener(phoneNumberListener(dealer, false));
        }
    }

    private void setUpDealerBanner(Dealer dealer) {
        String bannerUrl = dealer.getBannerUrl();
        // No banner request is made for a blank URL, so the banner view stays as laid out.
        if (StringUtils.isNotBlank(bannerUrl)) {
            ImageView image = (ImageView) findViewById(R.id.dealer_banner);
            // The image is fetched through the application's HTTP client and cache and fades in
            // once loaded.
            ImageModel model = new ImageModel(dealer.getBannerUrl(), getApplication().getHttpClient(), AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fade_in));

            ImageDownloadHelper.loadBitmap(getApplication().getCache(), model, image, getApplication().getResources(),
                    BitmapFactory.decodeResource(getActivity().getResources(), R.id.search_result_cell_image));
        }
    }

    private void setUpDealerDirectionsControl(Dealer dealer) {
        View view = getView();
        if (view != null) {
            TextView dealerAddress = (TextView) view.findViewById(R.id.dealer_address);
            // Without a valid location the address text is left unset, and distance and directions
            // get grey styling and no listeners.
            boolean hasAddress = dealer.hasValidLocation();

            if (hasAddress) {
                dealerAddress.setText(dealer.getFormattedAddress());
                setUpDealerDirectionsListener(dealer);
            } else {
                dealerDistance.setTextColor(getColour(R.color.navy_bright));
                dealerDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_grey, 0, 0, 0);
                dealerDirections.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_grey_directions, 0, 0, 0);
            }
        }
    }

    private void setUpDealerDirectionsListener(Dealer dealer) {
        // The shared helper wires the directions control, passing DEALER_STOCK_PAGE as the
        // referrer.
        DealerPageControlHelper.setupDealerDirectionsButton(dealer, getApplication(), dealerDirections, dealerDetails, searchCriteria,
                Referrer.DEALER_STOCK_PAGE, false);

        // The distance text becomes a tappable link that opens the dealer map.
        dealerDistance.setBackgroundResource(R.drawable.link_button_selector);
        dealerDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDealerOnMap();
            }
        });
    }

    @Override
    protected Fragment getDealerMapFragment() {
        // Each call returns a new instance.
        return new UniversalDealerMapFragment();
    }

    @Override
    protected AbstractAboutThisDealerFragment getAboutThisDealerFragment() {
        return new PhoneAboutThisDealerFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to views of the destroyed layout; getResultsViewCount and the posted
        // touch task check resultsView for null.
        resultsView = null;
        dealerDistance = null;
        dealerDirections = null;
        localStockBtn = null;
        nationalStockBtn = null;
    }

    @Override
    protected boolean shouldIgnoreHeaderViewOnClick() {
        // True because this list carries the stock-button header added in onCreateView.
        return true;
    }
}
