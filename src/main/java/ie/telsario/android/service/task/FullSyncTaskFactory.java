package ie.telsario.android.service.task;

import ie.telsario.android.service.sss.garage.sync.SyncSavedSearchesTask;
import ie.telsario.android.service.sss.garage.sync.SyncSavedVehiclesTask;

/**
 * Supplies the two tasks a full garage sync runs, so callers do not build them themselves.
 */
public interface FullSyncTaskFactory {

    /**
     * @return The {@link SyncSavedVehiclesTask} to be run
     */
    SyncSavedVehiclesTask getVehicleSyncTask();

    /**
     * @return The {@link SyncSavedSearchesTask} to be run
     */
    SyncSavedSearchesTask getSavedSearchSyncTask();

}
