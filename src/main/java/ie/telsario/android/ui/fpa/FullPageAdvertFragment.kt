/*
 * Shows one full-page advert. On view creation it restores saved state, reads the featured and
 * from-compare flags from the host activity's intent, builds a presenter, and sends a one-time
 * REQUEST_FPA event carrying the advert id, search criteria, location and deep-link flag. A
 * delegate, created once per fragment instance, is registered with the view and supplies the
 * action bar configuration. The presenter reports back through an inner callback, which stores the
 * loaded advert and turns user actions into fragment launches or event-bus events, each with
 * tracking data built from the stored advert. The advert, dealer, location, image position and
 * request flag survive recreation through the saved-state bundle.
 */
package ie.telsario.android.ui.fpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.fpa.ContactDetails
import ie.telsario.android.domain.fpa.Dealer
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.search.Channel
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.domain.search.SearchLocation
import ie.telsario.android.extensions.StorageKey
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.garage.GarageService
import ie.telsario.android.service.tracking.ViewOrigin
import ie.telsario.android.service.tracking.link.LinkTracker
import ie.telsario.android.service.tracking.ods.HandsetEvent
import ie.telsario.android.service.tracking.ods.ODSTrackBuilder
import ie.telsario.android.service.tracking.ods.ODSTrackHelper
import ie.telsario.android.service.tracking.ods.Referrer
import ie.telsario.android.ui.BaseFragment
import ie.telsario.android.ui.actionbar.ActionBarConfiguration
import ie.telsario.android.ui.activity.BaseEventActivity
import ie.telsario.android.ui.fpa.expertreviews.ExpertReviewFragment
import ie.telsario.android.ui.nearme.DealerMapHelper
import ie.telsario.android.ui.widget.forms.InfoDialogFragment
import ie.telsario.android.util.FragmentHelper
import ie.telsario.android.util.formatters.PhoneNumberFormatter

import merlin.search.android.R

class FullPageAdvertFragment : BaseFragment() {

    /**
     * Created at most once per fragment instance, in onViewCreated, and it backs the
     * actionBarConfiguration getter.
     */
    private lateinit var delegate: FullPageAdvertDelegate

    private var advertRequested: Boolean = false
    /**
     * Taken from the intent's isFeaturedListing extra and passed into every ODS tracking builder.
     */
    private var featured: Boolean = false
    private var reviewsAvailable: Boolean = false
    private var fromCompare: Boolean = false
    private var selectedImagePos: Int = 0

    private var location: SearchLocation? = null

    private lateinit var presenter: FullPageAdvertPresenter
    /**
     * Set by the presenter callback once the advert loads, and read for tracking data, reviews
     * availability and saved state.
     */
    private var fullPageAd: FullPageAd? = null
    private var dealer: Dealer? = null
    private var garageService: GarageService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        garageService = application?.garageService
        reviewsAvailable = false
        activity?.intent
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_full_page_advert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val intent = activity?.intent
        // Reads the keys written in onSaveInstanceState, so the two must stay in step. On a first
        // launch the bundle is null and the fields keep their defaults.
        fun setup() {
            savedInstanceState?.let {
                advertRequested = it.getBoolean(StorageKey.REQUESTED.name)
                // The advert is stored under the CONTACT_DETAILS key rather than a key of its own.
                fullPageAd = it.getSerializable(StorageKey.CONTACT_DETAILS.name) as FullPageAd?
                dealer = it.getSerializable(StorageKey.DEALER.name) as Dealer?
                location = it.getSerializable(StorageKey.LOCATION.name) as SearchLocation?
                selectedImagePos = it.getInt(StorageKey.IMAGE_POSITION.name)
            }
        }
        fun setLocalVariables() {
            with(fullPageAd) {
                // A null reviews wrapper counts as 0, so reviews are available only when a count
                // above zero is reported.
                if (this != null) reviewsAvailable = (expertReviewsWrapper?.reviewCount ?: 0) > 0
            }

        }
        val callback = FullPageAdvertFragmentCallback()
        setup()
        setLocalVariables()

        // A missing extra defaults to false, so the advert is then treated as neither featured nor
        // opened from compare.
        if (intent != null) {
            featured = intent.getBooleanExtra("isFeaturedListing", false)
            fromCompare = intent.getBooleanExtra("keyFromCompare", false)
        }

        presenter = FullPageAdvertPresenter(view, callback, FullPageAdvertClickListeners(), fromCompare)

        val eventData = HashMap<EventKey, Any?>()
        // Read once here and captured by the delegate callback, whereas getODSTrackData fetches
        // fresh criteria on each call.
        var searchCriteria: SearchCriteria? = getSearchCriteriaFromSearchManager()

        eventData[EventKey.ADVERT_ID] = activity?.intent?.getStringExtra("AdvertId")
        eventData[EventKey.SEARCH_CRITERIA] = searchCriteria
        eventData[EventKey.LOCATION] = location
        eventData[EventKey.FROM_DEEP_LINK] = intent?.getBooleanExtra("keyFromDeepLink", false)
        // The fragment requests the advert only once per fragment instance. The flag is restored
        // from saved state, so recreation does not fire it again here; the recreated fragment's
        // delegate, made once per instance, asks for the advert for its view.
        if(!advertRequested) {
            advertRequested = true
            eventBus?.activateSystemEvent(SystemEvent.REQUEST_FPA, eventData)
        }

        // The isInitialized check means a later onViewCreated on the same instance keeps the
        // existing delegate and does not register it again.
        if (!::delegate.isInitialized) {
            delegate = FullPageAdvertDelegate(presenter, eventData, FullPageAdvertFragmentDelegateCallback(activity, searchCriteria, eventBus, {updateActionBarConfig()}))
            registerFragmentDelegate(delegate, view, savedInstanceState)
        }

        // Example: a restored advert whose wrapper reports 3 reviews sets reviewsAvailable to
        // true, while a count of 0 or a null wrapper sets it to false.
        fullPageAd?.let { reviewsAvailable = it.expertReviewsWrapper != null && it.expertReviewsWrapper!!.reviewCount > 0 }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(StorageKey.LOCATION.name, location)
        outState.putBoolean(StorageKey.REQUESTED.name, advertRequested)
        outState.putInt(StorageKey.IMAGE_POSITION.name, selectedImagePos)
        outState.putSerializable(StorageKey.CONTACT_DETAILS.name, fullPageAd)
        outState.putSerializable(StorageKey.DEALER.name, dealer)
    }

    /**
     * Reads the lateinit delegate, so any access before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    override val actionBarConfiguration: ActionBarConfiguration? get() = delegate.getNavigationConfig()

    private inner class FullPageAdvertFragmentCallback : FullPageAdvertPresenter.FullPageAdvertPresenterCallback {

        override fun  updateActionBar(fullPageAdvert: FullPageAd?) {
            // Storing the advert here is what lets later tracking data and saved state include it.
            fullPageAd = fullPageAdvert
            actionBarConfiguration
        }


        /**
         * Display expert reviews
         */
        override fun openExpertReviews(fullPageAd: FullPageAd?) {
            val expertReviewsFragment = ExpertReviewFragment()
            val args = Bundle()
            // Tracking is sent before the reviews screen opens, and the advert reaches
            // ExpertReviewFragment under the keyFpa argument.
            LinkTracker.trackReadReviewsFromFPA(eventBus, fullPageAd)
            args.putSerializable("keyFpa", fullPageAd)
            expertReviewsFragment.arguments = args
            FragmentHelper.launchFragmentFullScreen(fragmentManager, expertReviewsFragment, true)
            (activity as BaseEventActivity).updateActionBarConfiguration(false)
        }

        override fun visitSellerWebsite(fullPageAd: FullPageAd?) {
            fullPageAd?.apply {
                // Inside apply, dealer resolves to the advert's own dealer ahead of the fragment's
                // field, and nothing runs when the advert is null.
                openDealerWebsite(dealer, this@FullPageAdvertFragment.getODSTrackData(HandsetEvent.DEALER_WEBSITE_CLICK), eventBus, this, isTablet, ViewOrigin.FPA)
            }
        }

        override fun callSeller(fullPageAd: FullPageAd) {
            val advertContactNumber = PhoneNumberFormatter(fullPageAd.advertiserPhone).getFormattedPhoneNumber()

            val eventData = HashMap<EventKey, Any>()
            // The map holds only non-null values, so the numeric id is added only when present.
            fullPageAd.advertNumericId?.let {
                eventData[EventKey.NUMERIC_ADVERT_ID] = it
            }
            eventData[EventKey.PHONE_NUMBER] = advertContactNumber
            eventData[EventKey.LINK_TRACK_DATA] = LinkTracker.callDealerFromFPA(false, fullPageAd)
            eventData[EventKey.ODS_TRACK_DATA] = getODSTrackData(HandsetEvent.CLICK_TO_CALL)
            fireEvent(SystemEvent.LAUNCH_DIALER, eventData)
        }

        // The argument is not read, and the tracking data comes from the fragment's stored advert.
        override fun getVideoODSTrackData(fullPageAd: FullPageAd?): ODSTrackBuilder {
            return getODSTrackData(HandsetEvent.VIDEO_CLICK)
        }

        override fun openWebPage(url: String) {
            eventBus?.activateSystemEvent(SystemEvent.OPEN_WEB_PAGE, EventBus.createEventParam(EventKey.URL, url))
        }

        override fun emailSeller(fullPageAd: FullPageAd?) {
            fullPageAd?.run {
                emailDealer(eventBus, this, channel, ViewOrigin.FPA)
            }
        }

        // Configures the found map fragment with the advert's dealer, adds it into the
        // dealerMapView container, and returns it to the presenter.
        override fun loadMap(fullPageAd: FullPageAd?) : FullPageAdvertMapViewFragment {
            val mapViewFragment = FragmentHelper.findFragment(fragmentManager, FullPageAdvertMapViewFragment::class.java)
            mapViewFragment.setDealer(fullPageAd?.dealer)
            mapViewFragment.setDelegate(DealerMapHelper.DealerMapDelegate(true))
            FragmentHelper.addFragmentToContainer(fragmentManager, mapViewFragment, R.id.dealerMapView)
            return mapViewFragment
        }

        override fun getDealerDirections(fullPageAd: FullPageAd?) {
            // The user location and preferences come from the application and are null when no
            // application is available.
            openDealerDirections(application?.applicationPreferences?.usersLocation, fullPageAd, getODSTrackData(HandsetEvent.DEALER_DIRECTIONS_CLICK), application?.applicationPreferences, getSearchCriteriaFromSearchManager(), Referrer.FULL_PAGE_AD, eventBus)
        }
    }

    inner class FullPageAdvertClickListeners: FPAClickListeners {
        /**
         * Returns a function rather than showing a dialog. Each call of that function builds a new
         * InfoDialogFragment from the title and content, and sectionType is not read. The trailing
         * Unit fixes the lambda's return type.
         */
        override fun launchTooltipDialog() = { title: String, content: String, sectionType: Channel ->
            val args = Bundle()
            args.putString("keyDialogTitleText", title)
            args.putString("keyDialogMessage", content)
            val infoDialogFragment = InfoDialogFragment()
            infoDialogFragment.arguments = args
            FragmentHelper.launchFragmentFullScreen(fragmentManager, infoDialogFragment, true)
            Unit
        }
    }

    /**
     * Combines the event with the stored advert, freshly fetched search criteria, user id,
     * featured flag and preferences, under the FULL_PAGE_AD referrer.
     */
    private fun getODSTrackData(event: HandsetEvent): ODSTrackBuilder {
        // With no advert, tracking is still built without advert details.
        val advertDetails: ContactDetails? = fullPageAd
        val searchCriteria: SearchCriteria? = getSearchCriteriaFromSearchManager()
        return ODSTrackHelper.getODSTrackBuilder(event, advertDetails, searchCriteria, userId, Referrer.FULL_PAGE_AD, featured, application?.applicationPreferences)
    }
}
