/*
 * Replies with a SAVE_ADVERT_COMPLETE message whose NETWORK_ERROR entry holds a fixed user-facing
 * text. The advertId, provider, resources and delegate are stored, and provider and resources feed
 * the database-task factory method below.
 */
package ie.telsario.android.service.sss.garage.vehicle;

import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;
import ie.telsario.android.ui.AndroidResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a save-advert-complete message carrying a network error message.
 */
public class SaveVehicleTask extends HighPriorityTask {

    /**
     * Protected so subclasses in this package can reuse or compare the same text.
     */
    protected static final String ERROR_RESPONSE = "Sorry we were unable to save this advert due to a network issue.";

	private final GlobalResourceProvider provider;
	private final AndroidResources resources;
	private final SaveVehicleDelegate delegate;
	private String advertId;

    public SaveVehicleTask(String advertId, GlobalResourceProvider provider, AndroidResources resources,
                           ProxyMessenger messenger, SaveVehicleDelegate delegate) {
		super(SystemEvent.SAVE_ADVERT_COMPLETE, messenger);
		this.advertId = advertId;
		this.provider = provider;
		this.resources = resources;
		this.delegate = delegate;
	}

	@Override
	synchronized public void run() {
		// Built fresh per run, so each message carries its own parameter map.
		Map<EventKey, Object> eventParams = new HashMap<EventKey, Object>();

		try {
			eventParams.put(EventKey.NETWORK_ERROR, ERROR_RESPONSE);
		} catch (Exception e) {
			LogFactory.e(e.getMessage(), e);
			eventParams.put(EventKey.NETWORK_ERROR, ERROR_RESPONSE);
		}

		// Sent before notify so a woken waiter can rely on the message having been dispatched.
		sendMessage(eventParams);
		notify();
	}

	/**
	 * Builds a SaveVehicleToDatabaseTask for the given vehicle with the false flag and this task's
	 * provider and resources. It is protected so a subclass can supply a different task.
	 */
	protected SaveVehicleToDatabaseTask getSaveVehicleToDatabaseTask(SavedVehicle vehicle) {
		return new SaveVehicleToDatabaseTask(vehicle, false, provider, resources);
	}
}
