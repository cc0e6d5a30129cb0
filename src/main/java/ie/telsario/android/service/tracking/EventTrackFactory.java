/*
 * Assembles the fixed set of event tracks that the tracking service registers, built in four
 * groups: link tracks, page tracks, ODS tracks and dashboard tracks. getAllEventTracks joins the
 * groups in that order into one list, so a SystemEvent named in several groups keeps one track per
 * group; OPEN_WEB_PAGE, for example, gets a DynamicPageTrack, a DynamicLinkTrack and an ODSTrack.
 * Each group is gathered in a HashSet, so the order inside a group follows hashing, not the order
 * of the add calls.
 */
package ie.telsario.android.service.tracking;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.tracking.dashboard.DashboardLoggingPhoneTrack;
import ie.telsario.android.service.tracking.dashboard.DashboardLoggingSearchTrack;
import ie.telsario.android.service.tracking.dashboard.DashboardLoggingViewTrack;
import ie.telsario.android.service.tracking.link.DynamicLinkTrack;
import ie.telsario.android.service.tracking.link.GlobalNavSubMenuLinkTrack;
import ie.telsario.android.service.tracking.link.LaunchFullPageGalleryLinkTrack;
import ie.telsario.android.service.tracking.link.LinkTrack;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.link.ResetDealerSearchFormLinkTrack;
import ie.telsario.android.service.tracking.link.RunVehicleCheckLinkTrack;
import ie.telsario.android.service.tracking.link.SaveSearchLinkTrack;
import ie.telsario.android.service.tracking.link.SendDealerEmailLinkTrack;
import ie.telsario.android.service.tracking.ods.ODSTrack;
import ie.telsario.android.service.tracking.page.ComparePageTrack;
import ie.telsario.android.service.tracking.page.DealerStockResultsPageTrack;
import ie.telsario.android.service.tracking.page.DynamicPageTrack;
import ie.telsario.android.service.tracking.page.EmailDealerPageTrack;
import ie.telsario.android.service.tracking.page.FullPageGalleryPageTrack;
import ie.telsario.android.service.tracking.page.PageTrack;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.service.tracking.page.SaveSearchPageTrack;
import ie.telsario.android.service.tracking.page.SavedVPCReportsPageTrack;
import ie.telsario.android.service.tracking.page.SearchResultsPageTrack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventTrackFactory {
    /**
     * Returns a new mutable list on each call, and because it is a List rather than a Set, tracks
     * from different groups that share an event are all kept; EventTrackingService then files them
     * under that one event.
     */
    public List<EventTrack> getAllEventTracks() {
        List<EventTrack> eventTracks = new ArrayList<>();
        eventTracks.addAll(getLinkTracks());
        eventTracks.addAll(getPageTracks());
        eventTracks.addAll(getODSTracks());
        eventTracks.addAll(getDashboardTracks());
        return eventTracks;
    }

    /**
     * Four generic PageTrack entries pair an event with a fixed PageTracker page, the specialised
     * classes are built here with no event argument, and each DynamicPageTrack is given only its
     * event.
     */
    private Set<EventTrack> getPageTracks() {
        Set<EventTrack> pageTracks = new HashSet<>();
        pageTracks.add(new PageTrack(SystemEvent.OPEN_VPC_PAGE, PageTracker.vpcLandingPage()));
        pageTracks.add(new PageTrack(SystemEvent.LAUNCH_VPC_ACTIVITY, PageTracker.vpcSummaryPage()));
        pageTracks.add(new PageTrack(SystemEvent.OPEN_MANAGE_ALERTS, PageTracker.manageAlertsPage()));
        pageTracks.add(new PageTrack(SystemEvent.LAUNCH_WHY_REGISTER_ACTIVITY, PageTracker.whySignUp()));

        pageTracks.add(new SearchResultsPageTrack());
        pageTracks.add(new DealerStockResultsPageTrack());
        pageTracks.add(new FullPageGalleryPageTrack());
        pageTracks.add(new SavedVPCReportsPageTrack());
        pageTracks.add(new EmailDealerPageTrack());
        pageTracks.add(new ComparePageTrack());
        pageTracks.add(new SaveSearchPageTrack());

        // OPEN_VPC_REPORT_VIEW is also registered as a link track below, so this one event
        // produces both a page track and a link track.
        pageTracks.add(new DynamicPageTrack(SystemEvent.OPEN_VPC_REPORT_VIEW));

        pageTracks.add(new DynamicPageTrack(SystemEvent.TRACK_PAGE));
        // OPEN_WEB_PAGE also appears in the link and ODS groups, so it triggers three tracks in
        // total.
        pageTracks.add(new DynamicPageTrack(SystemEvent.OPEN_WEB_PAGE));

        return pageTracks;
    }

    /**
     * Follows the same pattern as the page group: LinkTrack and SaveSearchLinkTrack take a fixed
     * LinkTracker value, the specialised classes take no arguments, and DynamicLinkTrack receives
     * only the event.
     */
    private Set<EventTrack> getLinkTracks() {
        Set<EventTrack> linkTracks = new HashSet<>();

        linkTracks.add(new GlobalNavSubMenuLinkTrack());
        // OPEN_VPC_PAGE is also a page track, so it is tracked both here and in the page group.
        linkTracks.add(new LinkTrack(SystemEvent.OPEN_VPC_PAGE, LinkTracker.openVehicleCheck()));
        linkTracks.add(new SaveSearchLinkTrack(SystemEvent.LAUNCH_SAVE_SEARCH_ACTIVITY, LinkTracker.saveSearch()));
        linkTracks.add(new SaveSearchLinkTrack(SystemEvent.REQUEST_SAVE_SEARCH, LinkTracker.saveSearchConfirm()));
        // Both reset events use LinkTracker.resetSearchForm and differ only in the identifier
        // string they pass.
        linkTracks.add(new LinkTrack(SystemEvent.RESET_SEARCH_FORM, LinkTracker.resetSearchForm("search:known:form")));
        linkTracks.add(new LinkTrack(SystemEvent.RESET_NEARME_SEARCH_FORM, LinkTracker.resetSearchForm("cars:near-me:search-form")));
        linkTracks.add(new SendDealerEmailLinkTrack());
        linkTracks.add(new RunVehicleCheckLinkTrack());
        linkTracks.add(new LaunchFullPageGalleryLinkTrack());
        linkTracks.add(new ResetDealerSearchFormLinkTrack());
        linkTracks.add(new LinkTrack(SystemEvent.LAUNCH_SAVED_VPC_ACTIVITY, LinkTracker.savedVPC()));
        linkTracks.add(new LinkTrack(SystemEvent.OPEN_VPC_REPORT_VIEW, LinkTracker.viewSavedVPCReport()));
        linkTracks.add(new LinkTrack(SystemEvent.REQUEST_VPC_EMAIL, LinkTracker.emailVPCReport()));
        linkTracks.add(new LinkTrack(SystemEvent.LAUNCH_VPC_CHECKLIST_ACTIVITY, LinkTracker.trackVpcLandingCheckList()));
        linkTracks.add(new LinkTrack(SystemEvent.LAUNCH_ADD_VALUATION, LinkTracker.startYourValuation()));
        linkTracks.add(new LinkTrack(SystemEvent.LAUNCH_VALUATION_SEARCH_RESULT, LinkTracker.valuationViewSimilar()));
        linkTracks.add(new LinkTrack(SystemEvent.REQUEST_SEND_CONFIRMATION_EMAIL, LinkTracker.resendVerificationEmail()));
        linkTracks.add(new LinkTrack(SystemEvent.NOT_RIGHT_NOW, LinkTracker.notRightNow()));
        linkTracks.add(new LinkTrack(SystemEvent.START_A_NEW_ADVERT, LinkTracker.startANewAdvert()));


        // LAUNCH_DIALER, OPEN_WEB_PAGE and LAUNCH_FULL_PAGE_AD in this block also appear in the
        // ODS, page or dashboard groups, so each triggers more than one track.
        linkTracks.add(new DynamicLinkTrack(SystemEvent.RUN_NEW_SEARCH));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.REQUEST_SAVE_ADVERT));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.REQUEST_MORE_DEALERS_SEARCH));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.LAUNCH_DEALER_STOCK_ACTIVITY));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.LAUNCH_FULL_PAGE_AD));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.RUN_SAVED_SEARCH));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.REQUEST_REMOVE_ADVERTS));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.DELETE_VPC_REPORT));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.CLOSE_SEARCH_OPTIONS));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.OPEN_WEB_PAGE));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.LAUNCH_DIALER));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.START_VPC_CHECK));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.TRACK_LINK));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.REPORT_BAD_AD));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.LAUNCH_EMAIL_DEALER));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.OPEN_SEARCH_FORM));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.OPEN_VALUATION));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.REFRESH));
        linkTracks.add(new DynamicLinkTrack(SystemEvent.LAUNCH_SELL_ACTIVITY));

        return linkTracks;
    }

    /**
     * Three ODSTrack entries; LAUNCH_DIALER and OPEN_WEB_PAGE are also link tracks, while
     * TRACK_ODS appears only here.
     */
    private Set<EventTrack> getODSTracks(){
        Set<EventTrack> odsTracks = new HashSet<>();
        odsTracks.add(new ODSTrack(SystemEvent.LAUNCH_DIALER));
        odsTracks.add(new ODSTrack(SystemEvent.OPEN_WEB_PAGE));
        odsTracks.add(new ODSTrack(SystemEvent.TRACK_ODS));
        return odsTracks;
    }

    /**
     * SEARCH_RESULTS_RETRIEVED here is also one of EventTrackingService's view-origin events, so
     * that event both updates the view origin and runs this track.
     */
    private Set<EventTrack> getDashboardTracks(){
        Set<EventTrack> dashboardTracks = new HashSet<>();
        dashboardTracks.add(new DashboardLoggingViewTrack(SystemEvent.LAUNCH_FULL_PAGE_AD));
        dashboardTracks.add(new DashboardLoggingSearchTrack(SystemEvent.SEARCH_RESULTS_RETRIEVED));
        dashboardTracks.add(new DashboardLoggingPhoneTrack(SystemEvent.LAUNCH_DIALER));
        return dashboardTracks;
    }
}
