/*
 * Applies updateAsDeleted to a batch of advert ids, then reports REMOVE_ADVERT_COMPLETE carrying
 * the same id list under ADVERT_ID.
 */
package ie.telsario.android.service.merlin.garage.vehicle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityTask;

import java.util.List;

public class DeleteVehiclesTask extends HighPriorityTask {

    private final VehicleDAO dao;

    private final List<String> advertIds;

    public DeleteVehiclesTask(List<String> advertIds, VehicleDAO dao, ProxyMessenger client) {
        super(SystemEvent.REMOVE_ADVERT_COMPLETE,client);
        this.dao = dao;
        this.advertIds = advertIds;
    }

    @Override
    public synchronized void run() {
        dao.updateAsDeleted(advertIds);

        sendMessage(EventBus.createEventParam(EventKey.ADVERT_ID, advertIds));
        // run is synchronized, so this notify is legal and wakes any thread waiting on this task
        // object for the work to finish.
        notify();
    }
}
