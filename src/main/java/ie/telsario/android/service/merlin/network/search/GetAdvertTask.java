/*
 * Fetches one full-page advert for the FPA_RETRIEVED event. When the device is offline, or the
 * server reports the advert gone, it falls back to the copy kept through VehicleDAO. doServerCall
 * chooses between the network and the stored copy. On the fallback paths it builds the result into
 * the fullPageAd field and returns null. parseAndPackage then either keeps that stored result or
 * parses the server response, so it must run after doServerCall on the same instance. The result
 * is sent under NETWORK_RESULT together with the search location.
 */
package ie.telsario.android.service.merlin.network.search;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.exception.ResourceGoneException;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.VehicleDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.FullPageAdJsonParser;
import ie.telsario.android.service.parser.json.DealerJsonParser;
import ie.telsario.android.util.AdvertUtil;
import ie.telsario.android.util.NetworkConnectionType;
import ie.telsario.android.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GetAdvertTask extends HighPriorityNetworkTask {

    private final FullPageAdJsonParser parser;
    private final String advertId;
    /**
     * Passed to both the advert and dealer requests, and returned unchanged under LOCATION.
     */
    private SearchLocation location;

    // dependencies
    private final MerlinClient merlinClient;

    private final VehicleDAO vehicleDAO;

    private final ApplicationObjectFactory factory;
    private final TelsarioSearchApplication application;

    // result
    private FullPageAd fullPageAd;

    public GetAdvertTask(
            MerlinClient merlinClient,
            ProxyMessenger messenger,
            String advertId,
            SearchLocation location,
            FullPageAdJsonParser parser,
            VehicleDAO vehicleDAO,
            ApplicationObjectFactory factory,
            TelsarioSearchApplication application) {

        super(SystemEvent.FPA_RETRIEVED, messenger);

        this.advertId = advertId;
        this.location = location;
        this.parser = parser;
        this.merlinClient = merlinClient;
        this.vehicleDAO = vehicleDAO;
        this.factory = factory;
        this.application = application;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {

        // A stored copy exists only for a saved vehicle. With a network available, the request is
        // always made first, and the stored copy is used only if the server answers that the
        // advert is gone.
        SavedVehicle savedVehicle = vehicleDAO.getVehicleById(advertId);

        boolean savedVehicleAvailable = savedVehicle != null;
        NetworkConnectionType connectionType = factory.getNetworkConnectionType();
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(connectionType);

        // Offline with a stored copy, the ad is rebuilt from stored JSON, is not marked expired,
        // and gets no dealer lookup because that needs the network. Offline without a stored copy
        // still attempts the request.
        if (savedVehicleAvailable && !networkAvailable) { // no connectivity
            setupExpiredFPA(savedVehicle, false, false);
        } else {
            try {
                return merlinClient.getAdvert(advertId, location);
            } catch (ResourceGoneException e) {
                // A gone advert with no stored copy leaves fullPageAd null, so null is returned
                // and parseAndPackage sends a null NETWORK_RESULT.
                if(savedVehicleAvailable) {
                    setupExpiredFPA(savedVehicle, true, true);
                }
            }
        }

        // Null tells parseAndPackage there is no response to parse; any stored advert is already
        // in fullPageAd.
        return null;
    }

    private void setupExpiredFPA(SavedVehicle savedVehicle, boolean retrieveDealer, boolean setGone) {
        // Stored JSON that yields no ad still produces an empty FullPageAd, so fullPageAd is never
        // null after this method.
        fullPageAd = AdvertUtil.fromJson(savedVehicle.getFpaJson());
        if (fullPageAd == null) {
            fullPageAd = new FullPageAd();
        }
        // setGone is true only on the gone path, so only that path marks the ad expired.
        fullPageAd.setExpired(setGone);

        DealerContactDetails dealerContactDetails;

        // The dealer is looked up only on the gone path (retrieveDealer true) and only with a
        // non-blank dealer id. The offline path passes false because the lookup needs the network.
        // A lookup that finds no dealer keeps the one stored with the ad.
        if(StringUtils.isNotBlank(savedVehicle.getDealerId()) && retrieveDealer) {
            dealerContactDetails = getDealerDetails(savedVehicle.getDealerId());
            if (dealerContactDetails.getDealer() != null) {
                fullPageAd.setDealer(dealerContactDetails.getDealer());
            }
        }
    }

    /**
     * Falls back to a newly constructed DealerContactDetails when the response is null, is not
     * HTTP 200, or the call or read throws. Errors are swallowed, so a failed lookup never stops
     * the stored advert being sent.
     */
    private DealerContactDetails getDealerDetails(String dealerId) {

        DealerContactDetails dealerContactDetails = new DealerContactDetails();
        InputStream content = null;
        AutotraderHttpResponse dealerHttpResponse;
        try {
            dealerHttpResponse = merlinClient.getDealer(dealerId, location);

            if(dealerHttpResponse != null && dealerHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                content = dealerHttpResponse.getInputStream();
                DealerJsonParser dealerParser = new DealerJsonParser();
                dealerContactDetails = dealerParser.parse(content);
            }
        } catch (NetworkCommunicationException
                | CwsErrorResponseException
                | IOException ignored) {

        } finally {
            // The stream is closed whether or not parsing succeeded; a failure while closing is
            // ignored.
            if (content != null) {
                try {
                    content.close();
                } catch (IOException ignored) {
                }
            }
        }

        return dealerContactDetails;
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse autotraderHttpResponse) throws ParseAndPackageException, CwsErrorResponseException {

        // Parsing is skipped when doServerCall already built the stored advert, and when there is
        // no response at all.
        if (fullPageAd == null && autotraderHttpResponse != null) {
            // HTTP 204 has no body to parse, so an empty FullPageAd is sent instead.
            if (autotraderHttpResponse.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                fullPageAd = new FullPageAd();
            } else {
                InputStream content = null;
                try {
                    content = autotraderHttpResponse.getInputStream();
                    fullPageAd = parser.parse(content, application);
                } catch (JsonSyntaxException | IOException e) {
                    LogFactory.e("GetAdvertTask parseAndPackage", e);
                    // Malformed JSON or a failed read is logged and then turned into
                    // ParseAndPackageException.
                    throw new ParseAndPackageException();
                } finally {
                    if (content != null) {
                        try {
                            content.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }

        // Both keys are always present, even when NETWORK_RESULT is null.
        Map<EventKey, Object> results = new HashMap<>();

        results.put(EventKey.NETWORK_RESULT, fullPageAd);
        results.put(EventKey.LOCATION, location);

        return results;
    }
}
