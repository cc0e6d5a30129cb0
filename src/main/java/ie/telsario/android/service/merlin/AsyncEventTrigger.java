/*
 * Translates event-bus events into background work. Network fetches are handed to TaskManager,
 * while garage operations are recorded on the shared SyncRunner and then run on a dedicated
 * thread. Request events for saving or removing adverts and searches go to SyncRunner, and their
 * matching completion events trigger a follow-up garage sync. Location, notification and
 * remote-configuration events are handled directly with the location provider, the notification
 * delegate and the application preferences. Only events in EVENTS_TO_LISTEN_FOR reach onEvent, and
 * only those with a case in its switch cause any work.
 */
package ie.telsario.android.service.merlin;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.location.LocationProvider;
import ie.telsario.android.service.merlin.garage.sync.SyncRunner;
import ie.telsario.android.service.merlin.network.configuration.ConfigurationData;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest;
import ie.telsario.android.ui.notification.NotificationDelegate;
import ie.telsario.android.util.SearchCriteriaUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Responds to system events by creating and executing the appropriate tasks
 * {@link PriorityTask}.
 *
 */
public class AsyncEventTrigger implements SelfRegisteringSystemEventListener {

    /**
     * Returned as-is by getEventsToListenFor; Arrays.asList gives a fixed-size list, so callers
     * cannot add or remove entries. Events listed here that have no case in onEvent are received
     * and then ignored.
     */
    private static final List<SystemEvent> EVENTS_TO_LISTEN_FOR = Arrays.asList(
            SystemEvent.REQUEST_NEW_SEARCH, SystemEvent.REQUEST_MORE_SEARCH_RESULTS,
            SystemEvent.REQUEST_SEARCH_OPTIONS, SystemEvent.REQUEST_FPA, SystemEvent.REQUEST_LOCATION,
            SystemEvent.REQUEST_SAVE_ADVERT, SystemEvent.REQUEST_REMOVE_ADVERTS,
            SystemEvent.REQUEST_SAVED_VEHICLES, SystemEvent.REQUEST_SAVED_SEARCHES,
            SystemEvent.REQUEST_DEALER, SystemEvent.REQUEST_REMOVE_SEARCH, SystemEvent.REQUEST_SAVE_SEARCH,
            SystemEvent.REQUEST_NEW_DEALERS_SEARCH, SystemEvent.REQUEST_MORE_DEALERS_SEARCH,
            SystemEvent.REQUEST_SEARCH_DEALERS_OPTIONS, SystemEvent.REQUEST_OWNER_REVIEWS,
            SystemEvent.DEALER_RETRIEVED, SystemEvent.GET_SAVED_VEHICLES,
            SystemEvent.GET_LOCAL_SAVED_SEARCHES,
            SystemEvent.REMOVE_ADVERT_COMPLETE, SystemEvent.REMOVE_SEARCH_COMPLETE,
            SystemEvent.SAVE_ADVERT_COMPLETE, SystemEvent.SAVE_SEARCH_COMPLETE,
            SystemEvent.START_GARAGE_SYNC, SystemEvent.SHOW_NOTIFICATION, SystemEvent.DISMISS_NOTIFICATION,
            SystemEvent.SEND_SELLER_EMAIL,
            SystemEvent.REQUEST_COMPARE_VEHICLES, SystemEvent.REQUEST_UPDATE_SAVED_SEARCH,
            SystemEvent.UPDATE_SAVED_SEARCH_COMPLETE, SystemEvent.REQUEST_SEND_CONFIRMATION_EMAIL,
            SystemEvent.REQUEST_NOTIFICATIONS_PREFERENCES, SystemEvent.REQUEST_NOTIFICATION_DEVICES,
            SystemEvent.REQUEST_USER_PROFILE, SystemEvent.GCM_REGISTER, SystemEvent.GCM_REGISTRATION_COMPLETE,
            SystemEvent.SYNC_MERLIN_ADVERTS, SystemEvent.REQUEST_EXPERT_REVIEWS,
            SystemEvent.UPDATE_REMOTE_CONFIGURATION, SystemEvent.REMOTE_CONFIGURATION_UPDATED);
    /**
     * Besides running network tasks, this supplies the application whose preferences gate and
     * store the remote configuration.
     */
    private final TaskManager taskManager;
    private final LocationProvider locationProviderHelper;
    private final SyncRunner syncRunner;
    /**
     * The only sync thread this object tracks; it is replaced with a fresh thread once the
     * previous one has finished, never while it is alive.
     */
    private Thread syncRunnerThread;
    private final NotificationDelegate notificationDelegate;

    public AsyncEventTrigger(TaskManager taskManager, LocationProvider locationProviderHelper,
                             SyncRunner syncRunner, NotificationDelegate notificationDelegate) {
        this.taskManager = taskManager;
        this.locationProviderHelper = locationProviderHelper;
        this.syncRunner = syncRunner;
        this.notificationDelegate = notificationDelegate;
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> parameters) {
        // There is no default branch, so an unmatched event does nothing and raises no exception.
        switch (systemEvent) {
            case REQUEST_SAVED_VEHICLES:
                getSyncedVehicles();
                break;
            case REQUEST_SAVED_SEARCHES:
                getSavedSearches(parameters);
                break;
            case GET_SAVED_VEHICLES:
                getSavedVehicles();
                break;
            case GET_LOCAL_SAVED_SEARCHES:
                getSavedSearches(parameters);
                break;
            case REQUEST_SAVE_ADVERT:
                saveAdvert(parameters);
                break;
            // Save, remove and update completions all call startGarageSync, so every local garage
            // change is followed by runSync(false) on the shared runner.
            case SAVE_ADVERT_COMPLETE:
                startGarageSync();
                break;
            case REQUEST_REMOVE_ADVERTS:
                removeAdverts(parameters);
                break;
            case REMOVE_ADVERT_COMPLETE:
                startGarageSync();
                break;
            case REQUEST_LOCATION:
                requestUserLocation();
                break;
            // More results passes false here, yet the dealer search below passes true for more,
            // because the two flags mean opposite things (isNewSearch versus isMore).
            case REQUEST_MORE_SEARCH_RESULTS:
                getSearchResults(parameters, false);
                break;
            case REQUEST_NEW_SEARCH:
                getSearchResults(parameters, true);
                break;
            case REQUEST_SEARCH_OPTIONS:
                getOptions(parameters);
                break;
            case REQUEST_SEARCH_DEALERS_OPTIONS:
                getDealersSearchOptions(parameters);
                break;
            case REQUEST_FPA:
                requestFPA(parameters);
                break;
            case REQUEST_DEALER:
                getDealer(parameters);
                break;
            case REQUEST_REMOVE_SEARCH:
                removeSavedSearches(parameters);
                break;
            case REMOVE_SEARCH_COMPLETE:
                startGarageSync();
                break;
            case REQUEST_SAVE_SEARCH:
                saveSearch(parameters);
                break;
            case SAVE_SEARCH_COMPLETE:
                startGarageSync();
                break;
            case REQUEST_MORE_DEALERS_SEARCH:
                performDealersSearch(parameters, true /* more */);
                break;
            case REQUEST_NEW_DEALERS_SEARCH:
                performDealersSearch(parameters, false /* new */);
                break;
            case REQUEST_EXPERT_REVIEWS:
                getExpertReviews(parameters);
                break;
            case START_GARAGE_SYNC:
                startGarageSync();
                break;
            case SHOW_NOTIFICATION:
                toggleNotification(true);
                break;
            case DISMISS_NOTIFICATION:
                toggleNotification(false);
                break;
            case SEND_SELLER_EMAIL:
                sendDealerEmail(parameters);
                break;
            case REQUEST_UPDATE_SAVED_SEARCH:
                updateSavedSearch(parameters);
                break;
            case SYNC_MERLIN_ADVERTS:
                startMerlinAdvertSync(parameters);
                break;
            case UPDATE_SAVED_SEARCH_COMPLETE:
                startGarageSync();
                break;
            // Remote configuration is fetched only when the preferences say a check is due;
            // otherwise the event is dropped.
            case UPDATE_REMOTE_CONFIGURATION:
                if (taskManager.getApplication().getApplicationPreferences().shouldCheckRemoteConfiguration()) {
                    startRemoteConfigurationSync();
                }
                break;
            case REMOTE_CONFIGURATION_UPDATED:
                updateRemoteConfiguration(parameters);
                break;
        }
    }

    /**
     * Drives only the syncing notification, which is separate from the message notifications that
     * GcmIntentService shows.
     */
    private void toggleNotification(boolean show) {
        if (show) {
            notificationDelegate.showSyncingNotification();
        } else {
            notificationDelegate.dismissSyncingNotification();
        }
    }

    /**
     * Handles on-the-fly dealers specific search options requests
     *
     * @param parameters required event parameters submitted
     */
    private void getDealersSearchOptions(Map<EventKey, Object> parameters) {
        // TaskManager files this under TaskKey.SEARCH_OPTIONS, the same key as ordinary search
        // options, so starting either one cancels a still-running task of the other.
        SearchCriteria criteria = (SearchCriteria) parameters.get(EventKey.SEARCH_CRITERIA);
        taskManager.getSearchDealersOptions(criteria);
    }

    /**
     * Handles dealer search request events by scheduling the appropriate requests
     *
     * @param parameters conveys required request data
     * @param isMore     true means that the search request is for more results
     */
    private void performDealersSearch(Map<EventKey, Object> parameters, boolean isMore) {
        // Dealer searches share TaskKey.DEALERS, so a new request or a more request cancels any
        // dealer search still running.
        SearchCriteria criteria = (SearchCriteria) parameters.get(EventKey.SEARCH_CRITERIA);
        taskManager.getDealers(criteria, isMore);
    }

    /**
     * getSavedVehicles and getSyncedVehicles differ only in which SyncRunner method records the
     * request; both then make sure a sync thread is running.
     */
    private void getSavedVehicles() {
        syncRunner.getSavedAdverts();
        runSyncThread();
    }

    private void getSavedSearches(final Map<EventKey, Object> parameters) {
        // Defaults to Channel.ALL when parameters are null or carry no CHANNEL key.
        Channel channel = Channel.ALL;
        if (parameters != null && parameters.containsKey(EventKey.CHANNEL))
            channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, parameters);
        syncRunner.getSavedSearches(channel);
        runSyncThread();
    }

    /**
     * Each garage helper records its request on syncRunner before calling this, so a newly started
     * thread runs with that request already set.
     */
    private void runSyncThread() {
        // Threads cannot be restarted, so a fresh Thread is built whenever none exists or the last
        // one has ended; while one is alive, no second thread is started on the same runner.
        if (syncRunnerThread == null || !syncRunnerThread.isAlive()) {
            syncRunnerThread = new Thread(syncRunner);
            syncRunnerThread.start();
        }
    }

    private void startGarageSync() {
        syncRunner.runSync(false);
        runSyncThread();
    }

    private void saveSearch(Map<EventKey, Object> parameters) {
        SavedSearch search = (SavedSearch) parameters.get(EventKey.SAVED_SEARCH);
        syncRunner.saveSearch(search);
        runSyncThread();
    }

    private void updateSavedSearch(Map<EventKey, Object> parameters) {
        SavedSearch search = (SavedSearch) EventBus.getParameter(EventKey.SAVED_SEARCH, parameters);
        syncRunner.updateSavedSearch(search);
        runSyncThread();
    }

    private void removeSavedSearches(Map<EventKey, Object> parameters) {
        // Search removal is a bulk operation: the SAVED_SEARCH_ID entry holds a List that is
        // passed straight to SyncRunner.
        List ids = (List) parameters.get(EventKey.SAVED_SEARCH_ID);
        syncRunner.removeSearch(ids);
        runSyncThread();
    }

    private void saveAdvert(Map<EventKey, Object> parameters) {
        String advertId = (String) parameters.get(EventKey.ADVERT_ID);
        syncRunner.saveAdvert(advertId);
        runSyncThread();
    }

    private void removeAdverts(Map<EventKey, Object> parameters) {
        // ADVERT_ID holds a List of ids for removals but a single String for saves, as in
        // saveAdvert above.
        List<String> advertIds = (List<String>) parameters.get(EventKey.ADVERT_ID);
        syncRunner.removeAdverts(advertIds);
        runSyncThread();
    }

    private void getSyncedVehicles() {
        syncRunner.getSyncedAdverts();
        runSyncThread();
    }

    private void requestUserLocation() {
        // Location fetching goes straight to the provider; no task or sync thread is involved.
        locationProviderHelper.fetchLocation();
    }

    private void getOptions(Map<EventKey, Object> parameters) {
        SearchCriteria criteria = (SearchCriteria) parameters.get(EventKey.SEARCH_CRITERIA);
        taskManager.getSearchOptions(criteria);
    }

    public void getDealer(Map<EventKey, Object> parameters) {
        // DEALER_ID may hold any object type, and toString turns it into the String id that
        // TaskManager expects.
        String dealerId = parameters.get(EventKey.DEALER_ID).toString();
        SearchLocation searchLocation = (SearchLocation) parameters.get(EventKey.LOCATION);
        taskManager.getDealer(dealerId, searchLocation);
    }

    private void requestFPA(Map<EventKey, Object> parameters) {
        // FPA requests share TaskKey.FPA, so opening another advert cancels a full-page fetch that
        // is still running.
        String adId = (String) parameters.get(EventKey.ADVERT_ID);
        SearchLocation location = (SearchLocation) parameters.get(EventKey.LOCATION);
        taskManager.getFullPageAdvert(adId, location);
    }

    /**
     * Handles expert reviews request events
     *
     * @param parameters result request parameters
     */
    private void getExpertReviews(Map<EventKey, Object> parameters) {
        // The request object is read from the OWNER_REQUEST entry, and the task is filed under
        // TaskKey.OWNER_REVIEWS.
        ExpertReviewsRequest reviewsRequest = (ExpertReviewsRequest) parameters.get(EventKey.OWNER_REQUEST);
        taskManager.getExpertReviews(reviewsRequest);
    }

    private void getSearchResults(Map<EventKey, Object> parameters, boolean isNewSearch) {
        SearchCriteria searchCriteria = (SearchCriteria) EventBus.getParameter(EventKey.SEARCH_CRITERIA,
                parameters);
        // SearchCriteriaUtil builds the request model from the criteria and the new-search flag.
        // TaskManager sends the result to its LIFO search executor rather than the keyed UI
        // executor, so no earlier search is cancelled.
        taskManager.getSearchResults(SearchCriteriaUtil.getSearchCriteriaForRequest(searchCriteria, isNewSearch), searchCriteria);
    }

    private void sendDealerEmail(Map<EventKey, Object> parameters) {
        // The email is sent with no task key, so repeated emails never cancel one another.
        EmailRequest emailRequest = (EmailRequest) EventBus.getParameter(EventKey.EMAIL_REQUEST, parameters);
        taskManager.sendDealerEmail(emailRequest);
    }

    /**
     * Handles sync merlin adverts request events by initiating the expiry check
     * for merlin vehicles
     *
     * @param parameters required event parameters submitted
     */
    private void startMerlinAdvertSync(Map<EventKey, Object> parameters) {
        List<SavedVehicle> vehicles = (List<SavedVehicle>) EventBus.getParameter(EventKey.GARAGE_VEHICLES, parameters);
        // A missing or empty vehicle list does nothing.
        if (vehicles != null && !vehicles.isEmpty()) {
            for (SavedVehicle vehicle : vehicles) {
                // Only vehicles flagged by requiresExpiredCheck get a task, and each task is
                // unkeyed, so checks for several vehicles do not cancel each other.
                if (vehicle.requiresExpiredCheck()) {
                    taskManager.checkVehicleExpired(vehicle);
                }
            }
        }
    }

    private void startRemoteConfigurationSync() {
        // The task is unkeyed, so a second configuration request does not cancel one already in
        // flight.
        taskManager.getRemoteConfiguration();
    }

    private void updateRemoteConfiguration(Map<EventKey, Object> parameters) {
        ConfigurationData configurationData = (ConfigurationData) parameters.get(EventKey.CONFIGURATION_DATA_RECEIVED);
        // Configuration data is stored only when it is present and isValid returns true; otherwise
        // the previous preferences stay in place.
        if (configurationData != null && configurationData.isValid()) {
            taskManager.getApplication().getApplicationPreferences().updateRemoteConfigurationData(configurationData);
        }
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        return EVENTS_TO_LISTEN_FOR;
    }
}
