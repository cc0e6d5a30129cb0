/*
 * A manage-alerts action bound to one saved search. When alerts are enabled, it marks that search
 * as alerting and asks, over the event bus, for the search to be updated.
 */
package ie.telsario.android.ui.garage.searches;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.garage.alerts.ManageAlertsAction;

public class SavedSearchAlertAction implements ManageAlertsAction {
	private final SavedSearch savedSearch;

	public SavedSearchAlertAction(SavedSearch savedSearch) {
		this.savedSearch = savedSearch;
	}

	@Override
	public void execute(EventBus eventBus, boolean alertsEnabled) {
		// A false flag does nothing: the search's alert flag stays as it was and no event is sent.
		if (alertsEnabled) {
			savedSearch.setAlert(true);
			eventBus.activateSystemEvent(SystemEvent.REQUEST_UPDATE_SAVED_SEARCH, EventBus.createEventParam(EventKey.SAVED_SEARCH, savedSearch));
		}
	}

	@Override
	public String getFeatureKey() {
		return "saved_searches";
	}
}
