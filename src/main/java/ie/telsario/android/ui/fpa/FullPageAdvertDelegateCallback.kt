/*
 * Defines the calls the delegate uses to hand advert actions, errors, tracking and action-bar
 * updates back to its host. Most take the delegate's cached advert, which can be null before
 * loading.
 */
package ie.telsario.android.ui.fpa

import ie.telsario.android.domain.fpa.FullPageAd
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.ui.actionbar.ActionBarConfiguration

interface FullPageAdvertDelegateCallback {
    fun saveAdvert(fullPageAd: FullPageAd?)
    fun shareAdvert(fullPageAd: FullPageAd?)
    fun getActionBarConfig(fullPageAd: FullPageAd?): ActionBarConfiguration
    fun fpaError(error: String?)
    fun updateActionbarConfiguration()
    fun trackFPAPage(fullPageAd: FullPageAd?)
    fun launchCompare(fullPageAd: FullPageAd?)
    fun removeAdvert(fullPageAd: FullPageAd?)
    /**
     * eventParams arrives exactly as the SAVE_ADVERT_COMPLETE event delivered it.
     */
    fun saveAdvertComplete(eventParams: Map<EventKey, Any>?, fullPageAd: FullPageAd?)
    fun removeAdvertComplete(fullPageAd: FullPageAd?)
}
