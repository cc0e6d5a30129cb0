/*
 * Fetches expert reviews as a high-priority network task whose result is reported under the
 * expert-reviews-retrieved event. doServerCall asks the client for reviews matching the stored
 * request. parseAndPackage parses a response body, using that same request, into a result that it
 * places in a packet under NETWORK_RESULT.
 */
package ie.telsario.android.service.merlin.network.expertreviews;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.HighPriorityNetworkTask;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.ExpertReviewsJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GetExpertReviewsTask extends HighPriorityNetworkTask {

    private MerlinClient merlinClient;
    private ExpertReviewsRequest expertReviewsRequest;
    private ExpertReviewsJsonParser parser;

    public GetExpertReviewsTask(ProxyMessenger messenger,
                                MerlinClient merlinClient,
                                ExpertReviewsRequest expertReviewsRequest,
                                ExpertReviewsJsonParser parser){
        // Links this task's result to the EXPERT_REVIEWS_RETRIEVED event and hands the messenger
        // to the base task.
        super(SystemEvent.EXPERT_REVIEWS_RETRIEVED, messenger);
        this.merlinClient = merlinClient;
        this.expertReviewsRequest = expertReviewsRequest;
        this.parser = parser;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        return merlinClient.getExpertReviews(expertReviewsRequest);
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {
        // Declared outside the try so that finally can close whatever stream was obtained, even
        // when parsing fails.
        InputStream responseStream = null;
        ExpertReviewsWrapper result;
        try {
            responseStream = response.getInputStream();
            result = parser.parse(responseStream, expertReviewsRequest);
        } catch (IOException e) {
            LogFactory.e("GetExpertReviewsTask parseAndPackage", e);
            // A read failure is logged and rethrown as ParseAndPackageException, so nothing is
            // packaged.
            throw new ParseAndPackageException(e);
        } finally {
            // Closes the body stream on every path, because the response hands it over open. A
            // failed close is ignored so it cannot replace the parse result or the exception
            // already being thrown.
            if (responseStream != null)
                try {
                    responseStream.close();
                } catch (IOException ignored) {
                }
        }

        // The packet holds a single entry: the parsed wrapper under NETWORK_RESULT.
        Map<EventKey, Object> packet = new HashMap<>();
        packet.put(EventKey.NETWORK_RESULT, result);
        return packet;

    }

}
