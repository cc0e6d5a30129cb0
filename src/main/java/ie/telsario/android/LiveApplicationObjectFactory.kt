/*
 * Builds the live Android objects behind ApplicationObjectFactory from a Context that must be the
 * TelsarioSearchApplication. The event bus and HTTP client are created once with the factory. They
 * are then handed to the proxy messenger, global resource provider, Merlin connection manager and
 * dashboard tracker, so all of these share one instance. onCreate must run before getMerlinClient,
 * getLocationProvider, createNetworkTaskFactory or createGlobalResourceProvider, because it fills
 * the lateinit fields those methods read. Many other methods build a fresh object on each call,
 * while createGCM caches its result.
 */
package ie.telsario.android

import android.app.Application
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.preference.PreferenceManager
import android.webkit.CookieSyncManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.gcm.GoogleCloudMessaging

import ie.telsario.android.base64.LiveProxyBase64
import ie.telsario.android.base64.ProxyBase64
import ie.telsario.android.domain.adapters.Display
import ie.telsario.android.domain.adapters.Resources
import ie.telsario.android.domain.adapters.Secure
import ie.telsario.android.domain.adapters.SystemConfig
import ie.telsario.android.domain.vpc.PurchaseResult
import ie.telsario.android.domain.vpc.request.VpcPayload
import ie.telsario.android.google.billing.IabHelper
import ie.telsario.android.google.billing.Purchase
import ie.telsario.android.http.AutotraderHttpClient
import ie.telsario.android.http.LiveAutotraderHttpClient
import ie.telsario.android.manager.FileCacheManager
import ie.telsario.android.manager.LiveFileCacheManager
import ie.telsario.android.persistence.AndroidTraderPreferences
import ie.telsario.android.persistence.DatabaseTableFactory
import ie.telsario.android.persistence.cache.ATCacheManager
import ie.telsario.android.persistence.cache.LiveATCacheManager
import ie.telsario.android.persistence.database.ATDatabaseHelper
import ie.telsario.android.preferences.AppPreferences
import ie.telsario.android.service.BackButtonManager
import ie.telsario.android.service.LiveProxyMessenger
import ie.telsario.android.service.PreferencesProvider
import ie.telsario.android.service.ProxyMessenger
import ie.telsario.android.service.analytics.FirebaseTrackerDelegate
import ie.telsario.android.service.analytics.SnowplowTrackerDelegate
import ie.telsario.android.service.analytics.TealiumTrackerDelegate
import ie.telsario.android.service.billing.GooglePlayOnSetupFinishedListener
import ie.telsario.android.service.billing.GooglePlayService
import ie.telsario.android.service.billing.tasks.CheckPurchasesTask
import ie.telsario.android.service.billing.tasks.ConsumeVpcTask
import ie.telsario.android.service.billing.tasks.GetVpcPriceTask
import ie.telsario.android.service.billing.tasks.PurchaseVpcTask
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.SignInEventInterceptor
import ie.telsario.android.service.garage.GarageService
import ie.telsario.android.service.gcm.LiveGCM
import ie.telsario.android.service.location.CZLocationProvider
import ie.telsario.android.service.location.LocationProvider
import ie.telsario.android.service.merlin.TaskManager
import ie.telsario.android.service.merlin.garage.SyncTaskFactory
import ie.telsario.android.service.merlin.garage.sync.SyncRunner
import ie.telsario.android.service.merlin.network.AsyncTaskFactory
import ie.telsario.android.service.merlin.network.LiveMerlinClient
import ie.telsario.android.service.merlin.network.MerlinClient
import ie.telsario.android.service.merlin.network.manager.HttpConnectionManager
import ie.telsario.android.service.sss.network.CwsClient
import ie.telsario.android.service.sss.network.gcm.GCM
import ie.telsario.android.service.task.FullSyncTaskFactory
import ie.telsario.android.service.tracking.EventTrackFactory
import ie.telsario.android.service.tracking.EventTrackingService
import ie.telsario.android.service.tracking.dashboard.DashboardTrackerDelegate
import ie.telsario.android.thread.LIFOBlockingQueue
import ie.telsario.android.thread.PriorityExecutor
import ie.telsario.android.ui.AndroidResources
import ie.telsario.android.ui.LiveAndroidResources
import ie.telsario.android.ui.ResponseHandler
import ie.telsario.android.ui.notification.LiveNotificationDelegate
import ie.telsario.android.ui.notification.NotificationDelegate
import ie.telsario.android.util.NetworkConnectionType
import ie.telsario.android.util.location.LocationFinder

import java.util.Random
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class LiveApplicationObjectFactory(val context: Context) : ApplicationObjectFactory {

    /**
     * Set only by onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var locationProvider: LocationProvider
    /**
     * Built in onCreate. Until then, getMerlinClient, createNetworkTaskFactory and
     * createGlobalResourceProvider throw UninitializedPropertyAccessException.
     */
    private lateinit var merlinClient: MerlinClient
    /**
     * Cache for createGCM, null until the first call. Because it is public and mutable, a value
     * assigned from outside is returned instead of a newly built one.
     */
    var gcm: GCM? = null
    /**
     * Runs at construction and casts the context through the application property, so the context
     * must be a TelsarioSearchApplication that also implements PreferencesProvider, or construction
     * throws ClassCastException.
     */
    private val eventBus: EventBus = EventBus(SignInEventInterceptor(this.application as PreferencesProvider))
    /**
     * Obtained once at construction. getHttpClient, the Merlin connection manager and the
     * dashboard tracker all use this captured instance.
     */
    private val httpClient: AutotraderHttpClient = LiveAutotraderHttpClient.getInstance()

    override fun onCreate() {
        // Reads application.version and applicationPreferences, so both must be usable when
        // onCreate runs.
        merlinClient = createMerlinClient()
        locationProvider = CZLocationProvider(application)
        // CookieSyncManager requires createInstance before any getInstance call, so this belongs
        // in startup.
        CookieSyncManager.createInstance(context)
    }

    /**
     * Wraps the default SharedPreferences and the application's BackupManager in
     * AndroidTraderPreferences. It then combines that with a Base64 proxy, a new Random and this
     * factory to form AppPreferences.
     */
    fun createApplicationPreferences(application: TelsarioSearchApplication): AppPreferences {
        return AppPreferences(createTraderPreferences(createDefaultSharedPreferences(application),
                application.backupManager), createBase64(), Random(), this)
    }

    fun createBackupManager(context: Context): BackupManager {
        return BackupManager(context)
    }

    protected fun createLocationFinder(manager: LocationManager,
                                       responseHandler: ResponseHandler): LocationFinder {
        return LocationFinder(manager, responseHandler)
    }

    fun createSystemConfig(application: Application, resources: Resources, secure: Secure,
                           display: Display): SystemConfig {
        return SystemConfig(application, resources, secure, display)
    }

    private fun createTraderPreferences(prefs: SharedPreferences,
                                        backupManager: BackupManager): AndroidTraderPreferences {
        return AndroidTraderPreferences(prefs, backupManager)
    }

    private fun createDefaultSharedPreferences(telsarioSearchApplication: TelsarioSearchApplication): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(telsarioSearchApplication)
    }

    /**
     * Core and maximum size are both poolSize, so the pool never grows past it. Once all threads
     * are busy, tasks wait in LIFOBlockingQueue(taskSize). If the queue's offer refuses a task,
     * the pool cannot add a thread, so the default handler throws RejectedExecutionException. The
     * 60-second keep-alive only affects threads above the core count, and there are none here.
     * poolSize must be at least 1, or the constructor throws IllegalArgumentException.
     */
    override fun createLIFOThreadPoolExecutor(poolSize: Int, taskSize: Int): ThreadPoolExecutor {
        return ThreadPoolExecutor(poolSize, poolSize, 60, TimeUnit.SECONDS, LIFOBlockingQueue(taskSize))
    }

    override fun createPriorityThreadPoolExecutor(poolSize: Int): ThreadPoolExecutor {
        return PriorityExecutor(poolSize)
    }

    override fun getLocationProvider(): LocationProvider {
        return locationProvider
    }

    /**
     * Returns the instance captured at construction, while getAutotraderHttpClient calls
     * LiveAutotraderHttpClient.getInstance again on each call.
     */
    override fun getHttpClient(): AutotraderHttpClient
            = httpClient

    /**
     * A null application gives the task factory null for both the application and its global
     * resource provider.
     */
    override fun createNetworkTaskFactory(application: TelsarioSearchApplication?): AsyncTaskFactory {
        return AsyncTaskFactory(merlinClient, this, application?.globalResourceProvider, application)
    }

    override fun createProxyMessenger(): ProxyMessenger {
        // Hands the factory's single event bus to LiveProxyMessenger.obtain on each call.
        return LiveProxyMessenger.obtain(eventBus)
    }

    override fun createBackButtonManager() = BackButtonManager()

    override fun createFileCacheManager(): FileCacheManager {
        return LiveFileCacheManager(context)
    }

    override fun getAutotraderHttpClient(): AutotraderHttpClient {
        return LiveAutotraderHttpClient.getInstance()
    }

    /**
     * Despite the create prefix, this returns the bus built at construction, the same object as
     * getEventBus, so every caller shares one bus.
     */
    override fun createEventBus(): EventBus
            = eventBus

    override fun getEventBus(): EventBus = eventBus
    /**
     * Each call builds a new TaskManager, so callers share none through this factory.
     */
    override fun getTaskManager(): TaskManager = TaskManager()

    override fun createGarageService(): GarageService
            = GarageService(application.databaseTableFactory)

    /**
     * Combines the event track definitions with several tracker delegates and a one-thread
     * priority executor. The dashboard delegate reuses the factory's captured HTTP client.
     */
    override fun createEventTrackingService(): EventTrackingService
            = EventTrackingService(EventTrackFactory().allEventTracks,
                    TealiumTrackerDelegate(application),
                    SnowplowTrackerDelegate(application),
                    FirebaseTrackerDelegate(application),
                    null,
                    DashboardTrackerDelegate(httpClient),
                    createPriorityThreadPoolExecutor(1))

    /**
     * Inside with, application is the receiver, so the this@ qualifiers make merlinClient and
     * eventBus resolve to the factory's fields. Because merlinClient is lateinit, onCreate must
     * already have run.
     */
    override fun createGlobalResourceProvider(): GlobalResourceProvider {
        // Preferences, HTTP client and tables come from the application; the Merlin client and event bus from this factory
        return with(application) { GlobalResourceProvider(
                this@LiveApplicationObjectFactory.merlinClient,
                applicationPreferences,
                httpClient,
                databaseTableFactory,
                this@LiveApplicationObjectFactory.eventBus)
        }
    }

    override fun createAndroidResources(): AndroidResources
            = LiveAndroidResources(application.resources)

    override fun createNotificationDelegate(): NotificationDelegate
            = LiveNotificationDelegate(application)

    override fun getNetworkConnectionType(): NetworkConnectionType
            = application.networkConnectionType

    override fun createBase64(): ProxyBase64 {
        return LiveProxyBase64()
    }

    override fun createSyncTaskFactory()
            = SyncTaskFactory(this)

    override fun createSyncRunner(tableFactory: DatabaseTableFactory)
            = SyncRunner(this, tableFactory)

    override fun createFullSyncTaskFactory(): FullSyncTaskFactory? {
        return null
    }

    override fun createATCacheManager(): ATCacheManager
            = LiveATCacheManager(application)

    /**
     * Builds an HttpConnectionManager from the factory's HTTP client and the application's version
     * and preferences, then wraps it in a LiveMerlinClient. Only onCreate calls this.
     */
    private fun createMerlinClient(): MerlinClient
            = LiveMerlinClient(createHttpConnectionManager(application.version, application.applicationPreferences),
                application)

    private fun createHttpConnectionManager(version: String, applicationPreferences: AppPreferences): HttpConnectionManager {
        return HttpConnectionManager(httpClient, version, applicationPreferences)
    }


    /**
     * The cast runs on every access, and it fails with ClassCastException if the context is not a
     * TelsarioSearchApplication.
     */
    private val application: TelsarioSearchApplication
            get() = context as TelsarioSearchApplication

    override fun getMerlinClient(): MerlinClient = merlinClient

    fun createDatabaseHelper(): ATDatabaseHelper {
        return ATDatabaseHelper(context)
    }

    /**
     * Each call builds a new billing helper for the factory's context with a fixed key literal.
     */
    fun createBillingHelper(): IabHelper {
        return IabHelper(context, "YOUR_BILLING_PUBLIC_KEY")
    }

    fun createGooglePlayOnSetupFinishedListener(onConnected: GooglePlayService.OnConnected): GooglePlayOnSetupFinishedListener {
        return GooglePlayOnSetupFinishedListener(onConnected)
    }

    /**
     * These billing methods only pass their arguments to new task objects and keep no state. The
     * two that need an event bus take it as an argument instead of using the factory's own.
     */
    fun createVpcPriceTask(billingHelper: IabHelper, eventBus: EventBus): GetVpcPriceTask {
        return GetVpcPriceTask(billingHelper, eventBus)
    }

    fun createPurchaseVpcTask(purchaseBillingHelper: IabHelper, purchaseResult: PurchaseResult, payload: VpcPayload, activity: AppCompatActivity): PurchaseVpcTask {
        return PurchaseVpcTask(purchaseBillingHelper, purchaseResult, payload, activity)
    }

    fun createConsumeVpcTask(billingHelper: IabHelper, purchase: Purchase): ConsumeVpcTask {
        return ConsumeVpcTask(billingHelper, purchase)
    }

    fun createCheckPurchasesTask(billingHelper: IabHelper, eventBus: EventBus): CheckPurchasesTask {
        return CheckPurchasesTask(billingHelper, eventBus)
    }

    /**
     * Builds the LiveGCM once, from the GoogleCloudMessaging instance and the package-manager app
     * version, and later calls return the cached field.
     */
    override fun createGCM(): GCM {
        if (gcm == null) {
            gcm = LiveGCM(GoogleCloudMessaging.getInstance(context),
                    PackageManagerBasedVersionString.getAppVersion(context))
        }
        // The cast is needed because gcm is a mutable public property, so the compiler cannot
        // smart-cast it to non-null after the check.
        return gcm as GCM
    }

    override fun getCwsClient(): CwsClient?
            = null
}
