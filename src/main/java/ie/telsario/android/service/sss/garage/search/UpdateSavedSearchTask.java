/*
 * Writes a saved search's alert settings to the local store. It then reports
 * UPDATE_SAVED_SEARCH_COMPLETE with either the DAO's returned value or an error text.
 */
package ie.telsario.android.service.sss.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.Map;

public class UpdateSavedSearchTask extends HighPriorityTask {

    private final SavedSearchDAO savedSearchDao;
    private SavedSearch savedSearch;

    public UpdateSavedSearchTask(ProxyMessenger messenger, SavedSearch savedSearch, SavedSearchDAO savedSearchDao) {
        super(SystemEvent.UPDATE_SAVED_SEARCH_COMPLETE, messenger);
        this.savedSearch = savedSearch;
        this.savedSearchDao = savedSearchDao;
    }

    @Override
    public synchronized void run() {
        // updateAlerts returns a long. Any value above -1 counts as success and is sent unchanged
        // under SAVED_SEARCH_ID, even though that key names an id.
        long time = this.savedSearchDao.updateAlerts(this.savedSearch);
        Map<EventKey, Object> results;
        if(time > -1) {
            results = EventBus.createEventParam(EventKey.SAVED_SEARCH_ID, time);
        } else {
            LogFactory.e("FAILED TO SAVE SEARCH => DATABASE EXCEPTION");
            // Fixed text sent under DATABASE_ERROR when updateAlerts returns -1 or lower.
            results = EventBus.createEventParam(EventKey.DATABASE_ERROR, "Update failed. Please try again.");
        }
        sendMessage(results);
        // run is synchronized, so notify holds the monitor it needs; it wakes one thread waiting
        // on this task.
        notify();
    }

}
