/*
 * Refreshes one saved vehicle against the Merlin advert endpoint and records whether its advert
 * has expired. run reloads the stored record by advert id and asks fetchFPA for the advert. Only
 * on an HTTP 200 does it read the body as UTF-8 JSON into a GsonAdvertRequestResult. A good result
 * rebuilds the record from the freshly parsed advert and clears the expired flag, while a failure
 * result sets that flag, and each of these branches also stamps a new version and check date.
 * After any 200 the record is saved once through the VehicleDAO, whether or not either branch
 * changed it.
 */
package ie.telsario.android.service.merlin.garage.vehicle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.merlin.network.MediumPriorityTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.FullPageAdJsonParser;
import ie.telsario.android.service.merlin.parser.json.gson.GsonAdvertRequestResult;
import ie.telsario.android.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 *         This task makes a call to the Merlin ads detail endpoint to check
 *         if a saved advert has expired.
 *         If the advert is active, the SavedVehicle record is rebuilt from the
 *         fresh advert, marked as not expired and its expiry check date is updated.
 *         If the advert is expired, then the 'expired' attribute on the SavedVehicle record
 *         is set to true and is persisted.
 */
public class CheckVehicleExpiredTask extends MediumPriorityTask {

    private final ApplicationObjectFactory factory;

    private final TelsarioSearchApplication application;

    private final Gson gson = new Gson();

    private final SavedVehicle vehicle;

    private final VehicleDAO vehicleDAO;

    private final MerlinClient merlinClient;

    public CheckVehicleExpiredTask(ProxyMessenger messenger,
                                    SavedVehicle vehicle,
                                    GlobalResourceProvider globalResourceProvider,
                                    ApplicationObjectFactory factory,
                                    TelsarioSearchApplication application) {
        // Passes SYNC_MERLIN_ADVERTS_COMPLETE and the messenger up to MediumPriorityTask; run
        // itself sends no message.
        super(SystemEvent.SYNC_MERLIN_ADVERTS_COMPLETE, messenger);

        this.vehicle = vehicle;
        // The DAO and Merlin client are taken from the provider once here, so the same instances
        // serve the read, the fetch and the write in run.
        this.vehicleDAO = globalResourceProvider.getTableFactory().getVehicleDAO();
        this.merlinClient = globalResourceProvider.getMerlinClient();
        this.factory = factory;
        this.application = application;
    }

    @Override
    public void run() {
        // Reads the current stored record instead of using the vehicle passed in, which only
        // supplies the advert id; if that id is no longer stored, the task does nothing.
        SavedVehicle vehicle = vehicleDAO.getVehicleById(this.vehicle.getAdvertId());

        if (vehicle != null) {
            InputStream src = null;
            try {
                // fetchFPA returns null when there is no network, and that null skips everything
                // below, so nothing is saved.
                AutotraderHttpResponse response = fetchFPA(vehicle);

                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    src = response.getInputStream();

                    String jsonString = IOUtils.toString(src,"UTF-8");

                    Type type = new TypeToken<GsonAdvertRequestResult>() {
                    }.getType();

                    GsonAdvertRequestResult requestResult = gson.fromJson(jsonString, type);

                    if (requestResult != null && requestResult.isGoodResult()) {
                        FullPageAd fullPageAd = new FullPageAdJsonParser(Channel.CARS).buildFPA(requestResult, application);

                        if (fullPageAd != null) {
                            // Replaces the record with one built from the fresh advert, carrying
                            // over only the stored date added.
                            vehicle = new SavedVehicle(Channel.CARS, fullPageAd, vehicle.getDateAdded());
                            // The current time in milliseconds becomes the version, so the version
                            // changes on every successful check.
                            vehicle.setVersion(new Date().getTime());
                            vehicle.setExpired(false);
                            vehicle.setExpiryStatusChecked(new Date());
                        }
                    }

                    // Tested independently of the good-result branch, so it marks whichever record
                    // is current at this point as expired.
                    if (requestResult != null && requestResult.isFailureResult()) {
                        vehicle.setVersion(new Date().getTime());
                        vehicle.setExpired(true);
                        vehicle.setExpiryStatusChecked(new Date());
                    }

                    LogFactory.d("Saving vehicle to database");

                    // Runs after any 200 response, even when neither branch matched, in which case
                    // the reloaded record is written back unchanged; the second argument is the
                    // position SaveVehicleToDatabaseTask fills with fromCloud.
                    vehicleDAO.save(vehicle, false);
                }
            } catch (Exception e) {
                // Any failure in fetching, reading or parsing ends the task without saving; the
                // finally block still closes the stream.
                return;
            } finally {
                if (src != null) {
                    try {
                        src.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Protected, so a subclass can supply the response; it checks connectivity first and passes a
     * null location to getAdvert.
     */
    protected AutotraderHttpResponse fetchFPA(SavedVehicle vehicle) throws NetworkCommunicationException,
            CwsErrorResponseException {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(factory.getNetworkConnectionType());

        return (vehicle != null && networkAvailable) ?
                merlinClient.getAdvert(vehicle.getAdvertId(), null) :
                null;
    }
}
