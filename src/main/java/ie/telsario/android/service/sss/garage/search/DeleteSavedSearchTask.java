/*
 * Marks the given saved-search ids as deleted in the local store, then sends
 * REMOVE_SEARCH_COMPLETE carrying those same ids under SAVED_SEARCH_ID.
 */
package ie.telsario.android.service.sss.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.List;

public class DeleteSavedSearchTask extends HighPriorityTask {
	private final SavedSearchDAO searchDAO;
	private final List<Integer> searchIds;
	
	public DeleteSavedSearchTask(ProxyMessenger messenger, List<Integer> searchIds, SavedSearchDAO searchDAO) {
		super(SystemEvent.REMOVE_SEARCH_COMPLETE, messenger);
		this.searchIds = searchIds;
		this.searchDAO = searchDAO;
	}

	@Override
	public synchronized void run()  {
		searchDAO.updateAsDeleted(searchIds);
		sendMessage(EventBus.createEventParam(EventKey.SAVED_SEARCH_ID, searchIds));
		// run is synchronized, so notify holds this task's monitor as Object.notify requires; it
		// wakes one thread waiting on this task.
		notify();
	}
}
