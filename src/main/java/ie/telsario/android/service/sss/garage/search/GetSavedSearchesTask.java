/*
 * Loads the saved searches stored locally for one channel and sends them, together with that
 * channel, as a SAVED_SEARCHES_RETRIEVED event. It uses the same event and keys as
 * GetSyncedSearchesTask, so a listener can handle local-only and synced results alike.
 */
package ie.telsario.android.service.sss.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSavedSearchesTask extends HighPriorityTask{
	
	private final SavedSearchDAO dao;
	private final Channel channel;

	public GetSavedSearchesTask(ProxyMessenger messenger, SavedSearchDAO dao, Channel channel) {
		super(SystemEvent.SAVED_SEARCHES_RETRIEVED, messenger);
		this.dao = dao;
		this.channel = channel;
	}

	@Override
	public synchronized void run() {
		Map<EventKey, Object> results = new HashMap<EventKey, Object>();
		List<SavedSearch> savedSearches = dao.getSavedSearches(channel);
		results.put(EventKey.SAVED_SEARCHES, savedSearches);
		results.put(EventKey.CHANNEL, channel);
		sendMessage(results);
		// notify runs only after the message is sent, while run still holds the task's monitor.
		notify();	
	}
}
