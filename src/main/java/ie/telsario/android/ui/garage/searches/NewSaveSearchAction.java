/*
 * Implements the manage-alerts action for saved searches by publishing an alerts-toggle update
 * event. The event carries the given enabled flag, whether it is true or false.
 */
package ie.telsario.android.ui.garage.searches;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.garage.alerts.ManageAlertsAction;

public class NewSaveSearchAction implements ManageAlertsAction {
	@Override
	public void execute(EventBus eventBus, boolean alertsEnabled) {
		// Unlike SavedSearchAlertAction, this sends an event for both values of the flag.
		eventBus.activateSystemEvent(SystemEvent.UPDATE_ALERTS_TOGGLE, EventBus.createEventParam(EventKey.TOGGLE_ON, alertsEnabled));
	}

	@Override
	public String getFeatureKey() {
		return "saved_searches";
	}
}
