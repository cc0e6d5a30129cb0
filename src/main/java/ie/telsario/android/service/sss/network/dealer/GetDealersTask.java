/*
 * Runs a dealer search with the given criteria through the CWS client and parses the JSON result
 * into a DealerContactDetailsList. The same class serves both a first search and a request for
 * further results. Only the event it reports differs, and that is chosen once in the constructor.
 * The event parameters carry the parsed list together with the criteria that produced it.
 */
package ie.telsario.android.service.sss.network.dealer;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.DealerContactDetailsList;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.DealerListJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets search results for a list of dealers.
 *
 */
public class GetDealersTask extends HighPriorityNetworkTask {

  private CwsClient cwsClient;
  private SearchCriteria searchCriteria;

  public GetDealersTask(ProxyMessenger proxyMessenger, CwsClient cwsClient, SearchCriteria searchCriteria, boolean requestMoreResults) {
    // For example, requestMoreResults true reports MORE_DEALERS_RETRIEVED and false reports
    // DEALERS_RETRIEVED; the choice cannot change after construction.
    super((requestMoreResults) ? SystemEvent.MORE_DEALERS_RETRIEVED : SystemEvent.DEALERS_RETRIEVED, proxyMessenger);
    this.cwsClient = cwsClient;
    this.searchCriteria = searchCriteria;
  }

  @Override
  protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
    return cwsClient.getDealers(searchCriteria);
  }

  @Override
  protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse incoming) throws ParseAndPackageException, CwsErrorResponseException {
    // A fresh parser is created on each parse rather than injected.
    DealerListJsonParser parser = new DealerListJsonParser();
    InputStream inputStream = null;
    DealerContactDetailsList dealerContactDetailsList;
    try {
      inputStream = incoming.getInputStream();
      dealerContactDetailsList = parser.parse(inputStream);
    } catch (IOException e) {
      // I/O errors and JSON syntax errors are both reported as a ParseAndPackageException without
      // the underlying cause.
      throw new ParseAndPackageException();
    } catch (JsonSyntaxException e) {
      throw new ParseAndPackageException();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }

    Map<EventKey, Object> eventParams = new HashMap<>();
    eventParams.put(EventKey.NETWORK_RESULT, dealerContactDetailsList);
    // The criteria are packed alongside the list under SEARCH_CRITERIA, giving two entries in all.
    eventParams.put(EventKey.SEARCH_CRITERIA, searchCriteria);
    return eventParams;
  }
}
