/*
 * Updates the alert settings of a stored saved search and reports the outcome under
 * UPDATE_SAVED_SEARCH_COMPLETE. On success it sends the returned id; on failure it sends a retry
 * message under DATABASE_ERROR.
 */
package ie.telsario.android.service.merlin.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityTask;

import java.util.Map;

/**
 * Update the state of a saved search in the storage layer
 */
public class UpdateSavedSearchTask extends HighPriorityTask {

    private SavedSearch savedSearch;
    private final SavedSearchDAO savedSearchDao;

    public UpdateSavedSearchTask(ProxyMessenger messenger, SavedSearch savedSearch, SavedSearchDAO savedSearchDao) {
        super(SystemEvent.UPDATE_SAVED_SEARCH_COMPLETE, messenger);
        this.savedSearch = savedSearch;
        this.savedSearchDao = savedSearchDao;
    }

    @Override
    public synchronized void run() {
        // updateAlerts returns a long that is read as a row id: zero or more means success, while
        // a negative value such as -1 selects the error branch.
        long id = savedSearchDao.updateAlerts(savedSearch);
        Map<EventKey, Object> params;

        if (id > -1) {
            params = EventBus.createEventParam(EventKey.SAVED_SEARCH_ID, id);
        } else {
            LogFactory.e("FAILED TO SAVE SEARCH => DATABASE EXCEPTION");
            params = EventBus.createEventParam(EventKey.DATABASE_ERROR, "Update failed. Please try again.");
        }

        sendMessage(params);
        // Unlike SaveSearchToDatabaseTask, a message and a notify follow on every path, whichever
        // branch ran.
        notify();
    }
}
