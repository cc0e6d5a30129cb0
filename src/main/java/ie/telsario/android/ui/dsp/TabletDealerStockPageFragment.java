/*
 * Builds the tablet layout of a dealer's stock page on top of AbstractDealerStockPageFragment,
 * showing results in a GridView and contact details with buttons that are enabled or disabled. A
 * nationwide dealer gets a toggle that showHideStockButton adds once to the sort options view.
 * Each toggle swaps the DEALER_ID and GROUP_ID refinements in searchCriteria, records the channel
 * and calls handleStockSwitch. onActivityCreated wires pageAdapter, creates the floating header
 * listener and repopulates existing pages; each population checks the toggle again and schedules
 * whether the header reacts to touches. onDestroyView clears the view fields so a recreated view
 * gets a fresh toggle.
 */
package ie.telsario.android.ui.dsp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.ui.fpa.aboutthisdealer.AbstractAboutThisDealerFragment;
import ie.telsario.android.ui.fpa.aboutthisdealer.TabletAboutThisDealerFragment;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;
import ie.telsario.android.ui.nearme.TabletDealerMapFragment;
import ie.telsario.android.ui.results.FloatingHeaderTouchListener;
import ie.telsario.android.ui.results.ListViewState;
import ie.telsario.android.ui.results.SearchResultsViewHelper;
import ie.telsario.android.ui.results.page.SearchResultsPageManager;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;
import ie.telsario.android.ui.widget.links.ATLink;
import ie.telsario.android.util.DealerPageControlHelper;
import ie.telsario.android.util.formatters.PhoneNumberFormatter;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class TabletDealerStockPageFragment extends AbstractDealerStockPageFragment {

    private GridView resultsView;
    private FloatingHeaderTouchListener floatingHeaderTouchListener;
    private ATToggleButton toggleButton;
    /**
     * The reported position is ignored and the channel is flipped from its current value: LOCAL
     * switches to national, and any other value switches to local.
     */
    protected ATToggleButton.OnToggleListener stockClickListener = new ATToggleButton.OnToggleListener() {
        @Override
        public void onToggle(ATToggleButton.TogglePosition togglePosition) {

            if (selectedStockChannel == StockChannel.LOCAL)
                switchToNationalStock();
            else
                switchToLocalStock();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealer_stock_page, container, false);
        // No header view is added here, so the grid holds only results.
        resultsView = (GridView) view.findViewById(android.R.id.list);
        initialiseSortOptions(view);

        return view;
    }

    private void switchToLocalStock() {
        // The change is tracked first, with true for national and false for local.
        LinkTracker.trackDealerStockViewStockChange(getEventBus(), channel, false);
        // The group refinement is removed before the dealer one is added, so the criteria filter
        // by a single dealer; dealerDetails must already be loaded because the dealer id is read
        // here.
        searchCriteria.removeParameter(SearchRefinement.GROUP_ID);
        searchCriteria.addRefinement(SearchRefinement.DEALER_ID, new SimpleSearchParameter(dealerDetails.getDealer().getId()));

        // The channel is stored before handleStockSwitch runs, and the next toggle reads it to
        // decide which way to switch.
        selectStockChannel(StockChannel.LOCAL);

        handleStockSwitch();
    }

    private void switchToNationalStock() {
        LinkTracker.trackDealerStockViewStockChange(getEventBus(), channel, true);
        // This mirrors switchToLocalStock: the dealer filter is replaced by one on the dealer's
        // group id.
        searchCriteria.removeParameter(SearchRefinement.DEALER_ID);
        searchCriteria.addRefinement(SearchRefinement.GROUP_ID, new SimpleSearchParameter
                (dealerDetails.getDealer().getGroupId()));

        selectStockChannel(StockChannel.NATIONAL);

        handleStockSwitch();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListViewState listViewState = restoreState(savedInstanceState);

        View view = getView();
        if (view != null) {
            resultsView.setAdapter(pageAdapter);
            resultsView.setOnItemClickListener(pageAdapter);

            View padding = view.findViewById(R.id.padding);
            // Created before populateSearchResults so the touch task that populateSearchResults
            // posts can attach it.
            floatingHeaderTouchListener = new FloatingHeaderTouchListener(getActivity(), sortOptionView, padding, resultsView);

            if (pageManager.hasPages()) {
                populateSearchResults(pageManager);

                if (listViewState != null) {
                    listViewState.restore(resultsView);
                }
            }
        }
    }

    @Override
    protected void selectStockChannel(StockChannel stockChannel) {
        // Only stores the channel; on tablet the selection is shown by the toggle button's
        // position, not by restyled buttons.
        this.selectedStockChannel = stockChannel;
    }

    @Override
    protected void populateContactPanel() {
        if (dealerDetails != null) {
            Dealer dealer = dealerDetails.getDealer();
            TextView dealerName = (TextView) findViewById(R.id.dealer_name);
            TextView dealerAddress = (TextView) findViewById(R.id.dealer_address);
            TextView dealerNumber = (TextView) findViewById(R.id.dealer_number);
            String phoneNumber = new PhoneNumberFormatter(dealerDetails.getAdvertiserPhoneClean()).getFormattedPhoneNumber();

            dealerName.setText(dealer.getName());
            // Falls back to a fixed prompt when the address may not be displayed. This check is
            // separate from hasValidLocation, which governs directions and distance.
            dealerAddress.setText(dealer.isAddressDisplayable() ? dealer.getFormattedAddress() : "Contact this dealer for address");
            dealerNumber.setText(phoneNumber);

            setupDirectionsAndDistanceLinks(dealer);
            setupEmailButton(dealer);
            setupWebsiteButton(dealer);
        }
    }

    private void setupWebsiteButton(Dealer dealer) {
        Button websiteButton = (Button) findViewById(R.id.websiteButton);
        // This is null when the current layout has no website button, and then nothing is set.
        if (websiteButton != null) {
            String dealerUrl = AdvertiserHelper.getDealerWebsite(dealer, getResources().getBoolean(R.bool.isTablet));
            // A blank URL disables the button instead of hiding it.
            if (StringUtils.isNotBlank(dealerUrl)) {
                websiteButton.setOnClickListener(websiteListener(dealer, dealerUrl));
                websiteButton.setEnabled(true);
            } else {
                websiteButton.setEnabled(false);
            }
        }
    }

    private void setupEmailButton(Dealer dealer) {
        Button emailButton = (Button) findViewById(R.id.emailButton);
        if (emailButton != null) {
            // The email button follows the same rule: it is enabled with the shared email listener
            // only for a non-blank address.
            if (StringUtils.isNotBlank(dealer.getEmailAddress())) {
                emailButton.setOnClickListener(emailClickListener);
                emailButton.setEnabled(true);
            } else {
                emailButton.setEnabled(false);
            }
        }
    }

    private void setupDirectionsAndDistanceLinks(Dealer dealer) {
        View directionsLink = findViewById(R.id.getDirections);
        ATLink distanceLink = (ATLink) findViewById(R.id.dealerDistanceLink);
        boolean hasValidAddress = dealer.hasValidLocation();

        // Both links are always made visible but are enabled only with a valid location; without
        // one they stay disabled, with no listener, and the distance link gets no distance text.
        if (directionsLink != null) {
            directionsLink.setVisibility(View.VISIBLE);
            directionsLink.setEnabled(hasValidAddress);
            if (hasValidAddress) {
                DealerPageControlHelper.setupDealerDirectionsButton(dealer, getApplication(), directionsLink, dealerDetails, searchCriteria,
                        Referrer.DEALER_STOCK_PAGE, false);
            }
        }

        if (distanceLink != null) {
            distanceLink.setVisibility(View.VISIBLE);
            distanceLink.setEnabled(hasValidAddress);
            if (hasValidAddress) {
                setDealerDistanceText(dealer, distanceLink);
                distanceLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDealerOnMap();
                    }
                });
            }
        }
    }

    @Override
    protected void populateSearchResults(SearchResultsPageManager pageManager) {
        super.populateSearchResults(pageManager);
        // Called on every population; its guard adds the toggle at most once per view.
        showHideStockButton();

        if (resultsView != null) {
            // Only let the floating header react to touches once the grid has been laid out and can scroll
            resultsView.post(new Runnable() {
                @Override
                public void run() {
                    if (resultsView != null) {
                        // Checked again because onDestroyView may clear resultsView before the
                        // posted task runs.
                        resultsView.setOnTouchListener(SearchResultsViewHelper.Companion.listNotScrollable(resultsView) ? null : floatingHeaderTouchListener);
                    }
                }
            });
        }
    }

    @Override
    protected void updateSearchResults(SearchCriteria searchCriteria) {
        super.updateSearchResults(searchCriteria);
        // The listener is reset after each criteria update. It is null before onActivityCreated
        // and after onDestroyView.
        if (floatingHeaderTouchListener != null)
            floatingHeaderTouchListener.reset();
    }

    @Override
    protected void showHideStockButton() {
        // Returns early when the toggle already exists in this view or the dealer is not
        // nationwide, so at most one toggle is added per view.
        if (toggleButton != null || !isNationwideDealer())
            return;

        toggleButton = (ATToggleButton) sortOptionView.addExtraView(R.layout.stock_toggle_button);
        // If addExtraView returns null, toggleButton stays null and the next call tries again.
        if (toggleButton != null) {
            toggleButton.initialise(stockClickListener);
            // Moved to RIGHT only when national stock is already selected; otherwise the toggle
            // keeps its initial position.
            if (selectedStockChannel == StockChannel.NATIONAL)
                toggleButton.toggleButton(ATToggleButton.TogglePosition.RIGHT);
        }
    }

    @Override
    protected int getResultsViewCount() {
        return resultsView.getCount();
    }

    @Override
    protected Fragment getDealerMapFragment() {
        return new TabletDealerMapFragment();
    }

    @Override
    protected AbstractAboutThisDealerFragment getAboutThisDealerFragment() {
        return new TabletAboutThisDealerFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing toggleButton lets showHideStockButton add a new toggle to the next view's sort
        // options.
        floatingHeaderTouchListener = null;
        toggleButton = null;
        resultsView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped only when the fragment itself is destroyed, because this listener lives across
        // view recreations.
        stockClickListener = null;
    }

    @Override
    protected boolean shouldIgnoreHeaderViewOnClick() {
        // False because the grid has no header view.
        return false;
    }
}
