/*
 * Fetches the owner reviews for one request and turns the XML reply into an event payload tagged
 * OWNER_REVIEWS_RETRIEVED. doServerCall passes the stored OwnerReviewsRequest to
 * CwsClient.getOwnerReviews. parseAndPackage runs the supplied OwnerReviewsXmlParser over the
 * response body and puts the resulting wrapper under NETWORK_RESULT. The task keeps no state
 * beyond the three collaborators given at construction.
 */
package ie.telsario.android.service.sss.network.ownerreviews;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.xml.OwnerReviewsXmlParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class GetOwnerReviewsTask extends HighPriorityNetworkTask {
    private CwsClient cwsClient;
    private OwnerReviewsRequest ownerReviewsRequest;
    private OwnerReviewsXmlParser parser;

    public GetOwnerReviewsTask(ProxyMessenger messenger, CwsClient client, OwnerReviewsRequest ownerReviewsRequest, OwnerReviewsXmlParser parser) {
        super(SystemEvent.OWNER_REVIEWS_RETRIEVED, messenger);
        this.cwsClient = client;
        this.ownerReviewsRequest = ownerReviewsRequest;
        this.parser = parser;
    }

    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
        return cwsClient.getOwnerReviews(ownerReviewsRequest);
    }

    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse response) throws ParseAndPackageException, CwsErrorResponseException {
        InputStream inputStream = null;
        OwnerReviewsWrapper ownerReviewsWrapper = null;

        // Both IO and XML failures become a ParseAndPackageException that carries the cause. Only
        // the IO case is also logged, so a malformed XML reply leaves no log entry here.
        try {
            inputStream = response.getInputStream();
            ownerReviewsWrapper = parser.parse(inputStream);
        } catch (IOException e) {
            LogFactory.e("GetOwnerReviewsTask parseAndPackage", e);
            throw new ParseAndPackageException(e);
        } catch (SAXException e) {
            throw new ParseAndPackageException(e);
        } finally {
            // The stream is closed on success and on failure. An error while closing is ignored,
            // so it cannot replace the parse result or an exception that is already being thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }

        // This is reached only after a parse that did not throw, so the single key holds whatever
        // the parser returned.
        Map<EventKey, Object> resultMap = new HashMap<EventKey, Object>();
        resultMap.put(EventKey.NETWORK_RESULT, ownerReviewsWrapper);
        return resultMap;
    }
}
