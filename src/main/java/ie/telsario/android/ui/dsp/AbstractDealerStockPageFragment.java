/*
 * Runs a dealer stock page: it shows one dealer's contact details above a paged, sortable list of
 * adverts, and switches that list between the dealer's own stock (DEALER_ID refinement) and its
 * group's stock (GROUP_ID refinement). Control runs through an event bus: doResume binds the page
 * manager to the search service and, on a fresh load, fires dealer and search requests, and the
 * replies come back through onEvent, which routes them to loadDealer, populateSearchResults or
 * handleCancelledSearch. searchCriteria, firstLoad, searchInProgress and dealerDetails are shared
 * by the click listeners, lifecycle methods and event handlers, and are saved to and restored from
 * the instance Bundle. restoreState must run before doResume, because it is the only place that
 * creates pageManager and pageAdapter. Subclasses supply the layout-specific parts: the contact
 * panel, the stock toggle and the about-this-dealer fragment.
 */
package ie.telsario.android.ui.dsp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.ods.HandsetEvent;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;
import ie.telsario.android.service.tracking.ods.ODSTrackHelper;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.fpa.FullPageAdvertHelperKt;
import ie.telsario.android.ui.fpa.aboutthisdealer.AbstractAboutThisDealerFragment;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.nearme.DealerMapHelper;
import ie.telsario.android.ui.nearme.DefaultDealerDataProvider;
import ie.telsario.android.ui.results.ListViewState;
import ie.telsario.android.ui.results.LoadingState;
import ie.telsario.android.ui.results.page.DealerStockPageAdapter;
import ie.telsario.android.ui.results.page.DealerStockPageManager;
import ie.telsario.android.ui.results.page.SearchResultsPageAdapter;
import ie.telsario.android.ui.results.page.SearchResultsPageManager;
import ie.telsario.android.ui.search.SearchManager;
import ie.telsario.android.ui.sort.SortOptionModel;
import ie.telsario.android.ui.sort.SortOptionView;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.FragmentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses call initialiseSortOptions and restoreState while setting up their view, then rely on
 * the lifecycle and event methods below to keep the list and the contact panel in step.
 */
public abstract class AbstractDealerStockPageFragment extends BaseFragment {

    /**
     * Built in restoreState over pageManager. It is notified whenever the page manager's contents
     * change so the list redraws.
     */
    protected SearchResultsPageAdapter pageAdapter;
    protected SortOptionModel sortOptionModel;
    protected SortOptionView sortOptionView;
    /**
     * Defaults to CARS but is overwritten in initialiseSortOptions from the search manager's
     * criteria. It is used for tracking and for choosing which sort orders to load.
     */
    protected Channel channel = Channel.CARS;
    /**
     * Starts as LOCAL in initialiseSortOptions, may be replaced by the restored value, and is
     * reapplied to the UI in each doResume.
     */
    protected StockChannel selectedStockChannel;
    protected SearchResultsPageManager pageManager;

    /**
     * True only for a fresh fragment with no saved state. doResume uses it to decide whether to
     * fire the dealer and search requests. It is cleared after results arrive, after a
     * cancellation and at the end of doResume.
     */
    protected boolean firstLoad;
    protected DealerContactDetails dealerDetails;
    protected SearchCriteria searchCriteria;
    /**
     * Set when a search starts or reloads and cleared when results, no results or a cancellation
     * arrive. It is saved so that a restored fragment shows the loading state again.
     */
    protected boolean searchInProgress;

    /**
     * Passed to the DealerStockPageAdapter constructor in restoreState.
     */
    protected abstract boolean shouldIgnoreHeaderViewOnClick();

    protected abstract void populateContactPanel();

    /**
     * doResume only notifies the adapter when this returns more than zero.
     */
    protected abstract int getResultsViewCount();

    protected abstract void showHideStockButton();

    /**
     * Called by both stock listeners and by doResume with the current value, so implementations
     * must handle LOCAL and NATIONAL alike.
     */
    protected abstract void selectStockChannel(StockChannel stockChannel);

    protected abstract AbstractAboutThisDealerFragment getAboutThisDealerFragment();

    protected abstract Fragment getDealerMapFragment();

    /**
     * Reads dealerDetails at click time, so it uses whichever dealer loadDealer stored most
     * recently.
     */
    protected View.OnClickListener emailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FullPageAdvertHelperKt.emailDealer(getEventBus(), dealerDetails, channel, ViewOrigin.DSV);
        }
    };

    /**
     * Attached only by showHideAboutThisDealerLink. A new fragment is requested on every click,
     * and it receives the current dealer through getAboutThisDealerArgs.
     */
    private final View.OnClickListener aboutThisDealerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PageTracker.trackAboutThisDealer(getEventBus(), channel);
            LinkTracker.trackAboutThisDealer(getEventBus(), ViewOrigin.TFD);
            AbstractAboutThisDealerFragment aboutThisDealerFragment = getAboutThisDealerFragment();
            aboutThisDealerFragment.setArguments(getAboutThisDealerArgs());
            FragmentHelper.launchFragmentFullScreen(
                    getFragmentManager(), aboutThisDealerFragment, true);
        }
    };

    /**
     * LOCAL filters results by DEALER_ID and NATIONAL by GROUP_ID; the two stock listeners below
     * swap one refinement for the other.
     */
    enum StockChannel {
        NATIONAL,
        LOCAL
    }

    protected AdapterView.OnItemSelectedListener sortOptionClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner adapter holds SortOrder objects, so the item is cast directly.
            SortOrderInfo.SortOrder sortOrder = (SortOrderInfo.SortOrder) parent.getItemAtPosition(position);

            // The isNotSelected guard stops a selection of the already active option from firing
            // another search. The null check covers a callback that arrives before any criteria
            // are loaded.
            if (searchCriteria != null && sortOptionView.isNotSelected(position)) {
                searchCriteria.setSortOrder(sortOrder);
                sortOptionView.setSelectedSortOption(sortOrder);
                // The criteria are changed in place and sent with RUN_NEW_SEARCH. New pages come
                // back later through the result events.
                fireEvent(SystemEvent.RUN_NEW_SEARCH, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    protected View.OnClickListener localStockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the stock that is already shown does nothing, which avoids a redundant
            // search.
            if (selectedStockChannel != StockChannel.LOCAL) {
                LinkTracker.trackDealerStockViewStockChange(getEventBus(), channel, false);
                // Drops the group filter before adding the dealer filter, so the new search covers
                // only this dealer.
                searchCriteria.removeParameter(SearchRefinement.GROUP_ID);
                searchCriteria.addRefinement(SearchRefinement.DEALER_ID, new SimpleSearchParameter(dealerDetails.getDealer().getId()));
                selectStockChannel(StockChannel.LOCAL);
                handleStockSwitch();
            }
        }
    };
    protected View.OnClickListener nationalStockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedStockChannel != StockChannel.NATIONAL) {
                LinkTracker.trackDealerStockViewStockChange(getEventBus(), channel, true);
                // Mirror of the local listener: it removes the dealer filter and filters by the
                // dealer's group instead.
                searchCriteria.removeParameter(SearchRefinement.DEALER_ID);
                searchCriteria.addRefinement(SearchRefinement.GROUP_ID, new SimpleSearchParameter(dealerDetails.getDealer().getGroupId()));
                selectStockChannel(StockChannel.NATIONAL);
                handleStockSwitch();
            }
        }
    };

    /**
     * Redraws the list so the rows reflect the new saved state, then shows a vehicleSaved or
     * vehicleRemoved pop-up.
     */
    protected void changeSaveAdvertText(boolean advertSaved) {
        int messageText = advertSaved ? R.string.vehicleSaved : R.string.vehicleRemoved;
        pageAdapter.notifyDataSetChanged();
        AndroidUtils.displayPopUpMessage(getActivity(), messageText, false);
    }

    protected SearchManager getSearchManager() {
        return getApplication().getSearchManager();
    }

    /**
     * Clears the pages and shows the loading state first. The page manager then fires
     * REQUEST_NEW_SEARCH once its service connection is available.
     */
    protected void requestSearchResults() {
        updateSearchResults(searchCriteria);
        pageManager.fireEventOnServiceConnected(SystemEvent.REQUEST_NEW_SEARCH);
    }

    private void showNetworkError(String errorMessage) {
        AndroidUtils.displayPopUpMessage(getActivity(), errorMessage, true);
    }

    /**
     * Reads the channel from the search manager's criteria. It expects the view to contain
     * dealer_stock_header.
     */
    protected void initialiseSortOptions(View view) {
        channel = getSearchManager().getSearchCriteria().getChannel();

        sortOptionView = (SortOptionView) view.findViewById(R.id.dealer_stock_header);
        selectedStockChannel = StockChannel.LOCAL;
    }

    /**
     * Returns the saved scroll state, or null for a fresh start. Either way it builds pageManager
     * and pageAdapter, which every later method depends on.
     */
    protected ListViewState restoreState(Bundle savedInstanceState) {
        ListViewState savedState = null;
        SearchCriteria currentCriteria = getSearchManager().getSearchCriteria();

        if (savedInstanceState != null) {
            dealerDetails = (DealerContactDetails) savedInstanceState.getSerializable("keyDealerContactDetails");
            selectedStockChannel = (StockChannel) savedInstanceState.getSerializable("keyStockChannel");
            // Criteria come from the search manager, not the Bundle, so a restored page shows the
            // manager's current search.
            searchCriteria = currentCriteria;
            firstLoad = savedInstanceState.getBoolean("keyFirstLoad");
            searchInProgress = savedInstanceState.getBoolean("keySearchRunning");

            sortOptionModel = (SortOptionModel) savedInstanceState.getSerializable("keySortOptionModel");

            // Puts the spinner back if a search was still running when the state was saved.
            if (searchInProgress) {
                setLoadingState(LoadingState.LOADING, getView());
            }

            // This constructor reads back what pageManager.onSaveInstanceState wrote in
            // onSaveInstanceState.
            pageManager = new DealerStockPageManager(savedInstanceState, currentCriteria, getEventBus(), isTablet(), 0);
            savedState = (ListViewState) savedInstanceState.getSerializable("keyScrollViewState");
        } else {
            // A fresh fragment marks itself as firstLoad so that doResume requests the dealer and
            // the first page.
            firstLoad = true;
            pageManager = new DealerStockPageManager(currentCriteria, getEventBus(), isTablet(), 0);
        }
        pageAdapter = new DealerStockPageAdapter(getApplication(), pageManager, shouldIgnoreHeaderViewOnClick());

        return savedState;
    }

    /**
     * Null criteria are ignored. Otherwise the page manager is emptied and the adapter notified,
     * so old rows vanish while the loading state shows.
     */
    protected void updateSearchResults(SearchCriteria criteria) {
        if (criteria != null) {
            setLoadingState(LoadingState.LOADING, getView());
            searchInProgress = true;
            searchCriteria = criteria;
            pageManager.reset();
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the server's sort orders for this channel's route. When none are returned, the
     * existing sortOptionModel is left unchanged and null is returned.
     */
    private SortOrderInfo initialiseSortOptionModel() {
        SortOrderInfo newSortOrders = getSearchManager().getSortOrders(NavigationRoute.getNavigationRoute(channel, false));

        if (newSortOrders != null) {
            List<SortOrderInfo.SortOrder> sortOrders = newSortOrders.getAllSortOrders();

            // The sort orders are passed as SortOption values, along with the plural resource used
            // for the results-count text.
            sortOptionModel = new SortOptionModel(
                    channel,
                    sortOrders.toArray(new SortOption[sortOrders.size()]),
                    R.plurals.resultsCount);
        }

        return newSortOrders;
    }

    protected void populateSearchResults(SearchResultsPageManager searchResults) {
        pageAdapter.notifyDataSetChanged();

        // A sortOptionView nulled by onDestroyView sends control to the no-results branch even
        // when pages exist. For example, a count of 0 leads to NO_RESULTS.
        if (searchResults.getCount() > 0 && sortOptionView != null) {
            searchInProgress = false;
            setLoadingState(LoadingState.HAS_RESULTS, getView());

            SortOrderInfo availableSortingOptions = initialiseSortOptionModel();
            sortOptionView.init(sortOptionModel, sortOptionClickListener);
            sortOptionView.setSortOptionsAdapter(sortOptionModel.getSortAdapter());
            sortOptionView.setVisibility(View.VISIBLE);
            sortOptionView.setTotalCount(searchResults.getCount());

            SortOrderInfo.SortOrder selectedSortOrder;
            if (searchCriteria == null) {
                // Fills in the criteria from the search manager when they have not been loaded
                // yet.
                searchCriteria = getSearchCriteriaFromSearchManager();
            }
            SearchParameter sortKeyParam = searchCriteria.getSearchParameter(SearchRefinement.SORT_KEY);
            SearchParameter sortOrderParam = searchCriteria.getSearchParameter(SearchRefinement.SORT_ORDER);

            // Selection order: first the sort key and order already in the criteria, then the
            // server's selected order, and finally price ascending.
            if (sortKeyParam != null && sortOrderParam != null) {
                selectedSortOrder = new SortOrderInfo.SortOrder();
                selectedSortOrder.setSortKey(sortKeyParam.getValue());
                selectedSortOrder.setSortOrder(sortOrderParam.getValue());
                sortOptionView.setSelectedSortOption(selectedSortOrder);
            } else if (availableSortingOptions != null) {
                selectedSortOrder = availableSortingOptions.getSelectedSortOrder();
                sortOptionView.setSelectedSortOption(selectedSortOrder);
            } else {
                sortOptionView.setSelectedSortOption(SortOrderInfo.KnownSortOrders.PRICE_ASCENDING.getSortOrder());
            }

            // Hands the current criteria to the sort view once the selection is set.
            sortOptionView.onResume(searchCriteria);
        } else {
            searchInProgress = false;
            setLoadingState(LoadingState.NO_RESULTS, getView());
        }

        // Cleared in both branches, so a later doResume repopulates the page instead of searching
        // again.
        firstLoad = false;
    }

    protected void showDealerOnMap() {
        // Builds the map data from the current dealer and criteria.
        DefaultDealerDataProvider dealerDataProvider = new DefaultDealerDataProvider(dealerDetails, searchCriteria);

        DealerMapHelper dealerMapHelper = new DealerMapHelper(getApplication().isGooglePlayAvailable(), getEventBus());
        dealerMapHelper.viewDealerOnMap(getFragmentManager(), dealerDataProvider, ViewOrigin.DSV, getODSTrackData(HandsetEvent.DEALER_MAP_CLICK));
        // The tracking call runs only when a dealer has been loaded.
        if (dealerDetails != null && dealerDetails.getDealer() != null) {
            PageTracker.trackDealerStockViewDealerMap(getEventBus(), dealerDetails.getDealer().getId());
        }
    }

    protected ODSTrackBuilder getODSTrackData(HandsetEvent handsetEvent) {
        // Tracking data combines the current dealer, criteria, user and preferences, with the
        // dealer stock page as referrer.
        return ODSTrackHelper.getODSTrackBuilder(handsetEvent, dealerDetails, searchCriteria, getUserId(), Referrer.DEALER_STOCK_PAGE, false, getApplication().getApplicationPreferences());
    }

    protected void handleStockSwitch() {
        // Resets to page 1 so that the newly chosen stock starts from its first page.
        searchCriteria.setPageNumber(1);
        pageManager.setSearchCriteria(searchCriteria);
        updateSearchResults(searchCriteria);
        pageManager.fireEventOnServiceConnected(SystemEvent.REQUEST_NEW_SEARCH);
        // Also asks for search options based on the changed criteria.
        fireEvent(SystemEvent.REQUEST_SEARCH_OPTIONS, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
    }

    protected void requestDealer() {
        // Fires only when the criteria carry a DEALER_ID. The reply arrives as DEALER_RETRIEVED
        // and is handled by loadDealer.
        if (searchCriteria != null && searchCriteria.hasSearchParameter(SearchRefinement.DEALER_ID)) {
            Map<EventKey, Object> eventParams = new HashMap<>();
            eventParams.put(EventKey.DEALER_ID, searchCriteria.getSearchParameter(SearchRefinement.DEALER_ID).getValue());
            // The user's stored location is sent with the dealer ID.
            eventParams.put(EventKey.LOCATION, getApplication().getApplicationPreferences().getUsersLocation());
            fireEvent(SystemEvent.REQUEST_DEALER, eventParams);
        }
    }

    /**
     * Shared by CANCEL_SEARCH and ERROR_FETCHING_RESULTS_PAGE. A non-blank error message is shown
     * as a pop-up.
     */
    private void handleCancelledSearch(Map<EventKey, Object> params) {
        String errorMessage = (String) EventBus.getParameter(EventKey.ERROR, params);

        if (StringUtils.isNotBlank(errorMessage)) {
            showNetworkError(errorMessage);
        }

        // Pages that are already loaded stay visible; NO_RESULTS is shown only when nothing has
        // been loaded.
        if (pageManager.getCount() == 0) {
            setLoadingState(LoadingState.NO_RESULTS, getView());
        }
        searchInProgress = false;
        firstLoad = false;
    }

    private void loadDealer(Map<EventKey, Object> params) {
        // A network error shows a long toast and closes the whole activity, because the page
        // cannot work without its dealer.
        if (params.containsKey(EventKey.NETWORK_ERROR)) {
            String networkErrorMessage = (String) params.get(EventKey.NETWORK_ERROR);
            Toast.makeText(getActivity(), networkErrorMessage, Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            dealerDetails = (DealerContactDetails) params.get(EventKey.DEALER);
            // The dealer is stored before the action bar and subclass panels are refreshed, so
            // they can read dealerDetails.
            updateActionBarConfig();

            populateContactPanel();
            showHideStockButton();
            showHideAboutThisDealerLink();
        }
    }

    /**
     * Only shows the link, never hides it, so it stays in its layout state unless the dealer has a
     * profile or services.
     */
    private void showHideAboutThisDealerLink() {
        View link = findViewById(R.id.about_this_dealer_link);
        if (dealerDetails != null) {
            Dealer dealer = dealerDetails.getDealer();
            if ((dealer.hasDealerProfile() || dealer.hasDealerServices()) && link != null) {
                link.setVisibility(View.VISIBLE);
                link.setOnClickListener(aboutThisDealerClickListener);
            }
        }
    }

    private Bundle getAboutThisDealerArgs() {
        Bundle args = new Bundle();
        // The dealer goes under keyDealer, along with a default action bar configuration.
        args.putSerializable("keyDealer", dealerDetails.getDealer());
        args.putSerializable("ActionBarConfigKey", new ActionBarConfiguration());
        return args;
    }

    @Override
    protected void doResume() {
        // Criteria are reloaded from the search manager on every resume, and the service binding
        // here pairs with the unbind in doPause.
        searchCriteria = getSearchManager().getSearchCriteria();
        pageManager.setSearchCriteria(searchCriteria);
        pageManager.bindService(getApplication().getSearchService());
        pageAdapter.setSearchCriteria(searchCriteria);

        if (getResultsViewCount() > 0) {
            pageAdapter.notifyDataSetChanged();
        }

        // After a rotation firstLoad is restored as false, so the contact panel is rebuilt from
        // the restored dealerDetails without new requests.
        if (!firstLoad || searchCriteria == null) {
            populateContactPanel();
        } else {
            requestDealer();
            requestSearchResults();
        }

        showHideStockButton();
        selectStockChannel(selectedStockChannel);
        showHideAboutThisDealerLink();
        firstLoad = false;
    }

    protected void setDealerDistanceText(Dealer dealer, TextView distanceAwayView) {
        // A non-blank distance string "X" is shown as "X away". Otherwise the show_location text
        // appears.
        String distanceAwayString = dealer.getDistanceAway();

        if (StringUtils.isNotBlank(distanceAwayString)) {
            distanceAwayView.setText(distanceAwayString + " away");
        } else {
            distanceAwayView.setText(R.string.show_location);
        }
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> params) {
        // Each case here matches an event registered in getEventsToListenFor.
        switch (event) {
            case DEALER_RETRIEVED:
                loadDealer(params);
                break;
            case UPDATE_SEARCH_COMPONENTS:
                updateSearchResults((SearchCriteria) params.get(EventKey.SEARCH_CRITERIA));
                break;
            case SAVE_ADVERT_COMPLETE:
                // An ADVERT_ID in the parameters marks a successful save. Otherwise the network
                // error text is shown.
                if (params.containsKey(EventKey.ADVERT_ID)) {
                    changeSaveAdvertText(true);
                } else {
                    String errorMessage = (String) params.get(EventKey.NETWORK_ERROR);
                    showNetworkError(errorMessage);
                }
                break;
            case REMOVE_ADVERT_COMPLETE:
                changeSaveAdvertText(false);
                break;
            case CANCEL_SEARCH:
            case ERROR_FETCHING_RESULTS_PAGE:
                handleCancelledSearch(params);
                break;
            case RELOAD_FETCHING_RESULTS_PAGE:
                // A page reload shows the loading state again and marks a search as running.
                setLoadingState(LoadingState.LOADING, getView());
                searchInProgress = true;
                break;
            case RESULTS_PAGE_RETRIEVED:
                populateSearchResults(pageManager);
                break;
            default:
                break;
        }
    }

    /**
     * The phone number comes from dealerDetails at click time, while link tracking uses the dealer
     * passed in.
     */
    protected View.OnClickListener phoneNumberListener(final Dealer dealer, final boolean isInventory) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<EventKey, Object> params = new HashMap<>();
                params.put(EventKey.PHONE_NUMBER, dealerDetails.getAdvertiserPhoneClean());
                params.put(EventKey.LINK_TRACK_DATA, LinkTracker.callDealerFromDealerStock(dealer, channel, isInventory));
                params.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.CLICK_TO_CALL));
                fireEvent(SystemEvent.LAUNCH_DIALER, params);
            }
        };
    }

    /**
     * Opens the given link through OPEN_WEB_PAGE and attaches link and ODS tracking data.
     */
    protected View.OnClickListener websiteListener(final Dealer dealer, final String websiteLink) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<EventKey, Object> params = new HashMap<>();
                params.put(EventKey.URL, websiteLink);
                params.put(EventKey.LINK_TRACK_DATA, LinkTracker.viewWebsiteFromDealerStock(dealer, channel));
                params.put(EventKey.ODS_TRACK_DATA, getODSTrackData(HandsetEvent.DEALER_WEBSITE_CLICK));
                fireEvent(SystemEvent.OPEN_WEB_PAGE, params);
            }
        };
    }

    /**
     * True only when a dealer is loaded, has a group ID and has the group product.
     */
    protected boolean isNationwideDealer() {
        return dealerDetails != null &&
                dealerDetails.getDealer().getGroupId() != null &&
                dealerDetails.getDealer().hasGroupIdProduct();
    }

    @Override
    public void doPause() {
        // Null-checked because onDestroy clears pageManager.
        if (pageManager != null) {
            pageManager.unbindService();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read in restoreState. The page manager adds its own state to the
        // same Bundle.
        if (outState != null) {
            outState.putSerializable("keyDealerContactDetails", dealerDetails);
            outState.putSerializable("keyStockChannel", selectedStockChannel);
            outState.putBoolean("keyFirstLoad", firstLoad);
            outState.putSerializable("keySortOptionModel", sortOptionModel);
            outState.putSerializable("keySearchRunning", searchInProgress);

            if (pageManager != null) {
                pageManager.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        // Turns off the save action for this page.
        ActionBarConfiguration actionBarConfig = new ActionBarConfiguration();
        actionBarConfig.saveEnabled = false;
        return actionBarConfig;
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        // Must list every event that onEvent handles, or that case is never reached.
        List<SystemEvent> eventsToListenFor = new ArrayList<>();
        eventsToListenFor.add(SystemEvent.DEALER_RETRIEVED);
        eventsToListenFor.add(SystemEvent.UPDATE_SEARCH_COMPONENTS);
        eventsToListenFor.add(SystemEvent.SAVE_ADVERT_COMPLETE);
        eventsToListenFor.add(SystemEvent.REMOVE_ADVERT_COMPLETE);
        eventsToListenFor.add(SystemEvent.RESULTS_PAGE_RETRIEVED);
        eventsToListenFor.add(SystemEvent.ERROR_FETCHING_RESULTS_PAGE);
        eventsToListenFor.add(SystemEvent.RELOAD_FETCHING_RESULTS_PAGE);
        eventsToListenFor.add(SystemEvent.CANCEL_SEARCH);

        return eventsToListenFor;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled with the view; populateSearchResults checks for null before using it.
        sortOptionView = null;
    }

    @Override
    public void onDestroy() {
        // Drops references to the adapter, manager, dealer, criteria and listeners when the
        // fragment is destroyed.
        super.onDestroy();

        pageAdapter = null;
        sortOptionModel = null;
        selectedStockChannel = null;
        pageManager = null;
        dealerDetails = null;
        channel = null;
        selectedStockChannel = null;
        searchCriteria = null;
        localStockClickListener = null;
        nationalStockClickListener = null;
        emailClickListener = null;
        sortOptionClickListener = null;
    }
}
