/*
 * Builds page-tracking records for the app's screens and, for many of them, sends the record at
 * once. Each record starts as a PageTrackData made from a colon-separated page name and two
 * section strings, then gets optional details such as vehicle type, item count, ad, search or user
 * data. Methods that return a PageTrackData leave sending to the caller: the event-track classes
 * turn the result into a TrackingItem. The track... methods hand the record to the private track
 * helper, which raises a TRACK_PAGE system event on the bus. Many page names begin with a
 * channel's pluralised name, so one screen yields a different name per channel.
 */
package ie.telsario.android.service.tracking.page;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.results.Paginator;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.SortOrderInfo;
import ie.telsario.android.domain.sort.SortOption;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.navigation.NavigationRoute;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Declared abstract and holding only static members, so it serves as a set of factory and send
 * methods and is never instantiated directly.
 */
public abstract class PageTracker {

    /**
     * Sends the launch record straight away; with a null bus nothing is sent, because every track
     * call ends in the null-checked helper.
     */
    public static void trackLandingPage(EventBus eventBus) {
        PageTrackData data = new PageTrackData("launch", "general", "about");
        track(eventBus, data);
    }

    /**
     * Returns the record without sending it; it shares the general/about sections with the launch
     * and about pages and differs only by page name.
     */
    public static PageTrackData whySignUp() {
        return new PageTrackData("account-information", "general", "about");
    }

    /**
     * Sends nothing when the ad or its channel is null. For a channel whose pluralised name is
     * "cars", the page is "cars:search:ad-view" and the search category is "cars-known"; the ad
     * itself is attached to the record.
     */
    public static void trackFPA(EventBus eventBus, FullPageAd fullPageAd) {
        if ( fullPageAd != null && fullPageAd.getChannel() != null ) {
            String channelName = fullPageAd.getChannel().getPluralisedName();
            PageTrackData data = new PageTrackData(channelName + ":search:ad-view", channelName, "search");
            data.setFullPageAd(fullPageAd);
            data.setVehicleType(channelName);
            data.setSearchCategory(channelName + "-known");
            track(eventBus, data);
        }
    }

    public static void trackFPAMap(EventBus eventBus, FullPageAd fullPageAd) {
        // A null ad becomes a null channel, which trackFPASubView treats as nothing to send.
        trackFPASubView(eventBus, fullPageAd != null ? fullPageAd.getChannel() : null, "map");
    }

    /**
     * Appends the view after the ad-view page, so "map" gives "<channel>:search:ad-view:map";
     * unlike trackFPA, no ad or search category is attached.
     */
    private static void trackFPASubView(EventBus eventBus, Channel channel, String view) {
        if ( channel != null ) {
            String channelName = channel.getPluralisedName();
            PageTrackData data = new PageTrackData(channelName + ":search:ad-view" + ":" + view, channelName, "search");
            data.setVehicleType(channelName);
            track(eventBus, data);
        }
    }

    /**
     * Builds the same page shape as trackFPASubView with the view fixed to "reviews", but from a
     * channel name string instead of a Channel.
     */
    public static void trackFPAReviews(EventBus eventBus, String channelName) {
        PageTrackData data = new PageTrackData(channelName  + ":search:ad-view" + ":" + "reviews", channelName, "search");
        data.setVehicleType(channelName);
        track(eventBus, data);
    }

    /**
     * Maps a saved-items route to a channel and page: SAVED_VAN_SEARCHES gives channel "vans" and
     * page "my-at:saved-vans-searches". Any other route leaves the channel null and the page as
     * "my-at:saved-", and a null route throws NullPointerException at the switch.
     */
    public static void trackGarage(EventBus eventBus, NavigationRoute from, int numberOfAdverts, SortOption sortOption) {
        String channelName = null;
        String page = "my-at:saved-";
        switch (from) {
            case SAVED_CARS:
                channelName = "cars";
                page += channelName;
                break;
            case SAVED_BIKES:
                channelName = "bikes";
                page += channelName;
                break;
            case SAVED_VANS:
                channelName = "vans";
                page += channelName;
                break;
            case SAVED_CAR_SEARCHES:
                channelName = "cars";
                page += channelName + "-searches";
                break;
            case SAVED_BIKE_SEARCHES:
                channelName = "bikes";
                page += channelName + "-searches";
                break;
            case SAVED_VAN_SEARCHES:
                channelName = "vans";
                page += channelName + "-searches";
                break;
        }

        // The section pair is my-at/saved for every route; the advert count and sort option are
        // recorded as the caller passes them.
        PageTrackData data = new PageTrackData(page, "my-at", "saved");
        data.setNumberOfItems(numberOfAdverts);
        data.setSortOption(sortOption);
        data.setVehicleType(channelName);
        track(eventBus, data);
    }

    /**
     * Near-me is tracked only under cars. isList picks "cars:near-me:list" or "cars:near-me:map",
     * and the criteria go into the near-me slot, not the general search criteria.
     */
    public static void trackNearMe(EventBus eventBus, boolean isList, SearchCriteria criteria) {
        PageTrackData data = new PageTrackData("cars:near-me:" + (isList ? "list" : "map"),
                                               "cars",
                                               "near-me");
        data.setVehicleType("cars");
        data.setSearchCategory("near-me");
        data.setNearMeSearchCriteria(criteria);
        track(eventBus, data);
    }


    /************************** Rate The App **************************/
    public static void trackRateTheApp(EventBus eventBus) {
        track(eventBus, new PageTrackData("rate-app", "general", "rate-app"));
    }


    public static PageTrackData about() {
        return new PageTrackData("about", "general", "about");
    }

    /**
     * The privacy page nests under "about" with a colon, giving "about:privacy-policy".
     */
    public static PageTrackData privacyPolicy() {
        return new PageTrackData("about" + ":" + "privacy-policy", "general", "about");
    }

    public static PageTrackData searchResults(Map<SearchRefinement, String> criteria, SearchResultsPage results, Paginator paginator,
                                              int numberOfAdverts, SortOrderInfo sortOrderInfo, boolean fromSeo) {
        // Only a missing CHANNEL key falls back to "cars"; with that fallback the page reads
        // "cars:search:known:results".
        String channelName = criteria.containsKey(SearchRefinement.CHANNEL) ? criteria.get(SearchRefinement.CHANNEL) : "cars";
        String page = channelName + ":search:known:results";
        PageTrackData data = new PageTrackData(page, channelName, "search");
        data.setSearchCriteriaAndResults(criteria, results, paginator, numberOfAdverts, sortOrderInfo, fromSeo);
        data.setVehicleType(channelName);
        data.setSearchCategory(channelName + "-known");
        return data;
    }

    public static PageTrackData saveSearch() {
        return new PageTrackData("my-at:save-search", "my-at", "saved");
    }

    public static PageTrackData compare(Channel channel, int numberOfAdverts) {
        // Passes a null suffix, which compare(String, ...) treats like a blank one, so the page
        // stays "my-at:compare".
        return compare(null, channel, numberOfAdverts);
    }

    public static void trackCompareImages(EventBus eventBus, Channel channel, int numberOfAdverts) {
        track(eventBus, compare("view-images", channel, numberOfAdverts));
    }

    public static void trackCompareMap(EventBus eventBus, Channel channel, int numberOfAdverts) {
        track(eventBus, compare("view-map", channel, numberOfAdverts));
    }

    public static void trackCompare(EventBus eventBus, Channel channel, int numberOfAdverts) {
        track(eventBus, compare(channel, numberOfAdverts));
    }

    /**
     * A non-blank suffix is joined with a colon, so "view-images" gives
     * "my-at:compare:view-images". Null, empty or whitespace-only suffixes add nothing. The
     * channel is dereferenced without a check, so it must be non-null.
     */
    public static PageTrackData compare(String suffix, Channel channel, int numberOfAdverts) {
        String suf = StringUtils.isNotBlank(suffix) ? ":" + suffix : "";
        PageTrackData data = new PageTrackData("my-at:compare" + suf, "my-at", "compare");
        data.setVehicleType(channel.getPluralisedName());
        data.setNumberOfItems(numberOfAdverts);
        return data;
    }

    /**
     * Returns the gallery page without sending it; it attaches the ad but, unlike trackFPA, sets
     * no search category.
     */
    public static PageTrackData fpaGallery(String channelName, FullPageAd fpa) {
        PageTrackData data = new PageTrackData(channelName + ":search:ad-view:gallery", channelName, "search");
        data.setVehicleType(channelName);
        data.setFullPageAd(fpa);
        return data;
    }

    public static PageTrackData dealerStockPage(Map<SearchRefinement, String> criteria,
                                                SearchResultsPage results,
                                                Paginator paginator,
                                                int totalAdvertCount,
                                                SortOrderInfo sortOrderInfo) {
        String channelName = criteria.get(SearchRefinement.CHANNEL);
        // A CHANNEL value that is present but null, empty or whitespace-only also falls back to
        // "cars". This is stricter than the key-only check in searchResults.
        if ( !StringUtils.isNotBlank(channelName) ) {
            channelName = "cars";
        }
        PageTrackData data = new PageTrackData(channelName + ":search:dealer-stock", channelName, "search");
        // The SEO flag is passed as false for every dealer stock page.
        data.setSearchCriteriaAndResults(criteria, results, paginator, totalAdvertCount, sortOrderInfo, false);
        data.setVehicleType(channelName);
        return data;
    }

    public static void trackDealerStockViewDealerMap(EventBus eventBus, String dealerId) {
        // This is always reported under the cars channel, whatever the dealer id.
        PageTrackData data = new PageTrackData("cars:search:dealer-stock:map", "cars", "search");
        data.setPartExInfo(dealerId, null);
        track(eventBus, data);
    }

    /**
     * The channel must be non-null, since its name is read straight away.
     */
    public static PageTrackData emailDealer(Channel channel) {
        String channelName = channel.getPluralisedName();
        PageTrackData data = new PageTrackData(channelName + ":search:dealer-email", channelName, "search");
        data.setVehicleType(channelName);
        return data;
    }

    public static PageTrackData forgottenPassword() {
        return new PageTrackData("my-at:sign-in:forgotten-password", "my-at", "sign-in:register");
    }


    /********************** VPC **********************/
    public static PageTrackData vpcLandingPage() {
        // The landing and help pages set no vehicle type, while the summary, report and
        // saved-reports pages set "cars".
        return new PageTrackData("cars:motoring-products:vehicle-check:home", "cars", "vehicle-check");
    }

    public static PageTrackData vpcSummaryPage () {
        PageTrackData vpcData = new PageTrackData("cars:motoring-products:vehicle-check:summary", "cars", "vehicle-check");
        vpcData.setVehicleType("cars");
        return vpcData;
    }

    public static PageTrackData vpcReport() {
        PageTrackData vpcData = new PageTrackData("cars:motoring-products:vehicle-check:your-report", "cars", "vehicle-check");
        vpcData.setVehicleType("cars");
        return vpcData;
    }

    public static PageTrackData vpcHelp() {
        return new PageTrackData("cars:motoring-products:vehicle-check:help", "cars", "vehicle-check");
    }

    /**
     * The item count is the number of saved reports; SavedVPCReportsPageTrack passes its list size
     * here.
     */
    public static PageTrackData vpcSavedReports(int numberOfItems) {
        PageTrackData vpcHistoryData = new PageTrackData("cars:motoring-products:vehicle-check:view-saved", "cars", "vehicle-check");
        vpcHistoryData.setVehicleType("cars");
        vpcHistoryData.setNumberOfItems(numberOfItems);
        return vpcHistoryData;
    }

    public static void trackVPCReport(EventBus eventBus) {
        // Sends the same record that vpcReport returns.
        track(eventBus, vpcReport());
    }


    /********************** ALERTS **********************/
    public static PageTrackData manageAlertsPage() {
        return new PageTrackData("my-at:alerts:manage-alerts", "my-at", "manage-alerts");
    }

    /**
     * Attaches the user's preference list to the record. trackEmailNotVerifiedDialog follows the
     * same steps with the ":email-not-verified" suffix.
     */
    public static void trackVerifyEmailDialog(EventBus eventBus, List<UserPreferences.UserPreference> preferences) {
        PageTrackData data = new PageTrackData("my-at:alerts:manage-alerts" + ":verify-email", "my-at", "manage-alerts");
        data.setUserPreferences(preferences);
        track(eventBus, data);
    }

    public static void trackEmailNotVerifiedDialog(EventBus eventBus, List<UserPreferences.UserPreference> preferences) {
        PageTrackData data = new PageTrackData("my-at:alerts:manage-alerts" + ":email-not-verified", "my-at", "manage-alerts");
        data.setUserPreferences(preferences);
        track(eventBus, data);
    }


    public static void trackPreferencesDialog(EventBus eventBus) {
        track(eventBus, new PageTrackData("my-at:alerts:notification-preference", "my-at", "manage-alerts"));
    }

    /**
     * A null channel sends nothing, as in trackFPA.
     */
    public static void trackAboutThisDealer(EventBus eventBus, Channel channel) {
        if ( channel != null ) {
            String channelName = channel.getPluralisedName();
            PageTrackData data = new PageTrackData(channelName + ":search:about-dealer", channelName, "search");
            data.setVehicleType(channelName);
            track(eventBus, data);
        }
    }

    /**
     * Every track method sends through here. The record is wrapped as the PAGE_TRACK_DATA
     * parameter and raised as TRACK_PAGE, and with a null bus it is dropped without any error.
     */
    private static void track(EventBus eventBus, PageTrackData data) {
        if ( eventBus != null ) {
            eventBus.activateSystemEvent(SystemEvent.TRACK_PAGE,
                                         EventBus.createEventParam(EventKey.PAGE_TRACK_DATA, data));
        }
    }
}
