/*
 * Shows search results in a list or a grid, fed by a shared SearchResultsPageManager that holds
 * the fetched pages and by events from the event bus. onCreate restores two flags (startNewSearch,
 * searchRunning) and the sort model. onActivityCreated connects the list and grid adapters to the
 * page manager. postNavResume binds the search service and, based on those flags, asks for the
 * last search to run, redisplays loaded pages, or shows the empty message. onEvent then reacts to
 * page retrieval, cancellation, errors and save/remove results by switching the spinner, sort
 * header and empty message. Subclasses supply the channel, which picks the wording and navigation
 * for saved-advert messages.
 */
package ie.telsario.android.ui.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TrackingUtil;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.ui.TCSearchCriteriaFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.results.page.SearchResultsPageAdapter;
import ie.telsario.android.ui.results.page.SearchResultsPageManager;
import ie.telsario.android.ui.results.page.SearchResultsRecyclerPageAdapter;
import ie.telsario.android.ui.search.SearchManager;
import ie.telsario.android.ui.sort.SortOptionModel;
import ie.telsario.android.ui.sort.SortOptionView;
import ie.telsario.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSearchResultsFragment extends TCSearchCriteriaFragment {

    /**
     * Marker values passed to changeSaveAdvertText to choose which snackbar to show; they are
     * compared with equals and never shown to the user.
     */
    private static final String REMOVED_ADVERT = "Removed";
    private static final String SAVED_ADVERT = "Saved";

    private static final String SEARCH_RUNNING_KEY = "searchRunningKey";
    private static final String START_SEARCH_KEY = "startingSearchKey";

    /**
     * Bundle that doPause fills. When onCreate runs again on this same instance, it takes
     * precedence over the system's savedInstanceState.
     */
    private Bundle fragmentState = null;
    private SortOptionModel sortOptionModel;
    private SortOptionView sortOptionView;
    private View spinner;
    private View backgroundText;
    private View padding;
    protected ListView resultsView;
    protected RecyclerView recyclerView;
    private ActionBarConfiguration configuration;
    private SearchResultsPageAdapter pageAdapter;
    private SearchResultsRecyclerPageAdapter recyclerPageAdapter;
    private boolean searchRunning;
    private boolean startNewSearch;
    private SearchResultsPageManager pageManager;
    private ListViewState listViewState;
    protected SearchCriteria searchCriteria;
    private FloatingHeaderTouchListener floatingHeaderTouchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fragmentState == null) {
            fragmentState = savedInstanceState;
        }

        if (fragmentState != null) {
            sortOptionModel = (SortOptionModel) fragmentState.getSerializable("keySortOptionModel");
            listViewState = (ListViewState) fragmentState.getSerializable("keyScrollViewState");
            searchRunning = fragmentState.getBoolean(SEARCH_RUNNING_KEY);
            // Defaults to true when the key is missing, so a bundle written before this flag
            // existed still starts a search on resume.
            startNewSearch = fragmentState.getBoolean(START_SEARCH_KEY, true);
        } else {
            startNewSearch = true;
        }
        // Built after fragmentState is chosen, so the page manager can restore the pages it wrote
        // into that same bundle in onSaveInstanceState.
        pageManager = getPageManager(fragmentState);

        configuration = getActionBarConfiguration();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            if (resultsView != null) {
                // Only the list's scroll position is saved; the grid's position is not kept here.
                outState.putSerializable("keyScrollViewState", AndroidUtils.getListViewState(resultsView));
            }
            
            outState.putBoolean(SEARCH_RUNNING_KEY, searchRunning);
            outState.putBoolean(START_SEARCH_KEY, startNewSearch);

            if (sortOptionModel != null) {
                outState.putSerializable("keySortOptionModel", sortOptionModel);
            }

            if (pageManager != null) {
                // The page manager adds its own page data to the same bundle; getPageManager reads
                // it back through the restoring constructor.
                pageManager.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            // A layout may hold either the list or the grid, so every later use of resultsView or
            // recyclerView is null-checked.
            resultsView = (ListView) view.findViewById(android.R.id.list);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerList);
            sortOptionView = (SortOptionView) view.findViewById(R.id.search_results_header);
            spinner = view.findViewById(R.id.searchPerformSpinner);
            backgroundText = view.findViewById(R.id.noResultsMessage);
            padding = view.findViewById(R.id.padding);
            floatingHeaderTouchListener = new FloatingHeaderTouchListener(getActivity(), sortOptionView, padding, resultsView);
        }
        if (resultsView != null) {
            pageAdapter = new SearchResultsPageAdapter(getApplication(), pageManager);
            resultsView.setAdapter(pageAdapter);
            resultsView.setOnItemClickListener(pageAdapter);
        }
        if (recyclerView != null) {
            recyclerPageAdapter = new SearchResultsRecyclerPageAdapter(getApplication(), pageManager);
            int cols = getApplication().getResources().getInteger(R.integer.search_results_columns);
            GridLayoutManager manager = new GridLayoutManager(getApplication(), cols);
            recyclerPageAdapter.setColumnCount(cols);
            recyclerView.setAdapter(recyclerPageAdapter);
            recyclerView.setLayoutManager(manager);
            // Spacing of 4 between cells, computed against the grid's span count.
            recyclerView.addItemDecoration(new GridLayoutSpacingDecoration(4, manager.getSpanCount()));
            // Banner and featured-dealer positions take 2 spans and all others take 1. With 2
            // columns a banner fills a whole row; with 3 columns it fills two thirds of a row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (pageManager.isBannerPosition(position)) {
                        return 2;
                    } else if (pageManager.isFeaturedDealerPosition(position)) {
                        return 2;
                    }
                    return 1;
                }
            });
        }

        // Pages and criteria can both still be present on this instance when the view is rebuilt,
        // so they are shown at once and the saved scroll position is reapplied.
        if (pageManager.hasPages() && searchCriteria != null) {
            populateSearchResults();
            if (listViewState != null && resultsView != null) {
                listViewState.restore(resultsView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_results, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view references and criteria are dropped here; the page manager and sort model live
        // until onDestroy so a rebuilt view can reuse them.
        sortOptionView = null;
        resultsView = null;
        spinner = null;
        backgroundText = null;
        searchCriteria = null;
        padding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        configuration = null;
        pageAdapter = null;
        sortOptionModel = null;
        pageManager = null;
        listViewState = null;
        floatingHeaderTouchListener = null;
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        // Every event added here has a matching case in onEvent; an event left out here is never
        // delivered to it.
        List<SystemEvent> events = new ArrayList<>();
        events.add(SystemEvent.UPDATE_SEARCH_COMPONENTS);
        events.add(SystemEvent.SAVE_ADVERT_COMPLETE);
        events.add(SystemEvent.REMOVE_ADVERT_COMPLETE);
        events.add(SystemEvent.CANCEL_SEARCH);
        events.add(SystemEvent.RESULTS_PAGE_RETRIEVED);
        events.add(SystemEvent.ERROR_FETCHING_RESULTS_PAGE);
        events.add(SystemEvent.LAUNCH_FULL_PAGE_AD);
        events.add(SystemEvent.LAUNCH_DEALER_STOCK_ACTIVITY);
        events.add(SystemEvent.RELOAD_FETCHING_RESULTS_PAGE);
        return events;
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> eventParams) {
        switch (event) {
            case UPDATE_SEARCH_COMPONENTS:
                updateSearchComponents();
                break;
            case SAVE_ADVERT_COMPLETE:
                // An ADVERT_ID parameter means the save succeeded; otherwise the NETWORK_ERROR
                // string is shown as a pop-up.
                if (eventParams.containsKey(EventKey.ADVERT_ID)) {
                    changeSaveAdvertText(SAVED_ADVERT);
                } else {
                    showNetworkError((String) eventParams.get(EventKey.NETWORK_ERROR));
                }
                break;
            case REMOVE_ADVERT_COMPLETE:
                changeSaveAdvertText(REMOVED_ADVERT);
                break;
            case CANCEL_SEARCH:
            case ERROR_FETCHING_RESULTS_PAGE:
                // Cancellation and fetch errors take the same path: show any message, clear the
                // flags and show the empty view if nothing was loaded.
                handleCancelledSearch(eventParams);
                break;
            case RESULTS_PAGE_RETRIEVED:
                populateSearchResults();
                break;
            case LAUNCH_FULL_PAGE_AD:
            case LAUNCH_DEALER_STOCK_ACTIVITY:
                // Before leaving for a full-page ad or a dealer's stock, the page manager's last
                // requested page is reset.
                resetLastRequestedPage();
                break;
            case RELOAD_FETCHING_RESULTS_PAGE:
                // The spinner is shown and the empty message hidden while a page is fetched again.
                spinner.setVisibility(View.VISIBLE);
                backgroundText.setVisibility(View.GONE);
                break;
        }
    }

    private void resetLastRequestedPage() {
        if (pageManager != null) {
            pageManager.resetLastRequestedPage();
        }
    }

    private void handleAccountChange() {
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
        if (recyclerPageAdapter != null) {
            recyclerPageAdapter.notifyDataSetChanged();
        }
    }

    private void showNetworkError(String errorMessage) {
        AndroidUtils.displayPopUpMessage(getActivity(), errorMessage, true);
    }

    private void handleCancelledSearch(Map<EventKey, Object> eventParams) {
        // The message is taken from the ERROR parameter and is shown only when it is not blank.
        String message = (String) EventBus.getParameter(EventKey.ERROR, eventParams);
        if (StringUtils.isNotBlank(message)) {
            AndroidUtils.displayPopUpMessage(getActivity(), message, false);
        }

        // Both flags are cleared so the next resume shows the current state instead of re-running
        // the search, and before the empty view, which waits while a new search is pending.
        searchRunning = false;
        startNewSearch = false;

        // If some pages were already loaded, they stay on screen and only the flags change.
        if (pageManager.getCount() == 0) {
            prepareViewForNoResults();
        }
    }

    @Override
    public void postNavResume() {
        TrackingUtil.updateViewOrigin(ViewOrigin.SEARCH);
        // Criteria are read again on every resume, so changes made on other screens are picked up
        // here.
        searchCriteria = getSearchCriteria();
        if (startNewSearch) {
            // A fresh search always starts from page 1, whatever page the stored criteria last
            // pointed at.
            searchCriteria.setPageNumber(1);
        }
        // The page manager gets the criteria before binding, and RUN_LAST_SEARCH is handed to it
        // rather than fired directly, tied to the service bound here.
        pageManager.setSearchCriteria(searchCriteria);
        pageManager.bindService(getApplication().getSearchService());
        if (pageAdapter != null) {
            pageAdapter.setSearchCriteria(searchCriteria);
        }
        if (recyclerPageAdapter != null) {
            recyclerPageAdapter.setSearchCriteria(searchCriteria);
        }

        //Is first time opening the screen? Start a new search
        if (startNewSearch && searchCriteria.isValid()) {
            updateUIForStartingSearch();
            // Cleared right away so that a later resume takes the else branch instead of starting
            // the search again.
            startNewSearch = false;
            pageManager.fireEventOnServiceConnected(SystemEvent.RUN_LAST_SEARCH);
        } else {
            // searchRunning still true means the earlier search never delivered its first page
            // (for example it was paused mid-flight), so it is run again.
            if (searchRunning) {
                updateUIForStartingSearch();
                pageManager.fireEventOnServiceConnected(SystemEvent.RUN_LAST_SEARCH);
            } else if (pageManager.hasPages()) {
                prepareViewForResults();
                if (listViewState != null && resultsView != null) {
                    listViewState.restore(resultsView);
                }
            } else {
                prepareViewForNoResults();
            }
            // Reached only when a new search was wanted but the criteria are invalid. The
            // CANCEL_SEARCH event comes back to this fragment, where handleCancelledSearch clears
            // both flags and shows the empty view.
            if (startNewSearch) {
                fireEvent(SystemEvent.CANCEL_SEARCH);
            }
        }

        if (resultsView != null) {
            // Adapters are refreshed only when rows are already on screen, so rows redraw with
            // current data after the return.
            if (resultsView.getCount() > 0) {
                pageAdapter.notifyDataSetChanged();
            }
        }
        if (recyclerView != null) {
            if (recyclerView.getChildCount() > 0) {
                recyclerPageAdapter.notifyDataSetChanged();
            }
        }
        AppPreferences applicationPreferences = getApplication().getApplicationPreferences();
        // The tooltip shows at most once: the preference is set to false right after it is
        // displayed.
        if (searchCriteria.isFromSavedSearch() && applicationPreferences.shouldShowRecentlyListedTooltip()) {
            AndroidUtils.displayPopUpMessage(getActivity(), "Most recently listed vehicles appear at the top", false);
            applicationPreferences.saveMostRecentlyListedTooltipStatus(false);
        }
        updateActionBarConfig();
    }

    @Override
    public void doPause() {
        // A fresh snapshot is taken on each pause, so onCreate on this instance restores the state
        // as it was at the last pause.
        fragmentState = new Bundle();
        onSaveInstanceState(fragmentState);
        if (pageManager != null) {
            pageManager.unbindService();
        }
    }

    private void populateSearchResults() {
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
        if (recyclerPageAdapter != null) {
            recyclerPageAdapter.notifyDataSetChanged();
        }
        // Only the first page decides between results and the empty view and clears both flags;
        // later pages just refresh the adapters.
        if (pageManager.isFirstPage()) {
            if (pageManager.getCount() > 0) {
                prepareViewForResults();
            } else {
                prepareViewForNoResults();
            }
            updateActionBarConfig();
            startNewSearch = false;
            searchRunning = false;
        }

        if ( resultsView != null) {
            // Posted so the check runs after the new rows are laid out. If the list cannot scroll,
            // the floating-header touch listener is removed.
            resultsView.post(new Runnable() {
                @Override
                public void run() {
                    if (resultsView != null) {
                        resultsView.setOnTouchListener(SearchResultsViewHelper.Companion.listNotScrollable(resultsView) ? null : floatingHeaderTouchListener);
                    }
                }
            });
        }
    }

    private void changeSaveAdvertText(final String optText) {
        // Adapters are refreshed first so each row reflects the new saved state before the
        // snackbar appears.
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
        if (recyclerPageAdapter != null) {
            recyclerPageAdapter.notifyDataSetChanged();
        }
        Channel channel = getChannel();
        View view = getView();
        if (channel != null && view != null) {
            if (SAVED_ADVERT.equals(optText)) {
                // Car strings are the default; only BIKES and VANS replace them.
                int resourceId = R.string.car_saved;
                switch (channel) {
                    case BIKES:
                        resourceId = R.string.bike_saved;
                        break;
                    case VANS:
                        resourceId = R.string.van_saved;
                        break;
                }
                Snackbar.make(view, resourceId, Snackbar.LENGTH_LONG)
                .setAction(R.string.view_and_compare, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigationRoute route = NavigationRoute.SAVED_CARS;
                        // The channel is read again at click time, and the route follows the same
                        // car/bike/van mapping as the message.
                        switch (getChannel()) {
                            case BIKES:
                                route = NavigationRoute.SAVED_BIKES;
                                break;
                            case VANS:
                                route = NavigationRoute.SAVED_VANS;
                                break;
                        }
                        fireEvent(SystemEvent.OPEN_SAVED_CARS_PAGE,
                                EventBus.createEventParam(EventKey.NAVIGATION_ROUTE,
                                        route));
                    }
                })
                .setActionTextColor(getColour(R.color.blue))
                .show();
            } else if (REMOVED_ADVERT.equals(optText)) {
                int resourceId = R.string.car_removed;
                switch (channel) {
                    case BIKES:
                        resourceId = R.string.bike_removed;
                        break;
                    case VANS:
                        resourceId = R.string.van_removed;
                        break;
                }
                Snackbar.make(view, resourceId, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void prepareViewForNoResults() {
        // The sort header is always hidden. The spinner and empty message switch only when no new
        // search is pending, so the spinner keeps showing while a search is about to start.
        sortOptionView.setVisibility(View.GONE);
        if (!startNewSearch) {
            spinner.setVisibility(View.GONE);
            backgroundText.setVisibility(View.VISIBLE);
            togglePadding(false);
        }
    }

    protected abstract Channel getChannel();

    private SortOrderInfo initialiseSortOptionModel() {
        // Builds the sort model from the sort orders of the current route. When there are none it
        // returns null and leaves sortOptionModel as it was.
        SortOrderInfo sortOrders = getSearchManager().getSortOrders(getNavigationRoute());
        if (sortOrders != null) {
            List sortOptions = sortOrders.getAllSortOrders();
            // The raw list is copied into a SortOption array sized to the list.
            sortOptionModel = new SortOptionModel(getChannel(), (SortOption[]) sortOptions.toArray(new SortOption[sortOptions.size()]), R.plurals.resultsCount);
        }
        return sortOrders;
    }

    protected void prepareViewForResults() {

        // On the dealer stock route the existing criteria are kept and given the page manager's
        // item count as a string, e.g. 37 items gives "37".
        if (getNavigationRoute() != NavigationRoute.DEALER_STOCK_CARS) {
            this.searchCriteria = getSearchCriteria();
        } else {
            this.searchCriteria.setTotalCount(Integer.toString(pageManager.getCount()));
        }
        SortOrderInfo sortInfo = initialiseSortOptionModel();
        sortOptionView.init(sortOptionModel, sortOptionClickListener);
        sortOptionView.setSortOptionsAdapter(sortOptionModel.getSortAdapter());
        sortOptionView.setVisibility(View.VISIBLE);
        sortOptionView.setTotalCount(pageManager.getCount());
        // A sort key and order set explicitly in the criteria win; only when either is missing is
        // the default selection from the route's sort info used.
        SearchParameter sortKeyParameter = searchCriteria.getSearchParameter(SearchRefinement.SORT_KEY);
        SearchParameter sortOrderParameter = searchCriteria.getSearchParameter(SearchRefinement.SORT_ORDER);
        if (sortKeyParameter != null && sortOrderParameter != null) {
            SortOrderInfo.SortOrder selectedSortOrder = new SortOrderInfo.SortOrder();
            selectedSortOrder.setSortKey(sortKeyParameter.getValue());
            selectedSortOrder.setSortOrder(sortOrderParameter.getValue());
            sortOptionView.setSelectedSortOption(selectedSortOrder);
        } else if(sortInfo != null) {
            sortOptionView.setSelectedSortOption(sortInfo.getSelectedSortOrder());

        }
        sortOptionView.onResume(searchCriteria);

        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        if (backgroundText != null) {
            backgroundText.setVisibility(View.GONE);
        }

        // The padding under the floating header is shown only when the list is scrolled to the top
        // and the header is not hidden; the grid checks only the header.
        if (this.resultsView != null && this.resultsView.getFirstVisiblePosition() == 0) {
            if (floatingHeaderTouchListener != null && !floatingHeaderTouchListener.isHidden()) {
                togglePadding(true);
            }
        }

        if (this.recyclerView != null) {
            if (floatingHeaderTouchListener != null && !floatingHeaderTouchListener.isHidden()) {
                togglePadding(true);
            }
        }
        // Called for its side effect: it may enable saving and fire
        // UPDATE_ACTION_BAR_CONFIGURATION now that results exist.
        getActionBarConfiguration();
    }

    private void togglePadding(final boolean show) {
        if (padding != null) {
            padding.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateSearchComponents() {
        // Takes the latest criteria before resetting, so the new search runs with what was just
        // changed.
        searchCriteria = getSearchCriteria();
        updateUIForStartingSearch();
    }

    private SearchManager getSearchManager() {
        return getApplication().getSearchManager();
    }

    protected void updateUIForStartingSearch() {
        // Resets the page manager with the current criteria, empties both adapters, hides the sort
        // header, shows the spinner and sets searchRunning. The flag is cleared again when the
        // first page arrives or the search is cancelled.
        if (pageAdapter != null) {
            pageAdapter.updateBannerManager();
        }
        if (searchCriteria != null) {
            pageManager.setSearchCriteria(searchCriteria);
            pageManager.reset();
            if (pageAdapter != null) {
                pageAdapter.setSearchCriteria(searchCriteria);
                pageAdapter.notifyDataSetChanged();
            }
            if (recyclerPageAdapter != null) {
                recyclerPageAdapter.setSearchCriteria(searchCriteria);
                recyclerPageAdapter.notifyDataSetChanged();
            }
        }

        floatingHeaderTouchListener.reset();
        sortOptionView.setVisibility(View.GONE);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        if (backgroundText != null) {
            backgroundText.setVisibility(View.GONE);
        }
        togglePadding(false);
        this.searchRunning = true;
        getActionBarConfiguration();
    }

    /**
     * Only a choice that differs from the current selection updates the criteria and fires
     * RUN_NEW_SEARCH, so choosing the already selected option does nothing.
     */
    private AdapterView.OnItemSelectedListener sortOptionClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (sortOptionView == null) {
                return;
            }
            searchCriteria = getSearchCriteria();
            if (searchCriteria == null) {
                return;
            }
            if (sortOptionView.isNotSelected(position)) {

                SortOrderInfo.SortOrder sort = (SortOrderInfo.SortOrder) parent.getItemAtPosition(position);
                searchCriteria.setSortOrder(sort);

                sortOptionView.onSortOptionClicked(sort);
                sortOptionModel.setSelectedSortOption(sort);
                fireEvent(SystemEvent.RUN_NEW_SEARCH,
                        EventBus.createEventParam(EventKey.SEARCH_CRITERIA,
                                searchCriteria));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        // Created lazily. Saving is enabled and the configuration sent out only when there are
        // results and the search is not an SEO search; otherwise it is returned unchanged and
        // saveEnabled is not turned back off here.
        if (configuration == null) {
            configuration = new ActionBarConfiguration();
        }
        if (pageManager != null) {
            if (pageManager.getCount() > 0 && searchCriteria != null && !searchCriteria.isSeoSearch()) {
                configuration.saveEnabled = true;
                fireEvent(SystemEvent.UPDATE_ACTION_BAR_CONFIGURATION,
                        EventBus.createEventParam(EventKey.ACTION_BAR_CONFIGURATION,
                                configuration));
            }
        }
        return configuration;
    }

    public void reset() {
        // Both flags set to true make the next postNavResume start a fresh search from page 1 and
        // keep the spinner showing until then.
        this.startNewSearch = true;
        this.searchRunning = true;
        if (pageManager != null) {
            pageManager.reset();
        }
    }

    protected int numOfColumns() {
        // The same column count resource that onActivityCreated uses for the grid.
        return getApplication().getResources().getInteger(R.integer.search_results_columns);

    }

    protected SearchResultsPageManager getPageManager(Bundle savedInstanceState) {
        // A non-null bundle selects the constructor that restores saved pages; otherwise the
        // manager starts with no pages.
        if (savedInstanceState != null) {
           return new SearchResultsPageManager(savedInstanceState, getSearchCriteria(), getEventBus(), isTablet(), numOfColumns());
        } else {
            return new SearchResultsPageManager(getSearchCriteria(), getEventBus(), isTablet(), numOfColumns());
        }
    }
}
