/*
 * Keeps an in-memory set of saved advert ids in step with the garage by reacting to event-bus
 * notifications, so isAdvertSaved can answer without a database query. A single save adds one id,
 * a removal takes out a list of ids, and a sync or retrieval completion rebuilds the whole set
 * from the vehicle table.
 */
package ie.telsario.android.service.garage;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.persistence.DatabaseTableFactory;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maintains up-to-date state of user's garage
 */
public class GarageService implements SelfRegisteringSystemEventListener {

    private final DatabaseTableFactory tableFactory;

    /**
     * Advert ids of currently saved items so saved state can be queried readily
     */
    private Set<String> savedAdvertIds = new HashSet<String>();

    public GarageService(DatabaseTableFactory tableFactory) {
        this.tableFactory = tableFactory;
    }

    /**
     * Answers from memory only; until the first sync or retrieval event arrives the set is empty,
     * so every advert reads as unsaved.
     */
    public boolean isAdvertSaved(String advertId) {
        return savedAdvertIds.contains(advertId);
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        List<SystemEvent> events = new ArrayList<SystemEvent>();
        events.add(SystemEvent.SAVE_ADVERT_COMPLETE);
        events.add(SystemEvent.REMOVE_ADVERT_COMPLETE);
        events.add(SystemEvent.SYNC_COMPLETE);
        events.add(SystemEvent.SAVED_VEHICLES_RETRIEVED);
        return events;
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> parameters) {
        switch (systemEvent) {
            case SAVE_ADVERT_COMPLETE:
                // A save event without an advert id is ignored, so null is not added to the set.
                if (parameters.containsKey(EventKey.ADVERT_ID)) {
                    addAdvertToList(parameters);
                }
                break;
            case REMOVE_ADVERT_COMPLETE:
                removeAdvertsFromList(parameters);
                break;
            case SAVED_VEHICLES_RETRIEVED:
            case SYNC_COMPLETE:
                populateAdvertIds();
                break;
        }
    }

    private void removeAdvertsFromList(Map<EventKey, Object> parameters) {
        // Removal events carry a List of ids under ADVERT_ID, while saves carry a single String.
        savedAdvertIds.removeAll((List) parameters.get(EventKey.ADVERT_ID));
    }

    private void addAdvertToList(Map<EventKey, Object> parameters) {
        savedAdvertIds.add((String) parameters.get(EventKey.ADVERT_ID));
    }

    private void populateAdvertIds() {
        // Clearing first means ids whose rows are gone from the table drop out, and the set also
        // absorbs any duplicate ids that come back.
        clearAdvertIds();
        List<SavedVehicle> vehicles = tableFactory.getVehicleDAO().getVehicles();
        for (SavedVehicle vehicle : vehicles) {
            String advertId = vehicle.getAdvertId();
            savedAdvertIds.add(advertId);
        }
    }

    private void clearAdvertIds() {
        savedAdvertIds.clear();
    }
}
