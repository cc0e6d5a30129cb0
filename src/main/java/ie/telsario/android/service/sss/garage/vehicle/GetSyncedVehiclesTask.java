/*
 * Fetches the user's cloud garage and sends one SAVED_VEHICLES_RETRIEVED message whose
 * GARAGE_VEHICLES entry holds the resulting vehicles. run asks CwsClient for the vehicles with the
 * stored credentials. getSyncedVehicles then hands the response stream and parser to
 * SyncGarageDelegate to merge with the local garage. When the request threw a CWS or network
 * error, the response stays null and the delegate's local vehicles are sent instead, so the caller
 * still gets exactly one message.
 */
package ie.telsario.android.service.sss.garage.vehicle;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.SavedVehicleJsonParser;
import ie.telsario.android.service.sss.TaskKey;
import ie.telsario.android.service.sss.garage.sync.SyncGarageDelegate;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class synchronises the data from the cloud with the local garage and sends
 * a single message with the resulting vehicles. Falls back to the local vehicles
 * when the cloud request fails.
 */

public class GetSyncedVehiclesTask extends HighPriorityTask {

    private final CwsClient cwsClient;
    private final SavedVehicleJsonParser parser;
    /**
     * Performs the cloud-to-local merge and also supplies the local-only fallback list.
     */
    private final SyncGarageDelegate delegate;
    private final UserCredentials credentials;

    public GetSyncedVehiclesTask(ProxyMessenger messenger,
                                 CwsClient apiClient,
                                 SavedVehicleJsonParser parser,
                                 SyncGarageDelegate delegate,
                                 UserCredentials credentials) {
        super(SystemEvent.SAVED_VEHICLES_RETRIEVED, messenger);
        this.cwsClient = apiClient;
        this.credentials = credentials;
        this.parser = parser;
        this.delegate = delegate;
    }

    /**
     * A null response means the cloud request failed, which is why this branch falls back to local
     * vehicles.
     */
    private void getSyncedVehicles(AutotraderHttpResponse autotraderHttpResponse) {

        List<SavedVehicle> syncedVehicles;
        if (autotraderHttpResponse != null) {
            InputStream inputStream = autotraderHttpResponse.getInputStream();
            syncedVehicles = delegate.getSyncedVehicles(inputStream, parser);
        } else {
            syncedVehicles = delegate.getLocalVehicles();
        }
        // Both branches end here, so the message shape is the same whether the list came from the
        // cloud or only from the database.
        Map<EventKey, Object> eventParams = new HashMap<EventKey, Object>();
        eventParams.put(EventKey.GARAGE_VEHICLES, syncedVehicles);
        sendMessage(eventParams);
    }

    @Override
    synchronized public void run() {
        // Stays null if either caught exception is thrown, which selects the local fallback below.
        AutotraderHttpResponse response = null;
        try {
            response = cwsClient.getVehicles(credentials);
        } catch (CwsErrorResponseException cwsErrorResponseException) {
            LogFactory.e(cwsErrorResponseException.getMessage());
        } catch (NetworkCommunicationException networkCommunicationException) {
            LogFactory.e(networkCommunicationException.getMessage());
        }
        // Called outside the try, so the message is sent after a caught failure as well as after
        // success.
        getSyncedVehicles(response);
        // Wakes one thread waiting on this task's monitor once the message has been sent; legal
        // because run is synchronized.
        notify();
    }

    @Override
    public TaskKey getTaskKey() {
        // Identifies this task as SYNC_VEHICLES to whatever schedules or keys tasks by TaskKey.
        return TaskKey.SYNC_VEHICLES;
    }
}
