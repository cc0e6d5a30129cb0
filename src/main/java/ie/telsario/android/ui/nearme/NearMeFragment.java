/*
 * Hosts the near-me dealer search and swaps a list child fragment and a map child fragment into
 * one container, handing both the same NearMeViewModel instance. postNavResume starts the flow: it
 * copies the current criteria, asks for a new dealer search when nothing is loaded, and requests
 * the device location when the criteria lack a valid one. Event-bus results then come back through
 * onEvent, which stores dealers in the view model and refreshes whichever child is showing. The
 * view model survives recreation through the saved-state bundle; the child fragment references are
 * dropped on pause and rebuilt on resume.
 */
package ie.telsario.android.ui.nearme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.helpers.NavigationHelper;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.TrackingUtil;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.link.LinkTrackData;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.TCSearchCriteriaFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.fpa.advertiser.AdvertiserHelper;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.results.LoadingState;
import ie.telsario.android.ui.search.SearchManager;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.FragmentHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class NearMeFragment extends TCSearchCriteriaFragment {
    private NearMeListFragment nearMeListFragment;
    private NearMeMapFragment nearMeMapFragment;
    private NearMeViewModel nearMeViewModel;
    /**
     * Set only by postNavResume, so LOCATION_RETRIEVED is acted on only when this fragment asked
     * for the location.
     */
    private boolean requestingLocation;
    /**
     * When true, onCreateView runs postNavResume itself as soon as the view is inflated.
     */
    private boolean creatingFromNavHelper = false;

    public void setCreatingFromNavHelper(boolean creating){
        this.creatingFromNavHelper = creating;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The key "nearMeViewModel" matches the one written in onSaveInstanceState, so dealers and
        // view mode survive recreation.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("nearMeViewModel")) {
            nearMeViewModel = (NearMeViewModel) savedInstanceState
                    .getSerializable("nearMeViewModel");
        }

        // A fresh model starts in list mode.
        if (null == nearMeViewModel) {
            nearMeViewModel = new NearMeViewModel();
            nearMeViewModel.setShowingListView(true);
        }
        // Google Play availability is refreshed on every view creation, so a restored model never
        // keeps a stale value.
        nearMeViewModel.setGooglePlayAvailable(getApplication()
                .isGooglePlayAvailable());
        View view = inflater.inflate(R.layout.fragment_nearme, container, false);
        if(creatingFromNavHelper) postNavResume();
        return view;
    }

    @Override
    public void onEvent(SystemEvent systemEvent,
                        Map<EventKey, Object> eventParams) {
        switch (systemEvent) {
            case DEALERS_RETRIEVED:

                setupDealerList(eventParams);
                break;

            case MORE_DEALERS_RETRIEVED:
                addDealers(eventParams);
                break;

            case LOCATION_RETRIEVED:
                // The flag is cleared after the switch whatever the outcome, so any later location
                // events are ignored until postNavResume asks again.
                if (requestingLocation) {
                    SearchLocation searchLocation = (SearchLocation) eventParams
                            .get(EventKey.LOCATION);

                    // A found location replaces the criteria with a near-me search around it;
                    // otherwise the current results are shown, on the map when Play services allow
                    // it.
                    if (searchLocation != null && searchLocation.isFound()) {
                        SearchCriteria searchCriteria = SearchCriteria
                                .createNearMeSearchCriteria(searchLocation);

                        nearMeViewModel.setSearchCriteria(searchCriteria);

                        fireEvent(SystemEvent.REQUEST_NEW_DEALERS_SEARCH,
                                EventBus.createEventParam(EventKey.SEARCH_CRITERIA,
                                        searchCriteria));
                    } else {
                        if (nearMeViewModel.isGooglePlayAvailable()) {
                            addMapFragment();
                        } else {
                            addListFragment();
                        }
                    }
                }
                requestingLocation = false;
                break;

            case TOGGLE_NEAR_ME_VIEW:
                // The tracked boolean is the view being switched to: leaving the list reports
                // false, then the map fragment is added.
                if (nearMeViewModel.isShowingListView()) {

                    LinkTracker.trackToggleNearMeView(getEventBus(), false);
                    addMapFragment();
                }

                else {

                    LinkTracker.trackToggleNearMeView(getEventBus(), true);
                    addListFragment();
                }
                // Runs after the switch, so the page is tracked with the new view mode.
                PageTracker.trackNearMe(getEventBus(), nearMeViewModel
                        .isShowingListView(), nearMeViewModel
                        .getSearchCriteria());
                break;

            case RESET_NEARME_SEARCH_FORM:

                // Rebuilds the criteria from scratch and keeps only the selected location.
                SearchLocation selectedLocation =
                        nearMeViewModel.getSearchCriteria().getLocation();

                nearMeViewModel.setSearchCriteria(
                        SearchCriteria.createNearMeSearchCriteria(selectedLocation));
                break;

        }

    }

    private void addDealers(Map<EventKey, Object> eventParams) {
        updateDealerList(eventParams, true);
    }

    /**
     * The page is tracked only when both the criteria and a network result are present, so error
     * or reload events skip tracking but still reach updateDealerList.
     */
    private void setupDealerList(Map<EventKey, Object> eventParams) {
        if (eventParams.containsKey(EventKey.SEARCH_CRITERIA)
                && eventParams.containsKey(EventKey.NETWORK_RESULT)) {

            PageTracker.trackNearMe(getEventBus(), nearMeViewModel
                            .isShowingListView(),
                    (SearchCriteria) EventBus.getParameter(
                            EventKey.SEARCH_CRITERIA, eventParams));
        }

        updateDealerList(eventParams, false);
    }

    /**
     * Handles three outcomes in order of precedence: a network error, a reload marker, then a
     * result. addToExistingResults separates a next-page append from a fresh search.
     */
    private void updateDealerList(Map<EventKey, Object> eventParams,
                                  boolean addToExistingResults) {

        if (eventParams.containsKey(EventKey.NETWORK_ERROR)) {
            String message = (String) eventParams.get(EventKey.NETWORK_ERROR);
            AndroidUtils.displayPopUpMessage(getActivity(), message,
                    true);

            // For a fresh search the error leaves an empty list with the no-results state, and the
            // in-flight flag is cleared.
            if (!addToExistingResults) {
                showNoResults();
                nearMeViewModel.setRequestingDealers(false);
            }
        } else if (eventParams.containsKey(EventKey.RELOAD)) {

            // A reload marks a request as in flight; for a fresh search the list shows its loading
            // state if the list fragment exists.
            nearMeViewModel.setRequestingDealers(true);
            if (!addToExistingResults && nearMeListFragment != null) {

                nearMeListFragment.setLoadingState(LoadingState.LOADING,
                        getView());
            }
        } else {
            // Clearing the flag lets NearMeListAdapter fire the next page request when later rows
            // are bound.
            nearMeViewModel.setRequestingDealers(false);

            DealerContactDetailsList dealerContactDetailsList = (DealerContactDetailsList) eventParams
                    .get(EventKey.NETWORK_RESULT);

            if (dealerContactDetailsList != null) {

                if (addToExistingResults) {
                    nearMeViewModel.addDealers(dealerContactDetailsList);
                } else {
                    // A fresh result replaces the stored list together with the criteria that
                    // produced it.
                    nearMeViewModel
                            .setDealerContactDetailsList(
                                    dealerContactDetailsList,
                                    (SearchCriteria) eventParams
                                            .get(EventKey.SEARCH_CRITERIA));
                }

            }
            // Called even when the result is null, so an existing child still redraws.
            updateView(dealerContactDetailsList, addToExistingResults);
        }
    }

    /**
     * Makes sure a list fragment exists before telling it to redraw as a fresh result.
     */
    private void showNoResults() {
        if (nearMeListFragment == null) {
            addListFragment();
        }
        nearMeListFragment.updateView(false);
    }

    /**
     * With no child showing, the list is added. Otherwise the list is refreshed when it is the
     * current mode or Play services are absent. The map is updated only when it exists and the
     * data is an append or holds a dealer with a displayable address; otherwise the view falls
     * back to the list.
     */
    private void updateView(DealerContactDetailsList dealerContactDetailsList,
                            boolean addToExistingResults) {
        if (nearMeMapFragment == null && nearMeListFragment == null) {
            addRelevantFragment(dealerContactDetailsList);
        } else {
            if (nearMeViewModel.isShowingListView()
                    || !nearMeViewModel.isGooglePlayAvailable()) {

                nearMeListFragment.updateView(addToExistingResults);
            } else {
                if (nearMeMapFragment != null
                        && (addToExistingResults || (dealerContactDetailsList != null
                        && dealerContactDetailsList.hasAddressDisplayableDealer()))) {
                    nearMeMapFragment.updateView(dealerContactDetailsList,
                            addToExistingResults);
                } else {
                    addListFragment();
                }
            }
        }
    }

    private void addRelevantFragment(
            DealerContactDetailsList dealerContactDetailsList) {

        addListFragment();

    }

    /**
     * Does nothing without Play services or when the map is already showing. Otherwise it looks up
     * the map fragment, gives it the shared view model, removes the list and adds the map into the
     * container. It then clears the list reference and records map mode, so calls to this method
     * and addListFragment alternate cleanly.
     */
    private void addMapFragment() {
        if (nearMeViewModel.isGooglePlayAvailable() && nearMeMapFragment == null) {

            nearMeMapFragment = FragmentHelper.findFragment(
                    getFragmentManager(), NearMeMapFragment.class);

            nearMeMapFragment.setNearMeViewModel(nearMeViewModel);

            FragmentHelper.removeFragment(getFragmentManager(),
                    NearMeListFragment.class);

            FragmentHelper.addFragmentToContainer(getFragmentManager(),
                    nearMeMapFragment, R.id.view_container);

            nearMeListFragment = null;
            nearMeViewModel.setShowingListView(false);
        }
    }

    /**
     * Mirror of addMapFragment without a Play services check, so the list is the fallback that can
     * always be shown.
     */
    private void addListFragment() {

        if (nearMeListFragment == null) {

            nearMeListFragment = FragmentHelper.findFragment(
                    getFragmentManager(), NearMeListFragment.class);

            nearMeListFragment.setNearMeViewModel(nearMeViewModel);

            FragmentHelper.removeFragment(getFragmentManager(),
                    NearMeMapFragment.class);

            FragmentHelper.addFragmentToContainer(getFragmentManager(),
                    nearMeListFragment, R.id.view_container);
            nearMeMapFragment = null;
            nearMeViewModel.setShowingListView(true);
        }
    }

    /**
     * Removes both children and drops their references so postNavResume re-adds the right one. The
     * in-flight flag is cleared so paging can restart after resume.
     */
    @Override
    protected void doPause() {

        FragmentHelper.removeFragment(getFragmentManager(),
                NearMeMapFragment.class);
        FragmentHelper.removeFragment(getFragmentManager(),
                NearMeListFragment.class);
        nearMeListFragment = null;
        nearMeMapFragment = null;
        nearMeViewModel.setRequestingDealers(false);

    }

    @Override
    public void postNavResume() {

        TrackingUtil.updateViewOrigin(ViewOrigin.NEAR_ME);

        // Criteria from the base class overwrite those in the view model on each resume.
        SearchCriteria searchCriteria = getSearchCriteria();
        SearchLocation searchLocation = null;
        if (searchCriteria != null) {

            nearMeViewModel.setSearchCriteria(searchCriteria);
            searchLocation = searchCriteria.getLocation();
        }
        // With no dealers loaded the criteria are reset and a new search is fired; otherwise the
        // stored results are shown again in the saved view mode.
        if (nearMeViewModel == null
                || nearMeViewModel.getDealerContactDetailsList().isEmpty()) {

            if (searchCriteria != null) {
                searchCriteria.reset();
                fireEvent(SystemEvent.REQUEST_NEW_DEALERS_SEARCH,
                        EventBus.createEventParam(EventKey.SEARCH_CRITERIA,
                                searchCriteria));
            }

        } else {
            if (nearMeViewModel.isShowingListView()
                    || !nearMeViewModel.isGooglePlayAvailable()) {

                addListFragment();
            } else {
                addMapFragment();
            }
        }

        // A missing or invalid location triggers a location request; the flag routes the
        // LOCATION_RETRIEVED reply into onEvent.
        if (searchLocation == null || !searchLocation.isValid()) {
            requestingLocation = true;
            fireEvent(SystemEvent.REQUEST_LOCATION);
        }
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        ActionBarConfiguration configuration = new ActionBarConfiguration();
        configuration.saveEnabled = false;
        return configuration;
    }

    @Override
    protected NavigationRoute getNavigationRoute() {
        return NavigationRoute.DEALERS;
    }

    /**
     * These are the five events handled in onEvent.
     */
    @Override
    public List<SystemEvent> getEventsToListenFor() {
        return Arrays.asList(SystemEvent.DEALERS_RETRIEVED,
                SystemEvent.MORE_DEALERS_RETRIEVED,
                SystemEvent.LOCATION_RETRIEVED, SystemEvent.TOGGLE_NEAR_ME_VIEW,
                SystemEvent.RESET_NEARME_SEARCH_FORM);
    }

    /**
     * Acts only for dealers with the stock view product. It builds criteria for that dealer's
     * stock starting at page 1 and fires the launch event on the bus. The same parameters also go
     * straight to the SearchManager instance when one exists, and then the dealer stock fragment
     * is opened.
     */
    public static void viewDealerStock(EventBus eventBus, Dealer dealer, SearchCriteria currentCriteria, LinkTrackData linkTrackData, FragmentManager fManager, Boolean isTablet) {
        if(dealerHasStockViewProduct(dealer, Channel.CARS)){
            SearchCriteria searchCriteria = AdvertiserHelper.buildCriteriaForDealerStock(currentCriteria, dealer.getId());
            searchCriteria.setPageNumber(1);

            Map<EventKey, Object> params = new HashMap<>();
            params.put(EventKey.SEARCH_CRITERIA, searchCriteria);
            params.put(EventKey.LINK_TRACK_DATA, linkTrackData);

            eventBus.activateSystemEvent(SystemEvent.LAUNCH_DEALER_STOCK_ACTIVITY, params);

            SearchManager sm = SearchManager.getInstance();
            if(sm != null) sm.onEvent(SystemEvent.LAUNCH_DEALER_STOCK_ACTIVITY, params);
            NavigationHelper.Companion.launchDealerStockViewFragment(fManager);
        }
        return;
    }

    /**
     * A null dealer counts as having no stock view product.
     */
    public static boolean dealerHasStockViewProduct(Dealer dealer, Channel channel) {
        if (dealer != null && dealer.hasDealerStockViewProduct())
            return true;
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putSerializable("nearMeViewModel",
                    nearMeViewModel);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; the next onCreateView restores it from saved state or creates a
        // new one.
        nearMeViewModel = null;
    }


}
