/*
 * Saves one advert to the garage on request. The delegate fetches and wraps the advert, and a
 * SaveVehicleToDatabaseTask then stores it inline on the current thread. One SAVE_ADVERT_COMPLETE
 * message reports either the advert id or an error text.
 */
package ie.telsario.android.service.merlin.garage.vehicle;

import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityTask;
import ie.telsario.android.ui.AndroidResources;

import java.util.HashMap;
import java.util.Map;

public class SaveVehicleTask extends HighPriorityTask {

    private final GlobalResourceProvider provider;
    private final AndroidResources resources;
    private final SaveVehicleDelegate delegate;

    /**
     * Shown for every failure, including a null advert id or a parse failure, not only for network
     * faults.
     */
    protected static final String ERROR_RESPONSE = "Sorry we were unable to save this advert due to a network issue.";
    private String advertId;

    public SaveVehicleTask(String advertId,
                           GlobalResourceProvider provider,
                           AndroidResources resources,
                           ProxyMessenger client,
                           SaveVehicleDelegate delegate) {
        super(SystemEvent.SAVE_ADVERT_COMPLETE, client);
        this.advertId = advertId;
        this.provider = provider;
        this.resources = resources;
        this.delegate = delegate;
    }

    @Override
    public synchronized void run() {
        SavedVehicle vehicle;
        Map<EventKey, Object> params = new HashMap<>();
        try {
            vehicle = null;

            if (advertId != null) {
                vehicle = delegate.getGarageVehicleFromAdvertId(advertId,provider.getMerlinClient(),null);
            }

            if (vehicle != null) {
                // Calls run directly, so the database save and any image download finish before
                // the success message is sent.
                getSaveVehicleToDatabaseTask(vehicle).run();
                params.put(EventKey.ADVERT_ID,advertId);
            } else {
                params.put(EventKey.NETWORK_ERROR,ERROR_RESPONSE);
            }

        } catch (Exception exception) {
            LogFactory.e(exception.getMessage(), exception);

            params.put(EventKey.NETWORK_ERROR, ERROR_RESPONSE);
        }

        // Sent exactly once per run, holding ADVERT_ID on success or NETWORK_ERROR otherwise.
        sendMessage(params);

        notify();
    }

    /**
     * Protected factory, so a subclass can replace the database step; fromCloud is always false
     * here.
     */
    protected SaveVehicleToDatabaseTask getSaveVehicleToDatabaseTask(SavedVehicle vehicle) {
        return new SaveVehicleToDatabaseTask(vehicle,false,provider,resources);
    }
}
