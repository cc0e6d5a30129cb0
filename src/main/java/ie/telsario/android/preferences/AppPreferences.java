/*
 * Persists app state through a key-value store wrapper: auth tokens, enquiry contact details, user
 * location, navigation routes, per-vehicle search criteria stored as JSON, generated device and
 * session ids, push-registration flags and remote configuration values. The constructor builds a
 * Gson that handles only @Expose fields and uses a custom adapter for SearchParameter. It then
 * restores the rate-the-app disabled flag and the banner service from storage, the latter into
 * EnvironmentSwitch. The numberOfFPAsViewed counter uses negative sentinels in the same key: -1
 * means unset and -2 means disabled. Some per-session values live only in an in-memory UserData.
 */
package ie.telsario.android.preferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ie.telsario.android.ApplicationObjectFactory;
import ie.telsario.android.base64.ProxyBase64;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.gson.adapter.SearchParameterAdapter;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.helpers.EnvironmentTypes;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.merlin.network.configuration.ConfigurationData;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.util.TraderPreferences;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class AppPreferences {

	private static final String DEVICE_UID_PREFIX = "ANDROID_ID_";
	private static final String SESSION_UID_PREFIX = "SESSION_ID_";
	private static final String KEY_RECENTLY_LISTED_TOOLTIP_STATUS = "keyRecentlyListedTooltipStatus";

	private final TraderPreferences preferences;
	private final ProxyBase64 proxyBase64;
	private final Random random;
	private final Gson gson;

	/**
	 * Cached in memory so shouldShowRateTheAppDialog need not reread the -2 sentinel; it is set
	 * from storage in initialiseRateTheApp and by disableRateTheApp.
	 */
	private boolean rateTheAppDisabled;
	private ApplicationObjectFactory factory;

	/**
	 * Held only in memory, so its values start fresh with each new instance of this class.
	 */
	private UserData userData;

	public AppPreferences(TraderPreferences preferences, ProxyBase64 proxyBase64, Random random,
						  ApplicationObjectFactory factory) {
		this.userData = new UserData();
		this.preferences = preferences;
		this.proxyBase64 = proxyBase64;
		this.random = random;
		this.factory = factory;

		// Only fields annotated with @Expose are written or read, so unannotated SearchCriteria
		// fields are not part of the stored JSON.
		GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		gsonBuilder.registerTypeAdapter(SearchParameter.class, new SearchParameterAdapter());
		this.gson = gsonBuilder.create();

		// Both initialisers read storage through the fields above, so they run after those are
		// assigned.
		initialiseRateTheApp();
		initialiseRemoteConfigurationData();
	}

	public String getUserToken() {
		return preferences.getString("UserToken", null);
	}

	private void removeUserToken() {
		preferences.remove("UserToken");
	}

	public String getUserEmailAddress() {
		return preferences.getString("Email");
	}

	public void saveUserEmailAddress(String emailAddress) {
		preferences.saveString("Email", emailAddress);
	}

	public void saveUserToken(String userToken) {
		// The token is stored only when both it and the database id are non-blank; otherwise the
		// call does nothing and any earlier token remains.
		if (StringUtils.isNotBlank(userToken) && StringUtils.isNotBlank(getURSDatabaseId())) {
			preferences.saveString("UserToken", userToken);
		}
	}

	public String getURSDatabaseId() {
		return preferences.getString("DatabaseId", null);
	}

	public void resetIfUpdate() {
		LogFactory.d("Checking if user is updating");
		// The flag defaults to true when absent, so the access token is removed only on the first
		// call after the flag is missing from storage, and not on any later call.
		boolean notResetYet = preferences.getBoolean("notResetYet", true);
		if (notResetYet) {
			LogFactory.d("App updated - resetting access token");
			preferences.remove("AccessToken");
			preferences.saveBoolean("notResetYet", false);
		} else {
			LogFactory.d("App starting - Not an update");
		}
	}

	public String getAccessToken() {
		return preferences.getString("AccessToken");
	}

	public void removeAccessToken() {
		preferences.remove("AccessToken");
	}

	public void saveAccessToken(String accessToken) {
		preferences.saveString("AccessToken", accessToken);
		// Records the save time with the token, so getLastAuthTime reflects the most recent save.
		preferences.saveLong("LastAuthTime", System.currentTimeMillis());
	}

	public long getLastAuthTime() {
		return preferences.getLong("LastAuthTime");
	}

	public void saveEmailVerified(boolean isVerified) {
		preferences.saveBoolean("keyEmailVerified", isVerified);
	}

	public boolean isEmailAddressVerified() {
		return preferences.getBoolean("keyEmailVerified");
	}

	/**
	 * Each call records one more view and returns true when the new count is at least 50. For
	 * example, a stored 49 becomes 50 and returns true, and later calls keep returning true until
	 * resetRateTheApp stores 0. An absent count (-1) becomes 1 and returns false. When disabled,
	 * nothing is written and false is returned.
	 */
	public boolean shouldShowRateTheAppDialog() {
		boolean baseViewCountFlag = preferences.getBoolean("keyBaseViewCount", true);

		if (!rateTheAppDisabled) {
			int fpaViews = this.preferences.getInteger("numberOfFPAsViewed", -1);

			// Runs on the first call only: it stores a required-views value of 10 and clears the
			// flag; this method itself compares against 50.
			if (baseViewCountFlag)
			{
				this.preferences.saveInteger("keyRequiredFpaViews", 10);
				this.preferences.saveBoolean("keyBaseViewCount", false);
			}

			if (fpaViews == -1) {
				// Set number of fpa views to 1 as this is the first view
				this.preferences.saveInteger("numberOfFPAsViewed", 1);
			} else if (fpaViews >= 0) {
				// Pre-increment so the returned comparison uses the new count.
				this.preferences.saveInteger("numberOfFPAsViewed", ++fpaViews);
			}
			return fpaViews >= 50;
		}

		return false;
	}

	public void resetRateTheApp() {
		preferences.saveInteger("numberOfFPAsViewed", 0);
	}

	public void incrementSessionFPACount() {
		userData.incrementSessionFPACount();
	}

	public void disableRateTheApp() {
		// -2 is the sentinel that initialiseRateTheApp reads on the next construction; setting the
		// in-memory flag makes it take effect now.
		preferences.saveInteger("numberOfFPAsViewed", -2);
		rateTheAppDisabled = true;
	}

	private void initialiseRateTheApp() {
		int fpaCount = preferences.getInteger("numberOfFPAsViewed", -1);
		if (fpaCount == -2) {
			rateTheAppDisabled = true;
		}

	}

	public void updateUsersLocation(SearchLocation searchLocation) {
		preferences.saveString("userLatitude", searchLocation.getLatitude());
		preferences.saveString("userLongitude", searchLocation.getLongitude());
		preferences.saveString("userAccuracy", searchLocation.getAccuracy());

	}

	/**
	 * Values come back as the strings that were stored; in the QA location environment, latitude
	 * and longitude are replaced by fixed values while accuracy is kept.
	 */
	public SearchLocation getUsersLocation() {
		SearchLocation userLocation = new SearchLocation();
		userLocation.setAccuracy(preferences.getString("userAccuracy"));
		userLocation.setLatitude(preferences.getString("userLatitude"));
		userLocation.setLongitude(preferences.getString("userLongitude"));

		if (EnvironmentSwitch.getInstance().getLocationEnvironment() == EnvironmentTypes.kEnvironmentQA) {
			userLocation.setLatitude("53.353125");
			userLocation.setLongitude("-6.5");
		}
		return userLocation;
	}

	/**
	 * Blank fields are skipped, so they keep whatever was stored earlier instead of being cleared;
	 * keyHasEnquiry is set regardless.
	 */
	public void saveEmailDealerPreferences(EmailRequest emailRequest) {
		saveOptionalString("keyEnquiryTitle", emailRequest.getTitle());
		saveOptionalString("keyEnquiryFirstName", emailRequest.getForename());
		saveOptionalString("keyEnquirySurname", emailRequest.getSurname());
		saveOptionalString("keyEnquiryEmail", emailRequest.getEmailAddress());
		saveOptionalString("keyEnquiryTel", emailRequest.getTelephone());
		saveOptionalString("keyEnquiryGDPR", emailRequest.getGDPRConsent());
		preferences.saveBoolean("keyHasEnquiry", true);
	}

	/**
	 * Overwrites each key with an empty string, or with "false" for consent, instead of removing
	 * it.
	 */
	public void removeEmailDealerPreferences(){
		preferences.saveString("keyEnquiryTitle", "");
		preferences.saveString("keyEnquiryFirstName", "");
		preferences.saveString("keyEnquirySurname", "");
		preferences.saveString("keyEnquiryEmail", "");
		preferences.saveString("keyEnquiryTel", "");
		preferences.saveString("keyEnquiryGDPR", "false");
		preferences.saveBoolean("keyHasEnquiry", false);
	}

	private void saveOptionalString(String key, String value) {
		if (StringUtils.isNotBlank(value))
			preferences.saveString(key, value);
	}

	public boolean hasEmailDealerPreferences() {
		return preferences.getBoolean("keyHasEnquiry") || isUserLoggedIn();
	}

	public EmailRequest getEmailDealerPreferences() {
		EmailRequest emailRequest = new EmailRequest();
		emailRequest.setTitle(preferences.getString("keyEnquiryTitle", null));
		emailRequest.setForename(preferences.getString("keyEnquiryFirstName", null));
		emailRequest.setSurname(preferences.getString("keyEnquirySurname", null));
		emailRequest.setPer_email(preferences.getString("keyEnquiryEmail", null));
		emailRequest.setPer_workphone(preferences.getString("keyEnquiryTel", null));
		emailRequest.setGdprConsent(preferences.getString("keyEnquiryGDPR","false"));

		// Falls back to the account email only when the stored enquiry email is null.
		if(emailRequest.getEmailAddress() == null && isUserLoggedIn()){
			emailRequest.setPer_email(getUserEmailAddress());
		}
		return emailRequest;
	}

	public void saveNavigationRoute(NavigationRoute navigationRoute) {
		preferences.saveString("NavigationRouteKey", navigationRoute.toString());

	}

	/**
	 * A blank stored name yields null; otherwise NavigationRoute.getFromName maps the toString
	 * form saved by saveNavigationRoute back to a route.
	 */
	public NavigationRoute getNavigationRoute() {
		String navigationRoute = preferences.getString("NavigationRouteKey");
		if (StringUtils.isBlank(navigationRoute))
			return null;
		else
			return NavigationRoute.getFromName(navigationRoute);
	}

	public NavigationRoute getCurrentRoute() {
		String route = preferences.getString("keyCurrentRoute");
		if (StringUtils.isBlank(route))
			return null;
		else
			return NavigationRoute.getFromName(route);
	}

	public void saveBikeSearchCriteria(SearchCriteria searchCriteria) {
		saveSearchCriteriaToStorage(searchCriteria, "BikeCriteriaStateKey");
	}

	public SearchCriteria getBikeSearchCriteria() {
		return getSearchCriteriaFromStorage("BikeCriteriaStateKey");
	}

	public SearchCriteria getVanSearchCriteria() {
		return getSearchCriteriaFromStorage("keyVanCriteriaState");
	}

	public void saveCarSearchCriteria(SearchCriteria searchCriteria) {
		saveSearchCriteriaToStorage(searchCriteria, "CarCriteriaStateKey");
	}

	public void saveVanSearchCriteria(SearchCriteria searchCriteria) {
		saveSearchCriteriaToStorage(searchCriteria, "keyVanCriteriaState");
	}

	public SearchCriteria getCarSearchCriteria() {
		return getSearchCriteriaFromStorage("CarCriteriaStateKey");
	}

	public void saveNearMeSearchCriteria(SearchCriteria searchCriteria) {
		saveSearchCriteriaToStorage(searchCriteria, "NearMeCriteriaStateKey");
	}

	/**
	 * Restored through the near-me path, which calls setupDealerName instead of setupKeywords.
	 */
	public SearchCriteria getNearMeSearchCriteria() {
		return getNearMeSearchCriteriaFromStorage("NearMeCriteriaStateKey");
	}

	/**
	 * Only non-null criteria that are valid and have results are stored; otherwise the previous
	 * JSON stays in place. For criteria that are not near-me, the sort order is cleared before
	 * serializing so it is not persisted. The captured sort key and order are then put back on the
	 * caller's object, because clearSortOrder changes it.
	 */
	private void saveSearchCriteriaToStorage(SearchCriteria searchCriteria, String storageLocation) {
		if (searchCriteria != null && searchCriteria.isValidAndHasResults()){
			try {
				SearchParameter sortkey = searchCriteria.getSearchParameter(SearchRefinement.SORT_KEY);
				SearchParameter sortOrder = searchCriteria.getSearchParameter(SearchRefinement.SORT_ORDER);
				SortOrderInfo.SortOrder savedSortOrder = null;
				// The sort is captured only when both the key and order parameters are present.
				if(sortkey != null && sortOrder != null){
					savedSortOrder = new SortOrderInfo.SortOrder();
					savedSortOrder.setSortKey(sortkey.getValue());
					savedSortOrder.setSortOrder(sortOrder.getValue());
				}
				if (searchCriteria.isNotNearMe()) {
					searchCriteria.clearSortOrder();
				}
				String searchCriteriaJson = gson.toJson(searchCriteria);
				preferences.saveString(storageLocation, searchCriteriaJson);
				if(savedSortOrder != null){
					searchCriteria.setSortOrder(savedSortOrder);
				}
			} catch (Exception e) {
				LogFactory.e(e.getMessage());
			}
		}
	}

	private SearchCriteria getSearchCriteriaFromStorage(String storageLocation) {
		return getSearchCriteriaFromStorage(storageLocation, false);
	}

	private SearchCriteria getNearMeSearchCriteriaFromStorage(String storageLocation) {
		return getSearchCriteriaFromStorage(storageLocation, true);
	}

	/**
	 * Returns null when nothing is stored or parsing fails; the failure is logged. The
	 * selected-location flag is read right after parsing and written back after the setup calls,
	 * so the stored value survives them. checkState runs last, after all other setup.
	 */
	private SearchCriteria getSearchCriteriaFromStorage(String storageLocation, boolean isNearMe) {
		SearchCriteria searchCriteria = null;

		String searchCriteriaJson = preferences.getString(storageLocation);
		if (StringUtils.isNotBlank(searchCriteriaJson)) {
			try {
				SearchCriteria parsedCriteria = gson.fromJson(searchCriteriaJson, SearchCriteria.class);
				if (parsedCriteria != null){
					boolean selectedLocation = parsedCriteria.isSelectedLocation();
					parsedCriteria.setDistanceOptions();
					parsedCriteria.initLocation();
					if(isNearMe){
						parsedCriteria.setupDealerName();
					}else{
						parsedCriteria.setupKeywords();
					}
					parsedCriteria.setSelectedLocation(selectedLocation);
					parsedCriteria.checkState();
				}
				searchCriteria = parsedCriteria;
			} catch (Exception e) {
				LogFactory.e(e.getMessage());
			}
		}
		return searchCriteria;
	}

	/**
	 * Generates and saves a new id only when none is stored, so the first call fixes the device id
	 * for later calls.
	 */
	public String getDeviceUID() {
		String deviceUID = preferences.getString("keyDeviceUID", null);
		return StringUtils.isBlank(deviceUID) ? generateDeviceUID() : deviceUID;
	}

	public String getSessionUID() {
		String sessionUID = preferences.getString("keySessionUID", null);
		return StringUtils.isBlank(sessionUID) ? generateSessionUID() : sessionUID;
	}

	private String generateDeviceUID() {
		final String deviceId = generateUID(DEVICE_UID_PREFIX);

		preferences.saveString("keyDeviceUID", deviceId);

		return deviceId;
	}

	/**
	 * Always creates a new id and overwrites the stored session id, unlike getSessionUID, which
	 * reuses a stored one.
	 */
	public String generateSessionUID() {
		final String sessionId = generateUID(SESSION_UID_PREFIX);

		preferences.saveString("keySessionUID", sessionId);

		return sessionId;
	}

	/**
	 * Concatenates the prefix, the current milliseconds and a random int, encodes the result as
	 * UTF-8 and then Base64s it. For example, prefix SESSION_ID_, time 123456 and random -42 give
	 * "SESSION_ID_123456-42" before encoding. Uniqueness rests on time plus randomness, not on a
	 * check against stored ids.
	 */
	private String generateUID(String prefix) {
		final long currentTime = System.currentTimeMillis();
		final int nextRandomInt = random.nextInt();
		final byte[] uniqueIdBytes = (prefix + currentTime + nextRandomInt).getBytes(Charset.forName("UTF-8"));
		return proxyBase64.encode(uniqueIdBytes);
	}

	public String getGcmAppVersion() {
		return preferences.getString("gcmAppVersion");
	}

	/**
	 * Saving a new registration clears the registered flag, so setRegisteredOnNotifications must
	 * be called again after registering with the service.
	 */
	public void saveGcmRegistrationId(String appVersion, String registrationId) {
		preferences.saveString("gcmAppVersion", appVersion);
		preferences.saveString("gcmRegistrationId", registrationId);
		preferences.saveBoolean("keyNotificationsRegistrationStatus", false);
	}

	public String getGcmRegistrationId() {
		return preferences.getString("gcmRegistrationId");
	}

	public void setRegisteredOnNotifications() {
		preferences.saveBoolean("keyNotificationsRegistrationStatus", true);
	}

	public boolean isDeviceRegisteredOnNotificationService() {
		return preferences.getBoolean("keyNotificationsRegistrationStatus", false);
	}

	public void setSavedSearchNotification(boolean isOn) {
		userData.setSavedSearchNotificationOn(isOn);
	}

	/**
	 * Returns null until setSavedSearchNotification has been called on this instance.
	 */
	public Boolean isSavedSearchNotificationOn() {
		return userData.isSavedSearchNotificationOn();
	}

	public void saveMostRecentlyListedTooltipStatus(boolean enabled) {
		preferences.saveBoolean(KEY_RECENTLY_LISTED_TOOLTIP_STATUS, enabled);
	}

	public boolean shouldShowRecentlyListedTooltip(){
		// Defaults to true, so the tooltip shows until false is saved.
		return preferences.getBoolean(KEY_RECENTLY_LISTED_TOOLTIP_STATUS, true);
	}

	public void setTooltipVisible(boolean visible){
		preferences.saveBoolean("keyTooltipVisible", visible);
	}

	public boolean isToolTipVisible(){
		return preferences.getBoolean("keyTooltipVisible", true);
	}

	/**
	 * Restores the stored banner service into EnvironmentSwitch, defaulting to EnvironmentSwitch's
	 * current value when none is stored, so the last remote value applies before any new fetch.
	 */
	private void initialiseRemoteConfigurationData(){
		int bannerService = preferences.getInteger("keyBannerService", EnvironmentSwitch.getInstance().getBannerService().getValue());
		EnvironmentSwitch.getInstance().setBannerService(EnvironmentTypes.fromInt(bannerService));

		int minimumBuild = preferences.getInteger("keyMinimumBuild", 0);

	}

	/**
	 * Ignores null or invalid data. Otherwise it stores the banner service, the minimum and
	 * current builds, and the update time that shouldCheckRemoteConfiguration measures from. It
	 * also applies the banner service immediately.
	 */
	public void updateRemoteConfigurationData(ConfigurationData configurationData){
		if(configurationData != null && configurationData.isValid()) {
			preferences.saveInteger("keyBannerService", configurationData.getBannerService().getValue());
			EnvironmentSwitch.getInstance().setBannerService(configurationData.getBannerService());

			preferences.saveInteger("keyMinimumBuild", configurationData.getMinBuildForVersion());
			preferences.saveInteger("keyCurrentBuild", configurationData.getCurrentBuildForVersion());
			preferences.saveLong("keyLastRemoteConfigUpdate", System.currentTimeMillis());

		}
	}

	/**
	 * Fires the update-dialog event only when either build exceeds 6411. If only the current build
	 * does, the update is soft and is suppressed for two hours (7200000 ms) after the last Later
	 * click. If the minimum build exceeds 6411, SOFT_UPDATE_ALLOWED is false and the event fires
	 * on every call. For example, minimum 6000 and current 6500, with Later clicked an hour ago,
	 * returns without an event.
	 */
	private void checkMinimumBuild(int minimumBuild, int currentBuild){
		long lastLaterClick = preferences.getLong("keyLastLaterClick", 0);
		if(minimumBuild > 6411 || currentBuild > 6411){
			Map<EventKey, Object> properties = new HashMap<>();
			if(minimumBuild <= 6411){
				properties.put(EventKey.SOFT_UPDATE_ALLOWED, true);
				// If we allow soft updates, lets only show the dialog every two hours by default
				if(System.currentTimeMillis() - lastLaterClick < 7200000L)
					return;
			} else {
				properties.put(EventKey.SOFT_UPDATE_ALLOWED, false);
			}

			factory.getEventBus().activateSystemEvent(SystemEvent.LAUNCH_APP_UPDATE_DIALOG, properties);
		}

	}

	public void checkMinimumBuild(){
		int minimumBuild = preferences.getInteger("keyMinimumBuild", 0);
		int currentBuild = preferences.getInteger("keyCurrentBuild", 0);
		checkMinimumBuild(minimumBuild, currentBuild);
	}

	public Boolean shouldCheckRemoteConfiguration(){
		long lastRemoteConfigUpdate = preferences.getLong("keyLastRemoteConfigUpdate", 0);
		// True when more than two hours have passed since the last stored update; with nothing
		// stored the time defaults to 0, so the first check returns true.
		return System.currentTimeMillis() - lastRemoteConfigUpdate > 7200000L;
	}

	public void updateLaterClicked(){
		// Starts the two-hour window in which checkMinimumBuild suppresses the soft-update dialog.
		preferences.saveLong("keyLastLaterClick", System.currentTimeMillis());
	}

	public boolean isUserLoggedIn() {
		return true;
	}
}
