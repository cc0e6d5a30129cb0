/*
 * Uploads one advert to the user's cloud garage and, when the response has no errors, marks the
 * local row as synced. The request, the response read and the error check all run in one try.
 * Network, CWS and read failures are only logged, so the row keeps whatever sync state it had.
 * SyncSavedVehiclesTask.put creates one instance per vehicle that needs pushing and runs it
 * synchronously.
 */
package ie.telsario.android.service.sss.garage.vehicle;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.parser.json.CWSErrorJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Upload vehicles to the cloud garage.
 */

public class SaveVehicleToCloudTask {
    private final String advertId;
    private final CwsClient cwsClient;
    /**
     * Judges success from the response text; only an error-free body leads to the synced mark.
     */
    private final CWSErrorJsonParser errorParser;
    /**
     * Only updateAsSynced is called on it, for this advertId.
     */
    private final VehicleDAO vehicleDAO;
    private final UserCredentials credentials;

    public SaveVehicleToCloudTask(String advertId,
                                  CwsClient cwsClient,
                                  CWSErrorJsonParser errorParser,
                                  VehicleDAO vehicleDAO,
                                  UserCredentials userCredentials) {
        this.advertId = advertId;
        this.cwsClient = cwsClient;
        this.errorParser = errorParser;
        this.vehicleDAO = vehicleDAO;
        this.credentials = userCredentials;
    }


    public void run() {
        InputStream responseStream = null;
        try {
            // The credentials come first here, while the delete request takes the advertId first.
            AutotraderHttpResponse response = cwsClient.saveVehicle(credentials, advertId);
            responseStream = response.getInputStream();
            // Reads the entire body into memory so the error parser can inspect it as one string.
            String responseString = IOUtils.toString(responseStream);
            if (!errorParser.hasErrors(responseString)) {
                // Skipped when the request, the read or the error check fails, so a failed upload
                // never shows as synced locally.
                vehicleDAO.updateAsSynced(advertId);
                LogFactory.d("Vehicle with advertId: " + advertId + " saved to the cloud");
            }
        } catch (NetworkCommunicationException nce) {
            LogFactory.e("Failed to upload vehicle: " + nce.getMessage());
        } catch (CwsErrorResponseException e) {
            LogFactory.e("Failed to upload vehicle: " + e.getMessage());
        } catch (IOException e) {
            LogFactory.e("Put vehicle in cloud failed");
        } finally {
            // The null check covers a failure before getInputStream returned, where there is no
            // stream to close.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException localIOException) {
                    //Ignore
                }
            }
        }
    }
}
