/*
 * Reads the saved searches for one channel from the local database and sends them, together with
 * that channel, to the caller under SAVED_SEARCHES_RETRIEVED.
 */
package ie.telsario.android.service.merlin.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Retrieve saved searches stored in local database for a given channel
 */
public class GetSavedSearchesTask extends HighPriorityTask {

    private final SavedSearchDAO dao;
    private final Channel channel;

    public GetSavedSearchesTask(ProxyMessenger messenger, SavedSearchDAO dao, Channel channel) {
        super(SystemEvent.SAVED_SEARCHES_RETRIEVED, messenger);
        this.dao = dao;
        this.channel = channel;
    }

    @Override
    public synchronized void run() {
        Map<EventKey, Object> params = new HashMap<>();
        params.put(EventKey.SAVED_SEARCHES, dao.getSavedSearches(channel));
        // The channel is sent back with the list, so a receiver can match the list to the channel
        // it asked for.
        params.put(EventKey.CHANNEL, channel);

        sendMessage(params);
        // Called while run's synchronized modifier holds this task's monitor, so it can wake any
        // thread waiting on the task.
        notify();
    }
}
