/*
 * Shows a search form with two tabs, vehicle listings and dealers, and switches the form between
 * them. selectedTabPosition is the shared state: 0 maps to the SEARCH_CARS route and the main list
 * adapter, and 1 maps to DEALERS and the near-me adapter. The tab position also drives the footer
 * button text. doCreate first uses a preloaded route once, then the tab-derived route.
 * onCreateView installs the phone delegate and then builds the tabs, whose listener swaps the
 * adapter and criteria on each selection. The fragment also reacts to saved-search and sync events
 * by refreshing the saved searches shown in the main adapter.
 */
package ie.telsario.android.ui.search;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTrackData;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.adapter.MainSearchFormListAdapter;
import ie.telsario.android.ui.search.adapter.NearMeSearchFormListAdapter;
import ie.telsario.android.ui.search.delegate.PhoneSearchFormDelegate;
import ie.telsario.android.util.AndroidUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.text.WordUtils;

public class CombinedSearchFormFragment extends AbstractSearchFormFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the selected tab index and from which
     * onCreate reads it back.
     */
    private static final String KEY_SELECTED_TAB_POSITION = "keySelectedTabPosition";

    /**
     * 1 means the dealers tab and any other value means the vehicle tab; getNavigationRoute and
     * updateFooterPanel read it.
     */
    private int selectedTabPosition;
    /**
     * Holds whatever getNavigationRoute last returned; startNewSearch sends this value, not a
     * freshly computed one.
     */
    private NavigationRoute navigationRoute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment has a bundle, so a first creation keeps the default 0.
        if (savedInstanceState != null) {
            selectedTabPosition = savedInstanceState.getInt(KEY_SELECTED_TAB_POSITION);
        }
    }

    @Override
    protected void doCreate(int selectedPosition) {

        // A preloaded route other than VPC is validated and used exactly once, then reset to VPC
        // so later calls fall back to the tab-derived route.
        if (preloadedNavRoute != NavigationRoute.VPC) {

            getSearchManager().validateAndSetRoute(preloadedNavRoute);
            searchCriteria = getSearchManager().getSearchCriteria(preloadedNavRoute);
            preloadedNavRoute = NavigationRoute.VPC;
        } else {
            searchCriteria = getSearchManager().getSearchCriteria(getNavigationRoute());
        }

        // Reads the manager's route after the possible validateAndSetRoute above, so a preloaded
        // DEALERS route selects the near-me adapter with the fixed dealer refinements.
        if (getSearchManager().getNavigationRoute() == NavigationRoute.DEALERS) {
            listAdapter = new NearMeSearchFormListAdapter((AppCompatActivity) getActivity(), selectedPosition);
            listAdapter.setSearchRefinements(SearchFormContentProvider.getDealersNearMeOptions());
        } else {
            listAdapter = new MainSearchFormListAdapter((AppCompatActivity) getActivity(), selectedPosition, getChannel());
        }

        listAdapter.setSearchCriteria(searchCriteria);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A delegate set earlier is kept; the default is assigned before super.onCreateView runs.
        if (searchFormDelegate == null) {
            searchFormDelegate = new PhoneSearchFormDelegate();
        }

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Tabs are looked up inside the view the superclass returned, so this must follow that
        // call.
        setupSearchFormTabs(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.search_tabs);

            // With no tab view, nothing is saved and a restore leaves the position at 0.
            if (tabLayout != null) {
                outState.putInt(KEY_SELECTED_TAB_POSITION, tabLayout.getSelectedTabPosition());
            }
        }
    }

    @Override
    public NavigationRoute getNavigationRoute() {

        // Example: position 1 gives DEALERS, while 0 or any other value gives SEARCH_CARS.
        navigationRoute = NavigationRoute.SEARCH_CARS;

        if (selectedTabPosition == 1) {
            navigationRoute = NavigationRoute.DEALERS;
        }

        return navigationRoute;
    }

    private void setupSearchFormTabs(View v) {

        final TabLayout tabLayout = (TabLayout) v.findViewById(R.id.search_tabs);

        // On first load or without criteria the labels use CARS; otherwise they use the channel of
        // the current criteria's route.
        Channel channel = !isFirstLoad() && searchCriteria != null ? Channel.fromNavigationRoute(searchCriteria.getNavigationRoute()) : Channel.CARS;

        if (tabLayout != null) {
            try {
                tabLayout.setVisibility(View.VISIBLE);

                // Recomputed from the manager's route, so this replaces any position restored in
                // onCreate.
                if (getSearchManager().getNavigationRoute() == NavigationRoute.DEALERS) {
                    selectedTabPosition = 1;
                } else {
                    selectedTabPosition = 0;
                }

                // Clearing first keeps repeated view creation from stacking extra tabs.
                tabLayout.removeAllTabs();
                // The boolean selects exactly one of the two tabs; e.g. a pluralised name "vans"
                // becomes the label "Vans", and the second tab appends " dealers" to the
                // capitalised singular name.
                tabLayout.addTab(tabLayout.newTab().setText(WordUtils.capitalize(channel.getPluralisedName())), selectedTabPosition == 0);
                tabLayout.addTab(tabLayout.newTab().setText(WordUtils.capitalize(channel.getSingularName()) + " dealers"), selectedTabPosition == 1);
                // The listener is attached after the tabs are added, so the initial selection does
                // not run the adapter-swapping logic.
                tabLayout.setOnTabSelectedListener(new SearchFormTabChangeListener());

            } catch (Exception ex) {
                // Tab setup failures are ignored
            }
        }
    }

    @Override
    protected void startNewSearch() {
        // The event carrying the route is fired before runNewSearch; invalid or empty criteria
        // show their error in a popup instead.
        if (searchCriteria.isValidAndHasResults()) {
            fireEvent(SystemEvent.OPEN_SEARCH_RESULTS, EventBus.createEventParam(EventKey.NAVIGATION_ROUTE, navigationRoute));
            runNewSearch();
        } else {
            AndroidUtils.displayPopUpMessage(getActivity(), searchCriteria.getError(), true);
        }
    }

    @Override
    protected LinkTrackData getTrackData() {
        // The same tracking label is used whichever tab is active.
        return LinkTracker.runSearch("cars:near-me:search-form", true);
    }

    @Override
    protected void updateFooterPanel(View v) {
        // Layouts without a footer are left untouched.
        if (v.findViewById(R.id.footer) == null) return;

        TextView optionsSelectedTextView = (TextView) v.findViewById(R.id.optionsSelectedText);
        TextView searchButton = (TextView) v.findViewById(R.id.textSearchBtn);
        // OR-ing keeps the existing paint flags while adding underline.
        searchButton.setPaintFlags(searchButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Without a known total count, the button keeps its previous text.
        if (searchCriteria != null && searchCriteria.getTotalCount() != null) {
            Integer counter = Integer.parseInt(searchCriteria.getTotalCount());
            // The pattern groups by thousands: "1234567" parses to 1234567 and is shown as
            // "1,234,567".
            String searchResultsCount = new DecimalFormat("#,###,###").format(counter);

            if (selectedTabPosition == 1) {
                searchButton.setText("Search Dealers");
            } else {
                searchButton.setText("Search " + searchResultsCount + " " + searchCriteria.getChannel().getPluralisedName());
            }
        }
        // Example: 1 gives "1 option selected", while 0 or 3 gives "0 options selected" or "3
        // options selected".
        String s = listAdapter.getSelectedOptionsCount() == 1 ? "" : "s";
        optionsSelectedTextView.setText(Integer.toString(listAdapter.getSelectedOptionsCount()) + " option" + s + " selected");
    }

    /**
     * Requests locally stored saved searches for the current channel, only for a logged-in user.
     */
    private void getLocalSavedSearches() {
        if (userIsLoggedIn()) {
            fireEvent(SystemEvent.GET_LOCAL_SAVED_SEARCHES, EventBus.createEventParam(EventKey.CHANNEL, getChannel()));
        }
    }

    /**
     * These events are in addition to the base set; doOnEvent handles exactly these three.
     */
    @Override
    public List<SystemEvent> getExtraEventsToListenFor() {
        List<SystemEvent> eventsToListenFor = new ArrayList<>();

        eventsToListenFor.add(SystemEvent.START_SAVE_NEW_SEARCH);
        eventsToListenFor.add(SystemEvent.SAVED_SEARCHES_RETRIEVED);
        eventsToListenFor.add(SystemEvent.SYNC_COMPLETE);

        return eventsToListenFor;
    }

    @Override
    public void doOnEvent(SystemEvent event, Map<EventKey, Object> params) {
        switch (event) {
            case START_SAVE_NEW_SEARCH:
                launchSaveSearchActivity();
                break;

            case SAVED_SEARCHES_RETRIEVED:
                updateSavedSearches(params);
                break;

            case SYNC_COMPLETE:
                // After a sync, the saved searches are requested again.
                getLocalSavedSearches();
                break;

            default:
                break;
        }
    }

    /**
     * Only the main adapter holds saved searches, so the dealers adapter is skipped. With params,
     * an ALL channel is ignored. Null params clear the list. Both applying paths stop the updating
     * state and refresh the list.
     */
    private void updateSavedSearches(Map<EventKey, Object> params) {
        if (params != null) {
            Channel channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, params);

            if (Channel.ALL != channel && listAdapter != null && listAdapter instanceof MainSearchFormListAdapter) {
                List savedSearches = (List) EventBus.getParameter(EventKey.SAVED_SEARCHES, params);
                ((MainSearchFormListAdapter) listAdapter).setSavedSearches(savedSearches);
                listAdapter.setUpdating(false);
                listAdapter.notifyDataSetChanged();
            }
        } else if (listAdapter instanceof MainSearchFormListAdapter) { // No saved searches found
            ((MainSearchFormListAdapter) listAdapter).setSavedSearches(null);
            listAdapter.setUpdating(false);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void launchSaveSearchActivity() {
        // Sends the criteria held by the search manager rather than this fragment's searchCriteria
        // field.
        fireEvent(SystemEvent.LAUNCH_SAVE_SEARCH_ACTIVITY, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, getSearchCriteriaFromSearchManager()));
    }

    private class SearchFormTabChangeListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Stored first because getNavigationRoute below derives the route from it.
            selectedTabPosition = tab.getPosition();

            if (selectedTabPosition == 0) {
                // A fresh adapter replaces the old one on every selection.
                listAdapter = new MainSearchFormListAdapter((AppCompatActivity) getActivity(), -1, getChannel());
            } else {
                listAdapter = new NearMeSearchFormListAdapter((AppCompatActivity) getActivity(), -1);
            }

            if (getSearchManager() != null) {
                // The route is set on the manager before the criteria are fetched, so they match
                // the new tab.
                getSearchManager().validateAndSetRoute(getNavigationRoute());
            }

            searchCriteria = getSearchManager().getSearchCriteria(getNavigationRoute());

            listAdapter.setSearchCriteria(searchCriteria);
            searchFormListView.setAdapter(listAdapter);

            // Makes isFirstLoad() true before doResume, which also resets tab labels to CARS on
            // the next setup.
            firstLoad = true;
            doResume();

            updateActionBarConfig();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
