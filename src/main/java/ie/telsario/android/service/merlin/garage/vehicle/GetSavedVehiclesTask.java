/*
 * Loads every saved vehicle from the DAO and publishes the list twice: first under
 * SAVED_VEHICLES_RETRIEVED, then as a SYNC_MERLIN_ADVERTS request.
 */
package ie.telsario.android.service.merlin.garage.vehicle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityTask;

import java.util.List;

public class GetSavedVehiclesTask extends HighPriorityTask {

    private final VehicleDAO dao;

    public GetSavedVehiclesTask(ProxyMessenger messenger,
                                VehicleDAO dao) {
        super(SystemEvent.SAVED_VEHICLES_RETRIEVED,messenger);
        this.dao = dao;
    }

    @Override
    public synchronized void run() {
        List<SavedVehicle> vehicles = dao.getVehicles();

        // Uses the event given to the constructor; the send below names its own event, and both
        // messages carry the same list instance.
        sendMessage(EventBus.createEventParam(EventKey.GARAGE_VEHICLES, vehicles));

        // Trigger sync task to find all vehicle expired statuses
        sendMessage(SystemEvent.SYNC_MERLIN_ADVERTS,
                    EventBus.createEventParam(EventKey.GARAGE_VEHICLES, vehicles));

        // Legal because run holds this object's monitor; wakes threads waiting on the task.
        notify();
    }
}
