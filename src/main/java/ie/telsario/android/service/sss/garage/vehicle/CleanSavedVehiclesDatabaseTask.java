/*
 * Prunes the local saved-vehicle table so that it holds only the adverts in a given list, such as
 * the vehicles returned by a getVehicles request. Every row whose advertId is not in the list is
 * removed, and an empty list removes every row.
 */
package ie.telsario.android.service.sss.garage.vehicle;

import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.sss.network.MediumPriorityTask;
import ie.telsario.android.util.ATCollectionUtils;

import java.util.List;

/**
 * A class to delete any left over vehicles in the database that
 * are not returned with a getVehicles request.
 */
public class CleanSavedVehiclesDatabaseTask extends MediumPriorityTask {

    private final List<SavedVehicle> vehicles;
    private final VehicleDAO vehicleDAO;

    public CleanSavedVehiclesDatabaseTask(List<SavedVehicle> vehicles, GlobalResourceProvider provider) {
        // Both superclass arguments are passed as null.
        super(null, null);
        this.vehicles = vehicles;
        this.vehicleDAO = provider.getTableFactory().getVehicleDAO();
    }

    @Override
    public void run() {
        // An empty list is not passed to deleteExcept; the task goes to deleteAll instead, so the
        // table is emptied.
        if (ATCollectionUtils.isNotEmpty(vehicles)) {
            // Collects the advertIds in list order, one slot per vehicle. For vehicles "A", "B"
            // and "C" this gives {"A","B","C"}, and deleteExcept keeps just those three rows.
            String[] advertIds = new String[vehicles.size()];
            for (int i = 0; i < vehicles.size(); ++i) {
                advertIds[i] = vehicles.get(i).getAdvertId();
            }
            vehicleDAO.deleteExcept(advertIds);
        } else {
            vehicleDAO.deleteAll();
        }
    }
}
