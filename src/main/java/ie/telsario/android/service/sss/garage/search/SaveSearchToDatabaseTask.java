/*
 * Stores a saved search in the local database and, when the search did not come from the cloud,
 * reports the outcome as a SAVE_SEARCH_COMPLETE event. The fromCloud flag is passed to the DAO's
 * save and also decides whether listeners hear about the save at all.
 */
package ie.telsario.android.service.sss.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.MediumPriorityTask;

import java.util.Map;

public class SaveSearchToDatabaseTask extends MediumPriorityTask{

    /**
     * User-facing text sent under DATABASE_ERROR when the DAO's save reports failure.
     */
    public static final String ERROR_MSG = "Failed to save search, please amend your search criteria and try again.";
	private final SavedSearch savedSearch;
	private final SavedSearchDAO searchDAO;
    private final boolean fromCloud;

	public SaveSearchToDatabaseTask(ProxyMessenger messenger, SavedSearch savedSearch, SavedSearchDAO searchDAO, boolean fromCloud){
		super(SystemEvent.SAVE_SEARCH_COMPLETE, messenger);
		this.savedSearch = savedSearch;
		this.searchDAO = searchDAO;
        this.fromCloud = fromCloud;
	}
	
	@Override
	public synchronized void run() {
		Map<EventKey, Object> results;
        long id = this.searchDAO.save(this.savedSearch, this.fromCloud);
        // Store it to the db and do not send the
        // callback for UI if already synced
        if (!this.fromCloud) {
            // Any id above -1 counts as success: a returned 12, for example, is sent under
            // SAVED_SEARCH_ID. A returned -1 logs the failure and sends ERROR_MSG instead.
            if(id > -1) {
                results = EventBus.createEventParam(EventKey.SAVED_SEARCH_ID, id);
            } else {
                LogFactory.e("FAILED TO SAVE SEARCH => DATABASE EXCEPTION");
                results = EventBus.createEventParam(EventKey.DATABASE_ERROR, ERROR_MSG);
            }
            sendMessage(results);
            // notify sits inside the branch, so for a cloud search run neither sends a message nor
            // wakes a waiting thread.
            notify();
        }
	}
}
