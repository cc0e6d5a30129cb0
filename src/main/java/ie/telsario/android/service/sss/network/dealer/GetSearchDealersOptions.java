/*
 * Fetches the refinement options for a dealer search, parses them against the current criteria,
 * and retries once without the dealer name when that name yields nothing. parseAndPackage replaces
 * the searchCriteria field with the criteria returned by the parser. doServerCall reads that
 * field, so a rerun sends the updated criteria. The retry flag limits the fallback to once per
 * task instance.
 */
package ie.telsario.android.service.sss.network.dealer;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.TextSearchFormParameter;
import ie.telsario.android.domain.search.options.SearchOptions;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.SearchOptionsJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Get search options for a dealers search
 *
 */
public class GetSearchDealersOptions extends HighPriorityNetworkTask {
  private CwsClient cwsClient;
  private SearchCriteria searchCriteria;
  /**
   * Starts true and is only ever set to false, so the dealer-name fallback can fire just once.
   */
  private boolean retry = true;

  public GetSearchDealersOptions(ProxyMessenger proxyMessenger, CwsClient cwsClient, SearchCriteria searchCriteria) {
    super(SystemEvent.SEARCH_OPTIONS_RETRIEVED, proxyMessenger);
    this.cwsClient = cwsClient;
    this.searchCriteria = searchCriteria;
  }

  @Override
  protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
    return cwsClient.getDealerRefinements(searchCriteria);
  }

  @Override
  protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse incoming) throws ParseAndPackageException, CwsErrorResponseException {
    SearchOptionsJsonParser parser = new SearchOptionsJsonParser();
    InputStream inputStream = null;
    SearchOptions searchOptions;
    try {
      inputStream = incoming.getInputStream();
      // The whole body is read into a UTF-8 string before parsing, and the parser is given the
      // current criteria to build on.
      searchOptions = parser.parse(IOUtils.toString(inputStream, "UTF-8"), searchCriteria);
      // From here on the field holds the parser's criteria, which the result checks below and any
      // later server call use.
      searchCriteria = searchOptions.getSearchCriteria();
    } catch (IOException e) {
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
    // No results for the dealer name: clear it and search once more without it
    if (!searchCriteria.hasResults() && searchCriteria.hasDealerName() && retry) {
      ((TextSearchFormParameter) searchCriteria.getSearchParameter(SearchRefinement.DEALER_NAME)).setValue(null);
      // The flag is cleared before run() so that a pass back through here takes the else branch
      // instead of retrying again.
      retry = false;
      run();
      // This call returns only the NO_RESULTS_FOR_KEYWORDS flag; the options from the first, empty
      // search are not included.
      eventParams.put(EventKey.NO_RESULTS_FOR_KEYWORDS, true);
      return eventParams;
    } else {
      eventParams.put(EventKey.NETWORK_RESULT, searchOptions);
      return eventParams;
    }
  }
}
