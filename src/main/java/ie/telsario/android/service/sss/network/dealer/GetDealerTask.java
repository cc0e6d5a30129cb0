/*
 * Fetches one dealer's contact details by dealer id and search location through the CWS client and
 * parses the JSON body with the injected parser. The result goes under EventKey.DEALER for the
 * DEALER_RETRIEVED event. doServerCall sends the request and parseAndPackage consumes the response
 * it returns.
 */
package ie.telsario.android.service.sss.network.dealer;

import com.google.gson.JsonSyntaxException;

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
import ie.telsario.android.service.parser.json.DealerJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Gets dealer details from the server.
 *
 */
public class GetDealerTask extends HighPriorityNetworkTask {

  private CwsClient cwsClient;
  private DealerJsonParser parser;
  private String dealerId;
  /**
   * Sent alongside the dealer id in each request.
   */
  private final SearchLocation location;

  public GetDealerTask(ProxyMessenger proxyMessenger, CwsClient cwsClient, String dealerId, DealerJsonParser parser,
      SearchLocation location) {
    super(SystemEvent.DEALER_RETRIEVED, proxyMessenger);

    this.cwsClient = cwsClient;
    this.dealerId = dealerId;
    this.parser = parser;
    this.location = location;
  }

  @Override
  protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
    return cwsClient.getDealer(dealerId, location);
  }

  @Override
  protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse incoming) throws ParseAndPackageException, CwsErrorResponseException {
    InputStream inputStream = null;
    DealerContactDetails dealerDetails;
    try {
      inputStream = incoming.getInputStream();
      dealerDetails = parser.parse(inputStream);
    } catch (IOException e) {
      // Read failures and malformed JSON both surface as the same ParseAndPackageException with no
      // cause attached, so callers cannot tell them apart.
      throw new ParseAndPackageException();
    } catch (JsonSyntaxException e) {
      throw new ParseAndPackageException();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          /* no-op */
        }
      }
    }

    // The parsed details are handed to EventBus.createEventParam under EventKey.DEALER to build
    // the event parameters.
    return EventBus.createEventParam(EventKey.DEALER, dealerDetails);
  }
}
