/*
 * Base for single-channel search forms whose list always uses the main adapter for the subclass's
 * getChannel(). It listens for save-search, saved-searches-retrieved and sync events. A save
 * request fires an event carrying the search manager's criteria. Retrieved saved searches go into
 * the adapter, and a sync triggers a new local lookup when the user is logged in.
 */
package ie.telsario.android.ui.search;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.search.adapter.MainSearchFormListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MainSearchFormFragment extends AbstractSearchFormFragment {

	@Override
	public void doCreate(int selectedPosition) {

		// Unlike the combined form, there is no route branching, so the adapter is always the main
		// one.
		listAdapter = new MainSearchFormListAdapter((AppCompatActivity) getActivity(), selectedPosition, getChannel());
	}

	private void getLocalSavedSearches() {
		if (userIsLoggedIn()) {
			fireEvent(SystemEvent.GET_LOCAL_SAVED_SEARCHES, EventBus.createEventParam(EventKey.CHANNEL, getChannel()));
		}
	}

	@Override
	public List<SystemEvent> getExtraEventsToListenFor() {
		List<SystemEvent> eventsToListenFor = new ArrayList<>();

		eventsToListenFor.add(SystemEvent.START_SAVE_NEW_SEARCH);
		eventsToListenFor.add(SystemEvent.SAVED_SEARCHES_RETRIEVED);
		eventsToListenFor.add(SystemEvent.SYNC_COMPLETE);

		return eventsToListenFor;
	}

	@Override
	public void doOnEvent(SystemEvent event, Map<EventKey, Object> params) {
		switch (event) {
			case START_SAVE_NEW_SEARCH:
				launchSaveSearchActivity();
				break;

			case SAVED_SEARCHES_RETRIEVED:
				updateSavedSearches(params);
				break;

			case SYNC_COMPLETE:
				getLocalSavedSearches();
				break;

			default:
				break;
		}
	}

	/**
	 * Non-null params apply the saved searches unless the channel is ALL. Null params clear them.
	 * Each applying path ends the updating state and redraws the list.
	 */
	private void updateSavedSearches(Map<EventKey, Object> params) {
		if (params != null) {
			Channel channel = (Channel) EventBus.getParameter(EventKey.CHANNEL, params);

			// The cast is made without a type check, relying on doCreate having installed the main
			// adapter.
			if (Channel.ALL != channel && listAdapter != null) {
				List savedSearches = (List) EventBus.getParameter(EventKey.SAVED_SEARCHES, params);
				((MainSearchFormListAdapter) listAdapter).setSavedSearches(savedSearches);
				listAdapter.setUpdating(false);
				listAdapter.notifyDataSetChanged();
			}
		} else { // No saved searches found
			((MainSearchFormListAdapter) listAdapter).setSavedSearches(null);
			listAdapter.setUpdating(false);
			listAdapter.notifyDataSetChanged();
		}
	}

	private void launchSaveSearchActivity() {
		fireEvent(SystemEvent.LAUNCH_SAVE_SEARCH_ACTIVITY, EventBus.createEventParam(EventKey.SEARCH_CRITERIA, getSearchCriteriaFromSearchManager()));
	}
}
