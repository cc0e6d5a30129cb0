/*
 * Fetches the user's saved searches from CWS and sends the list for one channel as a
 * SAVED_SEARCHES_RETRIEVED event, identifying itself as SYNC_SEARCHES. run makes the network call
 * and passes the response, or null, to getSyncedSearches. That method either gives the body to
 * SyncGarageDelegate to build the list or asks the delegate for the local list.
 */
package ie.telsario.android.service.sss.garage.search;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.SavedSearchJsonParser;
import ie.telsario.android.service.sss.TaskKey;
import ie.telsario.android.service.sss.garage.sync.SyncGarageDelegate;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSyncedSearchesTask extends HighPriorityTask {
	private final CwsClient cwsClient;
	private final SavedSearchJsonParser parser;
	private final SyncGarageDelegate delegate;
	private final UserCredentials credentials;
	private final Channel channel;

	public GetSyncedSearchesTask(ProxyMessenger messenger, CwsClient cwsClient, SavedSearchJsonParser parser,
								 SyncGarageDelegate delegate, UserCredentials credentials, Channel channel) {
		super(SystemEvent.SAVED_SEARCHES_RETRIEVED, messenger);
		this.cwsClient = cwsClient;
		this.credentials = credentials;
		this.parser = parser;
		this.delegate = delegate;
		this.channel = channel;
	}

	/**
	 * The channel goes out with the list so listeners can tell which channel's searches arrived;
	 * the map keys match those of GetSavedSearchesTask.
	 */
	protected void getSyncedSearches(AutotraderHttpResponse response) {
		// Send search list from CWS if available otherwise
		// send latest local version
		List<SavedSearch> savedSearches = (response != null)
				? delegate.getSyncedSearches(response.getInputStream(), parser, this.channel)
				: delegate.getLocalSearches(this.channel);
		Map<EventKey, Object> results = new HashMap<>();
		results.put(EventKey.SAVED_SEARCHES, savedSearches);
		results.put(EventKey.CHANNEL, this.channel);
		sendMessage(results);
	}

	@Override
	public synchronized void run() {
		// response stays null when a CWS error or a network failure is caught, which routes
		// getSyncedSearches to the local copy instead of ending the task without a message.
		AutotraderHttpResponse response = null;
		try {
			response = cwsClient.getSearches(credentials);
		} catch (CwsErrorResponseException e1) {
			// Only the exception message is logged; the stack trace is not.
			LogFactory.e(e1.getMessage());
		} catch (NetworkCommunicationException e) {
			LogFactory.e(e.getMessage());
		}
		// Reached on both the success and the failure path, so listeners get a message even after
		// a failed fetch.
		getSyncedSearches(response);
		notify();
	}

	@Override
	public TaskKey getTaskKey() {
		return TaskKey.SYNC_SEARCHES;
	}

}
