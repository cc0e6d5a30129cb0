package ie.telsario.android.service.merlin.network.dealer;

import android.location.Location;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.DealerSearchResultJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Task which fetches a single dealer's details from Merlin and
 * returns them
 */
public class GetDealerTask extends HighPriorityNetworkTask {

    private MerlinClient merlinClient;
    private String dealerId;
    private DealerSearchResultJsonParser parser;
    private final SearchLocation location;

    /**
     * Constructs a new task for doing a network call to merlin for one dealer and
     * parsing the response into a {@link DealerContactDetails} object
     *
     * @param proxyMessenger A reference to this application's {@link ie.telsario.android.service.ProxyMessenger} instance
     * @param merlinClient   A reference to the client class to use for network communication with Merlin
     * @param dealerId       The ID of the dealer
     * @param parser         A reference to the JSON parser that the task should use to parse the network response
     * @param location       The location passed to the parser, if valid
     */
    public GetDealerTask(ProxyMessenger proxyMessenger, MerlinClient merlinClient, String dealerId, DealerSearchResultJsonParser parser,
                         SearchLocation location) {
        super(SystemEvent.DEALER_RETRIEVED, proxyMessenger);
        this.merlinClient = merlinClient;
        this.dealerId = dealerId;
        this.parser = parser;
        this.location = location;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        return merlinClient.getDealer(dealerId, null);
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response)
            throws ParseAndPackageException, CwsErrorResponseException {

        Location callLocation = null;
        InputStream stream = null;

        try {
            stream = response.getInputStream();

            DealerContactDetails result;
            // The parser gets a Location only when a SearchLocation is present and valid;
            // otherwise callLocation stays null and null is passed on.
            if (location != null && location.isValid()) {
                // The provider string is only a label on the Location; it is not used to look
                // anything up.
                callLocation = new Location("dealerSearchresult");
                // Coordinates are held as strings and parsed here, e.g. "53.35" becomes 53.35. A
                // NumberFormatException is not among the caught types and propagates out of this
                // method.
                callLocation.setLongitude(Double.parseDouble(location.getLongitude()));
                callLocation.setLatitude(Double.parseDouble(location.getLatitude()));
            }
            result = parser.parse(stream, callLocation);
            return EventBus.createEventParam(EventKey.DEALER, result);

        } catch (IOException e) {
            // A read failure on the response body is reported as ParseAndPackageException rather
            // than IOException.
            throw new ParseAndPackageException();
        } finally {
            // The stream is null if getInputStream threw. A failure while closing is ignored so it
            // does not replace the result or an earlier exception.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
