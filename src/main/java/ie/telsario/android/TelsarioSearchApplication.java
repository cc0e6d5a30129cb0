/*
 * On start-up, onCreate builds the shared objects in a fixed order through
 * LiveApplicationObjectFactory, registers the event-driven services and then itself on the
 * EventBus, and starts SearchResultsService. The getters that follow hand those objects to the
 * rest of the app, and they give usable values only once onCreate has run. As a listener, onEvent
 * turns each of eight events into an Intent or a dialog. It launches from the activity set through
 * setCurrentActivity, or from the application when none is set. That activity reference is the one
 * piece of state that changes after start-up, and it decides both the launching context and
 * whether the update prompt can show.
 */
package ie.telsario.android;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.adapters.NetworkInfo;
import ie.telsario.android.domain.adapters.Notifier;
import ie.telsario.android.domain.adapters.TraderNotifier;
import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.http.LiveAutotraderHttpClient;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.persistence.LiveDatabaseTableFactory;
import ie.telsario.android.persistence.cache.ATCacheManager;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.BackButtonManager;
import ie.telsario.android.service.PreferencesProvider;
import ie.telsario.android.service.billing.GooglePlayService;
import ie.telsario.android.service.billing.LiveGooglePlayService;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;
import ie.telsario.android.service.garage.GarageService;
import ie.telsario.android.service.merlin.AsyncEventTrigger;
import ie.telsario.android.service.merlin.TaskManager;
import ie.telsario.android.service.merlin.garage.sync.SyncRunner;
import ie.telsario.android.service.search.SearchResultsService;
import ie.telsario.android.ui.activity.EmailSellerActivity;
import ie.telsario.android.ui.activity.FpaGalleryActivity;
import ie.telsario.android.ui.activity.FullPageAdvertActivity;
import ie.telsario.android.ui.activity.MainActivity;
import ie.telsario.android.ui.activity.SaveSearchActivity;
import ie.telsario.android.ui.navigation.GlobalNavManager;
import ie.telsario.android.ui.notification.NotificationDelegate;
import ie.telsario.android.ui.search.SearchManager;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.NetworkConnectionType;
import ie.telsario.android.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

/**
 * The application: builds the shared services through LiveApplicationObjectFactory, starts the
 * ones that listen on the event bus, and turns the launch events that no screen handles into the
 * screens that exist, started from the current activity.
 */
public class TelsarioSearchApplication extends Application
        implements PreferencesProvider, SelfRegisteringSystemEventListener {

    /**
     * Set by BaseActivity as screens come and go.
     */
    public static boolean isAppInForeground;

    /**
     * Built in onCreate with this application and kept here, because getHttpClient asks it for the
     * client on every call.
     */
    private LiveApplicationObjectFactory factory;
    private BackupManager backupManager;
    private AppPreferences applicationPreferences;
    private DatabaseTableFactory databaseTableFactory;
    private GlobalResourceProvider globalResourceProvider;
    private EventBus eventBus;
    private ATCacheManager cache;
    private BackButtonManager backButtonManager;
    private NotificationDelegate notificationDelegate;
    private SyncRunner syncRunner;
    private GarageService garageService;
    private SearchManager searchManager;
    private GooglePlayService googlePlayService;
    private SystemServices systemServices;
    /**
     * The activity that events launch from. When it is null, events start from the application
     * context and the update prompt is skipped.
     */
    private AppCompatActivity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application is handed to EnvironmentSwitch before its initialise step runs on the
        // next line.
        EnvironmentSwitch.getInstance().setTelsarioSearchApplication(this);
        EnvironmentSwitch.getInstance().initialiseTealium();
        // The setting that points the app's service hosts at another server (the stand-in server).
        LiveAutotraderHttpClient.setServerAddress(System.getProperty("telsario.server"));
        // These are two distinct UrlBuilder classes, this package's and the merlin network one,
        // and each keeps its own encoder. Both are set to Uri.encode before any of the services
        // below are created.
        UrlBuilder.setEncoder(Uri::encode);
        ie.telsario.android.service.merlin.network.UrlBuilder.setEncoder(Uri::encode);

        factory = new LiveApplicationObjectFactory(this);
        // The bus is fetched before any service exists, so every listener registered below goes on
        // this one instance.
        eventBus = factory.getEventBus();
        backupManager = factory.createBackupManager(this);
        applicationPreferences = factory.createApplicationPreferences(this);
        // This same table factory goes to the sync runner below and is returned by
        // getDatabaseTableFactory.
        databaseTableFactory = new LiveDatabaseTableFactory(factory.createDatabaseHelper());
        // The factory's clients read the version and the preferences above.
        factory.onCreate();
        globalResourceProvider = factory.createGlobalResourceProvider();
        cache = factory.createATCacheManager();
        backButtonManager = factory.createBackButtonManager();
        notificationDelegate = factory.createNotificationDelegate();
        // The notifier wraps NotificationManagerCompat for this context; SystemServices only
        // carries it.
        systemServices = new SystemServices(new TraderNotifier(this, NotificationManagerCompat.from(this)));

        TaskManager taskManager = factory.getTaskManager();
        // The task manager is set up with the factory and this application before the
        // AsyncEventTrigger below is given it.
        taskManager.onCreate(factory, this);
        syncRunner = factory.createSyncRunner(databaseTableFactory);
        // The same syncRunner is passed into the trigger here and also registered on the bus in
        // its own right on the next line.
        eventBus.registerEventListener(new AsyncEventTrigger(taskManager, factory.getLocationProvider(),
                syncRunner, notificationDelegate));
        eventBus.registerEventListener(syncRunner);
        eventBus.registerEventListener(factory.createEventTrackingService());
        garageService = factory.createGarageService();
        eventBus.registerEventListener(garageService);
        // SearchManager takes the preferences built above, so it has to come after them.
        searchManager = new SearchManager(eventBus, applicationPreferences, getResources());
        eventBus.registerEventListener(searchManager);
        eventBus.registerEventListener(new GlobalNavManager(eventBus));
        googlePlayService = new LiveGooglePlayService(factory, eventBus, this);
        // The application registers last, once eventBus and applicationPreferences are both set,
        // because the update prompt in onEvent uses both of them.
        eventBus.registerEventListener(this);

        // The started service is not held here; getSearchService reads it back later from
        // SearchResultsService.getInstance.
        startService(new Intent(this, SearchResultsService.class));
    }

    @Override
    public Collection<SystemEvent> getEventsToListenFor() {
        // Each of these eight events has its own case in onEvent. An event added here without a
        // matching case falls to default and does nothing.
        return Arrays.asList(SystemEvent.LAUNCH_MAIN_ACTIVITY, SystemEvent.LAUNCH_FPA_VIA_DEEP_LINK,
                SystemEvent.LAUNCH_FULL_PAGE_GALLERY, SystemEvent.LAUNCH_DIALER, SystemEvent.LAUNCH_EMAIL_DEALER,
                SystemEvent.OPEN_WEB_PAGE, SystemEvent.LAUNCH_SAVE_SEARCH_ACTIVITY, SystemEvent.LAUNCH_APP_UPDATE_DIALOG);
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> parameters) {
        // With no current activity the application context does the launching, and start then adds
        // FLAG_ACTIVITY_NEW_TASK.
        Context from = currentActivity != null ? currentActivity : this;
        switch (event) {
            case LAUNCH_MAIN_ACTIVITY:
                start(from, new Intent(from, MainActivity.class));
                break;
            case LAUNCH_FPA_VIA_DEEP_LINK:
                // The advert id parameter is cast to String, and on this path keyFromDeepLink is
                // always true.
                start(from, new Intent(from, FullPageAdvertActivity.class)
                        .putExtra("AdvertId", (String) EventBus.getParameter(EventKey.ADVERT_ID, parameters))
                        .putExtra("keyFromDeepLink", true));
                break;
            case LAUNCH_FULL_PAGE_GALLERY:
                start(from, galleryIntent(from, parameters));
                break;
            case LAUNCH_DIALER:
                // The number is appended to tel: as given, so 012345 gives tel:012345. ACTION_DIAL
                // opens the dialer with that number but does not place the call.
                start(from, new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + EventBus.getParameter(EventKey.PHONE_NUMBER, parameters))));
                break;
            case LAUNCH_EMAIL_DEALER:
                start(from, emailIntent(from, (ContactDetails) EventBus.getParameter(EventKey.CONTACT_DETAILS, parameters)));
                break;
            case OPEN_WEB_PAGE:
                start(from, new Intent(Intent.ACTION_VIEW, Uri.parse((String) EventBus.getParameter(EventKey.URL, parameters))));
                break;
            case LAUNCH_SAVE_SEARCH_ACTIVITY:
                start(from, new Intent(from, SaveSearchActivity.class));
                break;
            case LAUNCH_APP_UPDATE_DIALOG:
                // Anything other than Boolean.TRUE, including a missing parameter, counts as false
                // and shows the forced-update prompt.
                showUpdateDialog(Boolean.TRUE.equals(EventBus.getParameter(EventKey.SOFT_UPDATE_ALLOWED, parameters)));
                break;
            default:
                break;
        }
    }

    /**
     * Every parameter is optional. A missing list gives an empty AllImages, a missing index gives
     * 0, a missing advert gives null video and spin ids, and SPIN_ONLY counts only when it is
     * Boolean.TRUE. For example, with just three images given, the gallery opens at index 0 with
     * no video, no spin and keySpinOnly false.
     */
    private static Intent galleryIntent(Context from, Map<EventKey, Object> parameters) {
        FullPageAd advert = EventBus.getParameter(EventKey.FPA, parameters);
        List<String> images = EventBus.getParameter(EventKey.IMAGE_LIST, parameters);
        Integer index = EventBus.getParameter(EventKey.IMAGE_INDEX, parameters);
        // The images are copied into a new ArrayList because putStringArrayListExtra accepts only
        // an ArrayList.
        return new Intent(from, FpaGalleryActivity.class)
                .putStringArrayListExtra("AllImages", images != null ? new ArrayList<>(images) : new ArrayList<String>())
                .putExtra("SelectedImageIndex", index != null ? index : 0)
                .putExtra("keyAdvertVideoId", advert != null ? advert.getYouTubeVideoId() : null)
                .putExtra("keyAdvertSpinId", advert != null ? advert.getThreeSixtySpinId() : null)
                .putExtra("keySpinOnly", Boolean.TRUE.equals(EventBus.getParameter(EventKey.SPIN_ONLY, parameters)));
    }

    /**
     * An advert's contact details e-mail about the advert, a dealer's (near me) the dealer.
     */
    private static Intent emailIntent(Context from, ContactDetails contactDetails) {
        Intent intent = new Intent(from, EmailSellerActivity.class);
        // The advert case is tested first, so an advert never reaches the dealer branch. Details
        // that are null or have no dealer give an intent with no extras at all.
        if (contactDetails instanceof FullPageAd) {
            intent.putExtra(EmailSellerActivity.ADVERT_KEY, (FullPageAd) contactDetails)
                    .putExtra(EmailSellerActivity.CONTEXT_HEADING_KEY, ((FullPageAd) contactDetails).getTitle());
        } else if (contactDetails != null && contactDetails.getDealer() != null) {
            intent.putExtra(EmailSellerActivity.DEALER_KEY, contactDetails.getDealer())
                    .putExtra(EmailSellerActivity.CONTEXT_HEADING_KEY, contactDetails.getDealer().getName());
        }
        return intent;
    }

    /**
     * The update prompt: Update opens the app's store page; a soft update can also be put off with
     * Later, which AppPreferences records so the prompt waits before it shows again.
     */
    private void showUpdateDialog(boolean softUpdateAllowed) {
        // An AlertDialog needs an activity, so with none set the prompt is dropped rather than
        // queued.
        if (currentActivity == null) {
            return;
        }
        // A forced update is not cancelable, so back presses and outside touches don't close it,
        // and Update is its only button.
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
                .setTitle(R.string.update_title)
                .setMessage(softUpdateAllowed ? R.string.update_message_soft : R.string.update_message_forced)
                .setCancelable(softUpdateAllowed)
                .setPositiveButton(R.string.update_now, (dialog, which) -> eventBus.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE,
                        EventBus.createEventParam(EventKey.URL, "https://play.google.com/store/apps/details?id=" + getPackageName())));
        if (softUpdateAllowed) {
            builder.setNegativeButton(R.string.update_later, (dialog, which) -> applicationPreferences.updateLaterClicked());
        }
        builder.show();
    }

    private void start(Context from, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. From
        // equals this only when no current activity is set.
        if (from == this) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            from.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on this device handles the intent (such as a dialer or a browser).
        }
    }

    public LiveApplicationObjectFactory getFactory() {
        return factory;
    }

    public BackupManager getBackupManager() {
        return backupManager;
    }

    @Override
    public AppPreferences getApplicationPreferences() {
        return applicationPreferences;
    }

    public DatabaseTableFactory getDatabaseTableFactory() {
        return databaseTableFactory;
    }

    public GlobalResourceProvider getGlobalResourceProvider() {
        return globalResourceProvider;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ATCacheManager getCache() {
        return cache;
    }

    public AutotraderHttpClient getHttpClient() {
        // Read from the factory on each call rather than from a field kept here.
        return factory.getHttpClient();
    }

    public BackButtonManager getBackButtonManager() {
        return backButtonManager;
    }

    public NotificationDelegate getNotificationDelegate() {
        return notificationDelegate;
    }

    public SystemServices getSystemServices() {
        return systemServices;
    }

    public GarageService getGarageService() {
        return garageService;
    }

    public boolean isGarageSyncing() {
        // Valid only after onCreate has built the sync runner.
        return syncRunner.isSyncing();
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    /**
     * The service started in onCreate; null until the system has created it.
     */
    public SearchResultsService getSearchService() {
        return SearchResultsService.getInstance();
    }

    public GooglePlayService getGooglePlayService() {
        return googlePlayService;
    }

    public boolean isGooglePlayAvailable() {
        // googlePlayService is assigned in onCreate, so this and isBillingSupported need onCreate
        // to have run first.
        return googlePlayService.isGooglePlayAvailable();
    }

    public boolean isBillingSupported() {
        return googlePlayService.isBillingSupported();
    }

    public String getVersion() {
        // Asks the package manager on every call; an unknown package gives an empty string.
        return PackageManagerBasedVersionString.getAppVersion(this);
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public NetworkConnectionType getNetworkConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that null is passed
        // into the NetworkInfo wrapper as is.
        return AndroidUtils.getNetworkConnection(new NetworkInfo(connectivityManager.getActiveNetworkInfo()));
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(AppCompatActivity currentActivity) {
        // Stores the activity as given. Passing null sends later events through the application
        // context and skips update prompts.
        this.currentActivity = currentActivity;
    }

    /**
     * The system services that the app wraps for its notification handlers.
     */
    public static class SystemServices {

        /**
         * Set once by the constructor; onCreate builds it with a TraderNotifier.
         */
        private final Notifier notifier;

        /**
         * Package-private, so only code in this package can build one.
         */
        SystemServices(Notifier notifier) {
            this.notifier = notifier;
        }

        public Notifier getNotifier() {
            return notifier;
        }
    }
}
