/*
 * Merges garage data downloaded from the cloud into the local database and returns what the
 * database then holds. Each public getSynced method reads a JSON stream in full, parses it and
 * closes the stream whatever happens. It then writes the parsed items through database tasks that
 * it runs inline on the calling thread. Vehicles are saved one at a time and then cleaned against
 * the parsed list, while parsed searches replace the previously synced ones. When parsing fails,
 * the records already stored are returned, so callers get a list read from a DAO in every case.
 */
package ie.telsario.android.service.merlin.garage.sync;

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

    private final GlobalResourceProvider provider;
    private final AndroidResources resources;
    private final SavedSearchDAO savedSearchesDAO;
    private final VehicleDAO vehicleDAO;

    public SyncGarageDelegate(GlobalResourceProvider provider, AndroidResources resources) {
        this.provider = provider;
        this.resources = resources;
        // Both DAOs are taken once here from the provider's table factory and reused by every sync
        // call.
        this.vehicleDAO = provider.getTableFactory().getVehicleDAO();
        this.savedSearchesDAO = provider.getTableFactory().getSavedSearchDAO();
    }

    public List<SavedVehicle> getSyncedVehicles(InputStream is, SavedVehicleJsonParser parser) {
        List<SavedVehicle> vehicles = null;
        try {
            // The whole stream is read into a UTF-8 string before parsing; an IOException while
            // reading, or a session-expired error from the parser, leaves vehicles null.
            vehicles = parser.parse(IOUtils.toString(is, "UTF-8"));
        } catch (IOException | CwsSessionExpiredException e) {
            LogFactory.e("GetGarageVehiclesTask parseAndPackage: " + e.getMessage());
        } finally {
            // The stream is closed whatever the outcome, and a failure to close is ignored because
            // the data has already been read or abandoned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Nothing to do here
                }
            }
        }

        if (vehicles != null) {
            syncCloudVehiclesWithDatabase(vehicles);
        }

        // Runs even when parsing failed, so in that case the cleanup task receives null.
        cleanVehiclesAfterSync(vehicles);

        // Answers from the database rather than from the parsed list, so the result reflects what
        // the save and cleanup steps left behind.
        return getLocalVehicles();
    }

    private void syncCloudVehiclesWithDatabase(List<SavedVehicle> vehicles) {
        for (SavedVehicle v : vehicles) {
            LogFactory.d("Adding vehicle " + v.getAdvertId());
            // run is called directly, so each vehicle is written on this thread before the next
            // one starts.
            getSavedVehicleToDatabaseTask(v).run();
        }
    }

    private void cleanVehiclesAfterSync(List<SavedVehicle> vehicles) {
        getCleanSavedVehiclesDatabaseTask(vehicles).run();
    }

    public List<SavedVehicle> getLocalVehicles() {
        return vehicleDAO.getVehicles();
    }

    public List<SavedSearch> getSyncedSearches(InputStream is, SavedSearchJsonParser parser, Channel channel) {
        List<SavedSearch> body = null;
        try {
            body = parser.parse(IOUtils.toString(is, "UTF-8"));
        } catch (IOException | CwsSessionExpiredException e) {
            LogFactory.e("GetSavedSearchesTask parseAndPackage: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Nothing to do...
                }
            }
        }

        // With a parsed body, the synced searches are replaced; with none, for example after an
        // IOException, the database is left untouched and its current searches for the channel are
        // returned.
        return body != null ? syncCloudSearchesWithDatabase(
                body, channel) : getLocalSearches(channel);

    }

    private List<SavedSearch> syncCloudSearchesWithDatabase(List<SavedSearch> body, Channel channel) {
        // Clears the synced searches before the parsed ones are written, so the synced list is
        // replaced rather than merged.
        savedSearchesDAO.deleteSyncedSearches();
        for (SavedSearch search : body) {
            LogFactory.d("Adding saved search " + search.getDbId());
            getSaveSearchToDatabaseTask(search).run();
        }

        return getLocalSearches(channel);
    }

    public List<SavedSearch> getLocalSearches(Channel channel) {
        return savedSearchesDAO.getSavedSearches(channel);
    }

    /**
     * These protected factory methods let a subclass supply different tasks; this one passes no
     * messenger and sets the fromCloud flag to true.
     */
    protected SaveSearchToDatabaseTask getSaveSearchToDatabaseTask(SavedSearch s) {
        return new SaveSearchToDatabaseTask(null, s, savedSearchesDAO, true);
    }

    protected SaveVehicleToDatabaseTask getSavedVehicleToDatabaseTask(SavedVehicle s) {
        return new SaveVehicleToDatabaseTask(s, true, provider, resources);
    }

    protected CleanSavedVehiclesDatabaseTask getCleanSavedVehiclesDatabaseTask(List<SavedVehicle> vehicles) {
        return new CleanSavedVehiclesDatabaseTask(vehicles, provider);
    }
}
