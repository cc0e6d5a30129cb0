/*
 * Builds the PriorityTask objects that the service runs for each kind of server request. Each task
 * is wired to the MerlinClient, object factory, resource provider and application supplied at
 * construction. Several methods also create a fresh JSON parser for the request and hand it to the
 * task along with the caller's ProxyMessenger, through which the task reports its result. The
 * email, saved-vehicle expiry and remote configuration methods take no messenger and get a new one
 * from the ApplicationObjectFactory instead. Nothing is run here: callers submit the returned
 * task, and its priority comes from the concrete task class.
 */
package ie.telsario.android.service.merlin.network;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.GlobalResourceProvider;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchModel;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.merlin.garage.vehicle.CheckVehicleExpiredTask;
import ie.telsario.android.service.merlin.network.configuration.GetConfigurationTask;
import ie.telsario.android.service.merlin.network.dealer.GetDealerTask;
import ie.telsario.android.service.merlin.network.dealer.GetDealersTask;
import ie.telsario.android.service.merlin.network.dealer.GetSearchDealersOptions;
import ie.telsario.android.service.merlin.network.dealer.SendDealerEmailTask;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest;
import ie.telsario.android.service.merlin.network.expertreviews.GetExpertReviewsTask;
import ie.telsario.android.service.merlin.network.search.GetAdvertTask;
import ie.telsario.android.service.merlin.network.search.GetSearchOptionsTask;
import ie.telsario.android.service.merlin.network.search.GetSearchResultsTask;
import ie.telsario.android.service.merlin.parser.json.DealerSearchResultJsonParser;
import ie.telsario.android.service.merlin.parser.json.ExpertReviewsJsonParser;
import ie.telsario.android.service.merlin.parser.json.FullPageAdJsonParser;
import ie.telsario.android.service.merlin.parser.json.SearchOptionsJsonParser;
import ie.telsario.android.service.merlin.parser.json.SearchResultsJsonParser;

public class AsyncTaskFactory {

	/**
	 * Passed to every network task built here except the saved-vehicle expiry check.
	 */
	private final MerlinClient merlinClient;
	/**
	 * Used both as a constructor argument for several tasks and as the source of new
	 * ProxyMessengers for the methods that take none from the caller.
	 */
	private final ApplicationObjectFactory factory;
	/**
	 * Only its table factory is read here, for the search-results and advert tasks, while
	 * CheckVehicleExpiredTask receives the provider whole.
	 */
	private final GlobalResourceProvider provider;
	private final TelsarioSearchApplication application;
	
	public AsyncTaskFactory(MerlinClient merlinClient, ApplicationObjectFactory factory, GlobalResourceProvider provider, TelsarioSearchApplication application) {
		super();
		this.merlinClient = merlinClient;
		this.factory = factory;
		this.provider = provider;
		this.application = application;
	}

	/**
	 * The parser is created on each call, so two tasks never share a parser instance.
	 */
	public PriorityTask getSearchOptions(SearchCriteria searchCriteria, ProxyMessenger proxyMessenger) {
		SearchOptionsJsonParser parser = new SearchOptionsJsonParser();
		return new GetSearchOptionsTask(merlinClient, proxyMessenger, parser, searchCriteria, factory);
	}
	
	public PriorityTask getSearchResults(SearchModel searchModel, SearchCriteria searchCriteria, ProxyMessenger proxyMessenger) {
		// TODO could parsers be injected
		SearchResultsJsonParser parser = new SearchResultsJsonParser(searchCriteria.getChannel());
		// The parser is bound to the criteria's channel, so searchCriteria must be non-null. The
		// task gets the whole table factory, not a single DAO.
		return new GetSearchResultsTask(merlinClient, proxyMessenger, searchModel, parser, provider.getTableFactory(), searchCriteria, factory, application);
	}
	
	public PriorityTask getFullPageAd(String advertId, SearchLocation fpaLocation, ProxyMessenger proxyMessenger) {
		// TODO could parsers be injected
		// FullPageAd searches can only be performed for Cars
		FullPageAdJsonParser parser = new FullPageAdJsonParser(Channel.CARS);
		// The parser channel is fixed whatever fpaLocation holds, and only the vehicle DAO is
		// taken from the table factory.
		return new GetAdvertTask(this.merlinClient, proxyMessenger, advertId, fpaLocation, parser, provider.getTableFactory().getVehicleDAO(), factory, application);
	}
	
	public PriorityTask getDealerTask(String dealerId, SearchLocation dealerSearchLocation, ProxyMessenger proxyMessenger) {
		DealerSearchResultJsonParser parser = new DealerSearchResultJsonParser();
		return new GetDealerTask(proxyMessenger, merlinClient, dealerId, parser, dealerSearchLocation);
	}
	
	/**
	 * isMore is handed through unchanged; this factory does not interpret it.
	 */
	public PriorityTask getDealersTask(SearchCriteria criteria, boolean isMore, ProxyMessenger proxyMessenger) {
		return new GetDealersTask(proxyMessenger, merlinClient, criteria, isMore, application);
	}
	
	public PriorityTask getSearchDealersOptionsTask(SearchCriteria searchCriteria, ProxyMessenger proxyMessenger) {
		// No parser is created for the dealer options task; it is given the object factory
		// instead.
		return new GetSearchDealersOptions(proxyMessenger, merlinClient, searchCriteria, factory);
	}
	
	public PriorityTask getExpertReviewsTask(ProxyMessenger proxyMessenger, ExpertReviewsRequest request) {
		return new GetExpertReviewsTask(proxyMessenger, merlinClient, request, new ExpertReviewsJsonParser());
	}
	
	public PriorityTask getSendDealerEmail(EmailRequest request) {
		// The caller supplies no messenger here, so each email task reports through a newly
		// created one.
		ProxyMessenger proxyMessenger = this.factory.createProxyMessenger();
		return new SendDealerEmailTask(proxyMessenger, merlinClient, request);
	}
	
	public PriorityTask getCheckVehicleExpiredTask(SavedVehicle savedVehicle) {
		// This is the only task built without the MerlinClient; it gets the provider, the factory
		// and its own new messenger instead.
		return new CheckVehicleExpiredTask(factory.createProxyMessenger(), savedVehicle, provider, factory, application);
	}

	public PriorityTask getRemoteConfigurationTask() {
		// Needs no request data: the task gets only a fresh messenger, the client and the factory.
		return new GetConfigurationTask(factory.createProxyMessenger(), merlinClient, factory);
	}
}
