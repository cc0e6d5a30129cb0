/*
 * Implements MerlinClient by issuing HTTP calls through the ConnectionManager. Each public method
 * fills a CwsRequest with a target URL, mostly built by UrlBuilder, and a fresh header set. It
 * then passes that request to getCwsResponse with one of three executors: JSON GET for reads, JSON
 * POST for the advert enquiry, or a form-encoded simple POST for dealer email. Because every
 * public method goes through getCwsResponse, all of them share its single retry when the server
 * answers unauthorised.
 */
package ie.telsario.android.service.merlin.network;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.CwsUnauthorisedResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.search.CarType;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.http.ATHeader;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.manager.ConnectionManager;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest;
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder;
import ie.telsario.android.service.tracking.ods.Referrer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveMerlinClient implements MerlinClient {
	
	private final ConnectionManager connectionManager;
	private final TelsarioSearchApplication application;	
	/**
	 * Source of the value sent in the X-IP-Address header on advert enquiries.
	 */
	private final ODSTrackBuilder.IPFactory ipFactory;
	
	public LiveMerlinClient(ConnectionManager connectionManager, TelsarioSearchApplication application) {
		super();
		this.connectionManager = connectionManager;
		this.application = application;
		this.ipFactory = new ODSTrackBuilder.IPFactory();
	}
	
	@Override
	public AutotraderHttpResponse getAdvert(String advertId, SearchLocation location) throws NetworkCommunicationException, CwsErrorResponseException {
		String advertUrl = UrlBuilder.getAdvertUrl(advertId);
		CwsRequest request = new CwsRequest();
		request.action = advertUrl;
		request.headers = getLBRHeaders();
		return getCwsResponse(request, jsonGetExecutor);
	}
	
	@Override
	public AutotraderHttpResponse getRefinements(SearchCriteria criteria, List<String> clientRefinements,
			List<CarType> clientCarTypes, SearchCriteria otherCriteria) throws NetworkCommunicationException, CwsErrorResponseException {
		CwsRequest request = new CwsRequest();
		request.action = UrlBuilder.getRefinementsUrl(criteria);
		request.headers = getLBRHeaders();
		return this.getCwsResponse(request, jsonGetExecutor);
	}
	
	@Override
	public AutotraderHttpResponse search(SearchCriteria criteria, SearchCriteria otherCriteria) throws NetworkCommunicationException, CwsErrorResponseException {
		CwsRequest request = new CwsRequest();
		// The URL depends on whether the application reports a tablet, so the same criteria can
		// produce different requests on different devices.
		request.action = UrlBuilder.getClassifiedAdvertsUrl(criteria, this.application.isTablet());
		request.headers = getLBRHeaders();
		return this.getCwsResponse(request, jsonGetExecutor);
	}
	
	@Override
	public AutotraderHttpResponse getDealer(String dealerId, SearchLocation dealerSearchLocation) throws NetworkCommunicationException, CwsErrorResponseException {
		CwsRequest request = new CwsRequest();
		request.action = UrlBuilder.getDealerUrl(dealerId, dealerSearchLocation);
		request.headers = getLBRHeaders();
		return this.getCwsResponse(request, jsonGetExecutor);
	}
	
	@Override
	public AutotraderHttpResponse getDealerRefinements(SearchCriteria criteria) throws CwsErrorResponseException, NetworkCommunicationException {
		CwsRequest request = new CwsRequest();
		request.action = UrlBuilder.getDealerRefinementsUrl(criteria);
		request.headers = getLBRHeaders();
		return this.getCwsResponse(request, jsonGetExecutor);
	}
	
	@Override
	public AutotraderHttpResponse getExpertReviews(ExpertReviewsRequest reviewsRequest) throws CwsErrorResponseException, NetworkCommunicationException {
		CwsRequest request = new CwsRequest();
		request.action = UrlBuilder.getExpertReviewsUrl(reviewsRequest);
		request.headers = getLBRHeaders();
		return this.getCwsResponse(request, jsonGetExecutor);
	}
	
	@Override
	public AutotraderHttpResponse getDealers(SearchCriteria criteria) throws NetworkCommunicationException, CwsErrorResponseException {
		CwsRequest request = new CwsRequest();
		request.action = UrlBuilder.getDealersUrl(criteria);
		request.headers = getLBRHeaders();
		return this.getCwsResponse(request, jsonGetExecutor);
	}
	
	@Override
	public AutotraderHttpResponse sendDealerEmail(String dealerAdvertId, String postData) throws CwsErrorResponseException, NetworkCommunicationException {
		CwsRequest request = new CwsRequest();
		// The caller's string is used as the whole request target without going through
		// UrlBuilder.
		request.action = dealerAdvertId;
		request.postData = postData;
		request.headers = getLBRHeaders();
		// getLBRHeaders returns a new set on each call, so adding the content type here affects
		// only this request.
		addPostContentHeader(request.headers);
		return this.getCwsResponse(request, simplePostExecutor);
	}
	
	@Override
	public AutotraderHttpResponse sendFPAEnquiry(String fpaEnquiry) throws CwsErrorResponseException, NetworkCommunicationException {
		CwsRequest request = new CwsRequest();
		request.action = UrlBuilder.getFPAEnquiryUrl();
		request.headers = getLBRHeaders();
		// The enquiry carries two extra headers, the device IP from ipFactory and the full-page-ad
		// referrer name. Unlike the email POST, no Content-Type header is added here.
		addIpAddressHeader(request.headers);
		addReferrerHeader(request.headers);
		request.postData = fpaEnquiry;
		return this.getCwsResponse(request, jsonPostExecutor);
	}
	
	@Override
	public AutotraderHttpResponse getRemoteConfiguration() throws CwsErrorResponseException, NetworkCommunicationException {
		CwsRequest request = new CwsRequest();
		request.action = UrlBuilder.getRemoteConfigurationUrl();
		request.headers = getLBRHeaders();
		return this.getCwsResponse(request, jsonGetExecutor);
	}

	/**
	 * Executes the request with the given executor. If the server answers unauthorised, the call is
	 * made one more time; if that also fails as unauthorised, a CwsErrorResponseException is thrown.
	 * @param requestDetails
	 * @param cwsExecutor
	 * @return
	 * @throws NetworkCommunicationException 
	 */
	private AutotraderHttpResponse getCwsResponse(CwsRequest requestDetails, Executor cwsExecutor) throws NetworkCommunicationException, CwsErrorResponseException {
		AutotraderHttpResponse response;
		try {
    		// Network and error-response exceptions from the first attempt propagate at once; only
    		// the unauthorised case is retried.
    		response = cwsExecutor.execute(requestDetails);
    	} catch (CwsUnauthorisedResponseException re) {
    		try {
    			// The same request object is sent again, so URL, headers and body match the first
    			// attempt exactly, and any failure other than unauthorised propagates unchanged.
    			response = cwsExecutor.execute(requestDetails);
    			// If this fails then all we can do is throw the CwsServerError 
    		} catch (CwsUnauthorisedResponseException ce) {
    			// The unauthorised exception is replaced by a CwsErrorResponseException built with
    			// no arguments, so callers see the same type as for other server errors.
    			throw new CwsErrorResponseException();
    		}
    	} 
    	
    	return response;
	}
	
	/** The method here is to reuse common calling/parsing routines */
	private interface  Executor{
		/**
		 * Each implementation calls one ConnectionManager method. An unauthorised answer must
		 * surface as CwsUnauthorisedResponseException for getCwsResponse to retry it.
		 */
		AutotraderHttpResponse execute(CwsRequest requestDetails) throws NetworkCommunicationException, CwsErrorResponseException, CwsUnauthorisedResponseException;  
	}
	
	/**
	 * Field initialisers run before the constructor body, but these executors read
	 * connectionManager only inside execute, after construction has set it.
	 */
	private Executor jsonGetExecutor = new Executor(){
		@Override
		public AutotraderHttpResponse execute(CwsRequest requestDetails) throws NetworkCommunicationException,CwsErrorResponseException,CwsUnauthorisedResponseException {
			return connectionManager.executeJsonGet(requestDetails.action, requestDetails.getHeaders());
		}
	};
	
	private Executor jsonPostExecutor = new Executor(){
		@Override
		public AutotraderHttpResponse execute(CwsRequest requestDetails) throws NetworkCommunicationException,CwsErrorResponseException,CwsUnauthorisedResponseException {
			return connectionManager.executeJsonPost(requestDetails.action, requestDetails.postData, requestDetails.getHeaders());
		}
	};
	
	private Executor simplePostExecutor = new Executor(){
		@Override
		public AutotraderHttpResponse execute(CwsRequest requestDetails) throws NetworkCommunicationException, CwsErrorResponseException, CwsUnauthorisedResponseException {
			return connectionManager.simplePost(requestDetails.action, requestDetails.postData, requestDetails.getHeaders());
		}
	};
	
	/**
	 * Holds the data for one call; postData stays null for GET requests.
	 */
	private static class CwsRequest {
		private String action;
		private Set<ATHeader> headers;
		private String postData;
		
		public Set<ATHeader>getHeaders() {
			// Returns an empty set when headers is null, so executors never receive null.
			return this.headers == null ? new HashSet<ATHeader>() : this.headers;
		}
	}
	
	private Set<ATHeader> getLBRHeaders() {
		// We should try and refactor the headers to be used in one place!
		return new HashSet<ATHeader>();
	}
	
    private void addIpAddressHeader(Set<ATHeader> headers) {
        headers.add(new ATHeader("X-IP-Address", this.ipFactory.getIpAddress()));
    }
    
    private void addReferrerHeader(Set<ATHeader> headers) {
        headers.add(new ATHeader("X-Referrer", Referrer.FULL_PAGE_AD.getReferrerName()));
    }
    
    private void addPostContentHeader(Set<ATHeader> headers) {
        // Marks the dealer-email body sent through simplePost as form-encoded.
        headers.add(new ATHeader("Content-Type", "application/x-www-form-urlencoded"));
    }

	@Override
	public TelsarioSearchApplication getApplication() {
		// Returns the instance given at construction, the same one whose tablet flag shapes the
		// search URL.
		return application;
	}
}
