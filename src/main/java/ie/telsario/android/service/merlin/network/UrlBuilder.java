/*
 * Assembles request URLs for the search service and a few other endpoints as plain strings. Search
 * and dealer URLs start from a relative service-search/rest path, and buildAccessKey adds the
 * accessKey as the first query parameter. Fixed site parameters follow, and each base ends in "&"
 * so that key=value pairs from the search criteria can be appended straight after it. The only
 * state is the static encoder, which every encoded value passes through, so setEncoder must be
 * called before any builder that encodes values. The SellerType value, the coordinates and the
 * advert and dealer ids are appended without encoding.
 */
package ie.telsario.android.service.merlin.network;

import android.util.Log;

import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.helpers.EnvironmentSwitch;
import ie.telsario.android.helpers.EnvironmentTypes;
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest;
import ie.telsario.android.util.SearchCriteriaUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public abstract class UrlBuilder {

    /**
     * Shared by every call through encode(); it stays null until setEncoder runs.
     */
    private static Encoder encoder;

    /**
     * Flattens the criteria into refinement-to-string pairs, merges each min/max pair into one
     * "min-max" value and joins the pairs with "&" after baseUrl, which is expected to end in "?"
     * or "&".
     */
    private static String buildQueryParameters(String baseUrl, SearchCriteria searchCriteria) {
        StringBuilder url = new StringBuilder(baseUrl);

        Map<SearchRefinement, String> searchParams = SearchCriteriaUtil.getSimpleSearchCriteria(searchCriteria);
        Iterator<Entry<SearchRefinement, String>> it = searchParams.entrySet().iterator();

        while (it.hasNext()) {
            Entry<SearchRefinement, String> pair = it.next();

            SearchRefinement param = pair.getKey();
            String value = pair.getValue();

            // A lower-bound entry carries the whole range, and the "Min" and "Max" labels become
            // empty bounds. For example, min "1000" with max "5000" gives "1000-5000", and min
            // "Min" with max "5000" gives "-5000".
            if (param.isMinRange()) {
                SearchRefinement maxParam = param.getMaxRange();
                if (maxParam != null) {
                    String maxValue = searchParams.get(maxParam); // Get the
                    // regarding
                    // upperrange
                    // value

                    String minFrom = value == null || value.equalsIgnoreCase("Min") ? "" : value;
                    String maxto = maxValue == null || maxValue.equalsIgnoreCase("Max") ? "" : maxValue;

                    value = minFrom + "-" + maxto;
                }
            }
            // The upper-bound entry writes its own "-max" value only when the lower bound is
            // empty. Otherwise it is skipped, because the min entry already wrote the full range.
            if (param.isMaxRange()) {
                SearchRefinement minparam = param.getMinRange();
                if (minparam != null) {
                    String minValue = searchParams.get(minparam); // Get the
                    // regarding
                    // lowerrange
                    // value

                    String minFrom = minValue == null || minValue.equalsIgnoreCase("Min") ? "" : minValue;
                    String maxto = value == null || value.equalsIgnoreCase("Max") ? "" : value;

                    if (minFrom.equalsIgnoreCase("")) {
                        value = minFrom + "-" + maxto;
                    } else {
                        // the range was already written with the lower bound
                        continue;
                    }
                }
            }

            // The refinement's search key is used as the parameter name, falling back to its name
            // when no key is set.
            String pairKey = param.getSearchKey() == null ? // If no key set
                    param.getName() : // take the name
                    param.getSearchKey(); // otherwise take the overriden key

            // The name is compared case-insensitively, and the SellerType value is appended
            // without passing through the encoder.
            if (param.getName().equalsIgnoreCase("SellerType")) { // Hardcoded
                // for
                // sellertype,
                // we don't need
                // to encode it
                url.append(pairKey);
                url.append("=");
                url.append(value);
            } else {
                url.append(pairKey);
                url.append("=");
                url.append(encode(value));
            }

            // The separator goes only between entries, so the last pair written gets no trailing
            // "&".
            if (it.hasNext()) {
                url.append("&");
            }
        }

        // The accessKey value is replaced with *** before logging, so the key never reaches the
        // log output.
        Log.i("#########", url.toString().replaceAll("accessKey=[^&]*", "accessKey=***"));

        return url.toString();
    }

    /**
     * With context "/adverts" the result is
     * "service-search/rest/adverts?accessKey=…&targetWebsite=CZIE&channel=car&".
     */
    private static String buildBaseUrl(String context) {
        return buildAccessKey("service-search/rest" + context, true) +
                "targetWebsite=CZIE" +
                "&channel=car" +
                "&";
    }

    /**
     * This is the same as the search base but with the country and stock flags, and it also ends
     * in "&".
     */
    private static String buildDealerBaseUrl(String context) {
        return buildAccessKey("service-search/rest" + context, true) +
                "countryCode=IE" +
                "&hasStockCzIe=true" +
                "&";
    }

    /**
     * firstParameter chooses "?" to start the query or "&" to continue one. The QA server
     * environment gets a different key value from every other environment, and the result always
     * ends in "&".
     */
    private static String buildAccessKey(String url, Boolean firstParameter) {
        StringBuilder sb = new StringBuilder(url);
        if (firstParameter) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        if (EnvironmentSwitch.getInstance().getServerEnvironment() == EnvironmentTypes.kEnvironmentQA) {
            sb.append(String.format(Locale.ENGLISH, "accessKey=%s&", "TOKEN:1"));
        } else {
            sb.append(String.format(Locale.ENGLISH, "accessKey=%s&", "YOUR_ACCESS_KEY"));
        }
        return sb.toString();
    }

    static String getRefinementsUrl(SearchCriteria searchCriteria) {
        return buildQueryParameters(buildBaseUrl("/refinements"), searchCriteria);
    }

    /**
     * The advert id is appended as given, without encoding.
     */
    public static String getAdvertUrl(String advertId) {
        return buildBaseUrl("/advert") + "id=" + advertId;
    }

    /**
     * The dealer id is appended without encoding, and coordinates are added only when the location
     * has a lat/long.
     */
    public static String getDealerUrl(String dealerId, SearchLocation searchLocation) {
        StringBuilder sb = new StringBuilder(buildDealerBaseUrl("/dealers"));
        sb.append("&dealer=");
        sb.append(dealerId);
        appendLocationData(sb, searchLocation);
        return sb.toString();
    }

    /**
     * This builds the same URL as getDealersUrl, from the dealer base and the raw criteria.
     */
    static String getDealerRefinementsUrl(SearchCriteria searchCriteria) {
        return buildDealersUrl(searchCriteria, buildDealerBaseUrl("/dealers"));
    }

    static String getDealersUrl(SearchCriteria searchCriteria) {
        return buildDealersUrl(searchCriteria, buildDealerBaseUrl("/dealers"));
    }

    /**
     * Reads the raw criteria map rather than the simplified one, so ranges are not merged here.
     * Blank values are dropped, and pairs after the first are joined with "&".
     */
    private static String buildDealersUrl(SearchCriteria searchCriteria, String baseUrl) {
        StringBuilder param = new StringBuilder("");
        Iterator<Entry<SearchRefinement, SearchParameter>> it = searchCriteria.getCriteria().entrySet().iterator();
        String value;
        while (it.hasNext()) {
            Entry<SearchRefinement, SearchParameter> pair = it.next();
            value = pair.getValue().getValue();
            // LAT and LON are skipped here, since appendLocationData writes them next to a
            // distance instead.
            if (pair.getKey() == SearchRefinement.LAT || pair.getKey() == SearchRefinement.LON) {
                continue;
            }
            // The unit suffix is stripped, so "25 km" becomes "25".
            if (pair.getKey() == SearchRefinement.DISTANCE && StringUtils.isNotBlank(value) && value.endsWith(" km")) {
                value = value.replace(" km", "");
            }
            if (pair.getKey() == SearchRefinement.DISTANCE && StringUtils.isNotBlank(value)) {
                SearchLocation searchLocation = searchCriteria.getLocation();
                // Without a known location the distance is cleared and then dropped by the blank
                // check below. With one, the coordinates are written ahead of it.
                if (searchLocation == null || searchLocation.getLatLong() == null) {
                    value = null;
                } else {
                    appendLocationData(param, searchLocation);
                }
            }
            if (StringUtils.isNotBlank(value)) {
                if (param.length() > 0) {
                    param.append("&");
                }
                param.append(pair.getKey().getSearchKey());
                param.append("=");
                param.append(encode(value));
                // A page number always brings a fixed page size of 10 with it.
                if (pair.getKey() == SearchRefinement.PAGE_NUM) {
                    param.append("&");
                    param.append("recordsPerPage" + "=" + "10"); // TODO
                    // Add
                    // constant
                }
            }
        }
        return baseUrl + param.toString();
    }

    /**
     * Writes nothing unless both the location and its lat/long are present. Each pair starts with
     * "&" and uses the LAT and LON refinement names, not their search keys.
     */
    private static void appendLocationData(StringBuilder sb, SearchLocation searchLocation) {
        if (searchLocation != null && searchLocation.getLatLong() != null) {
            sb.append("&");
            sb.append(SearchRefinement.LAT.getName());
            sb.append("=");
            sb.append(searchLocation.getLatitude());
            sb.append("&");
            sb.append(SearchRefinement.LON.getName());
            sb.append("=");
            sb.append(searchLocation.getLongitude());
        }
    }

    /**
     * The advert search appends recordsPerPage=20 only when the caller asks for it.
     */
    static String getClassifiedAdvertsUrl(SearchCriteria searchCriteria,
                                          boolean shouldIncludeRecordsPerPage) {
        return buildUrlFromSearchCriteria(buildBaseUrl("/adverts"), searchCriteria,
                shouldIncludeRecordsPerPage);
    }

    private static String buildUrlFromSearchCriteria(String baseUrl, SearchCriteria searchCriteria,
                                                     boolean shouldIncludeRecordsPerPage) {
        StringBuilder sb = new StringBuilder(buildQueryParameters(baseUrl, searchCriteria));
        if (shouldIncludeRecordsPerPage) {
            sb.append("&");
            sb.append("recordsPerPage=20"); // TODO Add Constant
        }
        return sb.toString();
    }

    /**
     * A NullPointerException is thrown here if setEncoder has not been called first.
     */
    private static String encode(String value) {
        return encoder.encode(value);
    }

    public static void setEncoder(Encoder encoder) {
        UrlBuilder.encoder = encoder;
    }

    /**
     * An absolute URL, with no access key. Each present parameter is prefixed with "&", and a
     * blank make or model is omitted.
     */
    static String getExpertReviewsUrl(ExpertReviewsRequest expertReviewsRequest) {
        StringBuilder sb = new StringBuilder("https://www.motors.example/mobile/json.cfm");
        sb.append("?");
        if (StringUtils.isNotBlank(expertReviewsRequest.getMake())) {
            sb.append("&rvMake=");
            sb.append(encode(expertReviewsRequest.getMake()));
        }
        if (StringUtils.isNotBlank(expertReviewsRequest.getModel())) {
            sb.append("&rvModel=");
            sb.append(encode(expertReviewsRequest.getModel()));
        }
        return sb.toString();
    }

    /**
     * This is a bare path segment, unlike the other builders.
     */
    static String getFPAEnquiryUrl() {
        return "sendfpaenquiry";
    }

    static String getRemoteConfigurationUrl() {
        return "https://www.motors.example/mobile/configuration.json";
    }

    /**
     * The encoder is applied to criteria values, expert review make and model, and most search
     * query values.
     */
    public interface Encoder {
        String encode(String value);
    }
}
