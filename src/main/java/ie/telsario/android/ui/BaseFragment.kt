/*
 * Base class that ties a fragment and its delegates to the application's event bus and offers view
 * and preference helpers that tolerate null. The application, and through it the bus, is looked up
 * from the hosting activity on each access, so the helpers return a default or do nothing while
 * the fragment is detached. On resume, the delegates and then the fragment register as listeners,
 * the delegates are resumed, the action bar configuration is published, and doResume runs. On
 * pause only the fragment is unregistered before doPause; delegates are unregistered in onDestroy.
 */
package ie.telsario.android.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import ie.telsario.android.TelsarioSearchApplication
import ie.telsario.android.domain.SystemEvent
import ie.telsario.android.domain.search.SearchCriteria
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.EventKey
import ie.telsario.android.service.event.SelfRegisteringSystemEventListener
import ie.telsario.android.service.event.SystemEventListener
import ie.telsario.android.ui.actionbar.ActionBarConfiguration
import ie.telsario.android.ui.activity.BaseActivity
import ie.telsario.android.ui.navigation.BackButtonListener
import ie.telsario.android.ui.results.LoadingState
import ie.telsario.android.ui.widget.FragmentDelegate
import merlin.search.android.R

abstract class BaseFragment : Fragment(), SelfRegisteringSystemEventListener {

    /**
     * Because this is a set, registering an equal delegate again keeps one entry, so it is
     * registered with the bus only once per resume.
     */
    private val fragmentDelegates: MutableSet<FragmentDelegate> = mutableSetOf()

    /**
     * This is false while detached, because there is then no application to ask.
     */
    val isTablet: Boolean
        get() {
            return if (application != null) {
                application!!.isTablet
            } else false
        }

    val eventBus: EventBus?
        get() = if (application != null) {
            application!!.eventBus
        } else {
            null
        }

    val application: TelsarioSearchApplication?
        get() = csa

    override fun onPause() {
        super.onPause()
        // Only this fragment is removed here; delegates registered in onResume stay until
        // onDestroy, so that replies arriving while paused still reach them.
        if (eventBus != null) {
            eventBus!!.removeEventListener(this)
        }
        doPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        for (delegate in fragmentDelegates) {
            eventBus?.removeEventListener(delegate)
        }
    }

    override fun onResume() {
        super.onResume()
        LogFactory.logCrashlytics("Fragment", javaClass.name)

        // Delegates are registered ahead of the fragment itself. A delegate added after onResume
        // is only registered on the next resume.
        val listeners: MutableList<SystemEventListener> = mutableListOf()
        listeners.addAll(fragmentDelegates)
        listeners.add(this)
        for (listener in listeners) {
            if (eventBus != null) {
                eventBus!!.registerEventListener(listener)
            }
        }

        for (delegate in fragmentDelegates) {
            delegate.onResume()
        }

        // This runs before doResume, so events that subclass hooks fire come after the action bar
        // update.
        updateActionBarConfig()

        doResume()
    }

    /**
     * Hook run at the end of onPause, after the fragment has stopped listening.
     */
    protected open fun doPause() {
        // default implementation empty
    }

    /**
     * Hook run last in onResume, after listeners are registered and the action bar event is sent.
     */
    protected open fun doResume() {
        // default implementation empty
    }

    fun updateActionBarConfig() {
        // The default getter builds a new ActionBarConfiguration each time, so the event is sent
        // on every resume unless a subclass returns null.
        val actionBarConfig = actionBarConfiguration
        if (actionBarConfig != null) {
            fireEvent(
                SystemEvent.UPDATE_ACTION_BAR_CONFIGURATION,
                EventBus.createEventParam(
                    EventKey.ACTION_BAR_CONFIGURATION,
                    actionBarConfig
                )
            )
        }
    }

    override fun getEventsToListenFor(): List<SystemEvent>? {
        return null
    }

    /**
     * Does nothing here; subclasses override it to react to events they are registered for.
     */
    override fun onEvent(event: SystemEvent, eventParams: Map<EventKey, @JvmSuppressWildcards Any>?) {
        // intentionally blank
    }

    open val actionBarConfiguration: ActionBarConfiguration?
        get() = ActionBarConfiguration()

    /**
     * Needs the fragment's view to exist. The delegate receives the current bus, which is null
     * while detached, and starts listening only at the next onResume.
     */
    protected fun registerFragmentDelegate(
        fragmentDelegate: FragmentDelegate,
        view: View,
        savedInstanceState: Bundle?
    ) {
        fragmentDelegates.add(fragmentDelegate)
        fragmentDelegate.onViewCreated(view, savedInstanceState, eventBus)
    }

    val pageTitle: String
        get() {
            // Falls back to an empty string when the application, its preferences, the current
            // route or the route's title is missing.
            var pageTitle = ""
            if (application != null && application!!.applicationPreferences != null) {
                val currentRoute = application!!.applicationPreferences.currentRoute
                if (currentRoute != null && currentRoute.actionBarTitle != null) {
                    pageTitle = currentRoute.actionBarTitle
                }
            }
            return pageTitle
        }

    protected fun fireEvent(event: SystemEvent, eventParams: Map<EventKey, Any>?) {
        // Events are dropped silently while the fragment has no activity or no bus.
        if (activity != null && eventBus != null) {
            eventBus!!.activateSystemEvent(event, eventParams)
        }
    }

    protected fun fireEvent(event: SystemEvent) {
        fireEvent(event, null)
    }

    protected val userId: String?
        get() = if (application != null && application!!.applicationPreferences != null) {
            application!!.applicationPreferences.ursDatabaseId
        } else {
            null
        }

    protected fun setVisibility(resId: Int, visibility: Int) {
        val view = findViewById(resId)
        if (view != null) {
            view.visibility = visibility
        }
    }

    protected fun findViewById(resId: Int): View? {
        return if (view != null) {
            view!!.findViewById(resId)
        } else {
            null
        }
    }

    protected fun getTextView(resId: Int): TextView? {
        // The cast throws ClassCastException if the id belongs to a view that is not a TextView; a
        // missing view gives null.
        return findViewById(resId) as TextView?
    }

    protected fun setTextOnView(resId: Int, text: String) {
        val textView = getTextView(resId)
        if (textView != null) {
            textView.text = text
        }
    }

    protected fun userIsLoggedIn(): Boolean {
        return application != null && application!!.applicationPreferences
            .isUserLoggedIn
    }

    protected fun getColour(colourResourceId: Int): Int {
        // resources needs an attached context, so calling this while detached throws
        // IllegalStateException.
        return resources.getColor(colourResourceId)
    }

    protected fun removeBackButtonListener(listener: BackButtonListener) {
        // Both back button helpers skip the call when detached or when the application has no
        // backButtonManager.
        if (application != null && application!!
                .backButtonManager != null
        ) {
            application!!.backButtonManager?.removeListener(listener)
        }
    }

    protected fun addBackButtonListener(listener: BackButtonListener) {
        if (application != null && application!!
                .backButtonManager != null
        ) {
            application!!.backButtonManager?.addListener(listener)
        }
    }

    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    protected fun getSearchCriteriaFromSearchManager(): SearchCriteria? {
        var searchCriteria: SearchCriteria? = null
        // Null when detached or when the application has no search manager.
        if (application?.searchManager != null) {
            searchCriteria = application?.searchManager?.searchCriteria
        }
        return searchCriteria
    }

    private val csa: TelsarioSearchApplication?
        get() {
            return if (activity != null) {
                // Assumes the app's Application class is TelsarioSearchApplication; the cast throws
                // otherwise.
                activity!!.application as TelsarioSearchApplication
            } else null
        }

    /**
     * A null view does nothing. Otherwise the view must contain both noResultsMessage and
     * searchPerformSpinner, and their visibilities come from the given LoadingState.
     */
    fun setLoadingState(loadingState: LoadingState, view: View?) {
        if (view != null) {
            val noResultView = view.findViewById<TextView>(R.id.noResultsMessage)
            val spinner = view.findViewById<ProgressBar>(R.id.searchPerformSpinner)
            noResultView.visibility = loadingState.getNoResultsMessageVisibility()
            spinner.visibility = loadingState.getSpinnerVisibility()
        }
    }
}
