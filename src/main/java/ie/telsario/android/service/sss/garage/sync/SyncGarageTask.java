/*
 * Runs a full garage sync on a medium-priority task, doing vehicles first and then saved searches,
 * and reports the outcome as a FINISH_GARAGE_SYNC message. An exception from either step is caught
 * and its message is stored under SYNC_ERROR. FROM_SIGN_IN is added whether or not the sync
 * failed, so listeners can always read it.
 */
package ie.telsario.android.service.sss.garage.sync;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.TaskKey;
import ie.telsario.android.service.sss.network.MediumPriorityTask;
import ie.telsario.android.service.task.FullSyncTaskFactory;

import java.util.HashMap;
import java.util.Map;

public class SyncGarageTask extends MediumPriorityTask {

    private final FullSyncTaskFactory taskFactory;
    private boolean fromSignIn;

    public SyncGarageTask(FullSyncTaskFactory taskFactory, ProxyMessenger uiThreadMessenger, boolean fromSignIn) {
        super(SystemEvent.FINISH_GARAGE_SYNC, uiThreadMessenger);
        this.taskFactory = taskFactory;
        this.fromSignIn = fromSignIn;
    }

    @Override
    public synchronized void run() {
        Map<EventKey, Object> details = new HashMap<EventKey, Object>();
        LogFactory.d("FullSyncTask initiating");
        try {

            // If the vehicle sync throws, the saved search sync is skipped for this run.
            taskFactory.getVehicleSyncTask().sync();
            taskFactory.getSavedSearchSyncTask().sync();
        } catch (Exception e) {
            LogFactory.e("Sync failed");
            details.put(EventKey.SYNC_ERROR, e.getMessage());
        }
        LogFactory.d("FullSyncTask finished");

        details.put(EventKey.FROM_SIGN_IN, fromSignIn);
        sendMessage(details);
        // This wakes threads waiting on this task's monitor. Because run is synchronized, the lock
        // that notify requires is already held.
        notify();
    }

    @Override
    public TaskKey getTaskKey() {
        return TaskKey.SYNCING;
    }
}
