/*
 * Adds navigation to the base fragment's resume. Each doResume publishes the subclass's
 * navigationRoute as UPDATE_NAV_ROUTE and then runs postNavResume, so subclasses should extend
 * resume through postNavResume, not doResume.
 */
package ie.telsario.android.ui

import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.ui.navigation.NavigationRoute

abstract class BaseNavigationFragment : BaseFragment() {

    public override fun doResume() {
        updateNavRoute()
        postNavResume()
    }

    private fun updateNavRoute() {
        fireEvent(SystemEvent.UPDATE_NAV_ROUTE, EventBus.createEventParam(EventKey.NAVIGATION_ROUTE, navigationRoute))
    }

    protected abstract val navigationRoute: NavigationRoute

    protected open fun postNavResume() {
        // default implementation empty
    }
}
