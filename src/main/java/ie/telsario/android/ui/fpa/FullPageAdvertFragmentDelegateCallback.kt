/*
 * Handles the actions a full page advert screen sends to its delegate, for a screen hosted in a
 * fragment activity. Save and remove work in two steps: the request methods post system events on
 * the event bus, and the matching Complete methods are called later with the outcome to show a
 * pop-up and refresh the action bar. Whether an advert is saved is asked of the application's
 * garage service on every call, so the action bar config follows the current garage contents. A
 * compare flag read once from the launching intent turns off the save and remove buttons.
 */
package ie.telsario.android.ui.fpa

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.extensions.StorageKey
import ie.telsario.android.extensions.getBoolean
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.tracking.link.LinkTracker
import ie.telsario.android.service.tracking.ods.HandsetEvent
import ie.telsario.android.service.tracking.ods.ODSTrackHelper
import ie.telsario.android.service.tracking.ods.Referrer
import ie.telsario.android.service.tracking.page.PageTracker
import ie.telsario.android.ui.actionbar.ActionBarConfiguration
import ie.telsario.android.util.displayPopUpMessage

import merlin.search.android.R

/**
 * Every member copes with a null activity, application or event bus by doing nothing for that
 * part, except shareAdvert, which reads the activity's intent directly.
 */
class FullPageAdvertFragmentDelegateCallback(
        val activity: FragmentActivity?,
        private val searchCriteria: SearchCriteria?,
        private val eventBus: EventBus?,
        private val updateActionBarConfig: () -> Unit): FullPageAdvertDelegateCallback {

    private var fromCompare = false
    private var fromSavedAdverts = false

    /**
     * The safe cast gives null when the activity's application is not a TelsarioSearchApplication;
     * isSaved then reports false and sharing goes ahead without application data.
     */
    private val application = activity?.application as? TelsarioSearchApplication
    private val resources = activity?.resources

    /**
     * Runs after the property initializers above. With no extras both flags keep their default of
     * false.
     */
    init {
        val extras: Bundle? = activity?.intent?.extras
        if (extras != null) {
            fromCompare = extras.getBoolean(StorageKey.FROM_COMPARE, false)
            fromSavedAdverts = extras.getBoolean(StorageKey.FROM_COMPARE, false)
        }
    }

    override fun launchCompare(fullPageAd: FullPageAd?) {
    }

    override fun saveAdvert(fullPageAd: FullPageAd?) {

        // Returns silently for a missing or already saved advert, so a repeated tap posts no
        // second save request.
        if (fullPageAd == null || isSaved(fullPageAd)) {
            return
        }

        // An expired advert only gets a message, and no tracking or save event is posted.
        if (fullPageAd.isExpired) {
            displayPopUpMessage(activity, R.string.cannot_save_expired_ad, false)
        } else {
            val params = HashMap<EventKey, Any?>()
            params[EventKey.ADVERT_ID] = fullPageAd.advertId
            params[EventKey.CHANNEL] = fullPageAd.channel
            // The link tracking event is posted before the save request, and it carries its own
            // parameter map rather than the one built above.
            eventBus?.activateSystemEvent(SystemEvent.TRACK_LINK, EventBus.createEventParam(EventKey.LINK_TRACK_DATA, LinkTracker.saveAdvertFromFPA(fullPageAd)))
            eventBus?.activateSystemEvent(SystemEvent.REQUEST_SAVE_ADVERT, params)
        }
    }

    /**
     * Called with the outcome of REQUEST_SAVE_ADVERT. A null map is ignored, and the presence of
     * an ADVERT_ID key is taken as success.
     */
    override fun saveAdvertComplete(eventParams: Map<EventKey, Any>?, fullPageAd: FullPageAd?) {
        if (eventParams == null) {
            return
        }

        if (eventParams.containsKey(EventKey.ADVERT_ID)) {
            displayPopUpMessage(activity, R.string.vehicleSaved, false)
            // The posted config turns save off and remove on at once, and the supplied lambda is
            // then run as well.
            eventBus?.activateSystemEvent(SystemEvent.UPDATE_ACTION_BAR_CONFIGURATION, EventBus.createEventParam(EventKey.ACTION_BAR_CONFIGURATION, ActionBarConfiguration().also {
                it.saveFPAEnabled = false
                it.removeEnabled = true
            }))
            updateActionbarConfiguration()
        } else {
            // On failure the NETWORK_ERROR value, which may be absent, is shown as an error
            // pop-up.
            val error = eventParams[EventKey.NETWORK_ERROR] as String?
            displayPopUpMessage(activity, error, true)
        }
    }

    override fun shareAdvert(fullPageAd: FullPageAd?) {
        // The tracking builder is marked as a featured listing only when the intent carries a true
        // "isFeaturedListing" extra. The actual sharing is done by the package-level share
        // function.
        share(application, eventBus, fullPageAd, ODSTrackHelper.getODSTrackBuilder(HandsetEvent.CLICK_TO_SHARE, fullPageAd, searchCriteria, application?.applicationPreferences?.ursDatabaseId, Referrer.FULL_PAGE_AD, activity!!.intent.getBooleanExtra("isFeaturedListing", false), application?.applicationPreferences))
    }

    override fun removeAdvert(fullPageAd: FullPageAd?) {
        if (fullPageAd == null) {
            return
        }

        val params = HashMap<EventKey, Any>()
        // The remove request takes a list of ids, so a single id is wrapped in a one-item list,
        // and a null id becomes an empty string.
        params[EventKey.ADVERT_ID] = listOf(fullPageAd.advertId?:"")
        params[EventKey.LINK_TRACK_DATA] = LinkTracker.removeAdvertFromFPA(fullPageAd)
        eventBus?.activateSystemEvent(SystemEvent.REQUEST_REMOVE_ADVERTS, params)
    }

    /**
     * The outcome is not checked here, so the removed message is always shown.
     */
    override fun removeAdvertComplete(fullPageAd: FullPageAd?) {
        displayPopUpMessage(activity, R.string.vehicleRemoved, false)
        updateActionbarConfiguration()
    }

    override fun updateActionbarConfiguration() {
        updateActionBarConfig.invoke()
    }

    /**
     * For example, an advert that is saved and not opened from compare gives (false, true, true):
     * save off, remove on. From compare, both are false whatever the saved state. The middle flag
     * is always true for a non-null advert, and a null advert gets the default configuration.
     */
    override fun getActionBarConfig(fullPageAd: FullPageAd?): ActionBarConfiguration {

        if (fullPageAd != null) {
            val saveFPAEnabled = !fromCompare && !isSaved(fullPageAd)
            val removeEnabled = !fromCompare && isSaved(fullPageAd)
            return ActionBarConfiguration(saveFPAEnabled, true, removeEnabled)
        } else {
            return ActionBarConfiguration()
        }
    }

    override fun fpaError(error: String?) {
        displayPopUpMessage(activity, error, true)
    }

    /**
     * Comparing with == true makes a null application, garage service or lookup result count as
     * not saved.
     */
    private fun isSaved(fullPageAd: FullPageAd?): Boolean = application?.garageService?.isAdvertSaved(fullPageAd?.advertId) == true

    override fun trackFPAPage(fullPageAd: FullPageAd?){
        PageTracker.trackFPA(eventBus, fullPageAd)
    }
}
