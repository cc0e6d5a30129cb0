/*
 * Runs a full garage sync: first the vehicle sync, then the saved-search sync, both from a
 * FullSyncTaskFactory. Afterwards it always sends FINISH_GARAGE_SYNC with the sign-in flag and, if
 * anything threw, the error message.
 */
package ie.telsario.android.service.merlin.garage.sync;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.MediumPriorityTask;
import ie.telsario.android.service.sss.TaskKey;
import ie.telsario.android.service.task.FullSyncTaskFactory;

import java.util.HashMap;
import java.util.Map;

public class SyncGarageTask extends MediumPriorityTask {

    private final FullSyncTaskFactory taskFactory;
    private boolean fromSignIn;

    public SyncGarageTask(FullSyncTaskFactory taskFactory, ProxyMessenger messenger, boolean fromSignIn) {
        super(SystemEvent.FINISH_GARAGE_SYNC, messenger);
        this.taskFactory = taskFactory;
        this.fromSignIn = fromSignIn;
    }

    @Override
    public TaskKey getTaskKey() {
        // With the SYNCING key, a runner that tracks tasks by key cancels an older sync still
        // running when a new one starts.
        return TaskKey.SYNCING;
    }

    @Override
    public synchronized void run() {
        Map<EventKey, Object> params = new HashMap<>();
        LogFactory.d("FullSyncTask initiating");
        try {
            taskFactory.getVehicleSyncTask().sync();
            // Searches are synced only if the vehicle sync returned without throwing; any
            // exception skips whatever is left and is caught below.
            taskFactory.getSavedSearchSyncTask().sync();
        } catch (Exception e) {
            LogFactory.e("Sync failed");
            params.put(EventKey.SYNC_ERROR, e.getMessage());
        }
        LogFactory.d("FullSyncTask finished");

        // Added after the try on both paths, so listeners always learn whether the sync came from
        // sign-in.
        params.put(EventKey.FROM_SIGN_IN, fromSignIn);

        sendMessage(params);
        notify();

    }
}
