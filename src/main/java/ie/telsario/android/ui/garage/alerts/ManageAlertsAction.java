package ie.telsario.android.ui.garage.alerts;

import ie.telsario.android.service.event.EventBus;

import java.io.Serializable;

/**
 * Interface for a class that will execute an action to turn alerts on or off for the device
 */
public interface ManageAlertsAction extends Serializable {

    /**
     * Complete the manage alerts operation
     *
     * @param eventBus: The event bus
     * @param on:       Is this device going on or off
     */
    void execute(final EventBus eventBus, final boolean on);

    /**
     * Gets the feature key for the action
     *
     * @return The feature key
     */
    String getFeatureKey();
}
