/*
 * Lists the server calls available to the network tasks, each returning the raw
 * AutotraderHttpResponse and leaving parsing to the caller. Every call declares the same two
 * checked exceptions. In LiveMerlinClient, an unauthorised answer is retried once and then
 * reported as CwsErrorResponseException. The two send methods take an already-encoded body string
 * rather than domain objects.
 */
package ie.telsario.android.service.merlin.network;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.search.CarType;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest;

import java.util.List;

public interface MerlinClient {
	AutotraderHttpResponse  getAdvert(String advertId, SearchLocation fpaSearchLocation)   throws NetworkCommunicationException, CwsErrorResponseException;
	AutotraderHttpResponse  getRefinements(SearchCriteria criteria, List<String> clientRefinements, List<CarType> clientCarTypes, SearchCriteria otherCriteria)   throws NetworkCommunicationException, CwsErrorResponseException;
	AutotraderHttpResponse  search(SearchCriteria criteria, SearchCriteria otherCriteria)   throws NetworkCommunicationException, CwsErrorResponseException;
	AutotraderHttpResponse  getDealer(String dealerId, SearchLocation location)   throws NetworkCommunicationException, CwsErrorResponseException;
	AutotraderHttpResponse  getDealerRefinements(SearchCriteria criteria)   throws CwsErrorResponseException,NetworkCommunicationException;
	AutotraderHttpResponse  getExpertReviews(ExpertReviewsRequest request)   throws CwsErrorResponseException,NetworkCommunicationException;
	AutotraderHttpResponse  getDealers(SearchCriteria criteria)   throws NetworkCommunicationException, CwsErrorResponseException;
	/**
	 * In LiveMerlinClient the first argument is used as the request URL and the second as the
	 * form-encoded body.
	 */
	AutotraderHttpResponse  sendDealerEmail(String dealerAdvertId, String emailRequest)   throws CwsErrorResponseException,NetworkCommunicationException;
	AutotraderHttpResponse  sendFPAEnquiry(String fpaEnquiry)   throws CwsErrorResponseException,NetworkCommunicationException;
	AutotraderHttpResponse  getRemoteConfiguration()   throws CwsErrorResponseException,NetworkCommunicationException;

	/**
	 * Exposes the application instance the client was built with.
	 */
	TelsarioSearchApplication getApplication();
}
