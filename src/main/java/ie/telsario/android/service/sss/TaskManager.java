/*
 * Declares the operations the rest of the app can request. These cover my-car lookups and images,
 * notification settings and devices, search and dealer queries, login and registration, VPC report
 * checks and purchases, vehicle comparison, ad management and e-mail requests. Every method
 * returns void, so a caller gets no result from the call itself, and any outcome has to reach it
 * by some other path.
 */
package ie.telsario.android.service.sss;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.notifications.Devices;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchModel;
import ie.telsario.android.domain.user.RegistrationData;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.UserDetails;
import ie.telsario.android.domain.vpc.request.VerificationPacket;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsRequest;

import java.util.List;

public interface TaskManager {
	void lookupMyCar(String registration, int searchType);
	void getMyCar(String registration);
	void getMyCarList(boolean isRefresh);
	void getMyCarImage(String carId, Integer imageId);
	void uploadMyCarImage(String imagePath, String carId);
	void saveNotificationPreferences(UserPreferences notificationPreferences);
	void getNotificationPreferences();
	void registerWithGCM();
	void addNotificationDevice();
	void getNotificationDevices();
	/**
	 * Takes the credentials explicitly, unlike addNotificationDevice and getNotificationDevices,
	 * which take no arguments at all.
	 */
	void removeNotificationDevice(Devices.Device device, UserCredentials user);
	void processPostGcmRegistration();
	void getSearchOptions(SearchCriteria sCriteria);
	
	void getSavedVpcReport(String advertId);
	void getFullPageAdvert(String autotraderId, SearchLocation searchLocation, boolean refresh);
	void getAllSavedVpcReports();
	void getSearchResults(SearchModel model, SearchCriteria sCriteria);
	void login(String username, String password);
	void signInToSell(String username, String password);
	void register(RegistrationData registrationData);
	void sendConfirmationEmail(String emailAddress);
	void onCreate(ApplicationObjectFactory factory);
	void getDealer(String dealerId, SearchLocation searchLocation);
	/**
	 * The final on sCriteria, and on ownerReviewRequest below, has no effect on callers or on
	 * implementations of an interface method.
	 */
	void getDealers(final SearchCriteria sCriteria, boolean isAutosuggest);
	void getSearchDealersOptions(SearchCriteria sCriteria);
	void getVpcCheckList();
	void getOwnerReviews(final OwnerReviewsRequest ownerReviewRequest);
	void getVpcBasicCheckTask(String autotraderId); 
	void getVpcApprovedCheckTask(ApproveCheckRequest approveCheckRequest, VerificationPacket verificationPacket, VpcReport vpcReport);
	void downloadVpcReport(PurchasedVpcReport selectedVpcReport);
	void checkWaitingVpcDownloads();
	void reportBadAd(String advertId, String reason);
	void getEmailVpcReport(VpcReport vpcReport);
	void saveVpcReport(VpcReport vpcReport, UserDetails userDetails, BillingStatus billingStatus, VpcPurchaseData purchaseData);
	void deleteVpcReport(String vin);
	/**
	 * Takes the same saved vehicle ids and search location that GetComparePageTask passes to
	 * CwsClient.getComparePage, plus a channel.
	 */
	void getCompareVehiclesPage(Channel channel, List<String> savedVehicleIds,
								SearchLocation searchLocation);
	void getManageMyAdList();
	void getUserProfile();
	void uploadSellImage(String imagePath, String autotraderId);
	void getDeleteManageMyAd(String autotraderId, String resolvedState);
	void sendDealerEmail(EmailRequest emailRequest);
	void forgottenPassword(String emailAddress);
}
