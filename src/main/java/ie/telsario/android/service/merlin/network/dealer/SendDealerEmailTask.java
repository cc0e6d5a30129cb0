package ie.telsario.android.service.merlin.network.dealer;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this class is responsible for calling merlin and sending an email
 * to the dealer
 */
public class SendDealerEmailTask extends HighPriorityNetworkTask {

    private final MerlinClient merlinClient;
    private final EmailRequest emailRequest;

    /**
     * Constructs a new {@link SendDealerEmailTask} instance
     *
     * @param proxyMessenger A reference to this application's {@link ie.telsario.android.service.ProxyMessenger} instance
     * @param merlinClient   A reference to the {@link ie.telsario.android.service.merlin.network.MerlinClient} class
     *                       responsible for the network layer
     * @param emailRequest   The data to be sent as part of the call to merlin
     */
    public SendDealerEmailTask(ProxyMessenger proxyMessenger, MerlinClient merlinClient, EmailRequest emailRequest) {
        // Completion is signalled by EMAIL_SELLER_COMPLETE itself, since the returned map carries
        // no data.
        super(SystemEvent.EMAIL_SELLER_COMPLETE, proxyMessenger);
        this.merlinClient = merlinClient;
        this.emailRequest = emailRequest;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        // Both the endpoint and the post body come from the EmailRequest; the client gets no other
        // data.
        return merlinClient.sendDealerEmail(emailRequest.getEndpointURL(), emailRequest.getPostDataString());
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response)
            throws ParseAndPackageException, CwsErrorResponseException {
        // The response body is never read, only closed when present. A null response or null
        // stream is tolerated, and a failure while closing is ignored.
        if (response != null && response.getInputStream() != null) {
            try {
                response.getInputStream().close();
            } catch (IOException ignored) {
            }
        }
        // nothing to parse; an empty result is returned
        return new HashMap<>();
    }
}
