/*
 * Deletes one advert from the user's cloud garage and, only when the cloud confirms it, removes
 * the matching local row. run sends the delete request through CwsClient, then updateDao reads the
 * response body and checks it with CWSErrorJsonParser before touching VehicleDAO. Any network, CWS
 * or read failure is logged and leaves the local row as it was. Instances are built per advert,
 * for example by SyncSavedVehiclesTask.delete for each vehicle awaiting cloud deletion.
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

public class DeleteVehicleFromCloudTask {
    /**
     * Identifies the advert both in the cloud request and in the local delete.
     */
    private final String advertId;
    private final CwsClient cwsClient;
    /**
     * Decides from the response text whether the cloud delete succeeded.
     */
    private final CWSErrorJsonParser errorParser;
    private final VehicleDAO vehicleDAO;
    private final UserCredentials credentials;

    public DeleteVehicleFromCloudTask(String advertId,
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

    /**
     * Runs synchronously on the calling thread.
     */
    public void run() {
        try {
            AutotraderHttpResponse response =
                    cwsClient.deleteVehicle(advertId, credentials);
            updateDao(response);
        } catch (NetworkCommunicationException nce) {
            LogFactory.e(nce.getMessage());
        } catch (CwsErrorResponseException cwsErrorResponseException) {
            LogFactory.e(cwsErrorResponseException.getMessage());
        }
    }

    /**
     * The whole body is read into a string before checking, so errorParser sees the complete
     * response.
     */
    private void updateDao(AutotraderHttpResponse response) {
        InputStream responseStream = null;
        try {
            responseStream = response.getInputStream();
            String responseString = IOUtils.toString(responseStream);

            // A response the parser flags as an error keeps the local row; only an error-free body
            // triggers the local delete.
            if (!errorParser.hasErrors(responseString)) {
                vehicleDAO.delete(advertId);
                LogFactory.d("Vehicle with advertId: " + advertId + " removed from the cloud");
            }
        } catch (IOException ioException) {
            // A failed read also skips the local delete, since the delete sits after the read
            // inside the try.
            LogFactory.e("Delete from cloud failed");
        } finally {
            // The stream is closed even when reading failed; a failure to close is ignored so it
            // cannot mask the outcome already reached.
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
