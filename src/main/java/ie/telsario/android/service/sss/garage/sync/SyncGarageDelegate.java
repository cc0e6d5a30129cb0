/*
 * Reconciles the local database with the saved vehicles and saved searches fetched from the cloud.
 * Each public sync method reads a response stream as UTF-8, parses it and closes the stream, then
 * writes the parsed items to the database through per-item tasks. It returns what the database
 * then holds, so callers receive local rows rather than the parsed list. Vehicles are added one by
 * one and then passed to a cleanup task, while searches first clear the synced rows and are then
 * re-added. The protected factory methods build those tasks so that subclasses can substitute
 * them.
 */
package ie.telsario.android.service.sss.garage.sync;

import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.exception.CwsSessionExpiredException;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.parser.json.SavedSearchJsonParser;
import ie.telsario.android.service.parser.json.SavedVehicleJsonParser;
import ie.telsario.android.service.sss.garage.search.SaveSearchToDatabaseTask;
import ie.telsario.android.service.sss.garage.vehicle.CleanSavedVehiclesDatabaseTask;
import ie.telsario.android.service.sss.garage.vehicle.SaveVehicleToDatabaseTask;
import ie.telsario.android.ui.AndroidResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class SyncGarageDelegate {

    private final VehicleDAO vehicleDAO;
    private final SavedSearchDAO savedSearchesDAO;
    private final GlobalResourceProvider provider;
    private final AndroidResources resources;

    public SyncGarageDelegate(GlobalResourceProvider provider, AndroidResources resources) {
        this.provider = provider;
        this.resources = resources;
        vehicleDAO = provider.getTableFactory().getVehicleDAO();
        savedSearchesDAO = provider.getTableFactory().getSavedSearchDAO();
    }

    /**
     * A read or parse failure, either an IOException or an expired session, leaves cloudVehicles
     * null. In that case no vehicle is added, but the cleanup task still runs and the current
     * local vehicles are still returned.
     */
    public List<SavedVehicle> getSyncedVehicles(InputStream inputStream, SavedVehicleJsonParser parser) {
        List<SavedVehicle> cloudVehicles = null;

        try {
            String json = IOUtils.toString(inputStream, "UTF-8");
            cloudVehicles = parser.parse(json);
        } catch (IOException | CwsSessionExpiredException e) {
            LogFactory.e("GetGarageVehiclesTask parseAndPackage: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //Don't care
                }
            }
        }

        if (cloudVehicles != null) {
            syncCloudVehiclesWithDatabase(cloudVehicles);
        }

        // This runs even when parsing failed, and then it passes null. What happens with a null
        // list is decided by CleanSavedVehiclesDatabaseTask.
        cleanVehiclesAfterSync(cloudVehicles);

        return getLocalVehicles();
    }

    private void syncCloudVehiclesWithDatabase(List<SavedVehicle> cloudVehicles) {
        for (SavedVehicle vehicle : cloudVehicles) {
            LogFactory.d("Adding vehicle " + vehicle.getAdvertId());
            // Each vehicle is written with the boolean flag set to true, the same flag used for
            // searches in getSaveSearchToDatabaseTask.
            getSavedVehicleToDatabaseTask(vehicle).run();
        }
    }

    private void cleanVehiclesAfterSync(List<SavedVehicle> cloudVehicles) {
        getCleanSavedVehiclesDatabaseTask(cloudVehicles).run();
    }

    public List<SavedVehicle> getLocalVehicles() {
        return vehicleDAO.getVehicles();
    }

    /**
     * Unlike the vehicle path, a read or parse failure here skips every database change and simply
     * returns the local searches for the channel.
     */
    public List<SavedSearch> getSyncedSearches(InputStream inputStream, SavedSearchJsonParser parser, Channel channel) {
        List<SavedSearch> cloudSavedSearches = null;

        try {
            String json = IOUtils.toString(inputStream, "UTF-8");
            cloudSavedSearches = parser.parse(json);
        } catch (IOException | CwsSessionExpiredException e) {
            LogFactory.e("GetSavedSearchesTask parseAndPackage: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //Don't care
                }
            }
        }

        // Both branches end in getLocalSearches, so the list returned is always read from the
        // database for the given channel.
        return cloudSavedSearches != null ? syncCloudSearchesWithDatabase(cloudSavedSearches, channel) : getLocalSearches(channel);
    }

    private List<SavedSearch> syncCloudSearchesWithDatabase(List<SavedSearch> cloudSavedSearches, Channel channel) {
        // The delete runs before any insert, so the rows written from this cloud list are not
        // removed by it.
        savedSearchesDAO.deleteSyncedSearches();

        for (SavedSearch savedSearch : cloudSavedSearches) {
            LogFactory.d("Adding saved search " + savedSearch.getDbId());
            // The log shows the search's database id as parsed from the cloud data, before it is
            // written.
            getSaveSearchToDatabaseTask(savedSearch).run();
        }

        return getLocalSearches(channel);
    }

    public List<SavedSearch> getLocalSearches(Channel channel) {
        return savedSearchesDAO.getSavedSearches(channel);
    }

    protected SaveSearchToDatabaseTask getSaveSearchToDatabaseTask(SavedSearch savedSearch) {
        // The first constructor argument is null here, and the boolean flag is true for every
        // search written during a sync.
        return new SaveSearchToDatabaseTask(null, savedSearch, savedSearchesDAO, true);
    }

    protected SaveVehicleToDatabaseTask getSavedVehicleToDatabaseTask(SavedVehicle savedVehicle) {
        return new SaveVehicleToDatabaseTask(savedVehicle, true, provider, resources);
    }

    protected CleanSavedVehiclesDatabaseTask getCleanSavedVehiclesDatabaseTask(List<SavedVehicle> cloudVehicles) {
        return new CleanSavedVehiclesDatabaseTask(cloudVehicles, provider);
    }
}
