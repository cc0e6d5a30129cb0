/*
 * Marks the given adverts as deleted in the local vehicle table and replies with a
 * REMOVE_ADVERT_COMPLETE message that carries the same advertId list.
 */
package ie.telsario.android.service.sss.garage.vehicle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.List;

/**
 * Marks given vehicles as deleted in the database and sends a response message.
 */
public class DeleteVehiclesTask extends HighPriorityTask {

    private final VehicleDAO dao;
    private final List<String> advertIds;

    /**
     * The advertId list is kept as given and is used both for the update and for the reply.
     */
    public DeleteVehiclesTask(List<String> advertIds, VehicleDAO dao, ProxyMessenger messenger) {
        super(SystemEvent.REMOVE_ADVERT_COMPLETE, messenger);
        this.dao = dao;
        this.advertIds = advertIds;
    }

    @Override
    synchronized public void run() {
        // The DAO update finishes before the message goes out, so a receiver of the message sees
        // the rows already marked.
        dao.updateAsDeleted(advertIds);
        sendMessage(EventBus.createEventParam(EventKey.ADVERT_ID, advertIds));

        // Wakes one thread waiting on this task's monitor; run is synchronized, which is what
        // allows notify here.
        notify();
    }
}
