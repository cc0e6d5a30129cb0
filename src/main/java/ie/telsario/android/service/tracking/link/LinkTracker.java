/*
 * Builds the analytics records for taps, views and pull-to-refresh gestures across the app as
 * LinkTrackData objects. Each record gets a link type, an interaction kind, a link name and a
 * colon-separated page name, plus optional extras: position, dealer id, advert id, item count,
 * alerts flag, source id or list id. Some builders return the record so the caller can dispatch it
 * later. The track-prefixed methods dispatch at once through the private track helper, which posts
 * a TRACK_LINK system event on the given EventBus. Page names are often derived from a
 * NavigationRoute, ViewOrigin, FullPageAd or Channel by private helpers, and "cars" is the usual
 * fallback channel. The class holds only static constants and static methods, so there is no
 * shared mutable state and calls can come in any order.
 */
package ie.telsario.android.service.tracking.link;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.fpa.ContactDetails;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.ownerreviews.OwnerReviewsWrapper;
import ie.telsario.android.service.tracking.TrackingUtil;
import ie.telsario.android.service.tracking.ViewOrigin;
import ie.telsario.android.service.tracking.ods.Referrer;
import ie.telsario.android.ui.navigation.NavigationRoute;

/**
 * Builds and dispatches the link tracking data used throughout the application.
 */
public abstract class LinkTracker {

    /**
     * Values for the first LinkTrackData constructor argument. "leads" is used for contact actions
     * such as calls, directions, dealer websites and the dealer email send. "navigation" is used
     * for the global menu and refine-search links.
     */
    private static final String LINK_TYPE_STANDARD_LINK = "standard-link";
    private static final String LINK_TYPE_AUTO_LINK = "auto-link";
    private static final String LINK_TYPE_NAV = "navigation";
    private static final String LINK_TYPE_MOTORING_PRODUCTS = "motoring-products";
    private static final String LINK_TYPE_LEADS = "leads";

    /**
     * Values for the second constructor argument, the kind of interaction. "view" is used only by
     * the notification-shown records, and "pull-down" only by myATManualRefresh; everything else
     * is a click.
     */
    private static final String LINK_TYPE_CLICK = "click";
    private static final String LINK_TYPE_VIEW = "view";
    private static final String LINK_TYPE_PULL_DOWN = "pull-down";

    /**
     * Page names run from general to specific, joined by colons. Several builders put a channel
     * segment such as "cars" in front of these constants, and some append more segments such as
     * ":map", ":reviews" or ":ext-reg".
     */
    private static final String PAGE_NAME_LANDING = "launch";
    private static final String PAGE_NAME_GLOBAL_NAV = "global-nav";
    private static final String PAGE_NAME_ABOUT = "about";
    private static final String PAGE_NAME_SAFETY_ABOUT = "about:safety";
    private static final String PAGE_NAME_EMAIL_ABOUT = "about:email-us";
    private static final String PAGE_NAME_MY_AUTOTRADER = "my-at";
    private static final String PAGE_NAME_MY_AUTOTRADER_SIGN_IN = "my-at:sign-in";
    private static final String PAGE_NAME_MY_AUTOTRADER_SIGN_IN_FORGOTTEN_PASSWORD = "my-at:sign-in:forgotten-password";
    private static final String PAGE_NAME_MY_AUTOTRADER_SIGN_IN_SAVE_SEARCH = "my-at:save-search";
    private static final String PAGE_NAME_MY_AUTOTRADER_REGISTER = "my-at:register";
    private static final String PAGE_NAME_MY_AUTOTRADER_SAVED_SEARCHES = "my-at:saved-searches";
    private static final String PAGE_NAME_COMPARE = "my-at:compare";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS = "search:known:results";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_FORM = "search:known:form";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW = "search:ad-view";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_DEALER_STOCK = "search:dealer-stock";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_DEALER_EMAIL = "search:dealer-email";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_LIST = "cars:near-me:list";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_MAP = "cars:near-me:map";
    private static final String PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_SEARCH_FORM = "cars:near-me:search-form";
    private static final String PAGE_NAME_MY_CAR = "my-at:my-car:home";
    private static final String PAGE_NAME_MY_AUTOTRADER_MY_CAR_PROFILE = "my-at:my-car:car-profile";
    private static final String PAGE_NAME_MY_AUTOTRADER_MY_CAR_LIST = "my-at:my-car:list";
    private static final String PAGE_NAME_MY_AUTOTRADER_MY_CAR_SET_REMINDERS = "my-at:my-car:set-reminders";
    private static final String PAGE_NAME_RATE_APP = "rate-app";
    private static final String PAGE_NAME_ALERT_NOTIFICATIONS = "my-at:alerts:manage-alerts:email-not-verified";
    private static final String PAGE_NAME_MANAGE_ALERTS = "my-at:alerts:manage-alerts";
    private static final String PAGE_NAME_NOTIFICATION_PREFERENCE = "my-at:alerts:notification-preference";

    /**
     * Link names are lower-case hyphenated tokens. Constants that end in a hyphen are prefixes,
     * and a method completes them with a suffix such as "yes", "on", "activate" or a channel name.
     */
    private static final String LINK_NAME_SIGN_IN_OR_REGISTER = "sign-in-or-register";
    private static final String LINK_NAME_CARS = "cars";
    private static final String LINK_NAME_BIKES = "bikes";
    private static final String LINK_NAME_VANS = "vans";
    private static final String LINK_NAME_DEALERS_NEAR_ME = "dealers-near-me";
    private static final String LINK_NAME_SAVED_CARS = "saved-cars";
    private static final String LINK_NAME_SAVED_BIKES = "saved-bikes";
    private static final String LINK_NAME_SAVED_VANS = "saved-vans";
    private static final String LINK_NAME_SAVED_SEARCHES = "saved-searches";
    private static final String LINK_NAME_SELL_MY_CAR = "sell-my-car";
    private static final String LINK_NAME_MANAGE_MY_ADS = "manage-my-ad";
    private static final String LINK_NAME_MANAGE_ALERTS = "manage-alerts";
    private static final String LINK_NAME_ABOUT = "about";
    private static final String LINK_NAME_HELP = "help";
    private static final String LINK_NAME_SAFETY_AND_SECURITY_CENTRE = "safety-and-security-centre";
    private static final String LINK_NAME_EMAIL_OUR_DEV_TEAM = "email-our-development-team";
    private static final String LINK_NAME_YOUR_THOUGHTS = "your-thoughts";
    private static final String LINK_NAME_TERMS_OF_USE = "terms-of-use";
    private static final String LINK_NAME_PRIVACY_POLICY = "privacy-policy";
    private static final String LINK_NAME_BECOME_BETA_TESTER = "become-beta-tester";
    private static final String LINK_NAME_SIGN_IN = "sign-in";
    private static final String LINK_NAME_FORGOTTEN_PASSWORD = "forgotten-password";
    private static final String LINK_NAME_SIGN_UP = "sign-up";
    private static final String LINK_NAME_RESET_PASSWORD = "reset-password";
    private static final String LINK_NAME_SAFETY_TIPS_FOR_SELLERS = "safety-tips-for-sellers";
    private static final String LINK_NAME_SAFETY_TIPS_FOR_BUYERS = "safety-tips-for-buyers";
    private static final String LINK_NAME_INSURANCE_CATEGORIES = "insurance-categories";
    private static final String LINK_NAME_MY_AUTOTRADER_MANUAL_SYNC = "my-at-manual-sync";
    private static final String LINK_NAME_MY_AUTOTRADER_DELETE_YES = "my-at-delete-yes";
    private static final String LINK_NAME_MY_AUTOTRADER_DELETE_NO = "my-at-delete-no";
    private static final String LINK_NAME_SELECT_COMPARE = "my-at-select-compare";
    private static final String LINK_NAME_MY_AUTOTRADER_RUN_COMPARE = "my-at-run-compare";
    private static final String LINK_NAME_HIGHLIGHT_DIFFERENCES = "highlight-differences";
    private static final String LINK_NAME_COMPARE_VIEW_AD = "compare-view-ad";
    private static final String LINK_NAME_SAVED_SEARCH_RUN_SEARCH = "run-saved-search";
    private static final String LINK_NAME_RESET_SEARCH = "reset-search";
    private static final String LINK_NAME_SEARCH_DEALERS = "search-dealers";
    private static final String LINK_NAME_SEARCH = "search";
    private static final String LINK_NAME_VIEW_AD = "view-ad";
    private static final String LINK_NAME_SAVE_VEHICLE = "save-vehicle";
    private static final String LINK_NAME_SAVE_SEARCH = "save-search";
    private static final String LINK_NAME_SAVE_THIS_SEARCH = "save-this-search";
    private static final String LINK_NAME_REFINE_SEARCH = "refine-search";
    private static final String LINK_NAME_MANUFACTURER_APPROVED = "manufacturer-approved";
    private static final String LINK_NAME_OPEN_GALLERY = "view-gallery";
    private static final String LINK_NAME_MORE_FROM_DEALER = "more-from-this-dealer";
    private static final String LINK_NAME_TECH_SPECS = "tech-specs";
    private static final String LINK_NAME_SEE_REVIEWS = "reviews";
    private static final String LINK_NAME_SHOW_FULL_NUMBER = "call-number";
    private static final String LINK_NAME_CALL = "call";
    private static final String LINK_NAME_VIEW_MAP = "view-map";
    private static final String LINK_NAME_EMAIL_SELLER = "email-seller";
    private static final String LINK_NAME_DIRECTIONS = "get-directions";
    private static final String LINK_NAME_READ_REVIEW = "read-review";
    private static final String LINK_NAME_START_CHECK = "start-check";
    private static final String LINK_NAME_REMOVE_SAVED_VEHICLE = "remove-saved-vehicle";
    private static final String LINK_NAME_COMPARE = "compare";
    private static final String LINK_NAME_SHARE = "share";
    private static final String LINK_NAME_VIEW_WEBSITE = "view-website";
    private static final String LINK_NAME_REPORT_BAD_AD = "report-this-advert";
    private static final String LINK_NAME_NATIONWIDE_STOCK = "nationwide-stock";
    private static final String LINK_NAME_LOCAL_STOCK = "local-stock";
    private static final String LINK_NAME_LIST_VIEW_DEALERS = "list-view-dealers";
    private static final String LINK_NAME_MAP_VIEW_DEALERS = "map-view-dealers";
    private static final String LINK_NAME_ADD_MORE_DEALERS = "add-more-dealers";
    private static final String LINK_NAME_PIN_VIEW_STOCK = "pin-view-stock";
    private static final String LINK_NAME_VIEW_STOCK = "view-stock";
    private static final String LINK_NAME_SAVED_CHECKS = "saved-checks";
    private static final String LINK_NAME_VIEW_CHECK = "view-check";
    private static final String LINK_NAME_VPC_HELP = "vehicle-check-help";
    private static final String LINK_NAME_VPC_BUY = "buy-a-vehicle-check";
    private static final String LINK_NAME_VPC_WHATS_IN_THE_CHECK = "whats-in-the-check";
    private static final String LINK_NAME_VPC_BUY_SUCCESS = "buy-a-vehicle-check-success";
    private static final String LINK_NAME_VPC_BUY_FAILURE = "buy-a-vehicle-check-failure";
    private static final String LINK_NAME_VPC_EMAIL_RESULTS = "vehicle-check-email-results";
    private static final String LINK_NAME_EMAIL_VERIFICATION_RESEND_VERIFICATION_EMAIL = "email-verification-resend-verification-email";
    private static final String LINK_NAME_EMAIL_VERIFICATION_NOT_NOW = "email-verification-not-now";
    private static final String LINK_NAME_NOTIFICATION_ALERT_VIEW_SAVED_SEARCHES = "notification-alert-view-saved-searches";
    private static final String LINK_NAME_NOTIFICATION_ALERT_CLICK_SAVED_SEARCHES = "notification-alert-click-saved-searches";
    private static final String LINK_NAME_NOTIFICATION_ALERT_VIEW_MESSAGE = "notification-alert-view-message";
    private static final String LINK_NAME_NOTIFICATION_ALERT_VIEW_URL = "notification-alert-view-url";
    private static final String LINK_NAME_RATE_APP_RATE_NOW = "rate-now";
    private static final String LINK_NAME_RATE_APP_REMIND_LATER = "rate-remind-me-later";
    private static final String LINK_NAME_RATE_APP_DONT_ASK_AGAIN = "rate-no-dont-ask-again";
    private static final String LINK_NAME_MY_CAR_DIALOG_VALUE_MY_CAR = "my-car-pop-up-value-my-car";
    private static final String LINK_NAME_MY_CAR_DIALOG_NO_THANKS = "my-car-pop-up-no-dont-ask-again";
    private static final String LINK_NAME_MY_CAR_DIALOG_REMIND_ME_LATER = "my-car-pop-up-remind-me-later";
    private static final String LINK_NAME_VIEW_MY_CAR = "view-my-car";
    private static final String LINK_NAME_MY_CAR_FIND_DETAILS = "find-details";
    private static final String LINK_NAME_MY_CAR_IS_THIS_MY_CAR = "yes-this-is-my-car";
    private static final String LINK_NAME_CHANGE_DETAILS_IS_MY_CAR = "no-change-car-details";
    /**
     * Prefix that trackMyCarRemoveCar completes with "yes" or "no", giving for example
     * "delete-my-car-no".
     */
    private static final String LINK_NAME_MY_CAR_REMOVE_CAR_PROMPT = "delete-my-car-";
    private static final String LINK_NAME_MY_CAR_EDIT_IMAGE = "edit-image";
    private static final String LINK_NAME_MY_CAR_SELL_THIS_CAR = "sell-this-car";
    private static final String LINK_NAME_VALUATION_INFO = "how-are-valuations-calculated";
    private static final String LINK_NAME_MANAGE_REMINDERS = "manage-reminders";
    /**
     * The three reminder prefixes are completed with "activate" or "deactivate" by the matching
     * toggle methods, e.g. "manage-reminders-30days-activate".
     */
    private static final String LINK_NAME_REMINDERS_30DAYS = "manage-reminders-30days-";
    private static final String LINK_NAME_REMINDERS_7DAYS = "manage-reminders-7days-";
    private static final String LINK_NAME_REMINDERS_1DAY = "manage-reminders-1day-";
    private static final String LINK_NAME_ADD_ANOTHER_CAR = "add-another-car";
    private static final String LINK_NAME_SAVE_AND_CONTINUE_REMINDERS = "save-and-continue-reminders";
    private static final String LINK_NAME_EDIT_CAR_NAME = "edit-car-name";
    private static final String LINK_NAME_EDIT_MILEAGE = "edit-mileage";
    private static final String LINK_NAME_CAR_CONDITION_LINK = "car-condition-link";
    /**
     * Holds the same text as LINK_NAME_MY_CAR_FIND_DETAILS, so the two records can only be told
     * apart by page name. This one always goes with "my-at:my-car:home:ext-reg".
     */
    private static final String LINK_NAME_EXT_REG_FIND_DETAILS = "find-details";
    /**
     * Holds the same text as LINK_NAME_CANCEL and LINK_NAME_EXT_REG_NOT_NOW's sign-out counterpart
     * string "cancel". Only the page name separates these records in reports.
     */
    private static final String LINK_NAME_EXT_REG_NOT_NOW = "cancel";
    /**
     * Prefix that listDeletePrompt completes with "yes" or "no" on the my-car list page.
     */
    private static final String LINK_NAME_MY_CAR_LIST_DELETE_PROMPT = "delete-";
    private static final String LINK_NAME_REMIND_ME_LATER = "remind-me-later";
    private static final String LINK_NAME_DONT_ASK_ME_AGAIN = "dont-ask-again";
    private static final String LINK_NAME_SURVEY_TAKE_SURVEY = "survey-take-survey";
    private static final String LINK_NAME_SURVEY_REMIND_ME_LATER = "survey-remind-me-later";
    private static final String LINK_NAME_SURVEY_DONT_ASK_ME_AGAIN = "survey-no-dont-ask-again";
    private static final String LINK_NAME_START_A_NEW_ADVERT = "start-a-new-advert";
    private static final String LINK_NAME_CANCEL = "cancel";
    private static final String LINK_NAME_EDIT_AD = "edit-ad";
    private static final String LINK_NAME_COMPLETE_AD = "complete-ad";
    private static final String LINK_NAME_REBOOK_AD = "rebook-ad";
    private static final String LINK_NAME_DELETE_INCOMPLETE_AD = "delete-incomplete-ad";
    private static final String LINK_NAME_DELETE_LIVE_AD = "delete-live-ad";
    private static final String LINK_NAME_CALCULATE_FINANCE_INITIATION = "calculate-finance-initiation";
    /**
     * The two alert prefixes are completed with "on" or "off" by the saved-search toggle methods.
     */
    private static final String LINK_NAME_MY_AT_ALERTS_SAVED_SEARCH_EMAIL = "alerts-saved-search-email-";
    private static final String LINK_NAME_MY_AT_ALERTS_SAVED_SEARCH_NOTIFICATION = "alerts-saved-search-notification-";
    private static final String LINK_NAME_MY_AT_NOTIFICATION_PREFERENCES_DONT_WANT_ALERTS = "notification-preferences-dont-want-alerts";
    private static final String LINK_NAME_MY_AT_NOTIFICATION_PREFERENCES_MANAGE_ALERT_SETTINGS = "notification-preferences-manage-alert-settings";
    private static final String LINK_NAME_EMAIL_OUR_DEVELOPMENT_TEAM_SUBMIT = "email-our-development-team-submit";
    /**
     * Prefix completed with the chosen channel's pluralised name in trackChannelSwitch.
     */
    private static final String LINK_NAME_CHANNEL_SWITCH = "channel-switcher-";
    private static final String LINK_NAME_ABOUT_DEALER = "about-dealer";
    private static final String LINK_NAME_REGISTRATION_COMPLETE = "registration-successful";
    private static final String LINK_NAME_SIGN_IN_COMPLETE = "sign-in-successful";
    private static final String LINK_NAME_SHARE_ADVERT_EXPIRED_DEEP_LINK = "share-advert-expired-deep-link";
    private static final String LINK_NAME_SHARE_ADVERT_DEEP_LINK = "share-advert-deep-link";
    private static final String LINK_NAME_PX_GUIDE_GET_STARTED = "px-guide-get-started";
    private static final String LINK_NAME_PX_GUIDE_FIND_CAR = "px-guide-find-car";
    private static final String LINK_NAME_PX_GUIDE_SELECT_MY_CAR = "px-guide-select-my-car";
    private static final String LINK_NAME_PX_GUIDE_CONFIRM_CAR = "px-guide-confirm-car";
    private static final String LINK_NAME_PX_GUIDE_CHANGE_DETAILS = "px-guide-change-details";
    private static final String LINK_NAME_PX_GUIDE_SEND_TO_DEALER = "px-guide-send-to-dealer";
    private static final String LINK_NAME_PX_GUIDE_TANDC_CONDITION = "px-guide-tandc-condition";
    private static final String LINK_NAME_PX_GUIDE_TANDC_CARS_VALUE = "px-guide-tandc-cars-value";
    private static final String LINK_NAME_PX_GUIDE_TANDC_HOW_CALCULATED = "px-guide-tandc-how-calculated";
    private static final String LINK_NAME_PX_GUIDE_CALL = "px-guide-call";
    private static final String LINK_NAME_PX_GUIDE_ADD_TO_MY_CAR = "px-guide-add-to-my-car";
    private static final String LINK_NAME_PX_GUIDE_LAUNCH_UPDATE_MILEAGE = "px-guide-launch-update-mileage";
    private static final String LINK_NAME_PX_GUIDE_UPDATE_MILEAGE = "px-guide-update-mileage";
    private static final String LINK_NAME_PX_ANOTHER_CAR = "px-guide-px-another-car";

    // landing
    public static LinkTrackData landingSignInOrRegister() {
        // All landing builders use the "launch" page and the standard link type. They return the
        // record for the caller to dispatch, so nothing is sent until the caller does.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SIGN_IN_OR_REGISTER, PAGE_NAME_LANDING);
    }

    public static LinkTrackData landingStartYourSearch() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, "start-your-search", PAGE_NAME_LANDING);
    }

    public static LinkTrackData startYourValuation() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, "start-your-valuation", PAGE_NAME_LANDING);
    }

    public static LinkTrackData valuationSellMyCar() {
        // Uses the same link name as the global-nav sell entry, so only the "launch" page name
        // separates this valuation-flow tap from the menu one.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SELL_MY_CAR, PAGE_NAME_LANDING);
    }

    public static LinkTrackData valuationViewSimilar() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, "valuation-view-similar", PAGE_NAME_LANDING);
    }

    public static void trackWhySignUp(EventBus eventBus) {
        // Uses "account-information" as both link name and page name, and dispatches straight away
        // instead of returning the record.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, "account-information", "account-information"));
    }

    public static void trackSEODeepLinkOpenApp(EventBus eventBus) {
        // Recorded on the landing page when the app opens from a search deep link; it is sent
        // straight away through track.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, "seo-deep-link", PAGE_NAME_LANDING));
    }

    // global nav
    public static LinkTrackData menuSignIn() {
        // Uses the same link name as the landing sign-in button. Because it goes through
        // buildGlobalNavSubMenuClick, it gets the navigation type, the global-nav page and the
        // left-nav position.
        return buildGlobalNavSubMenuClick(LINK_NAME_SIGN_IN_OR_REGISTER);
    }

    public static LinkTrackData globalNavSubMenu(NavigationRoute route) {
        // Starts empty, so a route with no case below still produces a record, with an empty link
        // name. A null route throws NullPointerException at the switch.
        String linkName = "";
        switch (route) {
            case SEARCH_CARS:
                linkName = LINK_NAME_CARS;
                break;
            case SEARCH_BIKES:
                linkName = LINK_NAME_BIKES;
                break;
            case SEARCH_VANS:
                linkName = LINK_NAME_VANS;
                break;
            case DEALERS:
                linkName = LINK_NAME_DEALERS_NEAR_ME;
                break;
            case SAVED_CARS:
                linkName = LINK_NAME_SAVED_CARS;
                break;
            case SAVED_BIKES:
                linkName = LINK_NAME_SAVED_BIKES;
                break;
            case SAVED_VANS:
                linkName = LINK_NAME_SAVED_VANS;
                break;
            // The car and bike saved-search routes map to the same link name, so this record alone
            // cannot split them.
            case SAVED_CAR_SEARCHES:
                linkName = LINK_NAME_SAVED_SEARCHES;
                break;
            case SAVED_BIKE_SEARCHES:
                linkName = LINK_NAME_SAVED_SEARCHES;
                break;
            case SELL_MY_CAR:
                linkName = LINK_NAME_SELL_MY_CAR;
                break;
            case MANAGE_MY_AD:
                linkName = LINK_NAME_MANAGE_MY_ADS;
                break;
            case MANAGE_ALERTS:
                linkName = LINK_NAME_MANAGE_ALERTS;
                break;
        }
        // Every route shares the same page, type and position through the common builder; only the
        // link name varies.
        return buildGlobalNavSubMenuClick(linkName);
    }

    public static LinkTrackData openVehicleCheck() {
        // The vehicle-check menu entry has no constant of its own; the literal name is passed to
        // the shared global-nav builder.
        return buildGlobalNavSubMenuClick("vehicle-check");
    }

    public static LinkTrackData openAbout() {
        return buildGlobalNavSubMenuClick(LINK_NAME_ABOUT);
    }

    public static LinkTrackData autoTraderMagazine() {
        // The magazine link is recorded as a standard link on the about page, not through the
        // global-nav builder, so it carries no left-nav position.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, "magazine", PAGE_NAME_ABOUT);
    }

    public static LinkTrackData signOutPrompt(boolean signOut) {
        // Both answers in the sign-out dialog are recorded. The "sign-out-lightbox" position
        // separates these taps from other global-nav links that share the page.
        String linkName = signOut ? "sign-out" : "cancel";

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, linkName, PAGE_NAME_GLOBAL_NAV);
        linkTrackData.setLinkPosition("sign-out-lightbox");
        return linkTrackData;
    }

    // about

    public static void trackHelp(EventBus eventBus) {
        // The help, safety and email links on the about page are dispatched at once and differ
        // only by link name.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_HELP, PAGE_NAME_ABOUT));
    }

    public static void trackSafetyAndSecurity(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SAFETY_AND_SECURITY_CENTRE, PAGE_NAME_ABOUT));
    }

    public static void trackEmailUs(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_EMAIL_OUR_DEV_TEAM, PAGE_NAME_ABOUT));
    }

    public static LinkTrackData yourThoughts() {
        // The terms, privacy and thoughts links below return records on the about page for the
        // caller to dispatch.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_YOUR_THOUGHTS, PAGE_NAME_ABOUT);
    }

    public static LinkTrackData termsOfUse() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_TERMS_OF_USE, PAGE_NAME_ABOUT);
    }

    public static LinkTrackData privacyPolicy() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PRIVACY_POLICY, PAGE_NAME_ABOUT);
    }

    public static LinkTrackData betaTester() {
        // Passes the literal "about", which matches PAGE_NAME_ABOUT, so this record groups with
        // the other about-page links.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_BECOME_BETA_TESTER, "about");
    }

    public static LinkTrackData signIn() {
        // The sign-in and forgotten-password taps share the sign-in page, and the sign-up tap uses
        // the register page.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SIGN_IN, PAGE_NAME_MY_AUTOTRADER_SIGN_IN);
    }

    public static LinkTrackData forgottenPassword() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_FORGOTTEN_PASSWORD, PAGE_NAME_MY_AUTOTRADER_SIGN_IN);
    }

    public static LinkTrackData register() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SIGN_UP, PAGE_NAME_MY_AUTOTRADER_REGISTER);
    }

    public static LinkTrackData resetPassword() {
        // The reset tap is recorded on the forgotten-password page, one level below
        // "my-at:sign-in".
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_RESET_PASSWORD, PAGE_NAME_MY_AUTOTRADER_SIGN_IN_FORGOTTEN_PASSWORD);
    }

    public static void trackTipsForSellersTab(EventBus eventBus) {
        // The two safety-tips tabs share the "about:safety" page and differ only by link name.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SAFETY_TIPS_FOR_SELLERS, PAGE_NAME_SAFETY_ABOUT));
    }

    public static void trackTipsForBuyersTab(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SAFETY_TIPS_FOR_BUYERS, PAGE_NAME_SAFETY_ABOUT));
    }

    public static LinkTrackData safetyAndSecurityInsuranceCategories() {
        // Returned rather than sent; it is recorded on the same safety page as the tabs.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_INSURANCE_CATEGORIES, PAGE_NAME_SAFETY_ABOUT);
    }

    public static LinkTrackData myATManualRefresh(NavigationRoute route) {
        // The page comes from getMyATPageNameFromNavRoute, so a refresh on SAVED_CARS becomes
        // "my-at:saved-cars". The pull-down kind records the gesture rather than a tap.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_PULL_DOWN, LINK_NAME_MY_AUTOTRADER_MANUAL_SYNC, getMyATPageNameFromNavRoute(route));
    }

    public static void trackGarageDeleteConfirm(EventBus eventBus, NavigationRoute route) {
        // The route chooses the my-at sub-page. A route not listed in getMyATPageNameFromNavRoute
        // gives plain "my-at", and a null route throws there.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_MY_AUTOTRADER_DELETE_YES, getMyATPageNameFromNavRoute(route)));
    }

    public static void trackGarageDeleteCancel(EventBus eventBus, NavigationRoute route) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_MY_AUTOTRADER_DELETE_NO, getMyATPageNameFromNavRoute(route)));
    }

    public static void trackGarageSignIn(EventBus eventBus, NavigationRoute route) {
        // Reuses the sign-in-or-register link name, with the page taken from the current my-at
        // screen instead of the landing page.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SIGN_IN_OR_REGISTER, getMyATPageNameFromNavRoute(route)));
    }

    public static void trackStartCompareButton(EventBus eventBus, NavigationRoute route) {
        // Entering compare selection is a separate record from running the comparison below, which
        // also carries the item count.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SELECT_COMPARE, getMyATPageNameFromNavRoute(route)));
    }

    public static void trackCompare(EventBus eventBus, NavigationRoute route, int numberOfItemsToCompare) {
        // Run-compare is recorded on the page of the route it started from, e.g. SAVED_VANS gives
        // "my-at:saved-vans".
        LinkTrackData trackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_MY_AUTOTRADER_RUN_COMPARE, getMyATPageNameFromNavRoute(route));
        // The count is attached only to this record; comparing 3 vehicles sets 3. No range check
        // is done here, so zero or negative values pass through as given.
        trackData.setNumberOfItems(numberOfItemsToCompare);
        track(eventBus, trackData);
    }

    public static void trackCompareHighlight(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_HIGHLIGHT_DIFFERENCES, PAGE_NAME_COMPARE);
        // Highlight and view-ad on the compare screen both carry the "footer" position on
        // "my-at:compare".
        linkTrackData.setLinkPosition("footer");
        track(eventBus, linkTrackData);
    }

    public static LinkTrackData compareViewAd() {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_COMPARE_VIEW_AD, PAGE_NAME_COMPARE);
        linkTrackData.setLinkPosition("footer");
        return linkTrackData;
    }

    public static LinkTrackData savedSearchRun(boolean isAlertsEnabled) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SAVED_SEARCH_RUN_SEARCH, PAGE_NAME_MY_AUTOTRADER_SAVED_SEARCHES);

        // The flag is set only when true; otherwise the record keeps whatever default
        // LinkTrackData has for it.
        if (isAlertsEnabled) {
            linkTrackData.setAlertsEnabled(true);
        }

        return linkTrackData;
    }

    public static void trackSearchFormSavedSearches(EventBus eventBus, Channel channel) {
        // A null channel falls back to "cars", which gives the page "cars:search:known:form".
        String channelName = channel != null ? channel.getPluralisedName() : "cars";
        String pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_FORM;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SAVED_SEARCHES, pageName);
        linkTrackData.setLinkPosition("search-form");
        track(eventBus, linkTrackData);
    }

    public static LinkTrackData resetSearchForm(String pageName) {
        // The caller supplies the full page name, so the same reset record serves any search form.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_RESET_SEARCH, pageName);
        linkTrackData.setLinkPosition("search-form");
        return linkTrackData;
    }

    public static LinkTrackData runSearch(String pageName, boolean isDealerNameSearch) {
        // The dealer-name flag changes both the link name and the position. A dealer search gives
        // "search-dealers" at "dealer-search-form"; any other gives "search" at "search-form",
        // both on the caller's page.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, isDealerNameSearch ? LINK_NAME_SEARCH_DEALERS : LINK_NAME_SEARCH, pageName);
        linkTrackData.setLinkPosition(isDealerNameSearch ? "dealer-search-form" : "search-form");
        return linkTrackData;
    }

    public static LinkTrackData searchResultsClick(Channel channel) {
        // A channel whose pluralised name is "vans" gives "vans:search:known:results"; null gives
        // the cars page.
        String channelName = channel != null ? channel.getPluralisedName() : "cars";
        String pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS;

        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_VIEW_AD, pageName);
    }

    public static LinkTrackData featuredDealerSearchResultsClick(Channel channel) {
        String channelName = channel != null ? channel.getPluralisedName() : "cars";
        // Featured-dealer results use an "mfd-results" segment instead of "results", e.g.
        // "cars:search:known:mfd-results".
        String pageName = channelName + ":search:known:mfd-results";

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_VIEW_AD, pageName);
        // The source id "2" is what separates this click from the ordinary results click, which
        // sets no source id.
        linkTrackData.setSourceId("2");
        return linkTrackData;
    }

    /**
     * Builds the save-vehicle click for the search results and dealer stock lists. The page name
     * depends on which route is shown; for example, SEARCH_CARS gives
     * "cars:search:known:results". A null route throws at the switch.
     */
    public static LinkTrackData saveAdvertFromSearchResults(NavigationRoute route) {
        String pageName = "";
        switch (route) {
            // A route not listed here leaves the page name empty.
            case SEARCH_VANS:
                pageName = "vans" + ":" + PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS;
                break;
            case SEARCH_CARS:
                pageName = "cars" + ":" + PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS;
                break;
            case SEARCH_BIKES:
                pageName = "bikes" + ":" + PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS;
                break;
            // The dealer stock routes use the dealer-stock segment instead of the results segment,
            // e.g. DEALER_STOCK_VANS gives "vans:search:dealer-stock".
            case DEALER_STOCK_BIKES:
                pageName = "bikes" + ":search:dealer-stock";
                break;
            case DEALER_STOCK_CARS:
                pageName = "cars" + ":search:dealer-stock";
                break;
            case DEALER_STOCK_VANS:
                pageName = "vans" + ":search:dealer-stock";
                break;
        }
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SAVE_VEHICLE, pageName);
    }

    public static LinkTrackData saveSearchConfirm() {
        // Recorded on the my-at save-search step, and positioned in the save-this-search lightbox.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SAVE_SEARCH, PAGE_NAME_MY_AUTOTRADER_SIGN_IN_SAVE_SEARCH);
        linkTrackData.setLinkPosition("save-this-search-lightbox");
        return linkTrackData;
    }

    public static LinkTrackData saveSearch() {
        // Unlike the channel-aware results builders, the page here has no channel prefix, so it is
        // plain "search:known:results".
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SAVE_THIS_SEARCH,
                PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS);
        linkTrackData.setLinkPosition("nav-bar");
        return linkTrackData;
    }

    public static LinkTrackData refineSearch(NavigationRoute route) {
        // There are three possible pages. A null route gives "launch", DEALERS gives
        // "cars:near-me:list", and any other route gives "search:known:results" with no channel
        // prefix.
        String refineSearchPageName = "launch";

        if (route != null) {
            refineSearchPageName = PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS;
        }

        // This test runs after the previous one, so it overrides the results page for DEALERS. The
        // null check is repeated because equals is called on route.
        if (route != null && route.equals(NavigationRoute.DEALERS)) {
            refineSearchPageName = PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_LIST;
        }

        // Uses the navigation link type, like the global menu entries, and the "nav-bar" position
        // shared with saveSearch.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_NAV,
                LINK_TYPE_CLICK,
                LINK_NAME_REFINE_SEARCH,
                refineSearchPageName);
        linkTrackData.setLinkPosition("nav-bar");
        return linkTrackData;
    }

    public static void trackManufacturerApproved(EventBus eventBus) {
        // The page is fixed to the cars ad view, whatever channel the advert belongs to.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_MANUFACTURER_APPROVED, "cars:search:ad-view"));
    }

    public static void trackWriteOff(EventBus eventBus, String writeOffCategory) {
        // The category is appended after "cat-", so a category "B" gives "cat-B". Java string
        // concatenation turns a null category into "cat-null". The page has no channel prefix.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                "cat-" + writeOffCategory,
                PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW));
    }

    public static void trackSafetyAndSecurityFromFPA(EventBus eventBus, FullPageAd fullPageAd) {
        // getChannelFromFPA falls back to "cars" for a null ad or channel, so ad-view pages built
        // this way always have a channel segment.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                "visit-our-safety-and-security-centre",
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW));
    }

    public static LinkTrackData openGallery(String channelName) {
        // The caller passes the channel segment itself, so this builder has none of the "cars"
        // fallback that the FPA-based builders get.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_OPEN_GALLERY, channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);
    }

    public static void trackMoreFromThisDealer(EventBus eventBus, FullPageAd fullPageAd) {
        // The more-from-dealer, tech-specs and reviews taps differ only by link name on the ad's
        // channel ad-view page.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MORE_FROM_DEALER,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW));
    }

    public static void trackTechSpecsFromFPA(EventBus eventBus, FullPageAd fullPageAd) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_TECH_SPECS,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW));
    }

    public static void trackReadReviewsFromFPA(EventBus eventBus, FullPageAd fullPageAd) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SEE_REVIEWS,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW));
    }

    public static LinkTrackData callDealerFromFPA(boolean showFullNumber, FullPageAd fullPageAd) {
        // Revealing the full number and dialling are recorded under the leads type with different
        // link names.
        String linkName = showFullNumber ? LINK_NAME_SHOW_FULL_NUMBER : LINK_NAME_CALL;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                linkName,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);
        // Both ids come from helpers that accept a null ad. The advert id becomes an empty string,
        // and the dealer id comes from TrackingUtil given a null dealer.
        linkTrackData.setDealerId(getDealerIdForTracking(fullPageAd));
        linkTrackData.setAdvertId(getAdvertId(fullPageAd));
        return linkTrackData;
    }

    public static LinkTrackData callDealerFromDealerStock(Dealer dealer, Channel channel, boolean showFullNumber) {
        // A null channel falls back to "cars", so the page defaults to "cars:search:dealer-stock".
        String channelName = channel != null ? channel.getPluralisedName() : "cars";
        String linkName = showFullNumber ? LINK_NAME_SHOW_FULL_NUMBER : LINK_NAME_CALL;
        String pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_DEALER_STOCK;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                linkName,
                pageName);

        // Only the dealer id is attached; dealer-stock call records carry no advert id.
        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        return linkTrackData;
    }

    public static void trackShowDealerOnMap(EventBus eventBus, FullPageAd fullPageAd) {
        // The FPA overload takes the channel and both ids from the ad, and tolerates a null ad
        // through the helpers.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_MAP,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);

        linkTrackData.setDealerId(getDealerIdForTracking(fullPageAd));
        linkTrackData.setAdvertId(getAdvertId(fullPageAd));
        track(eventBus, linkTrackData);
    }

    public static void trackShowDealerOnMap(EventBus eventBus, Dealer dealer) {
        // The Dealer overload fixes the page to the cars dealer stock page and sets only the
        // dealer id.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_MAP,
                "cars:search:dealer-stock");

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        track(eventBus, linkTrackData);
    }

    public static LinkTrackData emailDealer(ContactDetails contactDetails, String advertId, ViewOrigin viewOrigin) {
        // The list-view flag is fixed to false, so a NEAR_ME origin falls through to
        // "cars:search:dealer-stock".
        String pageName = getPageNameFromViewOrigin(viewOrigin, false);

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_EMAIL_SELLER,
                pageName);

        // The dealer and advert ids are both read from contactDetails, so contactDetails must be
        // non-null or this line throws.
        linkTrackData.setDealerId(getDealerIdForTracking(contactDetails.getDealer()));
        linkTrackData.setAdvertId(contactDetails.getAdvertId());
        return linkTrackData;
    }

    public static LinkTrackData callFromMap(Dealer dealer, String advertId, ViewOrigin viewOrigin, boolean isListView) {
        // The list-view flag reaches getPageNameFromViewOrigin. For NEAR_ME, true gives
        // "cars:near-me:map" and false gives "cars:search:dealer-stock"; other origins ignore it.
        String pageName = getPageNameFromViewOrigin(viewOrigin, isListView);

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_CALL,
                pageName);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        linkTrackData.setAdvertId(advertId);
        return linkTrackData;
    }

    public static LinkTrackData directionsFromMap(Dealer dealer, String advertId, ViewOrigin viewOrigin, boolean isListView) {
        // The page is chosen the same way as in callFromMap; only the link name differs.
        String pageName = getPageNameFromViewOrigin(viewOrigin, isListView);

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_DIRECTIONS,
                pageName);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        linkTrackData.setAdvertId(advertId);
        return linkTrackData;
    }

    public static void trackReview(EventBus eventBus, OwnerReviewsWrapper ownerReviewsWrapper) {
        // A null wrapper falls back to the cars channel. A ":reviews" suffix follows the ad view,
        // e.g. "cars:search:ad-view:reviews".
        String pageName = ownerReviewsWrapper != null ? ownerReviewsWrapper.getChannel() : Channel.CARS.getPluralisedName();
        pageName += ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW + ":reviews";

        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_READ_REVIEW,
                pageName));
    }

    public static LinkTrackData runAVehicleCheck(Channel channel) {
        LinkTrackData trackData;

        // With a channel, both the link name and the page embed it; a vans channel gives
        // "check-this-vans-history" on "vans:search:ad-view". Without one, the record is the
        // generic start-check on the cars vehicle-check home page.
        if (channel != null) {
            String channelName = channel.getPluralisedName();
            trackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                    LINK_TYPE_CLICK,
                    "check-this-" + channelName + "-history",
                    channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);
        } else {
            trackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                    LINK_TYPE_CLICK,
                    LINK_NAME_START_CHECK,
                    "cars:motoring-products:vehicle-check:home");
        }

        return trackData;
    }

    public static LinkTrackData saveAdvertFromFPA(FullPageAd fullPageAd) {
        // Save and remove on the ad view share the "toolbar" position and differ only by link
        // name.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SAVE_VEHICLE,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);
        linkTrackData.setLinkPosition("toolbar");
        return linkTrackData;
    }

    public static LinkTrackData removeAdvertFromFPA(FullPageAd fullPageAd) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_REMOVE_SAVED_VEHICLE,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);
        linkTrackData.setLinkPosition("toolbar");
        return linkTrackData;
    }

    public static void trackCompareOnFPA(EventBus eventBus, FullPageAd fullPageAd) {
        // Compare on the ad view sets no position, unlike the toolbar save, remove and share
        // records.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_COMPARE,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW));
    }

    public static void trackShareOnFPA(EventBus eventBus, FullPageAd fullPageAd) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SHARE,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);
        linkTrackData.setLinkPosition("toolbar");
        track(eventBus, linkTrackData);
    }

    public static LinkTrackData sendDealerEmail(String dealerId, String advertId) {
        // The email-sent page has no channel prefix. Both ids are the caller's strings, passed
        // through without TrackingUtil.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_EMAIL_SELLER,
                PAGE_NAME_SEARCH_EXPERIENCE_DEALER_EMAIL);
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        return linkTrackData;
    }

    public static LinkTrackData directions(Referrer referrer, Dealer dealer, ContactDetails contactDetails, SearchCriteria searchCriteria) {
        // The channel falls back to cars when there are no criteria or the criteria have no
        // channel. Only the FULL_PAGE_AD case uses it; the dealer-stock cases are always prefixed
        // "cars".
        Channel channel = (searchCriteria != null && searchCriteria.getChannel() != null) ? searchCriteria.getChannel() : Channel.CARS;
        String channelName = channel.getPluralisedName();
        String pageName = "";

        // NEAR_ME and DEALER_STOCK_PAGE share one page. A referrer with no case leaves the page
        // empty, and a null referrer throws at the switch.
        switch (referrer) {
            case NEAR_ME:
            case DEALER_STOCK_PAGE:
                pageName = "cars" + ":" + PAGE_NAME_SEARCH_EXPERIENCE_DEALER_STOCK;
                break;
            case FULL_PAGE_AD:
                pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW;
                break;
            case DEALER_MAP_VIEW:
                // The map view adds a ":map" suffix, giving "cars:search:dealer-stock:map".
                pageName = "cars" + ":" + PAGE_NAME_SEARCH_EXPERIENCE_DEALER_STOCK + ":map";
                break;
        }

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_DIRECTIONS,
                pageName);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));

        // The advert id is optional here; without contact details the record carries only the
        // dealer id.
        if (contactDetails != null) {
            linkTrackData.setAdvertId(contactDetails.getAdvertId());
        }

        return linkTrackData;
    }

    public static LinkTrackData dealerWebsiteFromFPA(Dealer dealer, FullPageAd fullPageAd, ViewOrigin viewOrigin) {
        // The page comes from the view origin with list view off. The advert id is set only when
        // an ad is given.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_WEBSITE,
                getPageNameFromViewOrigin(viewOrigin, false));

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));

        if (fullPageAd != null) {
            linkTrackData.setAdvertId(fullPageAd.getAdvertId());
        }
        return linkTrackData;
    }

    public static LinkTrackData viewWebsiteFromDealerStock(Dealer dealer, Channel channel) {
        // The channel rule is the same as in the other dealer-stock builders: null gives the cars
        // page.
        String channelName = channel != null ? channel.getPluralisedName() : "cars";
        String pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_DEALER_STOCK;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_WEBSITE,
                pageName);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        return linkTrackData;
    }

    public static LinkTrackData viewWebsiteFromNearMe(Dealer dealer, boolean isListView) {
        // List view maps to "cars:near-me:list" and map view to "cars:near-me:map".
        String pageName = isListView ? PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_LIST : PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_MAP;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_WEBSITE,
                pageName);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        return linkTrackData;
    }

    public static LinkTrackData reportBadAd(String channelName) {
        // As with openGallery, the caller supplies the channel segment directly.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_REPORT_BAD_AD, channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW);
    }

    public static void trackDealerStockViewStockChange(EventBus eventBus, Channel channel, boolean nationWideStockChecked) {
        String channelName = channel != null ? channel.getPluralisedName() : "cars";

        // The switch's new state picks the name: checked gives "nationwide-stock", unchecked gives
        // "local-stock". Both are recorded on the channel's dealer stock page.
        String linkName = nationWideStockChecked ? LINK_NAME_NATIONWIDE_STOCK : LINK_NAME_LOCAL_STOCK;
        String pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_DEALER_STOCK;
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                pageName));
    }

    public static LinkTrackData runNearMeSearch() {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SEARCH,
                PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_SEARCH_FORM);

        linkTrackData.setLinkPosition("search-form");
        return linkTrackData;
    }

    public static void trackToggleNearMeView(EventBus eventBus, boolean isListView) {
        // The link name names the view being switched to, while the page names the other view.
        // Switching to list gives "list-view-dealers" on "cars:near-me:map".
        String linkName = isListView ? LINK_NAME_LIST_VIEW_DEALERS : LINK_NAME_MAP_VIEW_DEALERS;
        String pageName = isListView ? "cars:near-me:map" : "cars:near-me:list";
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, linkName, pageName));
    }

    public static LinkTrackData addPins() {
        // Adding more dealer pins is always recorded on the map page.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_ADD_MORE_DEALERS,
                PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_MAP);
    }

    public static LinkTrackData dealerStockFromNearMePinInfo(Dealer dealer) {
        // A tap on a map pin's stock link has its own link name, "pin-view-stock", separate from
        // nearMeViewStock.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_PIN_VIEW_STOCK,
                PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_MAP);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        return linkTrackData;
    }

    public static LinkTrackData nearMeListCall(Dealer dealer) {
        // The near-me list call and directions records are leads on the list page and carry only a
        // dealer id.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_CALL,
                PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_LIST);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        return linkTrackData;
    }

    public static LinkTrackData nearMeListDirections(Dealer dealer) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS,
                LINK_TYPE_CLICK,
                LINK_NAME_DIRECTIONS,
                PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_LIST);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        return linkTrackData;
    }

    public static LinkTrackData nearMeViewStock(Dealer dealer, boolean isListView) {
        // The view-stock page follows the current near-me view, list or map.
        String pageName = isListView ? PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_LIST : PAGE_NAME_SEARCH_EXPERIENCE_NEAR_ME_MAP;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_STOCK,
                pageName);

        linkTrackData.setDealerId(getDealerIdForTracking(dealer));
        return linkTrackData;
    }

    public static LinkTrackData mobileFeaturedDealerStock(String dealerId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_STOCK,
                "cars:mfd-stock");

        // The dealer id is the caller's string and is not passed through TrackingUtil.
        linkTrackData.setDealerId(dealerId);
        // A list id of "3" goes with the "cars:mfd-stock" page; no other builder here sets a list
        // id.
        linkTrackData.setListId("3");

        return linkTrackData;
    }

    public static LinkTrackData savedVPC() {
        // Saved checks and help are recorded on "motoring-services:vehicle-check:home". Viewing a
        // saved report uses a cars motoring-products page.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SAVED_CHECKS,
                "motoring-services:vehicle-check:home");
    }

    public static LinkTrackData viewSavedVPCReport() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_CHECK,
                "cars:motoring-products:vehicle-check:view-saved");
    }

    public static LinkTrackData vpcHelp() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VPC_HELP,
                "motoring-services:vehicle-check:home");
    }

    public static LinkTrackData vpcBuyCheck(boolean isOpeningStolenLightbox) {
        // The buy tap is recorded on the stolen page when it opens the stolen lightbox and on the
        // summary page otherwise, always under the motoring-products type.
        String pageName = isOpeningStolenLightbox ? "motoring-products:vehicle-check:stolen" : "motoring-products:vehicle-check:summary";

        return new LinkTrackData(LINK_TYPE_MOTORING_PRODUCTS,
                LINK_TYPE_CLICK,
                LINK_NAME_VPC_BUY,
                pageName);
    }

    public static void trackVpcResultsCheckList(EventBus eventBus) {
        // Whats-in-the-check has two records. This one uses the report page and is sent at once;
        // trackVpcLandingCheckList returns the home-page form for the caller.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VPC_WHATS_IN_THE_CHECK,
                "motoring-services:vehicle-check:your-report"));
    }

    public static LinkTrackData trackVpcLandingCheckList() {
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VPC_WHATS_IN_THE_CHECK,
                "motoring-services:vehicle-check:home");
    }

    public static void trackVPCReportSuccess(EventBus eventBus) {
        // Success and failure share the summary page and the motoring-products type, and differ
        // only by link name.
        track(eventBus, new LinkTrackData(LINK_TYPE_MOTORING_PRODUCTS,
                LINK_TYPE_CLICK,
                LINK_NAME_VPC_BUY_SUCCESS,
                "motoring-products:vehicle-check:summary"));
    }

    public static void trackVPCReportFail(EventBus eventBus) {
        // Delegates to vpcReportFail, so the dispatched and returned forms of the failure record
        // stay identical.
        track(eventBus, vpcReportFail());
    }

    public static LinkTrackData vpcReportFail() {
        return new LinkTrackData(LINK_TYPE_MOTORING_PRODUCTS,
                LINK_TYPE_CLICK,
                LINK_NAME_VPC_BUY_FAILURE,
                "motoring-products:vehicle-check:summary");
    }

    public static LinkTrackData emailVPCReport() {
        // Emailing results is recorded on the same report page as trackVpcResultsCheckList.
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VPC_EMAIL_RESULTS,
                "motoring-services:vehicle-check:your-report");
    }

    public static LinkTrackData resendVerificationEmail() {
        // Both email-verification prompt links use the "notification" position on the not-verified
        // alerts page.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_EMAIL_VERIFICATION_RESEND_VERIFICATION_EMAIL,
                PAGE_NAME_ALERT_NOTIFICATIONS);
        linkTrackData.setLinkPosition("notification");
        return linkTrackData;
    }

    public static LinkTrackData notRightNow() {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_EMAIL_VERIFICATION_NOT_NOW,
                PAGE_NAME_ALERT_NOTIFICATIONS);
        linkTrackData.setLinkPosition("notification");
        return linkTrackData;
    }

    public static void trackSavedSearchNotificationView(EventBus eventBus) {
        // Notification records use the auto-link type and an empty page name. The view kind marks
        // a shown notification, while the saved-search click below uses the click kind.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_AUTO_LINK,
                LINK_TYPE_VIEW,
                LINK_NAME_NOTIFICATION_ALERT_VIEW_SAVED_SEARCHES,
                "");

        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackSavedSearchNotificationClick(EventBus eventBus) {
        // Only saved-search notifications have a click record here; message and URL notifications
        // are recorded only when shown.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_AUTO_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_NOTIFICATION_ALERT_CLICK_SAVED_SEARCHES,
                "");

        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackMessageNotificationView(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_AUTO_LINK,
                LINK_TYPE_VIEW,
                LINK_NAME_NOTIFICATION_ALERT_VIEW_MESSAGE,
                "");

        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackUrlNotificationView(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_AUTO_LINK,
                LINK_TYPE_VIEW,
                LINK_NAME_NOTIFICATION_ALERT_VIEW_URL,
                "");

        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackRateAppRateNow(EventBus eventBus) {
        // The rate-app links use "rate-app" as both page name and position, and differ only by
        // link name.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_RATE_APP_RATE_NOW,
                PAGE_NAME_RATE_APP);

        linkTrackData.setLinkPosition(PAGE_NAME_RATE_APP);
        track(eventBus, linkTrackData);
    }

    public static void trackRateAppRemindLater(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_RATE_APP_REMIND_LATER,
                PAGE_NAME_RATE_APP);

        linkTrackData.setLinkPosition(PAGE_NAME_RATE_APP);
        track(eventBus, linkTrackData);
    }
    public static void trackRateAppNever(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_RATE_APP_DONT_ASK_AGAIN,
                PAGE_NAME_RATE_APP);

        linkTrackData.setLinkPosition(PAGE_NAME_RATE_APP);
        track(eventBus, linkTrackData);
    }

    public static void trackMyCarDialogValueMyCar(EventBus eventBus) {
        // The my-car prompt links also use the rate-app page and position, so only their link
        // names separate them from the rate-app dialog.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_CAR_DIALOG_VALUE_MY_CAR,
                PAGE_NAME_RATE_APP);

        linkTrackData.setLinkPosition(PAGE_NAME_RATE_APP);
        track(eventBus, linkTrackData);
    }

    public static void trackMyCarDialogNoThanks(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_CAR_DIALOG_NO_THANKS,
                PAGE_NAME_RATE_APP);

        linkTrackData.setLinkPosition(PAGE_NAME_RATE_APP);
        track(eventBus, linkTrackData);
    }

    public static void trackMyCarDialogRemindMeLater(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_CAR_DIALOG_REMIND_ME_LATER,
                PAGE_NAME_RATE_APP);

        linkTrackData.setLinkPosition(PAGE_NAME_RATE_APP);
        track(eventBus, linkTrackData);
    }

    public static void trackMyCarViewNow(EventBus eventBus) {
        // Recorded on the my-car home page without the ext-reg variant.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VIEW_MY_CAR,
                PAGE_NAME_MY_CAR));
    }

    public static LinkTrackData myCarFindDetails(boolean isExternalReg) {
        // getMyCarPageName adds ":ext-reg" when isExternalReg is true, giving "my-at:my-car:home"
        // or "my-at:my-car:home:ext-reg".
        return new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_CAR_FIND_DETAILS,
                getMyCarPageName(PAGE_NAME_MY_CAR, isExternalReg));
    }

    public static void trackThisIsMyCar(EventBus eventBus, boolean isManualEntry, boolean isExternalReg) {
        // Manual entry and registration lookup share one link name and differ by page. With
        // isExternalReg, each gains the suffix, e.g. "my-at:my-car:manual-entry:ext-reg".
        String pageName = isManualEntry ? "my-at:my-car:manual-entry" : "my-at:my-car:is-this-your-car?";
        track(eventBus, new LinkTrackData(
                LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_CAR_IS_THIS_MY_CAR,
                getMyCarPageName(pageName, isExternalReg)));
    }

    public static void trackChangeDetails(EventBus eventBus, boolean isExternalReg) {
        // Recorded on the same is-this-your-car page as the lookup confirmation above, with the
        // same ext-reg rule.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_CHANGE_DETAILS_IS_MY_CAR,
                getMyCarPageName("my-at:my-car:is-this-your-car?", isExternalReg)));
    }

    public static void trackMyCarRemoveCar(EventBus eventBus, boolean isYes, boolean isExternalReg) {
        // Yields "delete-my-car-yes" or "delete-my-car-no" on the car profile page.
        String linkName = isYes ? "yes" : "no";
        linkName = LINK_NAME_MY_CAR_REMOVE_CAR_PROMPT + linkName;
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                getMyCarPageName("my-at:my-car:car-profile", isExternalReg)));
    }

    public static void trackEditImage(EventBus eventBus, boolean isExternalReg) {
        // The literal matches PAGE_NAME_MY_AUTOTRADER_MY_CAR_PROFILE, so these car-profile links
        // share a page with the edit-title and mileage records.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_CAR_EDIT_IMAGE,
                getMyCarPageName("my-at:my-car:car-profile", isExternalReg)));
    }

    public static void trackMyCarSellThisCar(EventBus eventBus, boolean isExternalReg) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_CAR_SELL_THIS_CAR,
                getMyCarPageName("my-at:my-car:car-profile", isExternalReg)));
    }

    public static void trackValuationInfo(EventBus eventBus, boolean isExternalReg) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_VALUATION_INFO,
                getMyCarPageName("my-at:my-car:car-profile", isExternalReg)));
    }

    public static void trackManageReminders(EventBus eventBus, boolean isExternalReg) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MANAGE_REMINDERS,
                getMyCarPageName("my-at:my-car:car-profile", isExternalReg)));
    }

    public static void track30DayReminderToggle(EventBus eventBus, String swipeDirection, boolean isExternalReg) {
        // Only the exact string "left" counts as activate. Any other value, including "LEFT",
        // becomes deactivate, and a null direction throws. "left" gives
        // "manage-reminders-30days-activate".
        swipeDirection = swipeDirection.equals("left") ? "activate" : "deactivate";
        String linkName = LINK_NAME_REMINDERS_30DAYS + swipeDirection;
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                getMyCarPageName("my-at:my-car:manage-reminders", isExternalReg)));
    }

    public static void track7DayReminderToggle(EventBus eventBus, String swipeDirection, boolean isExternalReg) {
        // Uses the same mapping as the 30-day toggle; "right" gives
        // "manage-reminders-7days-deactivate".
        swipeDirection = swipeDirection.equals("left") ? "activate" : "deactivate";
        String linkName = LINK_NAME_REMINDERS_7DAYS + swipeDirection;
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                getMyCarPageName("my-at:my-car:manage-reminders", isExternalReg)));
    }

    public static void track1DayReminderToggle(EventBus eventBus, String swipeDirection, boolean isExternalReg) {
        // Uses the same mapping; "left" gives "manage-reminders-1day-activate" on the
        // manage-reminders page.
        swipeDirection = swipeDirection.equals("left") ? "activate" : "deactivate";
        String linkName = LINK_NAME_REMINDERS_1DAY + swipeDirection;

        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                getMyCarPageName("my-at:my-car:manage-reminders", isExternalReg)));
    }

    public static void trackAddMyCar(EventBus eventBus, boolean isFromCarProfile, boolean isExternalReg) {
        // Add-another-car can come from the profile or the list. Either page may take the
        // ":ext-reg" suffix, and the position is always the toolbar.
        String pageName = isFromCarProfile ? PAGE_NAME_MY_AUTOTRADER_MY_CAR_PROFILE : PAGE_NAME_MY_AUTOTRADER_MY_CAR_LIST;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_ADD_ANOTHER_CAR,
                getMyCarPageName(pageName, isExternalReg));

        linkTrackData.setLinkPosition("toolbar");
        track(eventBus, linkTrackData);
    }

    public static void trackSaveAndContinue(EventBus eventBus, boolean isExternalReg) {
        // Recorded on the set-reminders page, with the ext-reg suffix when asked for.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SAVE_AND_CONTINUE_REMINDERS,
                getMyCarPageName(PAGE_NAME_MY_AUTOTRADER_MY_CAR_SET_REMINDERS, isExternalReg)));
    }

    public static void trackChangeTitle(EventBus eventBus, Boolean isExternalReg, boolean cancelled) {
        // The Boolean flag is unboxed when passed to getMyCarPageName, so it must not be null. The
        // link name gets ":ok" or ":cancel", e.g. "edit-car-name:cancel".
        String linkName = cancelled ? ":cancel" : ":ok";
        linkName = LINK_NAME_EDIT_CAR_NAME + linkName;
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, linkName, getMyCarPageName(PAGE_NAME_MY_AUTOTRADER_MY_CAR_PROFILE, isExternalReg)));
    }

    public static void trackChangeMileage(EventBus eventBus, Boolean isExternalReg, boolean cancelled) {
        String linkName = cancelled ? ":cancel" : ":ok";
        // Follows the same pattern as trackChangeTitle; a confirmed edit gives "edit-mileage:ok"
        // on the car profile page.
        linkName = LINK_NAME_EDIT_MILEAGE + linkName;
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, linkName, getMyCarPageName(PAGE_NAME_MY_AUTOTRADER_MY_CAR_PROFILE, isExternalReg)));
    }

    public static void trackCarCondition(EventBus eventBus, Boolean isExternalReg) {
        // This overload takes only the bus and the flag and records the my-car condition link. The
        // overload with dealer and advert ids records the part-exchange terms link.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_CAR_CONDITION_LINK, getMyCarPageName(PAGE_NAME_MY_AUTOTRADER_MY_CAR_PROFILE, isExternalReg)));
    }

    public static void trackExtRegFindDetails(EventBus eventBus) {
        // Both ext-reg prompt links use the fixed "my-at:my-car:home:ext-reg" page rather than
        // getMyCarPageName.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_EXT_REG_FIND_DETAILS, "my-at:my-car:home:ext-reg"));
    }

    public static void trackExtRegNotNow(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_EXT_REG_NOT_NOW, "my-at:my-car:home:ext-reg"));
    }

    public static LinkTrackData listDeletePrompt(boolean isYes) {
        // Gives "delete-yes" or "delete-no" on the my-car list page, at the toolbar position.
        String linkName = isYes ? "yes" : "no";
        linkName = LINK_NAME_MY_CAR_LIST_DELETE_PROMPT + linkName;
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                "my-at:my-car:list");

        linkTrackData.setLinkPosition("toolbar");
        return linkTrackData;
    }

    // Register prompt dialog
    public static void trackRegisterDialogSignInOrReg(EventBus eventBus) {
        // The register-prompt links share one page. The sign-in choice reuses the link name of the
        // landing and menu sign-in links.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SIGN_IN_OR_REGISTER, "register-prompt"));
    }

    public static void trackRegisterDialogRemindMeLater(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_REMIND_ME_LATER, "register-prompt"));
    }

    public static void trackRegisterDialogDontAskMeAgain(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_DONT_ASK_ME_AGAIN, "register-prompt"));
    }

    // Surveys
    public static void trackSegmentationSurveyDialogTakeSurvey(EventBus eventBus) {
        // The survey prompt links use "survey" as both page name and position, and differ only by
        // link name.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SURVEY_TAKE_SURVEY, "survey");
        linkTrackData.setLinkPosition("survey");
        track(eventBus, linkTrackData);
    }

    public static void trackSegmentationSurveyDialogRemindMeLater(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SURVEY_REMIND_ME_LATER, "survey");
        linkTrackData.setLinkPosition("survey");
        track(eventBus, linkTrackData);
    }

    public static void trackSegmentationSurveyDialogDontAskMeAgain(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_SURVEY_DONT_ASK_ME_AGAIN, "survey");
        linkTrackData.setLinkPosition("survey");
        track(eventBus, linkTrackData);
    }

    // Manage my ad
    public static LinkTrackData startANewAdvert() {
        // Manage-my-ad records get their page from getMyATPageNameFromNavRoute with MANAGE_MY_AD,
        // which gives "my-at:manage-my-ad".
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_START_A_NEW_ADVERT,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD));

        linkTrackData.setLinkPosition("toolbar");
        return linkTrackData;
    }

    public static void trackStartANewAdvert(EventBus eventBus, NavigationRoute route) {
        // The link name is the chosen route's singular name plus "-advert", so the route must be
        // non-null. A route whose singular name is "van" gives "van-advert".
        String linkName = route.getSingularName() + "-advert";
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD));

        linkTrackData.setLinkPosition("new-advert-lightbox");
        track(eventBus, linkTrackData);
    }

    public static void trackStartANewAdvertCancel(EventBus eventBus) {
        // Cancelling the same dialog is recorded at the same "new-advert-lightbox" position, using
        // the shared "cancel" name.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_CANCEL,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD));

        linkTrackData.setLinkPosition("new-advert-lightbox");
        track(eventBus, linkTrackData);
    }

    public static void trackEditAd(EventBus eventBus) {
        // Edit, complete, rebook and the two delete records share the manage-my-ad page and differ
        // only by link name.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_EDIT_AD,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD)));
    }

    public static void trackCompleteAd(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_COMPLETE_AD,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD)));
    }

    public static void trackRebookAd(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_REBOOK_AD,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD)));
    }

    public static void trackDeleteIncompleteAd(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_DELETE_INCOMPLETE_AD,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD)));
    }

    public static void trackDeleteLiveAd(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_DELETE_LIVE_AD,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD)));
    }

    public static void trackDeleteAdWithReason(EventBus eventBus, String reason) {
        // The reason goes after a hyphen; a reason "sold" gives "delete-live-ad-sold". A null
        // reason becomes "null" through concatenation.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_DELETE_LIVE_AD + "-" + reason,
                getMyATPageNameFromNavRoute(NavigationRoute.MANAGE_MY_AD)));
    }

    public static void trackFinanceLink(EventBus eventBus, FullPageAd fullPageAd) {
        // The finance link uses the motoring-products type on the ad view page of the ad's
        // channel.
        track(eventBus, new LinkTrackData(LINK_TYPE_MOTORING_PRODUCTS,
                LINK_TYPE_CLICK,
                LINK_NAME_CALCULATE_FINANCE_INITIATION,
                getChannelFromFPA(fullPageAd) + ":" + PAGE_NAME_SEARCH_EXPERIENCE_AD_VIEW));
    }

    public static void trackSavedSearchEmailToggleClick(EventBus eventBus, boolean isEnabled) {
        // Enabling gives "alerts-saved-search-email-on" on the manage-alerts page.
        String action = isEnabled ? "on" : "off";
        String linkName = LINK_NAME_MY_AT_ALERTS_SAVED_SEARCH_EMAIL + action;
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, linkName, PAGE_NAME_MANAGE_ALERTS);
        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackSavedSearchPushToggleClick(EventBus eventBus, boolean isEnabled) {
        String action = isEnabled ? "on" : "off";
        // Mirrors the email toggle; disabling gives "alerts-saved-search-notification-off".
        String linkName = LINK_NAME_MY_AT_ALERTS_SAVED_SEARCH_NOTIFICATION + action;

        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                linkName,
                PAGE_NAME_MANAGE_ALERTS);
        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackDontWantAlerts(EventBus eventBus) {
        // Both notification-preference links use the "notification" position on the preference
        // page.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_AT_NOTIFICATION_PREFERENCES_DONT_WANT_ALERTS,
                PAGE_NAME_NOTIFICATION_PREFERENCE);
        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackManageAlertsSettings(EventBus eventBus) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_MY_AT_NOTIFICATION_PREFERENCES_MANAGE_ALERT_SETTINGS,
                PAGE_NAME_NOTIFICATION_PREFERENCE);
        linkTrackData.setLinkPosition("notification");
        track(eventBus, linkTrackData);
    }

    public static void trackEmailOurDevelopmentTeamButton(EventBus eventBus) {
        // The email form's submit has its own link name, separate from the about-page email link,
        // and is recorded on "about:email-us".
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_EMAIL_OUR_DEVELOPMENT_TEAM_SUBMIT,
                PAGE_NAME_EMAIL_ABOUT));
    }

    public static void trackChannelSwitch(EventBus eventBus, Channel channel) {
        // The channel is read directly, so it must be non-null. A channel named "bikes" gives
        // "channel-switcher-bikes" at the left-nav position shared with the menu links.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_CHANNEL_SWITCH + channel.getPluralisedName(),
                PAGE_NAME_GLOBAL_NAV);
        linkTrackData.setLinkPosition("left-nav");

        track(eventBus, linkTrackData);
    }

    public static void trackAboutThisDealer(EventBus eventBus, ViewOrigin viewOrigin) {
        // List view is fixed off, so a NEAR_ME origin is recorded on the dealer stock page.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_ABOUT_DEALER,
                getPageNameFromViewOrigin(viewOrigin, false)));
    }

    public static void trackRegistrationComplete(EventBus eventBus) {
        // Successful registration and sign-in are both recorded on the sign-in page.
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_REGISTRATION_COMPLETE,
                PAGE_NAME_MY_AUTOTRADER_SIGN_IN));
    }

    public static void trackSignInComplete(EventBus eventBus) {
        track(eventBus, new LinkTrackData(LINK_TYPE_STANDARD_LINK,
                LINK_TYPE_CLICK,
                LINK_NAME_SIGN_IN_COMPLETE,
                PAGE_NAME_MY_AUTOTRADER_SIGN_IN));
    }

    public static void trackDeepLinkingExpiredAdvert(EventBus eventBus, Channel channel) {
        // The deep-link records use the auto-link type, with the channel's results page and the
        // "cars" fallback.
        String channelName = channel != null ? channel.getPluralisedName() : "cars";
        String pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS;

        track(eventBus, new LinkTrackData(LINK_TYPE_AUTO_LINK, LINK_TYPE_CLICK, LINK_NAME_SHARE_ADVERT_EXPIRED_DEEP_LINK, pageName));
    }

    public static void trackAdvertDeepLinking(EventBus eventBus, Channel channel) {
        String channelName = channel != null ? channel.getPluralisedName() : "cars";
        String pageName = channelName + ":" + PAGE_NAME_SEARCH_EXPERIENCE_KNOWN_RESULTS;

        track(eventBus, new LinkTrackData(LINK_TYPE_AUTO_LINK, LINK_TYPE_CLICK, LINK_NAME_SHARE_ADVERT_DEEP_LINK, pageName));
    }

    public static void trackGetStarted(EventBus eventBus, String dealerId, String advertId) {
        // The part-exchange guide methods pass the caller's dealer and advert ids through
        // unchanged and fix the page to a cars guide step or the cars ad view.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_GET_STARTED, "cars:search:ad-view");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackFindCar(EventBus eventBus, String dealerId, String advertId) {
        // Find-car and select-my-car are both on the enter-reg-mileage step.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_FIND_CAR, "cars:px-guide:enter-reg-mileage");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackSelectMyCar(EventBus eventBus, String dealerId, String advertId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_SELECT_MY_CAR, "cars:px-guide:enter-reg-mileage");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackConfirmCar(EventBus eventBus, String dealerId, String advertId) {
        // Confirm and change-details are both on the vehicle-found step.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_CONFIRM_CAR, "cars:px-guide:vehicle-found");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackPartExChangeDetails(EventBus eventBus, String dealerId, String advertId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_CHANGE_DETAILS, "cars:px-guide:vehicle-found");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackPartExSendToDealer(EventBus eventBus, String dealerId, String advertId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_SEND_TO_DEALER, "cars:px-guide:enter-personal-details");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackCarCondition(EventBus eventBus, String dealerId, String advertId) {
        // The three terms links share the valuation-found step and differ only by link name.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_TANDC_CONDITION, "cars:px-guide:valuation-found");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackCarsValue(EventBus eventBus, String dealerId, String advertId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_TANDC_CARS_VALUE, "cars:px-guide:valuation-found");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackHowCalculated(EventBus eventBus, String dealerId, String advertId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_TANDC_HOW_CALCULATED, "cars:px-guide:valuation-found");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackGuideCall(EventBus eventBus, String dealerId, String advertId, boolean isCarNotFound) {
        // The guide call is a leads record; its page depends on whether a valuation was found.
        String pageName = isCarNotFound ? "cars:px-guide:valuation-not-found" : "cars:px-guide:valuation-found";
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_LEADS, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_CALL, pageName);
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackPartExAddToMyCar(EventBus eventBus, String dealerId, String advertId, boolean isCarNotFound) {
        // Uses the same page choice as trackGuideCall, but as a standard link.
        String pageName = isCarNotFound ? "cars:px-guide:valuation-not-found" : "cars:px-guide:valuation-found";
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_ADD_TO_MY_CAR, pageName);
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackPartExSendToDealerFpa(EventBus eventBus, String dealerId, String advertId) {
        // Shares the send-to-dealer link name with trackPartExSendToDealer; only the ad-view page
        // tells the two apart.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_SEND_TO_DEALER, "cars:search:ad-view");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackUpdateMileageFpa(EventBus eventBus, String dealerId, String advertId) {
        // Launch-update and update-mileage are both on the cars ad view and differ only by link
        // name.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_LAUNCH_UPDATE_MILEAGE, "cars:search:ad-view");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackUpdateMileage(EventBus eventBus, String dealerId, String advertId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_GUIDE_UPDATE_MILEAGE, "cars:search:ad-view");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    public static void trackPartExAnotherCar(EventBus eventBus, String dealerId, String advertId) {
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_STANDARD_LINK, LINK_TYPE_CLICK, LINK_NAME_PX_ANOTHER_CAR, "cars:search:ad-view");
        linkTrackData.setDealerId(dealerId);
        linkTrackData.setAdvertId(advertId);
        track(eventBus, linkTrackData);
    }

    private static String getDealerIdForTracking(FullPageAd fullPageAd) {
        // Takes the dealer out of the ad and passes null on when the ad is null, so TrackingUtil
        // decides the id in both cases.
        return getDealerIdForTracking(fullPageAd != null ? fullPageAd.getDealer() : null);
    }

    private static String getDealerIdForTracking(Dealer dealer) {
        // Every dealer id taken from a Dealer object goes through TrackingUtil, so its format is
        // set in one place.
        return TrackingUtil.getDealerIdForTracking(dealer);
    }

    private static LinkTrackData buildGlobalNavSubMenuClick(String linkName) {
        // Shared by every global menu entry: navigation type, global-nav page and left-nav
        // position.
        LinkTrackData linkTrackData = new LinkTrackData(LINK_TYPE_NAV, LINK_TYPE_CLICK, linkName, PAGE_NAME_GLOBAL_NAV);
        linkTrackData.setLinkPosition("left-nav");

        return linkTrackData;
    }

    private static String getAdvertId(FullPageAd fullPageAd) {
        // Returns an empty string rather than null when there is no ad.
        return fullPageAd != null ? fullPageAd.getAdvertId() : "";
    }

    private static String getChannelFromFPA(FullPageAd fullPageAd) {
        // Returns the ad's pluralised channel, or "cars" when the ad or its channel is null.
        return fullPageAd != null && fullPageAd.getChannel() != null ? fullPageAd.getChannel().getPluralisedName() : "cars";
    }

    private static String getMyATPageNameFromNavRoute(NavigationRoute route) {
        // Starts from "my-at", so unlisted routes keep the bare prefix; a null route throws at the
        // switch.
        String pageName = PAGE_NAME_MY_AUTOTRADER;
        switch (route) {
            case SAVED_CARS:
                pageName += ":saved-cars";
                break;
            case SAVED_VANS:
                pageName += ":saved-vans";
                break;
            case SAVED_BIKES:
                pageName += ":saved-bikes";
                break;
            // Falls through, so car and bike saved searches both get ":saved-searches".
            case SAVED_CAR_SEARCHES:

            case SAVED_BIKE_SEARCHES:
                pageName += ":saved-searches";
                break;
            case MANAGE_MY_AD:
                pageName += ":manage-my-ad";
                break;
        }
        return pageName;
    }

    private static String getPageNameFromViewOrigin(ViewOrigin viewOrigin, boolean isListView) {
        // The initial value is always replaced, because every case assigns and the default sets an
        // empty string. Unlisted origins give an empty page, and a null origin throws at the
        // switch.
        String pageName = "cars:near-me:map";

        switch (viewOrigin) {
            case FPA:
                pageName = "cars:search:ad-view";
                break;
            case NEAR_ME:
                // For NEAR_ME the list flag decides: true gives "cars:near-me:map" and stops here.
                if (isListView) {
                    pageName = "cars:near-me:map";
                    break;
                }
                // otherwise treated like the dealer stock origins
            case TFD:
            case DSV:
                pageName = "cars:search:dealer-stock";
                break;
            case DSV_MAP:
                pageName = "cars:search:dealer-stock:map";
                break;
            case NEAR_ME_MAP:
                pageName = "cars:near-me:map";
                break;
            default:
                pageName = "";
        }
        return pageName;
    }

    private static String getMyCarPageName(String pageName, boolean isExternalReg) {
        // ("my-at:my-car:car-profile", true) gives "my-at:my-car:car-profile:ext-reg"; false
        // returns the page unchanged.
        String externalReg = isExternalReg ? ":ext-reg" : "";
        return pageName + externalReg;
    }


    private static void track(EventBus eventBus, LinkTrackData linkTrackData) {
        // A null bus drops the record without any error, so track-prefixed methods do nothing
        // without a bus.
        if (eventBus != null) {
            // Wraps the record as the LINK_TRACK_DATA parameter of a TRACK_LINK system event.
            eventBus.activateSystemEvent(SystemEvent.TRACK_LINK, EventBus.createEventParam(EventKey.LINK_TRACK_DATA, linkTrackData));
        }
    }
}
