/*
 * Clears the garage store: run deletes every saved vehicle, then every saved search, through DAOs
 * from the shared table factory, and finally sends SYNC_CLEANUP_COMPLETE with no parameters.
 */
package ie.telsario.android.service.merlin.garage.vehicle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.merlin.network.HighPriorityTask;

public class CleanupGarageTask extends HighPriorityTask {

    private final DatabaseTableFactory tableFactory;

    public CleanupGarageTask(ProxyMessenger messenger, DatabaseTableFactory tableFactory) {
        super(SystemEvent.SYNC_CLEANUP_COMPLETE,messenger);
        this.tableFactory = tableFactory;
    }

    @Override
    public void run() {

        tableFactory.getVehicleDAO().deleteAll();
        tableFactory.getSavedSearchDAO().deleteAll();

        // Sent only after both deletions have returned.
        sendMessage(null);
    }
}
