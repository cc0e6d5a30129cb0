/*
 * Runs a full-page advert screen by linking fragment lifecycle calls, an event bus and a
 * presenter. onViewCreated keeps the bus, restores the gallery index, builds a DFP banner manager
 * when that banner service is selected, and fires REQUEST_FPA. The bus answers through onEvent. An
 * FPA_RETRIEVED result stores the advert and location, requests expert reviews, starts the banner
 * ad and loads the presenter. Later review and banner results update the presenter. Save, share,
 * remove and compare events are passed to the callback with the cached advert, which stays null
 * until a result arrives.
 */
package ie.telsario.android.ui.fpa

import android.content.Context
import android.os.Bundle
import android.view.View

import ie.telsario.android.banners.AbstractBannerManager
import ie.telsario.android.banners.BannerAdListener
import ie.telsario.android.banners.DFP.DFPBannerManager
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.search.SearchLocation
import ie.telsario.android.extensions.getInt
import ie.telsario.android.extensions.putInt
import ie.telsario.android.extensions.StorageKey
import ie.telsario.android.helpers.EnvironmentSwitch
import ie.telsario.android.helpers.EnvironmentTypes
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsRequest
import ie.telsario.android.service.merlin.network.expertreviews.ExpertReviewsWrapper
import ie.telsario.android.ui.actionbar.ActionBarConfiguration
import ie.telsario.android.ui.widget.FragmentDelegate

class FullPageAdvertDelegate(private val presenter: FullPageAdvertPresenter,
                             private val eventParams: HashMap<EventKey, Any?>,
                             private val fullPageAdvertFragmentDelegateCallback: FullPageAdvertDelegateCallback
) : FragmentDelegate, BannerAdListener {
    private var eventBus: EventBus? = null
    private var fullPageAd: FullPageAd? = null
    private var location: SearchLocation? = null
    private var bannerManager: AbstractBannerManager? = null
    private var bannerAdView: View? = null
    private var reviewsAvailable: Boolean = false
    /**
     * Read only when presenter.load runs; it is 1 unless a saved state supplied another index.
     */
    private var selectedImageIndex: Int = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?, eventBus: EventBus?) {
        this@FullPageAdvertDelegate.eventBus = eventBus
        if (savedInstanceState != null) {
            // The getInt extension yields null when the key is absent, so a bundle without a saved
            // index falls back to 1.
            selectedImageIndex = savedInstanceState.getInt(StorageKey.GALLERY_INDEX) ?: 1
        }

        // With any other banner service bannerManager stays null, and configureBannerAd then does
        // nothing.
        if (EnvironmentSwitch.getInstance().bannerService == EnvironmentTypes.kEnvironmentDFP) {
            bannerManager = DFPBannerManager("advertdetails", EnvironmentSwitch.getInstance().telsarioSearchApplication as Context)
            // Gets whatever bannerAdView holds now, which is null unless an ad has already loaded.
            presenter.loadBanner(bannerManager, bannerAdView)
        }
        // With a null bus no advert is requested, and no FPA_RETRIEVED event can drive the screen.
        eventBus?.activateSystemEvent(SystemEvent.REQUEST_FPA, eventParams)
    }

    override fun onResume() {
        super.onResume()
        presenter.animatePlaceholder()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the presenter's current index, not the field, so a gallery position the user moved
        // to survives recreation.
        outState.putInt(StorageKey.GALLERY_INDEX, presenter.getSelectedImageIndex())
    }

    override fun getEventsToListenFor(): List<SystemEvent> {
        return mutableListOf(SystemEvent.FPA_RETRIEVED,
                SystemEvent.SAVE_ADVERT_ACTION,
                SystemEvent.SAVE_ADVERT_COMPLETE,
                SystemEvent.REMOVE_ADVERT_COMPLETE,
                SystemEvent.SHARE_ADVERT_ACTION,
                SystemEvent.REMOVE_ADVERT_ACTION,
                SystemEvent.SYNC_COMPLETE,
                SystemEvent.EXPERT_REVIEWS_RETRIEVED,
                SystemEvent.FPA_COMPARE)
    }

    /**
     * Action events read the cached fullPageAd, so one that comes before FPA_RETRIEVED passes null
     * to the callback.
     */
    override fun onEvent(event: SystemEvent, eventParams: Map<EventKey, Any>?) {
        when (event) {
            SystemEvent.FPA_RETRIEVED -> handleFpaRetrieved(eventParams)
            SystemEvent.SHARE_ADVERT_ACTION -> fullPageAdvertFragmentDelegateCallback.shareAdvert(fullPageAd)
            SystemEvent.SAVE_ADVERT_ACTION -> fullPageAdvertFragmentDelegateCallback.saveAdvert(fullPageAd)
            SystemEvent.SAVE_ADVERT_COMPLETE -> fullPageAdvertFragmentDelegateCallback.saveAdvertComplete(eventParams, fullPageAd)
            SystemEvent.REMOVE_ADVERT_ACTION -> fullPageAdvertFragmentDelegateCallback.removeAdvert(fullPageAd)
            SystemEvent.REMOVE_ADVERT_COMPLETE -> fullPageAdvertFragmentDelegateCallback.removeAdvertComplete(fullPageAd)
            SystemEvent.FPA_COMPARE -> fullPageAdvertFragmentDelegateCallback.launchCompare(fullPageAd)
            SystemEvent.EXPERT_REVIEWS_RETRIEVED -> expertReviewsUpdated(eventParams)
            else -> LogFactory.e("FullPageAdvertDelegate has received an unexpected event")
        }
    }

    /**
     * Keys are checked in order, so a map holding both NETWORK_RESULT and NETWORK_ERROR is treated
     * as a success, and RELOAD only shows the loaded state. A null map is ignored.
     */
    fun handleFpaRetrieved(eventParams: Map<EventKey, Any>?) {
        if (eventParams != null) {
            when {
                eventParams.containsKey(EventKey.NETWORK_RESULT) -> {
                    presenter.showLoadedState()

                    // The cast throws if the result is missing or is not a FullPageAd.
                    fullPageAd = eventParams[EventKey.NETWORK_RESULT] as FullPageAd
                    location = EventBus.getParameter(EventKey.LOCATION, eventParams) as SearchLocation?
                    requestExpertReviews()
                    configureBannerAd()
                    presenter.load(fullPageAd as FullPageAd, selectedImageIndex, location)
                    fullPageAdvertFragmentDelegateCallback.updateActionbarConfiguration()
                    fullPageAdvertFragmentDelegateCallback.trackFPAPage(fullPageAd)
                }
                eventParams.containsKey(EventKey.NETWORK_ERROR) -> {
                    // Expects the error entry to be a String; any other type makes the cast throw.
                    fullPageAdvertFragmentDelegateCallback.fpaError(eventParams[EventKey.NETWORK_ERROR] as String)
                    presenter.showErrorState()
                }
                eventParams.containsKey(EventKey.RELOAD) -> presenter.showLoadedState()
            }
        }
    }

    private fun requestExpertReviews() {
        // make and model go into the request as they are, including null.
        val request = ExpertReviewsRequest(fullPageAd?.make, fullPageAd?.model)
        // This local map shadows the constructor's eventParams.
        val eventParams = hashMapOf<EventKey, Any>(EventKey.OWNER_REQUEST to request)
        eventBus?.activateSystemEvent(SystemEvent.REQUEST_EXPERT_REVIEWS, eventParams)
    }

    private fun expertReviewsUpdated(eventParams: Map<EventKey, Any>?) {
        var expertReviews: ExpertReviewsWrapper? = null

        try {
            // A null map, a missing entry or a wrong type makes the cast throw, and the catch
            // leaves expertReviews null.
            expertReviews = eventParams?.get(EventKey.NETWORK_RESULT) as ExpertReviewsWrapper
        } catch (e: Exception) {
            // No reviews available.
        }

        val reviewCount = expertReviews?.reviewCount
        // For example, a reviewCount of 0 or null gives false and no update, while 3 gives true;
        // reviews that come before the advert are dropped.
        reviewsAvailable = (reviewCount != null && reviewCount > 0)
        if (fullPageAd != null && reviewsAvailable) {
            fullPageAd?.expertReviewsWrapper = expertReviews
            presenter.update()
        }
    }

    fun getNavigationConfig(): ActionBarConfiguration {
        return fullPageAdvertFragmentDelegateCallback.getActionBarConfig(fullPageAd)
    }

    /**
     * Copies the field to a local so the smart cast to non-null holds inside the check.
     */
    fun configureBannerAd() {
        val fullPageAd = this.fullPageAd
        if (bannerManager != null && fullPageAd != null) {
            bannerManager?.loadBannerAdWithAdvert(fullPageAd, 0, "Middle", true, this)
        }
    }

    override fun adLoaded(adView: View?) {
        // Kept so that a later failure can hand the presenter this last good view.
        bannerAdView = adView
        presenter.loadBanner(bannerManager, adView)
    }

    override fun adFailed(adView: View?, errorCode: Int) {
        // The presenter gets the previously loaded view, then it is cleared, so a second failure
        // in a row passes null.
        presenter.loadBanner(bannerManager, bannerAdView)
        bannerAdView = null
    }
}
