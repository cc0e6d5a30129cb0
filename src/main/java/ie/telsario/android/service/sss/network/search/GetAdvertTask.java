/*
 * Loads the full-page ad for one advert id. It falls back to a copy held in the local vehicle
 * store when the device is offline or the server reports the advert gone. doServerCall picks the
 * path: it either returns the server response, or builds fullPageAd from the saved JSON and
 * returns null. parseAndPackage parses a response only when no fallback ad was built, so
 * fullPageAd is the state the two steps share. The payload holds the ad, the search location and,
 * after setFromDeepLink, a deep-link flag.
 */
package ie.telsario.android.service.sss.network.search;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.ApplicationObjectFactory;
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
import ie.telsario.android.service.parser.json.DealerJsonParser;
import ie.telsario.android.service.parser.json.FullPageAdJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;
import ie.telsario.android.util.AdvertUtil;
import ie.telsario.android.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GetAdvertTask extends HighPriorityNetworkTask {

    private final String advertId;
    private SearchLocation location;
    private final FullPageAdJsonParser parser;
    private final CwsClient cwsClient;
    private final VehicleDAO vehicleDAO;
    private final ApplicationObjectFactory factory;
    /**
     * Set either by the fallback in doServerCall or by parsing in parseAndPackage. Once it is
     * non-null, parseAndPackage ignores the response.
     */
    private FullPageAd fullPageAd;
    /**
     * Stays false unless setFromDeepLink is called before the payload is built.
     */
    private boolean fromDeepLink;

    public GetAdvertTask(CwsClient client, ProxyMessenger messenger, String advertId, SearchLocation location, FullPageAdJsonParser parser, VehicleDAO vehicleDAO, ApplicationObjectFactory factory) {
        super(SystemEvent.FPA_RETRIEVED, messenger);
        this.advertId = advertId;
        this.location = location;
        this.parser = parser;
        this.cwsClient = client;
        this.vehicleDAO = vehicleDAO;
        this.factory = factory;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        SavedVehicle vehicle = vehicleDAO.getVehicleById(advertId);
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(factory.getNetworkConnectionType());

        // The saved copy is used offline without asking the server, marked not expired and with no
        // dealer lookup. With no saved vehicle the server is called even when offline. With a
        // network the server is tried first.
        if (vehicle != null && !isNetworkAvailable) {
            // Show expired FPA
            setupExpiredFPA(vehicle, false, false);
        } else {
            try {
                return cwsClient.getAdvert(advertId, location);
            } catch (ResourceGoneException e) {
                if (vehicle != null) {
                    // Show expired FPA for this advert if it's been previously saved
                    setupExpiredFPA(vehicle, true, true);
                }
            }
        }
        // Null means there is no server response: either the fallback ad is ready, or the advert
        // is gone and was never saved.
        return null;
    }

    private void setupExpiredFPA(SavedVehicle vehicle, boolean isNetwork, boolean isExpired) {
        // Show expired FPA for this advert
        fullPageAd = AdvertUtil.fromJson(vehicle.getFpaJson());
        // Saved JSON that yields no ad still gives an empty FullPageAd, so there is always an
        // object to mark expired.
        if (fullPageAd == null) {
            fullPageAd = new FullPageAd();
        }
        fullPageAd.setExpired(isExpired);
        // A lookup that finds no dealer keeps the one stored with the ad.
        if (StringUtils.isNotBlank(vehicle.getDealerId()) && isNetwork) {
            DealerContactDetails dealerDetails = getDealerDetails(vehicle.getDealerId());
            if (dealerDetails.getDealer() != null) {
                fullPageAd.setDealer(dealerDetails.getDealer());
            }
        }
    }

    /**
     * A network or server error, an IO error, a missing response or any status other than 200
     * returns a new empty DealerContactDetails instead of throwing. These failures therefore do
     * not stop the fallback ad from being built.
     */
    private DealerContactDetails getDealerDetails(String dealerId) {
        InputStream is = null;
        DealerContactDetails dealerContactDetails = new DealerContactDetails();
        try {
            final AutotraderHttpResponse dealerResponse = cwsClient.getDealer(dealerId, location);
            if (dealerResponse != null && dealerResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                is = dealerResponse.getInputStream();
                DealerJsonParser parser = new DealerJsonParser();
                dealerContactDetails = parser.parse(is);
            }
        } catch (NetworkCommunicationException e) {
        } catch (CwsErrorResponseException e) {
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return dealerContactDetails;
    }


    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {

        // Parsing runs only when no fallback ad exists and a response is present. A 204 reply
        // becomes an empty FullPageAd without reading the body.
        if (null == fullPageAd && null != response) {
            if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                fullPageAd = new FullPageAd();
            } else {
                InputStream responseInputStream = null;
                try {
                    responseInputStream = response.getInputStream();
                    fullPageAd = parser.parse(responseInputStream);
                } catch (JsonSyntaxException e) {
                    LogFactory.e("GetAdvertTask parseAndPackage", e);
                    throw new ParseAndPackageException();
                } catch (IOException e) {
                    LogFactory.e("GetAdvertTask parseAndPackage", e);
                    throw new ParseAndPackageException();
                } finally {
                    if (responseInputStream != null) {
                        try {
                            responseInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        // If doServerCall returned null without building an ad, NETWORK_RESULT maps to null here.
        Map<EventKey, Object> resultMap = new HashMap<EventKey, Object>();
        resultMap.put(EventKey.NETWORK_RESULT, fullPageAd);
        resultMap.put(EventKey.LOCATION, location);

        if (fromDeepLink) {
            resultMap.put(EventKey.FROM_DEEP_LINK, true);
        }
        return resultMap;
    }

    public void setFromDeepLink() {
        fromDeepLink = true;
    }

}
