/*
 * Writes one saved search to the local database. For a search saved by the user, it then reports
 * either the new row id or a user-facing error under SAVE_SEARCH_COMPLETE. A search copied from
 * the cloud (fromCloud true) is written with no message and no notify.
 */
package ie.telsario.android.service.merlin.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.MediumPriorityTask;

import java.util.Map;

/**
 * Save a given saved search to the storage layer
 */
public class SaveSearchToDatabaseTask extends MediumPriorityTask {

    /**
     * Sent to the user under DATABASE_ERROR when the DAO signals failure by returning a negative
     * id.
     */
    public static final String ERROR_MSG = "Failed to save search, please amend your search criteria and try again.";
    private final SavedSearch savedSearch;
    private final SavedSearchDAO searchDAO;
    private final boolean fromCloud;

    public SaveSearchToDatabaseTask(ProxyMessenger messenger, SavedSearch savedSearch, SavedSearchDAO searchDAO, boolean fromCloud) {
        super(SystemEvent.SAVE_SEARCH_COMPLETE, messenger);
        this.savedSearch = savedSearch;
        this.searchDAO = searchDAO;
        this.fromCloud = fromCloud;
    }

    @Override
    public synchronized void run() {
        // fromCloud is passed to the DAO, and it also decides below whether any reply is sent.
        long id = searchDAO.save(savedSearch, fromCloud);

        if (!fromCloud) {
            Map<EventKey, Object> params;

            // Any id of zero or more counts as success; a DAO result of -1, for example, sends
            // DATABASE_ERROR with ERROR_MSG instead of an id.
            if (id > -1) {
                params = EventBus.createEventParam(EventKey.SAVED_SEARCH_ID, id);
            } else {
                LogFactory.e("FAILED TO SAVE SEARCH => DATABASE EXCEPTION");
                params = EventBus.createEventParam(EventKey.DATABASE_ERROR, ERROR_MSG);
            }

            sendMessage(params);
            notify();
        }
    }
}
