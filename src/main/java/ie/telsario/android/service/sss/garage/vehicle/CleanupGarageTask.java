/*
 * Wipes the local vehicle and saved-search tables, then reports completion with a
 * SYNC_CLEANUP_COMPLETE message through the messenger given to the constructor.
 */
package ie.telsario.android.service.sss.garage.vehicle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.sss.network.HighPriorityTask;

/**
 * Wipes the locally saved vehicles and saved searches
 * from the db
 */
public class CleanupGarageTask extends HighPriorityTask {

    private final DatabaseTableFactory tableFactory;

    public CleanupGarageTask(ProxyMessenger messenger, DatabaseTableFactory tableFactory) {
        super(SystemEvent.SYNC_CLEANUP_COMPLETE, messenger);
        this.tableFactory = tableFactory;
    }

    @Override
    public void run() {
        // Vehicles are deleted first, then saved searches; both deletes run on the calling thread
        // before the message is sent.
        tableFactory.getVehicleDAO().deleteAll();
        tableFactory.getSavedSearchDAO().deleteAll();
        // No event parameters travel with the completion message, so only its SYSTEM event carries
        // meaning.
        sendMessage(null);
    }
}
