package ie.telsario.android.service.sss.garage.sync;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.parser.json.CWSErrorJsonParser;
import ie.telsario.android.service.parser.json.SavedVehicleJsonParser;
import ie.telsario.android.service.sss.garage.vehicle.DeleteVehicleFromCloudTask;
import ie.telsario.android.service.sss.garage.vehicle.SaveVehicleToCloudTask;
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This task forms the bulk of the synchronisation code between the local saved vehicles
 * database and the telsario cloud.
 */
public class SyncSavedVehiclesTask {
    private final AppPreferences appPrefs;
    private final VehicleDAO vehicleDAO;
    private final CwsClient cwsClient;
    private final SavedVehicleJsonParser parser;
    private final SyncGarageDelegate delegate;

    public SyncSavedVehiclesTask(AppPreferences appPrefs,
                                 CwsClient cwsClient,
                                 SavedVehicleJsonParser parser,
                                 VehicleDAO vehicleDAO,
                                 SyncGarageDelegate delegate) {
        this.appPrefs = appPrefs;
        this.cwsClient = cwsClient;
        this.parser = parser;
        this.vehicleDAO = vehicleDAO;
        this.delegate = delegate;
    }

    /**
     * Pushes locally unsynced vehicles to the cloud, deletes locally removed
     * vehicles from the cloud, then fetches the user's cloud vehicles.
     */
    public void sync() {
        // The fetch runs last so the cloud list it reads already reflects the pushes and deletions
        // made in this pass. Failures inside the save and delete tasks are logged there and do not
        // stop the later steps.
        put();
        delete();
        get();
    }

    /**
     * Gather all the cloud unsynced vehicles and set up a new task to save them
     * to the cloud
     */
    private void put() {
        // A save task marks a vehicle synced only after an error-free response, so a failed upload
        // is left unmarked.
        List<SavedVehicle> unsyncedVehicles = vehicleDAO.getVehiclesThatNeedPushingToCloud();
        // One set of credentials, read from the preferences once, is shared by every save task in
        // this pass.
        UserCredentials credentials = new UserCredentials(appPrefs);

        // Tasks run one at a time on the calling thread. An empty list makes this step do nothing.
        for (SavedVehicle vehicle : unsyncedVehicles) {
            SaveVehicleToCloudTask saveVehicleTask = getSaveVehicleCloudTask(credentials, vehicle.getAdvertId());
            saveVehicleTask.run();
        }
    }

    /**
     * Gather the advertIds of all the vehicles the user has deleted locally and delete
     * them from the cloud
     */
    private void delete() {
        List<SavedVehicle> vehiclesThatNeedDeletingFromCloud =
                vehicleDAO.getVehiclesThatNeedDeletingFromCloud();

        for (SavedVehicle vehicle : vehiclesThatNeedDeletingFromCloud) {
            DeleteVehicleFromCloudTask deleteVehicleFromCloudTask =
                    getDeleteVehicleCloudTask(vehicle.getAdvertId(), new UserCredentials(appPrefs));
            deleteVehicleFromCloudTask.run();
        }

    }

    /**
     * Get the users cloud vehicles and hand the response to the delegate
     */
    private void get() {
        InputStream inputStream = null;
        try {
            UserCredentials userCredentials = new UserCredentials(appPrefs);
            // Any failure here, including one from the delegate, is only logged and sync() returns
            // normally. The list the delegate returns is discarded.
            AutotraderHttpResponse savedVehicles = cwsClient.getVehicles(userCredentials);
            inputStream = savedVehicles.getInputStream();
            delegate.getSyncedVehicles(inputStream, parser);
        } catch (CwsErrorResponseException cwsErrorResponseException) {
            LogFactory.e("CWS error in FullSyncTask");
        } catch (NetworkCommunicationException networkCommunicationException) {
            LogFactory.e("Lost internet connection in FullSyncTask");
        } catch (Exception e) {
            LogFactory.e("Something went wrong in SyncSavedVehiclesTask", e);
        } finally {
            // The stream is null when the request threw before a response arrived. A failed close
            // is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // don't bother
                }
            }
        }
    }

    /**
     * Protected so a subclass can substitute the task that runs. Each call gets a fresh error
     * parser.
     */
    protected SaveVehicleToCloudTask getSaveVehicleCloudTask(UserCredentials credentials, String advertId) {
        return new SaveVehicleToCloudTask(advertId, cwsClient, getErrorParser(), vehicleDAO, credentials);
    }

    protected DeleteVehicleFromCloudTask getDeleteVehicleCloudTask(String advertId, UserCredentials userCredentials) {
        return new DeleteVehicleFromCloudTask(advertId, cwsClient, getErrorParser(), vehicleDAO, userCredentials);
    }

    private CWSErrorJsonParser getErrorParser() {
        return new CWSErrorJsonParser();
    }
}
