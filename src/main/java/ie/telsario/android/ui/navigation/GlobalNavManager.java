/*
 * Turns NAV_CHANGE events from the event bus into page-specific events. onEvent hands NAV_CHANGE
 * to onNavigationChange, which reads the route stored under NEW_NAV_ROUTE and publishes one
 * dedicated event for each route it lists. The search and dealers routes also pass the route, the
 * switching flag and a request to open the right drawer. Routes without a case produce no event.
 * The listener's subscriptions come from the static EVENTS list, which is returned by
 * getEventsToListenFor.
 */
package ie.telsario.android.ui.navigation;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalNavManager implements SelfRegisteringSystemEventListener {

    /**
     * Static, so every instance shares one list, and getEventsToListenFor hands out this same
     * object rather than a copy.
     */
    private static List<SystemEvent> EVENTS = new ArrayList<SystemEvent>();

    private EventBus eventBus;

    public GlobalNavManager(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    private void onNavigationChange(Map<EventKey, Object> args) {
        // The route is cast without a check; if the parameter is null, the switch below throws
        // NullPointerException.
        NavigationRoute entry = (NavigationRoute) EventBus.getParameter(EventKey.NEW_NAV_ROUTE, args);
        // Boolean.TRUE.equals turns a missing or non-Boolean value into false, for example an
        // absent key gives false, so unboxing into the boolean parameters below cannot fail.
        Boolean switchingResults = Boolean.TRUE.equals(EventBus.getParameter(EventKey.SWITCHING_RESULTS, args));
        // Routes without a case, such as VALUATION or MANAGE_MY_AD, fall through without
        // publishing anything.
        switch (entry) {
            case SEARCH_CARS:
                handleSearchSelect(entry, switchingResults);
                break;
            case DEALERS:
                launchDealersNearMeFragment(entry, switchingResults);
                break;
            case SAVED_CARS:
                launchSavedCarsFragment();
                break;
            case SAVED_BIKES:
                launchSavedBikesFragment();
                break;
            case SAVED_VANS:
                launchSavedVansFragment();
                break;
            case SAVED_CAR_SEARCHES:
                launchSavedCarSearchesFragment();
                break;
            case SAVED_BIKE_SEARCHES:
                launchSavedBikeSearchesFragment();
                break;
            case SAVED_VAN_SEARCHES:
                launchSavedVanSearchesFragment();
                break;
            case MANAGE_ALERTS:
                launchManageAlertsFragment();
                break;
            case NEW_CARS:
                launchNewCarsFragment();
                break;
            case MOTORING_NEWS:
                launchMotoringNewsFragment();
                break;
            case PRIVACY_POLICY:
                launchPrivacyPolicyFragment();
                break;
            // GlobalNavAdapter publishes LAUNCH_MOTORING_ADVICE directly for this route instead of
            // NAV_CHANGE, so this case runs only when another sender puts MOTORING_ADVICE in a
            // NAV_CHANGE.
            case MOTORING_ADVICE:
                launchMotoringAdviceFragment();
                break;
            case USED_CAR_GUIDES:
                launchUsedCarsFragment();
                break;
        }
    }

    private void launchSavedVanSearchesFragment() {
        eventBus.activateSystemEvent(SystemEvent.OPEN_SAVED_VANS_SEARCHES_PAGE);
    }

    private void launchSavedBikeSearchesFragment() {
        eventBus.activateSystemEvent(SystemEvent.OPEN_SAVED_BIKES_SEARCHES_PAGE);
    }

    private void launchSavedCarSearchesFragment() {
        eventBus.activateSystemEvent(SystemEvent.OPEN_SAVED_CARS_SEARCHES_PAGE);
    }

    private void launchManageAlertsFragment() {
        eventBus.activateSystemEvent(SystemEvent.OPEN_MANAGE_ALERTS);
    }

    /**
     * Passes straight through; selecting search needs nothing beyond launching the results page.
     */
    private void handleSearchSelect(NavigationRoute navRoute, boolean switchingResults) {
        launchSearchResults(navRoute, switchingResults);
    }

    /**
     * Consumers of OPEN_SEARCH_RESULTS read the route, the switching flag and OPEN_RIGHT_DRAWER,
     * which is always true here.
     */
    private void launchSearchResults(NavigationRoute navRoute, boolean switchingResults) {
        Map<EventKey, Object> params = new HashMap<EventKey, Object>();
        params.put(EventKey.NAVIGATION_ROUTE, navRoute);
        params.put(EventKey.SWITCHING_RESULTS, switchingResults);
        params.put(EventKey.OPEN_RIGHT_DRAWER, true);
        eventBus.activateSystemEvent(SystemEvent.OPEN_SEARCH_RESULTS, params);
    }

    private void launchSavedCarsFragment() {
        eventBus.activateSystemEvent(SystemEvent.OPEN_SAVED_CARS_PAGE);
    }

    private void launchSavedBikesFragment() {
        eventBus.activateSystemEvent(SystemEvent.OPEN_SAVED_BIKES_PAGE);
    }

    private void launchSavedVansFragment() {
        eventBus.activateSystemEvent(SystemEvent.OPEN_SAVED_VANS_PAGE);
    }

    /**
     * Builds the same three parameters as launchSearchResults but publishes OPEN_DEALERS_NEAR_ME.
     */
    private void launchDealersNearMeFragment(NavigationRoute navRoute, boolean switchingResults) {
        Map<EventKey, Object> params = new HashMap<EventKey, Object>();
        params.put(EventKey.NAVIGATION_ROUTE, navRoute);
        params.put(EventKey.SWITCHING_RESULTS, switchingResults);
        params.put(EventKey.OPEN_RIGHT_DRAWER, true);
        eventBus.activateSystemEvent(SystemEvent.OPEN_DEALERS_NEAR_ME, params);
    }

    private void launchNewCarsFragment() {
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_NEW_CARS);
    }

    private void launchMotoringNewsFragment() {
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_MOTORING_NEWS);
    }

    private void launchPrivacyPolicyFragment() {
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_PRIVACY_POLICY);
    }

    private void launchMotoringAdviceFragment() {
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_MOTORING_ADVICE);
    }

    private void launchUsedCarsFragment() {
        eventBus.activateSystemEvent(SystemEvent.LAUNCH_USED_CAR_GUIDES);
    }

    @Override
    public Collection<SystemEvent> getEventsToListenFor() {
        // Returns the shared static list itself, so a caller that changes it changes the
        // subscriptions of every instance.
        return EVENTS;
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> arguments) {
        // Only NAV_CHANGE is handled; any other event delivered here is ignored.
        switch (systemEvent) {
            case NAV_CHANGE:
                onNavigationChange(arguments);
                break;
        }
    }
}
