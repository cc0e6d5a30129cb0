/*
 * Builds fresh garage sync tasks for saved vehicles and saved searches, wiring each one with the
 * preferences, CwsClient and sync delegate that this factory holds and shares across all tasks it
 * creates.
 */
package ie.telsario.android.service.task;

import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.parser.json.SavedSearchJsonParser;
import ie.telsario.android.service.parser.json.SavedVehicleJsonParser;
import ie.telsario.android.service.sss.garage.sync.SyncGarageDelegate;
import ie.telsario.android.service.sss.garage.sync.SyncSavedSearchesTask;
import ie.telsario.android.service.sss.garage.sync.SyncSavedVehiclesTask;
import ie.telsario.android.service.sss.network.CwsClient;

public class LiveFullSyncTaskFactory implements FullSyncTaskFactory {

    private final AppPreferences preferences;

    private final CwsClient cwsClient;

    private final DatabaseTableFactory factory;

    private final SyncGarageDelegate delegate;

    public LiveFullSyncTaskFactory(AppPreferences preferences, CwsClient cwsClient, DatabaseTableFactory factory, SyncGarageDelegate delegate) {
        this.preferences = preferences;
        this.cwsClient = cwsClient;
        this.factory = factory;
        this.delegate = delegate;
    }

    /**
     * Each call returns a new task with its own SavedVehicleJsonParser, and fetches the vehicle
     * DAO from the table factory at call time rather than at construction.
     */
    @Override
    public SyncSavedVehiclesTask getVehicleSyncTask() {
        return new SyncSavedVehiclesTask(preferences, cwsClient,
                new SavedVehicleJsonParser(), factory.getVehicleDAO(), delegate);
    }

    /**
     * Built the same way as the vehicle task, but with a SavedSearchJsonParser and the
     * saved-search DAO.
     */
    @Override
    public SyncSavedSearchesTask getSavedSearchSyncTask() {
        return new SyncSavedSearchesTask(preferences, cwsClient,
                new SavedSearchJsonParser(), factory.getSavedSearchDAO(), delegate);
    }
}
