/*
 * Declares storage for saved vehicles keyed by a local string id, with image lookup by path. It
 * also covers sync bookkeeping: rows can be flagged deleted, marked synced, and listed when they
 * need pushing to or deleting from the cloud.
 */
package ie.telsario.android.persistence;

import ie.telsario.android.domain.garage.SavedVehicle;

import java.util.List;

public interface VehicleDAO {

    public long save(SavedVehicle savedVehicle, boolean locallyBacked);

    public int delete(String localVehicleId);

    public List<SavedVehicle> getVehicles();

    public SavedVehicle getVehicleById(String id);

    public void deleteAll();

    public byte[] getImageData(String imagePath);

    public void deleteExcept(String[] localVehicleIds);

    public void updateAsDeleted(List<String> localVehicleIds);

    public void updateAsSynced(String localVehicleId);

    public List<SavedVehicle> getVehiclesThatNeedPushingToCloud();

    public List<SavedVehicle> getVehiclesThatNeedDeletingFromCloud();

    boolean isFullySynced();
}
