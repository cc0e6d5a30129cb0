/*
 * Declares the web-service calls that the network tasks make. All but two of them return the raw
 * AutotraderHttpResponse for the caller to parse, while postODSCall and postReportBadAd return
 * nothing. Every method declares both CwsErrorResponseException and NetworkCommunicationException.
 * HighPriorityNetworkTask.run turns either one into an error payload, and it catches the network
 * one separately so that PriorityTask's overload can also raise NETWORK_OFFLINE. AsyncTaskFactory
 * shares its one instance with every task it builds except the VPC email task.
 */
package ie.telsario.android.service.sss.network;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.CarType;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.user.RegistrationData;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.VerificationPacket;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsRequest;

import java.util.List;
import java.util.Map;

/**
 * Client for the calls to the web service.
 */
public interface CwsClient {
  AutotraderHttpResponse getMyCarImage(final String contentUrl) throws CwsErrorResponseException, NetworkCommunicationException;

  /**
   * Both the current criteria and the last refined set are sent, and the reply is left unparsed
   * for the calling task.
   */
  AutotraderHttpResponse search(final SearchCriteria searchCriteria, final SearchCriteria lastRefinedSearchCriteria) throws NetworkCommunicationException, CwsErrorResponseException;
  /**
   * The make/model choice comes as a map keyed by SearchRefinement, and the other attributes as
   * plain string and body-type lists.
   */
  AutotraderHttpResponse getRefinements(final Map<SearchRefinement, String> selectedMakeModelAttribute
      , final List<String> selectedSearchRefinementAttributes, final List<CarType> bodyTypeAttributes, final SearchCriteria lastRefinedSearchCriteria) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse getDealerRefinements(final SearchCriteria searchCriteria) throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse getAdvert(final String advertId, final SearchLocation location) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse getDealers(final SearchCriteria lastRefinedSearchCriteria) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse register(final RegistrationData registrationData) throws NetworkCommunicationException, CwsErrorResponseException;
  /**
   * Takes a bare username and password, whereas the account calls further down take a
   * UserCredentials object.
   */
  AutotraderHttpResponse login(final String username, final String password) throws NetworkCommunicationException, CwsErrorResponseException;
  /**
   * Returns nothing, so callers get no reply body; a failure shows only as one of the declared
   * exceptions.
   */
  void postODSCall(final String requestBody) throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse sendDealerEmail(final String requestBody) throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse getSearches(final UserCredentials userCredentials) throws CwsErrorResponseException, NetworkCommunicationException;
  /**
   * Needs the existing SavedSearch as well as credentials and a relative URI, while saveSearch
   * below needs only credentials and a URI.
   */
  AutotraderHttpResponse updateSavedSearch(final SavedSearch search, final UserCredentials credentials
      ,  final String relativeUri) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse saveSearch(final UserCredentials credentials, final String relativeUri) throws CwsErrorResponseException, NetworkCommunicationException;
  /**
   * Identifies the search by the SavedSearch object, while deleteVehicle identifies a vehicle by a
   * name string.
   */
  AutotraderHttpResponse deleteSearch(final SavedSearch search, final UserCredentials credentials)throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse getVehicles(final UserCredentials credentials) throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse saveVehicle(final UserCredentials credentials, final String relativeUri) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse deleteVehicle(final String vehicleName, final UserCredentials credentials) throws NetworkCommunicationException, CwsErrorResponseException;
  /**
   * Sends every advert id in the list in one request, together with the user's location.
   */
  AutotraderHttpResponse getComparePage(final List<String> advertIds, final SearchLocation location) throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse getUserProfile(final UserCredentials userCredentials) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse sendVerificationEmail(final String email) throws NetworkCommunicationException, CwsErrorResponseException;
  /**
   * Like postODSCall, this gives the caller no response, and only an exception reports a failure.
   */
  void postReportBadAd(final String vehicleId) throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse getOwnerReviews(final OwnerReviewsRequest ownerReviewsRequest) throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse getBasicCheck(final String VIN) throws CwsErrorResponseException, NetworkCommunicationException;
  /**
   * Unlike getBasicCheck, which takes a single string, this needs both a request object and a
   * VerificationPacket.
   */
  AutotraderHttpResponse getApprovedCheck(final ApproveCheckRequest approvedCheckRequest,
                                          final VerificationPacket verificationPacket) throws CwsErrorResponseException, NetworkCommunicationException;
  /**
   * The only call in this interface that takes no arguments.
   */
  AutotraderHttpResponse getVpvCheckList() throws CwsErrorResponseException, NetworkCommunicationException;
  AutotraderHttpResponse getNotificationsPreferences(final UserCredentials userCredentials) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse saveNotificationsPreferences(final UserCredentials userCredentials, final String linksJson) throws NetworkCommunicationException, CwsErrorResponseException ;
  AutotraderHttpResponse addNotificationDevice(final UserCredentials userCredentials, final String linksJson) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse removeNotificationDevice(final UserCredentials userCredentials, final String linksJson) throws NetworkCommunicationException, CwsErrorResponseException;
  /**
   * Like getMyCarImage, this is addressed by a content URL rather than an id.
   */
  AutotraderHttpResponse getDealer(final String contentUrl, final SearchLocation location) throws NetworkCommunicationException, CwsErrorResponseException;
  AutotraderHttpResponse getNotificationDevices(final UserCredentials userCredentials) throws NetworkCommunicationException, CwsErrorResponseException;
}
