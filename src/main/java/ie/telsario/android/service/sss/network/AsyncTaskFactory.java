package ie.telsario.android.service.sss.network;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchModel;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.parser.html.VpcTemplateParser;
import ie.telsario.android.service.parser.json.DealerJsonParser;
import ie.telsario.android.service.parser.json.FullPageAdJsonParser;
import ie.telsario.android.service.parser.json.SearchOptionsJsonParser;
import ie.telsario.android.service.parser.json.SearchResultsJsonParser;
import ie.telsario.android.service.parser.xml.OwnerReviewsXmlParser;
import ie.telsario.android.service.parser.xml.ParseXml;
import ie.telsario.android.service.sss.network.dealer.GetDealerTask;
import ie.telsario.android.service.sss.network.ownerreviews.GetOwnerReviewsTask;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsRequest;
import ie.telsario.android.service.sss.network.search.GetAdvertTask;
import ie.telsario.android.service.sss.network.search.GetSearchOptionsTask;
import ie.telsario.android.service.sss.network.search.GetSearchResultsTask;
import ie.telsario.android.service.vpc.GetEmailVpcTask;

/**
 * Factory for the prioritised network tasks
 */
public class AsyncTaskFactory {
  /**
   * Each getter builds a new task and, where used, a new parser per call. Tasks share only the
   * client, XML parser, object factory and resource provider passed here.
   */
  public AsyncTaskFactory(final CwsClient cwsClient, final ParseXml parseXml,
                          final ApplicationObjectFactory appObjectFactory, final GlobalResourceProvider globalResourceProvider) {
    this.cwsClient = cwsClient;
    this.parseXml = parseXml;
    this.factory = appObjectFactory;
    this.provider = globalResourceProvider;
  }

  /**
   * Returns the async task that will be used to fetch search options from the server
   * @param searchCriteria current search criteria as entered by the user
   * @param proxyMessenger mediator messenger instance
   * @return the search options async task
   */
  public PriorityTask getSearchOptions(final SearchCriteria searchCriteria, final ProxyMessenger proxyMessenger) {
    SearchOptionsJsonParser searchOptionsJsonParser = new SearchOptionsJsonParser();

    return new GetSearchOptionsTask(cwsClient, proxyMessenger, searchOptionsJsonParser,
                                             searchCriteria);
  }

  /**
   * Returns the async task that will be used to fetch search results from the server
   * @param searchModel the search model the results belong to
   * @param refinedSearchCriteria the last set of search refinements
   * @param proxyMessenger mediator messenger instance
   * @return the search results async task
   */
  public PriorityTask getSearchResults(final SearchModel searchModel,
                                       final SearchCriteria refinedSearchCriteria, final ProxyMessenger proxyMessenger) {
    // The results parser is tied to the channel of the refined criteria, so refinedSearchCriteria
    // must not be null.
    SearchResultsJsonParser searchResultsJsonParser = new SearchResultsJsonParser(refinedSearchCriteria.getChannel());

    // Unlike the options task, this one also gets the table factory along with the search model.
    return new GetSearchResultsTask(cwsClient, proxyMessenger, searchModel, searchResultsJsonParser,
                                                   provider.getTableFactory(), refinedSearchCriteria);
  }

  /**
   * Returns the async task that will be used to fetch the full ad details from the server
   * @param advertId the advert id
   * @param location the users current location
   * @param isDeepLinkSearch indication if the search was a deeplink search
   * @param proxyMessenger mediator messenger instance
   * @return the full page ad async task.
   */
  public PriorityTask getFullPageAd(final String advertId, final SearchLocation location
      , final boolean isDeepLinkSearch, final ProxyMessenger proxyMessenger) {
    FullPageAdJsonParser responseParser = new FullPageAdJsonParser();
    GetAdvertTask getAdvertTask;

    // The advert task gets the vehicle DAO and the object factory as well as the CWS client.
    getAdvertTask = new GetAdvertTask(cwsClient, proxyMessenger, advertId, location, responseParser,
                                      provider.getTableFactory().getVehicleDAO(), factory);
    // Deep-link marking is applied after construction. A non-deep-link call leaves the task in its
    // default state.
    if (isDeepLinkSearch) {
      getAdvertTask.setFromDeepLink();
    }

    return getAdvertTask;
  }


  /**
   * Retrieve the dealer async task
   * @param dealerId id of dealer
   * @param location location of user
   * @param proxyMessenger mediator messenger instance
   * @return the async task to be executed.
   */
  public PriorityTask getDealerTask(final String dealerId, final SearchLocation location
      , final ProxyMessenger proxyMessenger) {
    DealerJsonParser dealerJsonParser = new DealerJsonParser();

    return new GetDealerTask(proxyMessenger, cwsClient, dealerId, dealerJsonParser, location);
  }

  /**
   * Get the owner reviews task
   * @param proxyMessenger mediator messenger instance
   * @param ownerReviewsRequest the search request
   * @return async task to get the owner reviews
   */
  public PriorityTask getOwnerReviewsTask(final ProxyMessenger proxyMessenger, final OwnerReviewsRequest ownerReviewsRequest) {
    // The reviews parser wraps the single ParseXml instance this factory holds.
    OwnerReviewsXmlParser xmlParser = new OwnerReviewsXmlParser(parseXml);

    return new GetOwnerReviewsTask(proxyMessenger, cwsClient, ownerReviewsRequest, xmlParser);
  }

  /**
   * Fetch the task that will email a vpc report
   * @param proxyMessenger mediator messenger instance
   * @param vpcReport the report to be emailed
   * @return the PriorityTask to perform the service request.
   */
  public PriorityTask getEmailVpcTask(final ProxyMessenger proxyMessenger, final VpcReport vpcReport) {
     // Unlike the other tasks, this one uses the object factory's HTTP client instead of the CWS
     // client. It also gets a new file cache manager and template parser on every call.
     return new GetEmailVpcTask(
        proxyMessenger, factory.getAutotraderHttpClient(), vpcReport, new VpcTemplateParser(),
           factory.createFileCacheManager());
  }

  private final CwsClient cwsClient;
  private final ParseXml parseXml;
  private final ApplicationObjectFactory factory;
  private final GlobalResourceProvider provider;
}
