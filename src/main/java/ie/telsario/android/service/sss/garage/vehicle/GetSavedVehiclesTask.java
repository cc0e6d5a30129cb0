package ie.telsario.android.service.sss.garage.vehicle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityTask;

import java.util.List;

/**
 * Fetches locally saved vehicle adverts (i.e., adverts saved in the SQLite
 * database) and sends a Message to the passed in Handler. 
 *
 */
public class GetSavedVehiclesTask extends HighPriorityTask {

    private final VehicleDAO dao;

    public GetSavedVehiclesTask(ProxyMessenger messenger, VehicleDAO dao) {
        super(SystemEvent.SAVED_VEHICLES_RETRIEVED, messenger);
        this.dao = dao;
    }

    @Override
    synchronized public void run() {
        // Reads only the local database. No cloud request is made.
        List<SavedVehicle> vehicles = dao.getVehicles();
        sendMessage(EventBus.createEventParam(EventKey.GARAGE_VEHICLES, vehicles));

        // notify requires this task's monitor, which the synchronized run holds. A waiting thread
        // resumes after the message is sent.
        notify();
    }
}
