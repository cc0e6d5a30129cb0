/*
 * Marks a list of saved searches as deleted in the local database, then reports the same id list
 * to the caller under the REMOVE_SEARCH_COMPLETE event.
 */
package ie.telsario.android.service.merlin.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityTask;

import java.util.List;

/**
 * Delete a saved search from the database
 */
public class DeleteSavedSearchTask extends HighPriorityTask {

    private final List<Integer> searchIds;
    private final SavedSearchDAO searchDAO;

    public DeleteSavedSearchTask(ProxyMessenger messenger, List<Integer> searchIds, SavedSearchDAO searchDAO) {
        super(SystemEvent.REMOVE_SEARCH_COMPLETE, messenger);
        this.searchIds = searchIds;
        this.searchDAO = searchDAO;
    }

    @Override
    public synchronized void run() {
        // Rows are flagged through updateAsDeleted rather than removed, and the whole id list goes
        // to the DAO in one call.
        searchDAO.updateAsDeleted(searchIds);
        sendMessage(EventBus.createEventParam(EventKey.SAVED_SEARCH_ID, searchIds));
        // run is synchronized, so calling notify here is legal; it wakes any thread waiting on
        // this task's monitor.
        notify();
    }
}
