/*
 * Keeps one SearchCriteria for each of seven navigation routes (plain search, dealer stock per
 * channel, and dealers), tracks which route is active, and turns search-related system events into
 * criteria changes, saved preferences and follow-up events. Events arrive through onEvent and go
 * to a handler. Handlers edit the route map and fire requests such as REQUEST_SEARCH_OPTIONS,
 * REQUEST_LOCATION and REQUEST_NEW_SEARCH, whose answers return later as LOCATION_RETRIEVED or
 * SEARCH_OPTIONS_RETRIEVED. The route, the criteria map, currentLocation and the pendingSearch and
 * updatePending flags are shared by all handlers. Together they let a saved search that lacks a
 * location wait until a location is found.
 */
package ie.telsario.android.ui.search;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.gson.adapter.SearchParameterAdapter;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SimpleSearchParameter;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.search.options.SearchOptions;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.util.RawJsonFileReader;
import ie.telsario.android.util.SearchCriteriaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class SearchManager implements SelfRegisteringSystemEventListener {

  /**
   * Set by every constructor call, so it holds the most recently built manager; it stays null
   * until a constructor has run.
   */
  private static SearchManager instance;

  /**
   * Fixed list of the seven routes that validateAndSetRoute accepts and that setupSearchCriteria
   * preloads criteria for.
   */
  private static final List<NavigationRoute> ROUTES;

  /**
   * Returned by getEventsToListenFor; each of these fifteen events has a matching case in onEvent.
   */
  private static final List<SystemEvent> EVENTS;

  private final EventBus eventBus;
  private final AppPreferences preferences;
  private Resources appResources;
  /**
   * Active route. Most handlers read and write the criteria stored under this key, and
   * performSearch and triggerRequestSearchOptionsEvent use it to choose between plain and dealer
   * events.
   */
  private NavigationRoute route;
  /**
   * These three fields hold per-channel copies of the last criteria sent to performSearch outside
   * the dealer and dealer-stock paths, or from the first options response;
   * getLastRunSearchCriteria reads them.
   */
  private SearchCriteria lastRunCarSearchCriteria;
  private SearchCriteria lastRunBikeSearchCriteria;
  private SearchCriteria lastRunVanSearchCriteria;
  /**
   * Last location known to be found, or whatever UPDATE_POSTCODE supplied; used to fill criteria
   * that have no location or postcode.
   */
  private SearchLocation currentLocation;
  /**
   * True while a saved search cannot run until a location is found; it hides the error text in
   * cancelSearch, and triggerLocationNotFoundEvent clears it and cancels quietly.
   */
  private boolean updatePending;
  /**
   * Cleared after the first successful options response, which is also recorded as the last-run
   * criteria.
   */
  private boolean firstOptionsRequest = true;
  /**
   * True while a saved search waits for a location; handleNewLocation runs it once one is found,
   * and handleLastSearch does nothing meanwhile.
   */
  private boolean pendingSearch;
  /**
   * Sort order info for each route, filled from options responses and read when a last search has
   * no sort key.
   */
  private Map<NavigationRoute, SortOrderInfo> sortOrderMap;
  private Map<NavigationRoute, SearchCriteria> searchCriteria;

  public SearchManager(EventBus eventBus, AppPreferences preferences, Resources appResources) {
    instance = this;
    this.eventBus = eventBus;
    this.preferences = preferences;
    this.appResources = appResources;
    // appResources must already be set here, because setupSearchCriteria may read the default car
    // criteria from a raw resource.
    setupNavigationRoute();
    setupSearchCriteria();
    sortOrderMap = new HashMap<>();
  }

  static {
    // Runs at class load, before any constructor, so ROUTES is ready for setupSearchCriteria.
    ROUTES = Arrays.asList(
        NavigationRoute.SEARCH_CARS,
        NavigationRoute.SEARCH_BIKES,
        NavigationRoute.SEARCH_VANS,
        NavigationRoute.DEALER_STOCK_CARS,
        NavigationRoute.DEALER_STOCK_BIKES,
        NavigationRoute.DEALER_STOCK_VANS,
        NavigationRoute.DEALERS
    );

    EVENTS = new ArrayList<>();
    EVENTS.add(SystemEvent.RUN_LAST_SEARCH);
    EVENTS.add(SystemEvent.RUN_NEW_SEARCH);
    EVENTS.add(SystemEvent.RUN_SAVED_SEARCH);
    EVENTS.add(SystemEvent.RUN_NEAR_ME_FROM_HERE_SEARCH);
    EVENTS.add(SystemEvent.CLOSE_SEARCH_OPTIONS);
    EVENTS.add(SystemEvent.RESET_NEARME_SEARCH_FORM);
    EVENTS.add(SystemEvent.RESET_SEARCH_FORM);
    EVENTS.add(SystemEvent.RESET_DEALER_SEARCH_FORM);
    EVENTS.add(SystemEvent.LOCATION_RETRIEVED);
    EVENTS.add(SystemEvent.SEARCH_OPTIONS_RETRIEVED);
    EVENTS.add(SystemEvent.CLOSE_SAVED_SEARCHES_OPTIONS);
    EVENTS.add(SystemEvent.TRIGGER_SEARCH_OPTION_CHANGE);
    EVENTS.add(SystemEvent.UPDATE_NAV_ROUTE);
    EVENTS.add(SystemEvent.LAUNCH_DEALER_STOCK_ACTIVITY);
    EVENTS.add(SystemEvent.UPDATE_POSTCODE);
  }

  /**
   * Never creates a manager; it returns the one the constructor stored, or null before
   * construction.
   */
  public static SearchManager getInstance() {
    if (instance == null) {
      synchronized (SearchManager.class) {

      }
    }
    return instance;
  }

  /**
   * A route read from preferences is used as it is; only when none is stored does it fall back to
   * SEARCH_CARS.
   */
  private void setupNavigationRoute() {
    route = preferences.getNavigationRoute();
    if (route == null) {
      validateAndSetRoute(NavigationRoute.SEARCH_CARS);
    }
  }

  /**
   * Loads stored or default criteria for each route in ROUTES and calls reset and resetSort on
   * each before putting it in the map.
   */
  private void setupSearchCriteria() {
    searchCriteria = new HashMap<>(ROUTES.size());
    for (NavigationRoute route : ROUTES) {
      SearchCriteria criteriaFromPreferences = getSearchCriteriaFromPreferences(route);
      criteriaFromPreferences.reset();
      criteriaFromPreferences.resetSort();
      searchCriteria.put(route, criteriaFromPreferences);
    }
  }

  /**
   * Only the three plain search routes have criteria stored here; other routes, or a missing
   * stored value, go to the defaults in getNewSearchCriteriaFromRoute.
   */
  private SearchCriteria initSearchCriteriaFromRoute(NavigationRoute route) {
    SearchCriteria sc;
    switch (route) {
      case SEARCH_CARS:
        sc = preferences.getCarSearchCriteria();
        break;
      case SEARCH_BIKES:
        sc = preferences.getBikeSearchCriteria();
        break;
      case SEARCH_VANS:
        sc = preferences.getVanSearchCriteria();
        break;
      default:
        sc = null;
    }
    return sc == null ? getNewSearchCriteriaFromRoute(route) : sc;
  }

  private SearchCriteria getNewSearchCriteriaFromRoute(NavigationRoute route) {
    SearchCriteria sc;
    GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
    builder.registerTypeAdapter(SearchParameter.class, new SearchParameterAdapter());
    Gson gson = builder.create();

    switch (route) {
      case SEARCH_CARS:
        try {
          RawJsonFileReader reader = new RawJsonFileReader(appResources, R.raw.default_search_criteria_cars);
          String jsonString = reader.getJsonString();
          sc = gson.fromJson(jsonString, SearchCriteria.class);
          if (sc != null) {
            sc.checkState();
          }
        } catch (Exception e) {
          sc = new SearchCriteria(new SearchLocation());
          sc.setChannel(Channel.fromNavigationRoute(route));
        }
        break;
      default:
        sc = new SearchCriteria(new SearchLocation());
        sc.setChannel(Channel.fromNavigationRoute(route));
        break;
    }
    return sc;
  }

  /**
   * Switches to the route for the saved search's channel, stores the criteria and refreshes the
   * form. A valid search is persisted and results are opened. Otherwise both flags are set,
   * results still open and a location is requested, so handleNewLocation can run the search later.
   */
  private void handleSavedSearch(Map<EventKey, Object> eventData) {
    SearchCriteria searchCriteria = (SearchCriteria) EventBus.getParameter(EventKey.SEARCH_CRITERIA, eventData);
    validateAndSetRoute(NavigationRoute.fromChannel(searchCriteria.getChannel()));
    setSearchCriteriaForRoute(searchCriteria);
    updateUI();

    // This runs after updateUI, but if setSearchCriteriaForRoute stored this same object, the map
    // sees the added location too.
    if (!searchCriteria.isValid() && currentLocation != null && currentLocation.isFound()) {
      searchCriteria.setLocation(currentLocation);
    }
    if (searchCriteria.isValid()) {
      cacheCriteria(searchCriteria);
      openSearchResultsForRunningSavedSearch();
    } else {
      pendingSearch = true;
      updatePending = true;
      openSearchResultsForRunningSavedSearch();
      triggerRequestCurrentLocationEvent();
    }
  }

  /**
   * The form keeps the value returned by SearchCriteriaUtil.copy instead of newCriteria itself.
   * Dealer-stock criteria are neither stored nor persisted, but they are still searched.
   */
  private void handleNewSearch(Map<EventKey, Object> eventData) {
    SearchCriteria newCriteria = (SearchCriteria) EventBus.getParameter(EventKey.SEARCH_CRITERIA, eventData);
    newCriteria.reset();
    if (newCriteria.isNotDealerStock()) {
      setSearchCriteriaForRoute(SearchCriteriaUtil.copy(newCriteria));
    }
    updateUI();

    if (newCriteria.isValidAndHasResults()) {
      if (newCriteria.isNotDealerStock()) {
        cacheCriteria(newCriteria);
      }
      // On the dealers route a new search also refreshes the options and asks for the location.
      if (route == NavigationRoute.DEALERS) {
        triggerRequestSearchOptionsEvent(newCriteria);
        triggerRequestCurrentLocationEvent();
      }
      performSearch(newCriteria);
    } else {
      String error = newCriteria.getError();
      cancelSearch(error);
    }
  }

  /**
   * Near-me search from a chosen place: it needs only isValid rather than isValidAndHasResults,
   * and it always requests fresh options.
   */
  private void handleSearchFromHere(Map<EventKey, Object> eventData) {
    SearchCriteria newCriteria = (SearchCriteria) EventBus.getParameter(EventKey.SEARCH_CRITERIA, eventData);
    newCriteria.reset();
    updateUI();
    if (newCriteria.isValid()) {
      cacheCriteria(newCriteria);
      triggerRequestSearchOptionsEvent(newCriteria);
      performSearch(newCriteria);
    } else {
      String error = newCriteria.getError();
      cancelSearch(error);
    }
  }

  /**
   * Ignored while a saved search waits for a location. A missing NAVIGATION_ROUTE gives null,
   * which validateAndSetRoute ignores because ROUTES does not contain null.
   */
  private void handleLastSearch(Map<EventKey, Object> eventData) {
    if (!pendingSearch) {
      if (eventData != null) {
        NavigationRoute route = (NavigationRoute) eventData.get(EventKey.NAVIGATION_ROUTE);
        validateAndSetRoute(route);
      }

      SearchCriteria searchCriteria = getSearchCriteria();

      if (this.route != NavigationRoute.DEALERS) {
        updateUI();
      }

      // Only the route is saved here, not the criteria. A missing page defaults to 1, and a
      // missing sort key takes the selected order from sortOrderMap when one has been received for
      // this route.
      if (searchCriteria.isValid()) {
        cacheRoute(this.route);
        if (searchCriteria.getSearchParameter(SearchRefinement.PAGE_NUM) == null) {
          searchCriteria.setPageNumber(1);
        }
        if (searchCriteria.getSearchParameter(SearchRefinement.SORT_KEY) == null) {
          SortOrderInfo sortOrders = getSortOrders(this.route);
          if (sortOrders != null) {
            searchCriteria.setSortOrder(sortOrders.getSelectedSortOrder());
          }
        }
        performSearch(searchCriteria);
      } else {
        String error = searchCriteria.getError();
        cancelSearch(error);
      }
    }
  }

  /**
   * Criteria are persisted only when valid for the active route and only for the four routes
   * listed; dealer-stock routes save nothing but the route, which is saved in every case.
   */
  private void cacheCriteria(SearchCriteria searchCriteria) {
    if (searchCriteria.isSearchCriteriaValidForRoute(route)) {
      switch (route) {
        case SEARCH_CARS:
          preferences.saveCarSearchCriteria(searchCriteria);
          break;
        case SEARCH_BIKES:
          preferences.saveBikeSearchCriteria(searchCriteria);
          break;
        case SEARCH_VANS:
          preferences.saveVanSearchCriteria(searchCriteria);
          break;
        case DEALERS:
          preferences.saveNearMeSearchCriteria(searchCriteria);
          break;
      }
    }
    cacheRoute(route);
  }

  private void cacheRoute(NavigationRoute route) {
    preferences.saveNavigationRoute(route);
  }

  /**
   * Opens results for the active route with RUNNING_SAVED_SEARCH set to true.
   */
  private void openSearchResultsForRunningSavedSearch() {
    Map<EventKey, Object> eventParams = new HashMap<>();
    eventParams.put(EventKey.NAVIGATION_ROUTE, route);
    eventParams.put(EventKey.RUNNING_SAVED_SEARCH, true);
    eventBus.activateSystemEvent(SystemEvent.OPEN_SEARCH_RESULTS, eventParams);
  }

  private void cancelSearch(String error) {
    if (updatePending) { // dont pop up a cant run this search box if we are just attempting a retry of a saved search
                         // when the user should be picking a location
      error = null;
    }
    // CANCEL_SEARCH fires even when error is null.
    eventBus.activateSystemEvent(SystemEvent.CANCEL_SEARCH, EventBus.createEventParam(EventKey.ERROR, error));
  }

  /**
   * Dealers searches use their own event and are not recorded as last-run; dealer-stock searches
   * use REQUEST_NEW_SEARCH but are not recorded either.
   */
  private void performSearch(SearchCriteria searchCriteria) {
    SystemEvent searchEvent = SystemEvent.REQUEST_NEW_SEARCH;
    if (this.route == NavigationRoute.DEALERS) {
      searchEvent = SystemEvent.REQUEST_NEW_DEALERS_SEARCH;
    } else if (searchCriteria.isNotDealerStock()) {
      setLastRunSearchCriteria(searchCriteria);
    }


    eventBus.activateSystemEvent(searchEvent, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
  }

  /**
   * Sends the criteria stored for the active route, not any criteria a caller is working on,
   * together with the route.
   */
  private void updateUI() {
    SearchCriteria searchCriteria = this.searchCriteria.get(route);
    Map<EventKey, Object> eventParams = EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria);
    eventParams.put(EventKey.NAVIGATION_ROUTE, route);
    eventBus.activateSystemEvent(SystemEvent.UPDATE_SEARCH_COMPONENTS, eventParams);
  }


  @Override
  public Collection<SystemEvent> getEventsToListenFor() {
    return EVENTS;
  }

  @Override
  public void onEvent(SystemEvent event, Map<EventKey, Object> eventParams) {

    // There is no default case. TRIGGER_SEARCH_OPTION_CHANGE reads eventParams directly, so that
    // event must carry a map.
    switch (event) {
      case TRIGGER_SEARCH_OPTION_CHANGE:
        SearchCriteria searchCriteria = (SearchCriteria) eventParams.get(EventKey.SEARCH_CRITERIA);
        triggerRequestSearchOptionsEvent(searchCriteria);
        break;

      case CLOSE_SEARCH_OPTIONS:
        handleSearchOptionUpdate(eventParams);
        break;

      case RESET_NEARME_SEARCH_FORM:
        handleResetNearMeSearchCriteria();
        break;

      case RESET_SEARCH_FORM:
        handleResetSearchCriteria();
        break;

      case RESET_DEALER_SEARCH_FORM:
        handleResetDealerSearchCriteria(eventParams);
        break;

      case LOCATION_RETRIEVED:
        handleNewLocation(eventParams);
        break;

      case SEARCH_OPTIONS_RETRIEVED:
        handleSearchOptionsRetrieved(eventParams);
        break;

      case CLOSE_SAVED_SEARCHES_OPTIONS:
        handleSavedSearchSelected(eventParams);
        break;

      case RUN_NEW_SEARCH:
        handleNewSearch(eventParams);
        break;

      case RUN_LAST_SEARCH:
        handleLastSearch(eventParams);
        break;

      case RUN_SAVED_SEARCH:
        handleSavedSearch(eventParams);
        break;

      case RUN_NEAR_ME_FROM_HERE_SEARCH:
        handleSearchFromHere(eventParams);
        break;

      case UPDATE_NAV_ROUTE:
        handleNavUpdate(eventParams);
        break;

      case LAUNCH_DEALER_STOCK_ACTIVITY:
        handleNavUpdateForDealerStock(eventParams);
        break;

      case UPDATE_POSTCODE:
        setCurrentLocation(eventParams);
        break;
    }
  }

  /**
   * Maps the channel to its dealer-stock route. A null or other channel leaves the route as it is,
   * and the criteria are then stored only if valid for that route.
   */
  private void handleNavUpdateForDealerStock(Map<EventKey, Object> eventParams) {
    SearchCriteria searchCriteria = (SearchCriteria) EventBus.getParameter(EventKey.SEARCH_CRITERIA, eventParams);
    Channel channel = searchCriteria.getChannel();
    if (channel != null) {
      switch (channel) {
        case CARS:
          validateAndSetRoute(NavigationRoute.DEALER_STOCK_CARS);
          break;

        case BIKES:
          validateAndSetRoute(NavigationRoute.DEALER_STOCK_BIKES);
          break;

        case VANS:
          validateAndSetRoute(NavigationRoute.DEALER_STOCK_VANS);
          break;
      }
    }
    setSearchCriteriaForRoute(searchCriteria);
  }

  private void handleNavUpdate(Map<EventKey, Object> eventParams) {
    NavigationRoute route = (NavigationRoute) EventBus.getParameter(EventKey.NAVIGATION_ROUTE, eventParams);
    validateAndSetRoute(route);
  }

  /**
   * Needs both an option and a refinement. It adds the refinement to the active route's criteria
   * and asks for new options, which return as SEARCH_OPTIONS_RETRIEVED.
   */
  private void handleSearchOptionUpdate(Map<EventKey, Object> eventParams) {
    if (eventParams != null) {
      SearchFormParameter formParam = (SearchFormParameter) eventParams.get(EventKey.SEARCH_OPTION);
      SearchRefinement refinement = (SearchRefinement) eventParams.get(EventKey.SEARCH_REFINEMENT);
      if (formParam != null && refinement != null) {
        SearchCriteria searchCriteria = this.searchCriteria.get(route);
        if (searchCriteria != null) {
          searchCriteria.addRefinement(refinement, formParam);
          triggerRequestSearchOptionsEvent(searchCriteria);
        }
      }
    }
  }

  /**
   * Unlike handleNewLocation, this overwrites currentLocation without checking isFound, and it may
   * store null.
   */
  private void setCurrentLocation(Map<EventKey, Object> eventParams) {
    currentLocation = (SearchLocation) EventBus.getParameter(EventKey.LOCATION, eventParams);
  }

  /**
   * Keeps only the location of the active criteria and builds fresh near-me criteria around it.
   */
  private void handleResetNearMeSearchCriteria() {
    SearchCriteria currentSearchCriteria = this.searchCriteria.get(route);
    SearchLocation currentLocation = currentSearchCriteria.getLocation();
    SearchCriteria searchCriteria = SearchCriteria.createNearMeSearchCriteria(currentLocation);
    setSearchCriteriaForRoute(searchCriteria);
    triggerSearchOptionsResetEvent();
    triggerRequestSearchOptionsEvent(searchCriteria);
  }

  private void triggerSearchOptionsResetEvent() {
    eventBus.activateSystemEvent(SystemEvent.SEARCH_OPTIONS_RESET);
  }

  /**
   * Keeps the channel, the location and any DISTANCE refinement and drops everything else. For
   * example, criteria with a make, a price range and a distance of 50 become criteria with only
   * that distance.
   */
  private void handleResetSearchCriteria() {
    SearchCriteria currentSearchCriteria = this.searchCriteria.get(route);
    if (currentSearchCriteria != null) {
      Channel channel = currentSearchCriteria.getChannel();
      SearchLocation searchLocation = currentSearchCriteria.getLocation();
      SearchParameter distance = currentSearchCriteria.getSearchParameter(SearchRefinement.DISTANCE);
      SearchCriteria newSearchCriteria = new SearchCriteria(searchLocation);
      newSearchCriteria.setChannel(channel);
      if (distance != null) {
        newSearchCriteria.addRefinement(SearchRefinement.DISTANCE, distance);
      }
      setSearchCriteriaForRoute(newSearchCriteria);
      triggerSearchOptionsResetEvent();
      triggerRequestSearchOptionsEvent(newSearchCriteria);
    }
  }

  /**
   * A null or unlisted channel falls back to DEALER_STOCK_CARS. The new criteria keep only the
   * dealer and group ids, take the location from the user's stored location rather than the old
   * criteria, and go into the map directly, whatever the active route and without the validity
   * check.
   */
  private void handleResetDealerSearchCriteria(Map<EventKey, Object> eventParams) {
    Channel newChannel = (Channel) EventBus.getParameter(EventKey.CHANNEL, eventParams);
    NavigationRoute navForChannel = NavigationRoute.DEALER_STOCK_CARS;
    if (newChannel != null) {
      switch (newChannel) {
        case CARS:
          navForChannel = NavigationRoute.DEALER_STOCK_CARS;
          break;

        case BIKES:
          navForChannel = NavigationRoute.DEALER_STOCK_BIKES;
          break;

        case VANS:
          navForChannel = NavigationRoute.DEALER_STOCK_VANS;
          break;
      }
    }


    SearchCriteria currentSearchCriteria = this.searchCriteria.get(navForChannel);
    Channel channel = currentSearchCriteria.getChannel();
    SearchLocation searchLocation = preferences.getUsersLocation();
    SearchParameter dealerId = currentSearchCriteria.getSearchParameter(SearchRefinement.DEALER_ID);
    SearchParameter groupId = currentSearchCriteria.getSearchParameter(SearchRefinement.GROUP_ID);

    SearchCriteria newSearchCriteria = new SearchCriteria(searchLocation);
    newSearchCriteria.setChannel(channel);
    if (dealerId != null) {
      newSearchCriteria.addRefinement(SearchRefinement.DEALER_ID, dealerId);
    }
    if (groupId != null) {
      newSearchCriteria.addRefinement(SearchRefinement.GROUP_ID, groupId);
    }

    this.searchCriteria.put(navForChannel, newSearchCriteria);

    triggerSearchOptionsResetEvent();
    // The options event is still chosen by the active route, not by navForChannel.
    triggerRequestSearchOptionsEvent(newSearchCriteria);
    triggerRequestCurrentLocationEvent();
  }

  /**
   * A missing LOCATION key, a null location or one not found all take the not-found path. A found
   * location is kept, applied to the active criteria and followed by an options request; a waiting
   * saved search is then run once and pendingSearch cleared.
   */
  private void handleNewLocation(Map<EventKey, Object> eventParams) {
    if (eventParams != null && eventParams.containsKey(EventKey.LOCATION)) {
      SearchLocation searchLocation = (SearchLocation) EventBus.getParameter(EventKey.LOCATION, eventParams);
      if (searchLocation == null || !searchLocation.isFound()) {
        triggerLocationNotFoundEvent();
      } else {
        currentLocation = searchLocation;
        SearchCriteria searchCriteria = this.searchCriteria.get(route);
        if (searchCriteria != null) {
          searchCriteria.setCurrentLocation(searchLocation);
          triggerRequestSearchOptionsEvent(searchCriteria);
          triggerLocationFoundEvent();
          if (pendingSearch) {
            updateUI();
            performSearch(searchCriteria);
            pendingSearch = false;
          }
        }
      }
    } else {
      triggerLocationNotFoundEvent();
    }
  }

  /**
   * Always clears pendingSearch. If a saved search was waiting, it also clears updatePending,
   * refreshes options for the active criteria and cancels with no error text.
   */
  private void triggerLocationNotFoundEvent() {
    eventBus.activateSystemEvent(SystemEvent.LOCATION_NOT_RETRIEVED);
    pendingSearch = false;
    if (updatePending) {
      updatePending = false;
      SearchCriteria searchCriteria = this.searchCriteria.get(route);
      triggerRequestSearchOptionsEvent(searchCriteria);
      cancelSearch(null);
    }
  }

  /**
   * NETWORK_ERROR, RELOAD and NETWORK_RESULT are checked in that order and only the first present
   * is handled; NO_RESULTS_FOR_KEYWORDS is checked on its own and can come with any of them.
   */
  private void handleSearchOptionsRetrieved(Map<EventKey, Object> eventParams) {
    if (eventParams != null) {
      if (eventParams.containsKey(EventKey.NETWORK_ERROR)) {
        triggerNetworkErrorEvent(eventParams);
      } else if (eventParams.containsKey(EventKey.RELOAD)) {
        eventBus.activateSystemEvent(SystemEvent.RELOAD_SEARCH_FORM);
      } else if (eventParams.containsKey(EventKey.NETWORK_RESULT)) {
        SearchOptions searchOptions = (SearchOptions) EventBus.getParameter(EventKey.NETWORK_RESULT, eventParams);
        SearchCriteria searchCriteria = searchOptions.getSearchCriteria();
        setSearchCriteriaForRoute(searchCriteria);
        if (firstOptionsRequest) {
          setLastRunSearchCriteria(searchCriteria);
          firstOptionsRequest = false;
        }
        // A forced make with no models triggers another options request instead of publishing, so
        // the form gets one more round trip.
        if (searchCriteria.hasForcedMakeAndNoModels()) {
          triggerRequestSearchOptionsEvent(searchCriteria);
        } else {
          triggerUpdateSearchOptionsEvent(searchCriteria);
        }

        SortOrderInfo sortOrderInfo = searchOptions.getSortOrderInfo();
        if (sortOrderInfo != null) {
          // Sort orders are stored under the active route, not under a route derived from the
          // response.
          updateSortOrders(route, sortOrderInfo);
        }
      }
      if (eventParams.containsKey(EventKey.NO_RESULTS_FOR_KEYWORDS)) {
        eventBus.activateSystemEvent(SystemEvent.NO_RESULTS_FOR_KEYWORDS);
      }
    }
  }

  /**
   * Works on the value returned by SearchCriteriaUtil.copy, not on the SavedSearch's own criteria.
   */
  private void handleSavedSearchSelected(Map<EventKey, Object> eventParams) {
    if (eventParams != null && eventParams.containsKey(EventKey.SAVED_SEARCH)) {
      SavedSearch savedSearch = (SavedSearch) EventBus.getParameter(EventKey.SAVED_SEARCH, eventParams);
      SearchCriteria originalSearchCriteria = savedSearch.getSearchCriteria();
      SearchCriteria searchCriteria = SearchCriteriaUtil.copy(originalSearchCriteria);
      if (!searchCriteria.isValid() && currentLocation != null && currentLocation.isFound()) {
        searchCriteria.setLocation(currentLocation);
      }
      SimpleSearchParameter numDoors = (SimpleSearchParameter) searchCriteria.getSearchParameter(SearchRefinement.NUM_DOORS);
      // Strips the suffix, for example "5 Doors" becomes "5". The cast expects NUM_DOORS to be a
      // SimpleSearchParameter.
      if (numDoors != null && numDoors.getValue() != null && numDoors.getValue().endsWith(" Doors")) {
        numDoors.setValue(numDoors.getValue().replace(" Doors", ""));
      }

      // Still invalid: it stores the criteria under the active route without the validity check
      // and requests a location, but runs nothing. Valid: it fires RUN_SAVED_SEARCH, which this
      // class handles in handleSavedSearch.
      if (!searchCriteria.isValid()) {
        updatePending = true;
        this.searchCriteria.put(route, searchCriteria);
        triggerRequestCurrentLocationEvent();
      } else {
        eventBus.activateSystemEvent(SystemEvent.RUN_SAVED_SEARCH, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
        triggerRequestSearchOptionsEvent(searchCriteria);
      }
    }
  }

  private void triggerNetworkErrorEvent(Map<EventKey, Object> eventParams) {
    eventBus.activateSystemEvent(SystemEvent.SEARCH_FORM_ERROR, eventParams);
  }

  private void triggerLocationFoundEvent() {
    eventBus.activateSystemEvent(SystemEvent.LOCATION_FOUND);
  }

  private void triggerUpdateSearchOptionsEvent(SearchCriteria searchCriteria) {
    eventBus.activateSystemEvent(SystemEvent.UPDATE_SEARCH_OPTIONS, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
  }

  /**
   * On the dealers route this requests dealer options instead of plain search options.
   */
  private void triggerRequestSearchOptionsEvent(SearchCriteria searchCriteria) {
    SystemEvent event = SystemEvent.REQUEST_SEARCH_OPTIONS;
    if (route == NavigationRoute.DEALERS) {
      event = SystemEvent.REQUEST_SEARCH_DEALERS_OPTIONS;
    }
    eventBus.activateSystemEvent(event, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, searchCriteria));
  }

  private void triggerRequestCurrentLocationEvent() {
    eventBus.activateSystemEvent(SystemEvent.REQUEST_LOCATION);
  }

  /**
   * Criteria not valid for the active route are dropped without notice.
   */
  private void setSearchCriteriaForRoute(SearchCriteria newSearchCriteria) {
    if (newSearchCriteria.isSearchCriteriaValidForRoute(route)) {
      searchCriteria.put(route, newSearchCriteria);
    }
  }

  /**
   * Changes the passed criteria in place. Their own location is kept if it has a location or
   * postcode; otherwise currentLocation is used only if it has one.
   */
  private void setCurrentLocationIfRequired(SearchCriteria searchCriteria) {
    if (searchCriteria.getLocation() == null || !searchCriteria.getLocation().hasLocationOrPostcode()) { // if the sc has a location then keep it
      if (currentLocation != null && currentLocation.hasLocationOrPostcode()) {
        searchCriteria.setLocation(currentLocation);
      }
    }
  }

  /**
   * Reloads the route from preferences only when it is null.
   */
  public NavigationRoute getNavigationRoute() {
    if (route == null) {
      route = preferences.getNavigationRoute();
    }
    return route;
  }

  public SearchCriteria getSearchCriteria() {
    return getSearchCriteria(route);
  }

  /**
   * A route missing from the map is loaded from preferences but not stored; a location is filled
   * in on each call.
   */
  public SearchCriteria getSearchCriteria(NavigationRoute route) {
    SearchCriteria searchCriteria = this.searchCriteria.get(route);
    if (searchCriteria == null) {
      searchCriteria = getSearchCriteriaFromPreferences(route);
    }
    setCurrentLocationIfRequired(searchCriteria);
    return searchCriteria;
  }

  /**
   * DEALERS uses the stored near-me criteria or new empty near-me criteria, and other routes go
   * through initSearchCriteriaFromRoute. The total count is cleared so a stored count is not
   * carried over.
   */
  private SearchCriteria getSearchCriteriaFromPreferences(NavigationRoute route) {
    SearchCriteria searchCriteria;
    if (route == NavigationRoute.DEALERS) {
      searchCriteria = preferences.getNearMeSearchCriteria();
      if (searchCriteria == null) {
        searchCriteria = SearchCriteria.createNearMeSearchCriteria(new SearchLocation());
      }
    } else {
      searchCriteria = initSearchCriteriaFromRoute(route);
    }
    setCurrentLocationIfRequired(searchCriteria);
    searchCriteria.setTotalCount(null);
    return searchCriteria;
  }

  /**
   * Also fires a location request, but returns the value known now; any new location arrives later
   * through LOCATION_RETRIEVED.
   */
  public SearchLocation getCurrentLocation() {
    triggerRequestCurrentLocationEvent();
    return currentLocation;
  }

  /**
   * Routes outside ROUTES, including null, leave the active route unchanged.
   */
  public void validateAndSetRoute(NavigationRoute route) {
    if (ROUTES.contains(route)) {
      this.route = route;
    }
  }

  /**
   * Unlike validateAndSetRoute and setSearchCriteriaForRoute, this sets the route and stores the
   * criteria without checks, then persists them through cacheCriteria.
   */
  public void injectNewCriteriaForRoute(NavigationRoute route, SearchCriteria searchCriteria) {
    this.route = route;
    this.searchCriteria.put(route, searchCriteria);
    cacheCriteria(searchCriteria);
  }

  /**
   * A null channel is derived from the active route. If no last-run copy exists for that channel,
   * it returns the active route's current criteria instead.
   */
  public SearchCriteria getLastRunSearchCriteria(Channel channel) {
    if (channel == null) {
      channel = Channel.fromNavigationRoute(route);
    }
    SearchCriteria searchCriteria = null;
    switch (channel) {
      case CARS:
        searchCriteria = lastRunCarSearchCriteria;
        break;
      case BIKES:
        searchCriteria = lastRunBikeSearchCriteria;
        break;
      case VANS:
        searchCriteria = lastRunVanSearchCriteria;
        break;
      default:
        break;
    }
    return searchCriteria == null ? getSearchCriteria() : searchCriteria;
  }

  /**
   * Channels other than cars, bikes and vans are not recorded.
   */
  private void setLastRunSearchCriteria(SearchCriteria searchCriteria) {
    Channel channel = searchCriteria.getChannel();
    switch (channel) {
      case CARS:
        lastRunCarSearchCriteria = SearchCriteriaUtil.copy(searchCriteria);
        break;
      case BIKES:
        lastRunBikeSearchCriteria = SearchCriteriaUtil.copy(searchCriteria);
        break;
      case VANS:
        lastRunVanSearchCriteria = SearchCriteriaUtil.copy(searchCriteria);
        break;
      default:
        break;
    }
  }

  /**
   * Writes the count as text onto the last-run criteria for the active route's channel, or onto
   * the current criteria when none was run; for example, 42 becomes "42".
   */
  public void updateLastSearch(int total) {
    SearchCriteria searchCriteria = getLastRunSearchCriteria(null);
    searchCriteria.setTotalCount(String.valueOf(total));
  }

  /**
   * Null until an options response has supplied sort orders for this route.
   */
  public SortOrderInfo getSortOrders(NavigationRoute route) {
    return sortOrderMap.get(route);
  }

  public void updateSortOrders(NavigationRoute route, SortOrderInfo sortOrderInfo) {
    sortOrderMap.put(route, sortOrderInfo);
  }
}
