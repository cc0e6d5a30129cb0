/*
 * Declares the contract through which the application obtains its shared services, clients,
 * executors and helpers, so dependent code never names the concrete classes. The create and get
 * prefixes do not by themselves say whether an object is new or shared; the implementing class
 * decides. Several return types are nullable, so callers must handle a null result.
 */
package ie.telsario.android

import ie.telsario.android.base64.ProxyBase64
import ie.telsario.android.http.AutotraderHttpClient
import ie.telsario.android.manager.FileCacheManager
import ie.telsario.android.persistence.DatabaseTableFactory
import ie.telsario.android.persistence.cache.ATCacheManager
import ie.telsario.android.service.BackButtonManager
import ie.telsario.android.service.ProxyMessenger
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.garage.GarageService
import ie.telsario.android.service.location.LocationProvider
import ie.telsario.android.service.merlin.TaskManager
import ie.telsario.android.service.merlin.garage.SyncTaskFactory
import ie.telsario.android.service.merlin.garage.sync.SyncRunner
import ie.telsario.android.service.merlin.network.AsyncTaskFactory
import ie.telsario.android.service.merlin.network.MerlinClient
import ie.telsario.android.service.sss.network.CwsClient
import ie.telsario.android.service.sss.network.gcm.GCM
import ie.telsario.android.service.task.FullSyncTaskFactory
import ie.telsario.android.service.tracking.EventTrackingService
import ie.telsario.android.ui.AndroidResources
import ie.telsario.android.ui.notification.NotificationDelegate
import ie.telsario.android.util.NetworkConnectionType

import java.util.concurrent.ThreadPoolExecutor

interface ApplicationObjectFactory {

    /**
     * Setup hook. In LiveApplicationObjectFactory it must run before the Merlin client, the
     * location provider or anything built from them is requested.
     */
    fun onCreate()
    fun createNetworkTaskFactory(application: TelsarioSearchApplication?): AsyncTaskFactory
    fun createFileCacheManager(): FileCacheManager
    fun createProxyMessenger(): ProxyMessenger
    /**
     * In the live implementation, poolSize sets the thread count and taskSize is passed to the
     * work queue.
     */
    fun createLIFOThreadPoolExecutor(poolSize: Int, taskSize: Int): ThreadPoolExecutor
    fun getAutotraderHttpClient(): AutotraderHttpClient
    fun createEventBus(): EventBus
    fun createGarageService(): GarageService
    fun createEventTrackingService(): EventTrackingService
    fun createGlobalResourceProvider(): GlobalResourceProvider
    fun createAndroidResources(): AndroidResources
    fun createNotificationDelegate(): NotificationDelegate
    fun getNetworkConnectionType(): NetworkConnectionType
    fun createBase64(): ProxyBase64
    fun createSyncTaskFactory(): SyncTaskFactory
    fun createSyncRunner(tableFactory: DatabaseTableFactory): SyncRunner
    /**
     * The nullable result lets an implementation supply no such object; the live factory returns
     * null here and from getCwsClient.
     */
    fun createFullSyncTaskFactory(): FullSyncTaskFactory?
    fun getCwsClient(): CwsClient?
    fun getMerlinClient(): MerlinClient
    fun getHttpClient(): AutotraderHttpClient
    fun createATCacheManager(): ATCacheManager?
    fun getTaskManager(): TaskManager?
    fun createGCM(): GCM?
    fun createPriorityThreadPoolExecutor(poolSize: Int): ThreadPoolExecutor?
    fun getEventBus(): EventBus?
    fun getLocationProvider(): LocationProvider
    fun createBackButtonManager(): BackButtonManager?

}
