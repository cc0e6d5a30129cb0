/*
 * Assembles request paths and query strings for the app's services as plain strings: search and
 * refinements, adverts, dealers, comparison, the my-car area, selling and login, managed adverts
 * and notifications. Most results are relative paths with no leading slash, while the sell and
 * login paths begin with "/". Map-based search values, dealer criteria and login fields pass
 * through a static Encoder, which setEncoder must install first because encode calls it directly.
 * Ids, postcodes, coordinates, reasons and other path parts are appended as given.
 */
package ie.telsario.android.util;

import ie.telsario.android.domain.search.CarType;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class UrlBuilder {

	/**
	 * buildAccessKey inserts this as the accessKey parameter of the service-search refinements
	 * request.
	 */
	private static final String APP_ACCESSKEY = "YOUR_ACCESS_KEY";
	
	/**
	 * Shared by every static method; it stays null until setEncoder is called, and encode
	 * dereferences it.
	 */
	private static Encoder encoder;
	
	/**
	 * e.g. ("a", "b", "1") gives connect/a/b?version=1, with nothing encoded.
	 */
	public static String getConnectUrl(String api, String inet, String version) {
		StringBuilder connectUrl = new StringBuilder("");
		connectUrl.append("connect/");
		connectUrl.append(api);
		connectUrl.append("/");
		connectUrl.append(inet);
		connectUrl.append("?version=");
		connectUrl.append(version);
		return connectUrl.toString();
	}
	
	/**
	 * baseUrl already ends with "&" from buildAccessKey, so the first map pair is appended
	 * straight after it. Map pairs are joined by "&" in the map's iteration order, and their
	 * values are encoded.
	 */
	private static String buildQueryParameters(String baseUrl, Map<SearchRefinement, String> searchCriteria, List<CarType> carTypes, List<String> carRefinements) {
		
		final StringBuilder searchUrl = new StringBuilder(baseUrl);
		
		Iterator<Map.Entry<SearchRefinement, String>> iterator = searchCriteria.entrySet().iterator();
		
		while (iterator.hasNext()) {
			Map.Entry<SearchRefinement, String> entry = iterator.next();
			SearchRefinement key = entry.getKey();
			String value = entry.getValue();
			
			searchUrl.append(key.getName());
			searchUrl.append("=");
			searchUrl.append(encode(value));
			
			if (iterator.hasNext()) {
				searchUrl.append("&");
			}
		}
		
		// Each car type and each refinement adds another "&" pair under a repeated parameter name,
		// appended without encoding.
		if (carTypes != null) {
			// Car Types
			for (CarType type : carTypes) {
				searchUrl.append("&");
				searchUrl.append(SearchRefinement.CAR_TYPE.getName());
				searchUrl.append("=");
				searchUrl.append(type.getName());
			}
		}
		
		if (carRefinements != null) {
			for (String refinement : carRefinements) {
				searchUrl.append("&");
				searchUrl.append(SearchRefinement.REFINEMENT.getName());
				searchUrl.append("=");
				searchUrl.append(refinement);
			}
		}
		
		return searchUrl.toString();
		
	}

	/**
	 * With "/refinements" this gives service-search/rest/refinements?accessKey=<key>&, ready for
	 * the first query pair.
	 */
	private static String buildBaseUrl(String relativeUrl) {
		StringBuilder urlBuilder = new StringBuilder("" );
		urlBuilder.append("service-search");
		urlBuilder.append("/rest");
		urlBuilder.append(relativeUrl);
		return buildAccessKey(urlBuilder.toString(), true);
	}
	
	/**
	 * Opens the query with "?" or continues it with "&", and always leaves a trailing "&" so the
	 * caller can append the next pair directly.
	 */
	private static String buildAccessKey(String url, Boolean initialConnector) {
		final StringBuilder urlBuilder = new StringBuilder(url);
		
		if (initialConnector) {
			urlBuilder.append("?");
		}
		else {
			urlBuilder.append("&");
		}
		
		urlBuilder.append(String.format(Locale.ENGLISH, "accessKey=%s&", APP_ACCESSKEY));
		return urlBuilder.toString();
	}
	
	/**
	 * The argument order differs from buildQueryParameters, which takes car types before
	 * refinements.
	 */
	public static String getRefinementsUrl(Map<SearchRefinement, String> searchCriteria, List<String> carRefinements, List<CarType> carTypes) {
		return buildQueryParameters(buildBaseUrl("/refinements"), searchCriteria, carTypes, carRefinements);
	}
	
	/**
	 * The advert id forms the last path segment, followed by any location query that
	 * appendLocationData adds.
	 */
	public static String getAdvertUrl(String id, SearchLocation searchLocation) {
		StringBuilder builder = new StringBuilder("sss/classified-advert/");
		builder.append(id);
		appendLocationData(builder, searchLocation);
		return builder.toString();
	}
	
	public static String getDealerUrl(String id, SearchLocation location) {
		final StringBuilder urlBuilder = new StringBuilder("sss/dealer/");
		urlBuilder.append(id);
		appendLocationData(urlBuilder, location);
		return urlBuilder.toString();
	}
	
	/**
	 * Both dealer service paths end in "?", so the query from buildDealersUrl follows directly;
	 * this method and getDealersUrl differ only in path.
	 */
	public static String getDealerRefinementsUrl(SearchCriteria criteria) {
		String service = "sss/dealers/refinements?";
		return buildDealersUrl(criteria, service);
	}
	
	public static String getDealersUrl(SearchCriteria criteria) {
		String service = "sss/dealers?";
		return buildDealersUrl(criteria, service);
	}
	
	/**
	 * The id and the reason become unencoded path segments:
	 * sss/report-ads/id/<id>/reason/<reason>.
	 */
	public static String getReportBadAdUrl(String id, String reason) {
		final StringBuilder urlBuilder = new StringBuilder("sss/report-ads/");
		urlBuilder.append("id/");
		urlBuilder.append(id);
		urlBuilder.append("/");
		urlBuilder.append("reason/");
		urlBuilder.append(reason);
		return urlBuilder.toString();
	}
	
	/**
	 * Advert ids are joined by commas into one path segment, and location data follows.
	 */
	public static String buildCompareUrl(List<String> advertIds, SearchLocation location) {
		StringBuilder urlBuilder = new StringBuilder("sss/compare/");
		urlBuilder.append("compare-adverts/");
		urlBuilder.append(StringUtils.join(advertIds, ","));
		appendLocationData(urlBuilder, location);
		return urlBuilder.toString();
	}

	/**
	 * Only criteria with non-blank values are written, and "&" is added only before the second and
	 * later pairs, so skipped entries leave no stray separators; e.g. a blank model beside a set
	 * make yields the make pair alone.
	 */
	private static String buildDealersUrl(SearchCriteria criteria, String service) {
		
		final StringBuilder queryBuilder = new StringBuilder();
		
		Iterator<Map.Entry<SearchRefinement, SearchParameter>> iterator = criteria.getCriteria().entrySet().iterator();
		
		while (iterator.hasNext()) {
			
			Map.Entry<SearchRefinement, SearchParameter> entry = iterator.next();
			
			SearchParameter searchParameter = entry.getValue();
			SearchRefinement refinement = entry.getKey();
			String searchValue = searchParameter.getValue();
			
			if (StringUtils.isNotBlank(searchValue)) {
				
				if (queryBuilder.length() > 0) {
					queryBuilder.append("&");
				}
				
				queryBuilder.append(refinement.getName());
				queryBuilder.append("=");
				queryBuilder.append(encode(searchValue));
				
			}
			
		}
		
		return service + queryBuilder.toString();
		
	}
	
	/**
	 * A postcode wins and starts the query with "?"; whitespace is removed, e.g. "A1 2BC" becomes
	 * "A12BC". Otherwise latitude opens the query with "?" and longitude follows with "&", and only
	 * when both are present. Neither value is encoded.
	 */
	private static void appendLocationData(StringBuilder urlBuilder, SearchLocation location) {
		
		if (location != null) {
			
			String postCode = location.getPostcode();
		
			if (postCode != null) {
				
				postCode = postCode.replaceAll("\\s", "");
				
				// A postcode made only of whitespace becomes empty here and falls through to the
				// coordinates.
				if (postCode.length() > 0) {
					
					urlBuilder.append("?");
					urlBuilder.append(SearchRefinement.POSTCODE.getName());
					urlBuilder.append("=");
					urlBuilder.append(postCode);
					
					return;
					
				}
				
			}
			
			String latitude = location.getLatitude();
			String longitude = location.getLongitude();
			
			if (latitude != null && longitude != null) {
			
				urlBuilder.append("?");
				urlBuilder.append(SearchRefinement.LAT.getName());
				urlBuilder.append("=");
				urlBuilder.append(latitude);
				
				urlBuilder.append("&");
				urlBuilder.append(SearchRefinement.LON.getName());
				urlBuilder.append("=");
				urlBuilder.append(longitude);
			
			}
			
		}
		
	}
	
	public static String getClassifiedAdvertsUrl(Map<SearchRefinement, String> searchParameters,
			boolean useDefaultPageSize) {
		return buildUrlFromSearchCriteria("sss/classified-adverts", searchParameters, useDefaultPageSize);
	}
	
	/**
	 * DEALER_TYPE becomes a name/value pair of path segments before the "?", CAR_TYPE is held back
	 * for later, and every other entry becomes an encoded query pair joined by "&"; e.g.
	 * DEALER_TYPE trade plus a make gives sss/classified-adverts/<dealer type name>/trade?<make
	 * name>=<make>.
	 */
	private static String buildUrlFromSearchCriteria(String urlPrefix, Map<SearchRefinement, String> searchParameter, boolean useDefaultPageSize) {
		
		StringBuilder urlBuilder = new StringBuilder(urlPrefix);
		
		StringBuilder queryBuilder = new StringBuilder();
		
		for(Map.Entry<SearchRefinement, String> entry : searchParameter.entrySet()) {
			SearchRefinement key = entry.getKey();
			if (key == SearchRefinement.CAR_TYPE) {
				continue;
			}
			String value = entry.getValue();
			
			if(key == SearchRefinement.DEALER_TYPE) {
				urlBuilder.append("/");
				urlBuilder.append(key.getName());
				urlBuilder.append("/");
				urlBuilder.append(encode(value));
			}
			else {
				if (queryBuilder.length() > 0) {
					queryBuilder.append("&");
				}
				
				queryBuilder.append(key.getName());
				queryBuilder.append("=");
				queryBuilder.append(encode(value));
			}
		}
		
		if (searchParameter.containsKey(SearchRefinement.CAR_TYPE)) {
			// The comma-separated CAR_TYPE value is split so that each type becomes its own
			// repeated pair after the other query pairs.
			for (final String type : searchParameter.get(SearchRefinement.CAR_TYPE).split(",")) {
				queryBuilder.append("&");
				queryBuilder.append(SearchRefinement.CAR_TYPE.getName());
				queryBuilder.append("=");
				queryBuilder.append(encode(type));
			}
		}
		// The "?" is added even when no query pairs were built.
		urlBuilder.append("?");
		urlBuilder.append(queryBuilder);
		
		// Append the default page size only when requested
		if (useDefaultPageSize) {
			// Added with a leading "&", so it follows the last query pair.
			urlBuilder.append("&Page_Size=20");
		}
		
		return urlBuilder.toString();
	}
	
	/**
	 * Delegates to the installed Encoder; called before setEncoder, it fails with a
	 * NullPointerException.
	 */
	private static String encode(String value) {
		return encoder.encode(value);
	}
	
	/**
	 * Because the field is static, this replaces the encoder for every URL built afterwards.
	 */
	public static void setEncoder(Encoder urlEncoder) {
		UrlBuilder.encoder = urlEncoder;
	}
	
	/**
	 * Mileage is written as a plain decimal integer, e.g. sss/my-car/vrm/<vrm>/mileage/45000.
	 */
	public static String getLookupCarUrl(String vrm, int mileage) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("vrm/");
		urlBuilder.append(vrm);
		urlBuilder.append("/");
		urlBuilder.append("mileage/");
		urlBuilder.append(mileage);
		return urlBuilder.toString();
	}
	
	/**
	 * Without valuation, the path gains a /novaluation suffix, e.g.
	 * sss/my-car/user/<id>/list/novaluation.
	 */
	public static String getMyCarListUrl(String userId, boolean valuationIncluded) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("user/");
		urlBuilder.append(userId);
		urlBuilder.append("/list");
		if (!valuationIncluded) {
			urlBuilder.append("/novaluation");
		}
		return urlBuilder.toString();
	}
	
	public static String getMyCarImageUrl(String imageId) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/image/");
		urlBuilder.append(imageId);
		return urlBuilder.toString();
	}
	
	/**
	 * Car ids are comma-joined into one trailing segment, so several cars go in a single path.
	 */
	public static String getDeleteMyCarUrl(String userId, List<String> cars) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("user/");
		urlBuilder.append(userId);
		urlBuilder.append("/id/");
		urlBuilder.append(StringUtils.join(cars, ","));
		return urlBuilder.toString();
	}
	
	/**
	 * This method and getMyCarUrl build the same path shape, sss/my-car/user/<user>/id/<id>.
	 */
	public static String getEditMyCarUrl(String userId, String carId) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("user/");
		urlBuilder.append(userId);
		urlBuilder.append("/id/");
		urlBuilder.append(carId);
		return urlBuilder.toString();
	}
	
	public static String getAddMyCarUrl(String userId) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("user/");
		urlBuilder.append(userId);
		return urlBuilder.toString();
	}
	
	public static String getMyCarUrl(String userId, String advertId) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("user/");
		urlBuilder.append(userId);
		urlBuilder.append("/");
		urlBuilder.append("id/");
		urlBuilder.append(advertId);
		return urlBuilder.toString();
	}
	
	/**
	 * Same shape as getMyCarUrl with /image appended; the id here is the image id.
	 */
	public static String getUploadMyCarImageUrl(String userId, String imageId) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("user/");
		urlBuilder.append(userId);
		urlBuilder.append("/");
		urlBuilder.append("id/");
		urlBuilder.append(imageId);
		urlBuilder.append("/image");
		return urlBuilder.toString();
	}
	
	public static String getMyCarModelsUrl(String make) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("options/");
		urlBuilder.append("models/");
		urlBuilder.append("make/");
		urlBuilder.append(make);
		return urlBuilder.toString();
	}
	
	/**
	 * Make and model are path segments, in that order, under options/variants.
	 */
	public static String getMyCarVariantsUrl(String make, String model) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("options/");
		urlBuilder.append("variants/");
		urlBuilder.append("make/");
		urlBuilder.append(make);
		urlBuilder.append("/model/");
		urlBuilder.append(model);
		return urlBuilder.toString();
	}
	
	public static String getMyCarDerivativesUrl(String generationId) {
		final StringBuilder urlBuilder = new StringBuilder("sss/");
		urlBuilder.append("my-car/");
		urlBuilder.append("options/");
		urlBuilder.append("derivatives/");
		urlBuilder.append("generationid/");
		urlBuilder.append(generationId);
		return urlBuilder.toString();
	}
	
	/**
	 * Both sell paths go through set-native-cookie with their values formatted as given; here the
	 * target is prefixed with "/" to form the redirect-to value.
	 */
	public static String getSellUrl(String sellPlatform, String sellUrl) {
		return String.format(Locale.ENGLISH, "/set-native-cookie?nativeAppPlatform=%s&redirect-to=/%s", 
				sellPlatform, sellUrl);
	}
	
	public static String getSellUrlFromMyCar(String sellPlatform, String vrn, String mileage) {
		return String.format(Locale.ENGLISH, "/set-native-cookie?nativeAppPlatform=%s&reg=%s&mileage=%s", 
				sellPlatform, vrn, mileage);
	}
	
	public static String getLoginToSellUrl() {
		return "/log-in";
	}

	/** The sign-in form posted to getLoginToSellUrl, so the password stays out of the URL. */
	public static String getLoginToSellForm(String username, String password) {
		// Only these two values are encoded among the sell and login requests.
		return String.format(Locale.ENGLISH, "email=%s&password=%s", encode(username), encode(password));
	}
	
	public static String getManageMyAdListUrl(String userId) {
		final StringBuilder builder = new StringBuilder("pola/my-adverts/");
		builder.append(userId);
		return builder.toString();
	}
	
	/**
	 * The deletion reason goes into the query unencoded, after the advert id path segment.
	 */
	public static String getDeleteManageMyAdUrl(String userId, String advertId, String deletionReason) {
 		final StringBuilder builder = new StringBuilder("pola/my-adverts/");
 		builder.append(userId);
 		builder.append("/delete/");
 		builder.append(advertId);
 		builder.append("?reason=");
 		builder.append(deletionReason);
 		
 		return builder.toString();
	 }
	
	/**
	 * The preferences and devices paths share the prefix notifications/external/user/<user> and
	 * differ only in their last segment.
	 */
	public static String getNotificationsPreferencesUrl(String userId) {
 		final StringBuilder builder = new StringBuilder("notifications/external/user/");
 		builder.append(userId);
 		builder.append("/preferences");
 		
 		return builder.toString();
	}
	
	public static String getNotificationDevicesUrl(String userId) {
 		final StringBuilder builder = new StringBuilder("notifications/external/user/");
 		builder.append(userId);
 		builder.append("/devices");
 		
 		return builder.toString();
	}
	
	public static String getEmailDealerUrl() {
		return "sss/send-email";
	}
	
	public static String getEmailVerificationUrl() {
		return "sss/security/register-email";
	}
	
	public static String getFPAEnquiryUrl() {
		return "sss/valuation/sendfpaenquiry";
	}
	
	public static String getForgottenPasswordUrl() {
		return "sss/security/forgotten-password";
	}
	
	public static String getMyCarColoursUrl() {
		return "sss/my-car/options/colours";
	}
	
	public static String getMyCarMakesUrl() {
		return "sss/my-car/options/makes";
	}

	/**
	 * Unlike the other fixed paths here, this one ends with a slash.
	 */
	public static String getODSUrl() {
		return "ods/";
	}

	public static String getValuationUrl() {
		return "sss/valuation/partexguidevaluation";
	}
	
	/**
	 * Installed through setEncoder; encode sends every search-map value, dealer criterion and
	 * login field through it.
	 */
	public interface Encoder {
		String encode(String unencoded);	
	}
	
}
