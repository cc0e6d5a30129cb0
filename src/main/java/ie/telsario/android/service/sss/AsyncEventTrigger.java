package ie.telsario.android.service.sss;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.notifications.Devices;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchModel;
import ie.telsario.android.domain.user.RegistrationData;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.UserDetails;
import ie.telsario.android.domain.vpc.request.VerificationPacket;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.location.LocationProvider;
import ie.telsario.android.service.sss.garage.sync.SyncRunner;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsRequest;
import ie.telsario.android.ui.notification.NotificationDelegate;
import ie.telsario.android.util.SearchCriteriaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Trigger async events based on incoming system events.
 */
public class AsyncEventTrigger implements SelfRegisteringSystemEventListener {
    /**
     * The events which the trigger is interested in.
     */
    private static final List<SystemEvent> EVENTS_TO_LISTEN_FOR = Arrays.asList(
        // SS
        SystemEvent.REQUEST_NEW_SEARCH,
        SystemEvent.REQUEST_MORE_SEARCH_RESULTS,
        SystemEvent.REQUEST_SEARCH_OPTIONS,
        SystemEvent.REQUEST_FPA,
        SystemEvent.REQUEST_LOCATION,
        SystemEvent.REQUEST_SAVE_ADVERT,
        SystemEvent.REQUEST_REMOVE_ADVERTS,
        SystemEvent.REQUEST_SAVED_VEHICLES,
        SystemEvent.REQUEST_SAVED_SEARCHES,
        SystemEvent.SIGN_IN_FOR_SAVED_SEARCHES,
        SystemEvent.REQUEST_DEALER,
        SystemEvent.REQUEST_REMOVE_SEARCH,
        SystemEvent.REQUEST_SAVE_SEARCH,
        // Dealer
        SystemEvent.REQUEST_NEW_DEALERS_SEARCH,
        SystemEvent.REQUEST_MORE_DEALERS_SEARCH,
        SystemEvent.REQUEST_SEARCH_DEALERS_OPTIONS,
        SystemEvent.REQUEST_OWNER_REVIEWS,
        // VPC
        SystemEvent.REQUEST_VPC_BASIC_CHECK,
        SystemEvent.REQUEST_VPC_APPROVED_CHECK,
        SystemEvent.START_VPC_CHECK,
        SystemEvent.DEALER_RETRIEVED,
        SystemEvent.UPDATE_VPC_REPORT,
        SystemEvent.DELETE_VPC_REPORT,
        SystemEvent.GET_ALL_VPC_SAVED_REPORTS,
        SystemEvent.GET_VPC_SAVED_REPORT,
        SystemEvent.REQUEST_VPC_EMAIL,
        SystemEvent.CHECK_WAITING_VPC_DOWNLOADS,
        // Garage sync
        SystemEvent.GET_SAVED_VEHICLES,
        SystemEvent.GET_LOCAL_SAVED_SEARCHES,
        SystemEvent.DOWNLOAD_VPC_REPORT,
        SystemEvent.REMOVE_ADVERT_COMPLETE,
        SystemEvent.REMOVE_SEARCH_COMPLETE,
        SystemEvent.SAVE_ADVERT_COMPLETE,
        SystemEvent.SAVE_SEARCH_COMPLETE,
        SystemEvent.START_GARAGE_SYNC,
        // Notifications
        SystemEvent.SHOW_NOTIFICATION,
        SystemEvent.DISMISS_NOTIFICATION,
        SystemEvent.REPORT_BAD_AD,
        SystemEvent.REQUEST_VPC_CHECKLIST,
        SystemEvent.SEND_SELLER_EMAIL,
        SystemEvent.REQUEST_COMPARE_VEHICLES,
        SystemEvent.REQUEST_UPLOAD_SELL_IMAGE,
        SystemEvent.REQUEST_UPDATE_SAVED_SEARCH,
        SystemEvent.UPDATE_SAVED_SEARCH_COMPLETE,
        SystemEvent.REQUEST_SEND_CONFIRMATION_EMAIL,
        SystemEvent.REQUEST_NOTIFICATIONS_PREFERENCES,
        SystemEvent.REQUEST_SAVE_NOTIFICATIONS_PREFERENCES,
        SystemEvent.REQUEST_NOTIFICATION_DEVICES,
        SystemEvent.REQUEST_ADD_NOTIFICATION_DEVICE,
        SystemEvent.REQUEST_REMOVE_NOTIFICATION_DEVICE,
        SystemEvent.REQUEST_USER_PROFILE,
        SystemEvent.GCM_REGISTER,
        SystemEvent.GCM_REGISTRATION_COMPLETE
    );

    /**
     * Instance of the task manager.
     */
    private final TaskManager taskManager;
    /**
     * Our instance of the LocationProvider.
     */
    private final LocationProvider locationProviderHelper;
    /**
     * Our instance of the SyncRunner.
     */
    private final SyncRunner syncRunner;

    private final NotificationDelegate notificationDelegate;

    /**
     * Thread to process sync tasks.
     */
    private Thread syncRunnerThread;

    /**
     * Build the trigger with the object to which it should delegate tasks.
     *
     * @param taskManager a TaskManager
     * @param locationProviderHelper a LocationProvider instance.
     * @param syncRunner our Sync Runner instance.
     * @param notificationDelegate shows and dismisses the syncing notification.
     */
    public AsyncEventTrigger(
        TaskManager taskManager,
        LocationProvider locationProviderHelper,
        SyncRunner syncRunner,
        NotificationDelegate notificationDelegate
    ) {
        // The collaborators are fixed for the lifetime of the trigger. None of them is checked for
        // null here.
        this.taskManager = taskManager;
        this.locationProviderHelper = locationProviderHelper;
        this.syncRunner = syncRunner;
        this.notificationDelegate = notificationDelegate;
    }

    /**
     * Handle system events.
     *
     * @param event the event
     * @param parameters any additional parameters.
     */
    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> parameters) {
        // A null event throws NullPointerException at the switch. Each case only unpacks its
        // parameters and passes the work on to taskManager, locationProviderHelper or the sync
        // runner.
        switch (event) {
            case REQUEST_MORE_SEARCH_RESULTS:
                // The flag passed here means "new search": more results pass false and a new
                // search passes true. The dealer cases below use the opposite sense, where true
                // means more results.
                getSearchResults(parameters, false);
                break;
            case REQUEST_NEW_SEARCH:
                getSearchResults(parameters, true);
                break;
            case REQUEST_SEARCH_OPTIONS:
                getOptions(parameters);
                break;
            case REQUEST_FPA:
                requestFPA(parameters);
                break;
            case REQUEST_LOCATION:
                requestUserLocation();
                break;
            case REQUEST_SAVE_ADVERT:
                saveAdvert(parameters);
                break;
            case REQUEST_REMOVE_ADVERTS:
                removeAdverts(parameters);
                break;
            case REQUEST_SAVED_VEHICLES:
                getSyncedVehicles();
                break;
            case REQUEST_SAVED_SEARCHES:
            case SIGN_IN_FOR_SAVED_SEARCHES:
                getSyncedSavedSearches(parameters);
                break;
            case REQUEST_REMOVE_SEARCH:
                removeSavedSearches(parameters);
                break;
            case REQUEST_DEALER:
                getDealer(parameters);
                break;
            case REQUEST_SAVE_SEARCH:
                saveSearch(parameters);
                break;
            case REQUEST_NEW_DEALERS_SEARCH:
                // Unlike the search results flag above, this flag means "more": a new dealers
                // search passes false and a request for more passes true.
                performDealersSearch(parameters, false);
                break;
            case REQUEST_MORE_DEALERS_SEARCH:
                performDealersSearch(parameters, true);
                break;
            case REQUEST_SEARCH_DEALERS_OPTIONS:
                getDealersSearchOptions(parameters);
                break;
            case REQUEST_OWNER_REVIEWS:
                getOwnerReviews(parameters);
                break;
            case REQUEST_VPC_BASIC_CHECK:
                getVpcBasicCheck(parameters);
                break;
            case REQUEST_VPC_APPROVED_CHECK:
                getVpcApprovedCheck(parameters);
                break;
            case START_VPC_CHECK:
                saveNewVpcReport(parameters);
                break;
            case GET_VPC_SAVED_REPORT:
                getSavedVpcReport(parameters);
                break;
            case UPDATE_VPC_REPORT:
                updateVpcReport(parameters);
                break;
            case DELETE_VPC_REPORT:
                deleteVpcReport(parameters);
                break;
            case GET_ALL_VPC_SAVED_REPORTS:
                getAllSavedVpcReports();
                break;
            case REQUEST_VPC_EMAIL:
                getVpcEmail(parameters);
                break;
            case CHECK_WAITING_VPC_DOWNLOADS:
                checkWaitingVpcDownloads();
                break;
            case GET_LOCAL_SAVED_SEARCHES:
                getSavedSearches(parameters);
                break;
            case GET_SAVED_VEHICLES:
                getSavedVehicles();
                break;
            case DOWNLOAD_VPC_REPORT:
                downloadVpcReport(parameters);
                break;
            case START_GARAGE_SYNC:
            case REMOVE_ADVERT_COMPLETE:
            case REMOVE_SEARCH_COMPLETE:
            case SAVE_ADVERT_COMPLETE:
            case SAVE_SEARCH_COMPLETE:
            case UPDATE_SAVED_SEARCH_COMPLETE:
                // Besides an explicit START_GARAGE_SYNC, every save, remove or update completion
                // event starts another garage sync. A finished change is therefore always followed
                // by a sync run.
                syncGarage(parameters);
                break;
            case SHOW_NOTIFICATION:
                toggleNotification(true);
                break;
            case DISMISS_NOTIFICATION:
                toggleNotification(false);
                break;
            case REPORT_BAD_AD:
                reportBadAd(parameters);
                break;
            case REQUEST_VPC_CHECKLIST:
                getVpcCheckList();
                break;
            case SEND_SELLER_EMAIL:
                sendDealerEmail(parameters);
                break;
            case REQUEST_COMPARE_VEHICLES:
                getCompareVehicles(parameters);
                break;
            case REQUEST_UPLOAD_SELL_IMAGE:
                uploadSellImage(parameters);
                break;
            case REQUEST_UPDATE_SAVED_SEARCH:
                updateSavedSearch(parameters);
                break;
            case REQUEST_SEND_CONFIRMATION_EMAIL:
                sendConfirmationEmail(parameters);
                break;
            case REQUEST_NOTIFICATIONS_PREFERENCES:
                getNotificationsPreferences();
                break;

            case REQUEST_SAVE_NOTIFICATIONS_PREFERENCES:
                saveNotificationsPreferences(parameters);
                break;
            case REQUEST_NOTIFICATION_DEVICES:
                getNotificationDevices();
                break;
            case REQUEST_ADD_NOTIFICATION_DEVICE:
                addNotificationDevice();
                break;
            case REQUEST_REMOVE_NOTIFICATION_DEVICE:
                removeNotificationDevice(parameters);
                break;
            case REQUEST_USER_PROFILE:
                getUserProfile();
                break;
            case GCM_REGISTER:
                registerWithGCM();
                break;
            case GCM_REGISTRATION_COMPLETE:
                postGcmRegistration();
                break;
            // Any event without a case is ignored.
            default:
                break;
        }
    }

    private void postGcmRegistration() {
        taskManager.processPostGcmRegistration();
    }

    private void registerWithGCM() {
        taskManager.registerWithGCM();
    }


    /**
     * Get Manage My Ad list
     */
    private void getManageMyAdList() {
        taskManager.getManageMyAdList();
    }

    /**
     * Delete a managed advert.
     *
     * @param parameters map
     */
    private void getDeleteManageMyAd(Map<EventKey, Object> parameters) {
        String advertID = (String) EventBus.getParameter(EventKey.MMA_ADVERT_ID, parameters);
        String reason = (String) EventBus.getParameter(EventKey.MMA_DELETE_REASON, parameters);

        taskManager.getDeleteManageMyAd(advertID, reason);
    }

    /**
     * Upload a sell image.
     *
     * @param parameters upload url and file path
     */
    private void uploadSellImage(Map<EventKey, Object> parameters) {
        String requestPath = (String) EventBus.getParameter(EventKey.UPLOAD_IMAGE_URL, parameters);
        String path = (String) EventBus.getParameter(EventKey.FILE_PATH, parameters);

        taskManager.uploadSellImage(requestPath, path);
    }

    /**
     * Sign in to Sell!
     *
     * @param parameters email and password
     */
    private void signInToSell(Map<EventKey, Object> parameters) {
        String email = (String) parameters.get(EventKey.USER_EMAIL);
        String password = (String) parameters.get(EventKey.PASSWORD);

        taskManager.signInToSell(email, password);
    }

    /**
     * Dismiss or show a sync notification.
     *
     * @param toggle if true we show the notification otherwise we dismiss it.
     */
    private void toggleNotification(boolean toggle) {
        // true shows the syncing notification and false dismisses it. SHOW_NOTIFICATION and
        // DISMISS_NOTIFICATION map onto these two values.
        if (toggle) {
            notificationDelegate.showSyncingNotification();
        } else {
            notificationDelegate.dismissSyncingNotification();
        }
    }

    private void reportBadAd(Map<EventKey, Object> parameters) {
        // toString() throws NullPointerException if ADVERT_ID or REPORT_AD_REASON is missing, so
        // both keys are required for this event. A value of any type is accepted and sent in its
        // string form.
        String advertId = parameters.get(EventKey.ADVERT_ID).toString();
        String reason = parameters.get(EventKey.REPORT_AD_REASON).toString();

        taskManager.reportBadAd(advertId, reason);
    }

    private void checkWaitingVpcDownloads() {
        taskManager.checkWaitingVpcDownloads();
    }

    private void downloadVpcReport(Map<EventKey, Object> parameters) {
        // VPC_REPORT must hold a PurchasedVpcReport for this event, or the cast throws
        // ClassCastException. Other VPC events read the same key as a plain VpcReport.
        PurchasedVpcReport report = (PurchasedVpcReport) parameters.get(EventKey.VPC_REPORT);
        taskManager.downloadVpcReport(report);
    }

    private void getVpcCheckList() {
        taskManager.getVpcCheckList();
    }

    private void getVpcEmail(Map<EventKey, Object> parameters) {
        VpcReport report = (VpcReport) parameters.get(EventKey.VPC_REPORT);
        taskManager.getEmailVpcReport(report);
    }

    private void getSavedVpcReport(Map<EventKey, Object> parameters) {
        String reg = (String) parameters.get(EventKey.VPC_REG);

        taskManager.getSavedVpcReport(reg);
    }

    private void getAllSavedVpcReports() {
        taskManager.getAllSavedVpcReports();
    }

    private void deleteVpcReport(Map<EventKey, Object> parameters) {
        String reg = (String) parameters.get(EventKey.VPC_REG);

        taskManager.deleteVpcReport(reg);
    }

    private void saveNewVpcReport(Map<EventKey, Object> parameters) {
        UserDetails userDetails = (UserDetails) EventBus.getParameter(EventKey.VPC_USER_DETAILS, parameters);
        VpcReport report = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, parameters);

        // A newly started check is always saved as ADDED, with the user details from the event and
        // no purchase data yet.
        taskManager.saveVpcReport(report, userDetails, BillingStatus.ADDED, null);
    }

    private void updateVpcReport(Map<EventKey, Object> parameters) {
        VpcReport report = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, parameters);
        BillingStatus billingStatus = (BillingStatus) EventBus.getParameter(EventKey.VPC_BILLING_STATUS, parameters);
        VpcPurchaseData vpcPurchaseData = (VpcPurchaseData) EventBus.getParameter(EventKey.VPC_PURCHASE_DATA, parameters);

        // Updates carry the billing status and purchase data from the event but never user
        // details; null is passed in their place.
        taskManager.saveVpcReport(report, null, billingStatus, vpcPurchaseData);
    }

    private void getVpcApprovedCheck(Map<EventKey, Object> parameters) {
        ApproveCheckRequest request = (ApproveCheckRequest) EventBus.getParameter(EventKey.APPROVED_CHECK_REQUEST, parameters);
        VerificationPacket packet = (VerificationPacket) EventBus.getParameter(EventKey.VERIFICATION_PACKET, parameters);
        VpcReport savedReport = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, parameters);
        // Without a request or its registration, nothing is started and the event is dropped
        // silently. The packet and saved report are not checked and may reach the task manager as
        // null.
        if (request == null || request.getReg() == null) {
            return;
        }

        taskManager.getVpcApprovedCheckTask(request, packet, savedReport);
    }

    /**
     * Initiate task manager basic vpc check.
     *
     * @param parameters the parameter map.
     */
    private void getVpcBasicCheck(Map<EventKey, Object> parameters) {
        // A missing VPC_REG is passed on as null, since no check is made here. getSavedVpcReport
        // and deleteVpcReport read the key the same way.
        String reg = (String) parameters.get(EventKey.VPC_REG);

        taskManager.getVpcBasicCheckTask(reg);
    }

    /**
     * Retrieve search options for the dealers.
     *
     * @param parameters event map.
     */
    private void getDealersSearchOptions(Map<EventKey, Object> parameters) {
        // parameters must not be null, because the lookup is made directly on the map.
        taskManager.getSearchDealersOptions((SearchCriteria) parameters.get(EventKey.SEARCH_CRITERIA));
    }

    /**
     * Perform a dealers search.
     *
     * @param parameters the parameter map.
     * @param more       false for a new search - true for more results from the original search.
     */
    private void performDealersSearch(Map<EventKey, Object> parameters, boolean more) {
        SearchCriteria criteria = (SearchCriteria) parameters.get(EventKey.SEARCH_CRITERIA);

        taskManager.getDealers(criteria, more);
    }

    /**
     * Cancel any current syncing activity, clear the garage and start the sync thread.
     */
    private void clearGarage() {
        syncRunner.cancelSyncAndClear();

        runSyncThread();
    }

    /**
     * Get saved adverts on the local repository.
     */
    private void getSavedVehicles() {
        syncRunner.getSavedAdverts();

        runSyncThread();
    }

    /**
     * Request the list of saved searches on the local repository.
     *
     * @param parameters the parameter map.
     */
    private void getSavedSearches(Map<EventKey, Object> parameters) {
        Channel channel = Channel.ALL;
        // Channel.ALL is used when there is no map or no CHANNEL key. If the key is present but
        // mapped to null, null is passed on rather than ALL.
        if (parameters != null && parameters.containsKey(EventKey.CHANNEL)) {
            channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, parameters);
        }

        syncRunner.getSavedSearches(channel);

        runSyncThread();
    }

    private void runSyncThread() {
        // start service thread
        if (syncRunnerThread == null || !syncRunnerThread.isAlive()) {
            // A finished Thread cannot be started again, so a new one is built around the same
            // syncRunner when none exists yet or the last one has ended. While a thread is still
            // alive, no second one is started and the request just handed to syncRunner is left to
            // it. Every caller hands its request to syncRunner before calling here, so the request
            // is in place before any new thread starts running.
            syncRunnerThread = new Thread(syncRunner);
            syncRunnerThread.start();
        }
    }

    /**
     * Sync the garage.
     *
     * @param parameters the parameter map.
     */
    private void syncGarage(Map<EventKey, Object> parameters) {
        // A missing or null FROM_SIGN_IN counts as false. Only an explicit Boolean.TRUE marks this
        // sync as following a sign-in.
        Boolean signedIn = BooleanUtils.isTrue((Boolean) EventBus.getParameter(EventKey.FROM_SIGN_IN, parameters));

        syncRunner.runSync(signedIn);

        runSyncThread();
    }

    /**
     * Save a search to the cloud.
     *
     * @param parameters the parameter map.
     */
    private void saveSearch(Map<EventKey, Object> parameters) {
        SavedSearch savedSearch = (SavedSearch) parameters.get(EventKey.SAVED_SEARCH);

        syncRunner.saveSearch(savedSearch);

        runSyncThread();
    }

    /**
     * Update a search currently in the cloud.
     *
     * @param parameters the parameter map.
     */
    private void updateSavedSearch(Map<EventKey, Object> parameters) {
        SavedSearch savedSearch = (SavedSearch) EventBus.getParameter(EventKey.SAVED_SEARCH, parameters);

        syncRunner.updateSavedSearch(savedSearch);

        runSyncThread();
    }

    /**
     * Remove a search from the users profile in the cloud.
     *
     * @param parameters the parameter map.
     */
    private void removeSavedSearches(Map<EventKey, Object> parameters) {
        // SAVED_SEARCH_ID holds a list of Integer database ids for this event. The cast is unchecked.
        List<Integer> savedSearchIds = (List<Integer>) parameters.get(EventKey.SAVED_SEARCH_ID);

        syncRunner.removeSearch(savedSearchIds);

        runSyncThread();
    }

    /**
     * Save an advert to the cloud.
     *
     * @param parameters the parameter map.
     */
    private void saveAdvert(Map<EventKey, Object> parameters) {
        // Here ADVERT_ID holds a single String id, unlike the list read by removeAdverts.
        String advertId = (String) parameters.get(EventKey.ADVERT_ID);

        syncRunner.saveAdvert(advertId);

        runSyncThread();
    }

    /**
     * Remove an advert from the users profile in the cloud.
     *
     * @param parameters the parameter map.
     */
    private void removeAdverts(Map<EventKey, Object> parameters) {
        // For this event ADVERT_ID holds a List of ids. saveAdvert and requestFPA read the same
        // key as a single String, so the value type depends on the event.
        List<String> toRemoveIds = (List<String>) parameters.get(EventKey.ADVERT_ID);

        syncRunner.removeAdverts(toRemoveIds);

        runSyncThread();
    }

    /**
     * Request saved ads from the cloud service.
     */
    private void getSyncedVehicles() {
        syncRunner.getSyncedAdverts();

        runSyncThread();
    }

    /**
     * Request saved searches from the cloud service.
     *
     * @param parameters the parameter map.
     */
    private void getSyncedSavedSearches(Map<EventKey, Object> parameters) {
        Channel channel = Channel.ALL;
        // The channel defaults the same way as in getSavedSearches: ALL when the map or key is
        // absent, and null when the key maps to null. SIGN_IN_FOR_SAVED_SEARCHES also reaches this
        // method.
        if (parameters != null && parameters.containsKey(EventKey.CHANNEL)) {
            channel = (Channel) parameters.get(EventKey.CHANNEL);
        }

        syncRunner.getSyncedSearches(channel);

        runSyncThread();
    }

    /**
     * Login the user using the SS api.
     *
     * @param parameters the parameter map.
     */
    private void login(Map<EventKey, Object> parameters) {
        taskManager.login(
            (String) parameters.get(EventKey.USER_EMAIL),
            (String) parameters.get(EventKey.PASSWORD)
        );
    }

    /**
     * Register a new user using the SS api.
     *
     * @param parameters the parameter map.
     */
    private void register(Map<EventKey, Object> parameters) {
        taskManager.register((RegistrationData) parameters.get(EventKey.REGISTRATION_DATA));
    }

    /**
     * Create a request to get the users location.
     */
    private void requestUserLocation() {
        locationProviderHelper.fetchLocation();
    }

    /**
     * Request search options for a given search criteria.
     *
     * @param parameters the parameter map.
     */
    private void getOptions(Map<EventKey, Object> parameters) {
        // parameters must not be null here, and the SEARCH_CRITERIA value must be a SearchCriteria
        // or the cast throws.
        taskManager.getSearchOptions((SearchCriteria) parameters.get(EventKey.SEARCH_CRITERIA));
    }

    /**
     * Get details of a single dealer.
     *
     * @param parameters the parameter map.
     */
    public void getDealer(Map<EventKey, Object> parameters) {
        // DEALER_ID is required, because a missing value throws on toString(). A value of any
        // type, a number for example, is accepted in its string form. A missing LOCATION is passed
        // on as null.
        String dealerId = parameters.get(EventKey.DEALER_ID).toString();
        SearchLocation location = (SearchLocation) parameters.get(EventKey.LOCATION);

        taskManager.getDealer(dealerId, location);
    }

    /**
     * Request a full page advert using SS api.
     *
     * @param parameters the parameter map.
     */
    private void requestFPA(Map<EventKey, Object> parameters) {
        String id = (String) parameters.get(EventKey.ADVERT_ID);
        SearchLocation location = (SearchLocation) parameters.get(EventKey.LOCATION);
        // Only an explicit Boolean.TRUE under FROM_DEEP_LINK sets notify. A missing or null value
        // gives false.
        boolean notify = BooleanUtils.isTrue((Boolean) parameters.get(EventKey.FROM_DEEP_LINK));
        taskManager.getFullPageAdvert(id, location, notify);

    }

    /**
     * Perform Owner Reviews api call
     *
     * @param parameters the parameter map.
     */
    private void getOwnerReviews(Map<EventKey, Object> parameters) {
        OwnerReviewsRequest request = (OwnerReviewsRequest) parameters.get(EventKey.OWNER_REQUEST);
        taskManager.getOwnerReviews(request);
    }

    /**
     * Request search results using the SS api.
     *
     * @param parameters    the parameter map.
     * @param isNewSearch true if its a new search
     */
    private void getSearchResults(Map<EventKey, Object> parameters, boolean isNewSearch) {
        SearchCriteria criteria = (SearchCriteria) EventBus.getParameter(EventKey.SEARCH_CRITERIA, parameters);
        // The task manager gets two criteria: the one SearchCriteriaUtil derives for the request,
        // which depends on whether this is a new search, and the criteria exactly as they arrived
        // in the event.
        SearchModel criteriaForRequest = SearchCriteriaUtil.getSearchCriteriaForRequest(criteria, isNewSearch);
        taskManager.getSearchResults(criteriaForRequest, criteria);
    }

    /**
     * Start a forgotten password process
     *
     * @param parameters the parameter map.
     */
    private void resetPassword(Map<EventKey, Object> parameters) {
        String userEmail = (String) EventBus.getParameter(EventKey.USER_EMAIL, parameters);
        taskManager.forgottenPassword(userEmail);
    }

    /**
     * Send an email request to a dealer.
     *
     * @param parameters the parameter map.
     */
    private void sendDealerEmail(Map<EventKey, Object> parameters) {
        EmailRequest request = (EmailRequest) EventBus.getParameter(EventKey.EMAIL_REQUEST, parameters);
        taskManager.sendDealerEmail(request);
    }

    /**
     * Initiate the compare vehicles api call
     *
     * @param parameters the parameter map.
     */
    private void getCompareVehicles(Map<EventKey, Object> parameters) {
        // The cast is unchecked; the element type is only enforced when each element is used as a
        // ComparableVehicle in the loop.
        List<ComparableVehicle> compareVehicles = (List<ComparableVehicle>) EventBus.getParameter(EventKey.COMPARE_VEHICLES, parameters);
        Channel channel = null;
        List<String> adverts = new ArrayList<>();
        // The channel is read from the first vehicle only, and the other vehicles' channels are
        // not looked at. For a null or empty list the task manager is still called, with a null
        // channel and an empty advert list. Advert ids keep the order of the vehicle list.
        if (compareVehicles != null && !compareVehicles.isEmpty()) {
            channel = compareVehicles.get(0).getChannel();
            for (ComparableVehicle compareVehicle : compareVehicles) {
                adverts.add(compareVehicle.getAdvertId());
            }
        }

        // LOCATION is read directly from the map, so a null map fails here even though the compare
        // vehicles lookup above went through EventBus.getParameter.
        SearchLocation location = (SearchLocation) parameters.get(EventKey.LOCATION);
        taskManager.getCompareVehiclesPage(channel, adverts, location);
    }

    /**
     * Upload an image the user wants to attach to their saved vehicle.
     *
     * @param parameters the parameter map.
     */
    private void uploadMyCarImage(Map<EventKey, Object> parameters) {
        String imagePath = (String) EventBus.getParameter(EventKey.MY_CAR_IMAGE, parameters);
        String carId = (String) EventBus.getParameter(EventKey.MY_CAR_ID, parameters);
        if (StringUtils.isNotBlank(imagePath) && StringUtils.isNotBlank(carId)) {
            taskManager.uploadMyCarImage(imagePath, carId);
        }
    }

    /**
     * Request an image for a saved car.
     *
     * @param parameters the parameter map.
     */
    private void getMyCarImage(Map<EventKey, Object> parameters) {
        String imageId = (String) EventBus.getParameter(EventKey.MY_CAR_IMAGE_ID, parameters);
        Integer position = (Integer) EventBus.getParameter(EventKey.LIST_POSITION, parameters);
        taskManager.getMyCarImage(imageId, position);
    }

    /**
     * Request a car lookup by registration and mileage.
     *
     * @param parameters the parameter map.
     */
    private void lookupMyCar(Map<EventKey, Object> parameters) {
        Integer mileage = (Integer) EventBus.getParameter(EventKey.MILEAGE, parameters);
        String vrm = (String) EventBus.getParameter(EventKey.VRM, parameters);
        taskManager.lookupMyCar(vrm, mileage);
    }

    /**
     * Request my car fpa api call
     *
     * @param parameters the parameter map.
     */
    private void getMyCar(Map<EventKey, Object> parameters) {
        String myCarId = (String) EventBus.getParameter(EventKey.MY_CAR_ID, parameters);
        taskManager.getMyCar(myCarId);
    }

    /**
     * Request my car list api call
     *
     * @param parameters the parameter map.
     */
    private void getMyCarList(Map<EventKey, Object> parameters) {
        boolean withValuation = BooleanUtils.isTrue((Boolean) EventBus.getParameter(EventKey.WITH_VALUATION, parameters));
        taskManager.getMyCarList(withValuation);
    }

    private void sendConfirmationEmail(Map<EventKey, Object> parameters) {
        String email = (String) EventBus.getParameter(EventKey.USER_EMAIL, parameters);
        taskManager.sendConfirmationEmail(email);
    }

    /**
     * Request list of notification preferences
     */
    private void getNotificationsPreferences() {
        taskManager.getNotificationPreferences();
    }

    /**
     * Save notifications preferences
     *
     * @param parameters map
     */
    private void saveNotificationsPreferences(Map<EventKey, Object> parameters) {
        UserPreferences preferences = (UserPreferences) parameters.get(EventKey.USER_PREFERENCES);
        taskManager.saveNotificationPreferences(preferences);
    }

    /**
     * Request list of devices
     */
    private void getNotificationDevices() {
        taskManager.getNotificationDevices();
    }

    /**
     * Call add notifications device
     */
    private void addNotificationDevice() {
        taskManager.addNotificationDevice();
    }

    /**
     * Remove device
     *
     * @param parameters map
     */
    private void removeNotificationDevice(Map<EventKey, Object> parameters) {
        // The device and credentials are passed on without checks and may be null.
        Devices.Device device = (Devices.Device) EventBus.getParameter(EventKey.DEVICE, parameters);
        UserCredentials credentials = (UserCredentials) EventBus.getParameter(EventKey.USER_CREDENTIALS, parameters);

        taskManager.removeNotificationDevice(device, credentials);
    }

    /**
     * Get subscriber profile
     */
    private void getUserProfile() {
        taskManager.getUserProfile();
    }

    /**
     * Gets the list of events we want to listen for.
     *
     * @return a list of SystemEvents.
     */
    @Override
    public List<SystemEvent> getEventsToListenFor() {
        // The same list instance goes to every caller. Arrays.asList makes it fixed-size, so
        // entries cannot be added or removed, although set() would still change it for everyone.
        return EVENTS_TO_LISTEN_FOR;
    }

}
