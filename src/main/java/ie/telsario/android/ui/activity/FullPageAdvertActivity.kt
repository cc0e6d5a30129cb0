/*
 * Hosts one full-page advert fragment in the activity_fpa layout and adds it under its class name
 * as tag, so it can be found again later. Action bar items become system events on the event bus,
 * while the home button and the back key share one back routine. That routine hands control to the
 * application's back-button manager when it has listeners, otherwise pops the fragment back stack,
 * and closes the activity only when the stack is empty.
 */
package ie.telsario.android.ui.activity

import android.os.Bundle
import android.view.InflateException
import android.view.KeyEvent
import android.view.MenuItem
import ie.telsario.android.logging.LogFactory
import ie.telsario.android.ui.BaseFragment
import ie.telsario.android.ui.fpa.FullPageAdvertFragment
import ie.telsario.android.util.displayPopUpMessage
import ie.telsario.android.util.FragmentHelper
import merlin.search.android.R

/**
 * Displays the Full Page Advert when required.
 *
 *
 * It uses the FullPageAdvertFragment to display all the advert information to the user, so this container activity
 * is responsible for housing it and providing various user interactions on the advert.
 */
class FullPageAdvertActivity : BaseEventActivity() {

    private val isFragmentActive: Boolean
        get() = this.supportFragmentManager.findFragmentByTag(FullPageAdvertFragment::class.java.getName()) != null

    override fun doCreate(savedInstanceState: Bundle?) {
        // Layout, action bar and fragment are set up in this order; only an InflateException is
        // caught, which shows a pop-up, logs the error and finishes the activity.
        try {
            setContentView(R.layout.activity_fpa)
            configureActionBar()
            launchFPA()
        } catch (e: InflateException) {
            displayPopUpMessage(this, "Insufficient memory", false)
            LogFactory.logCrashlytics(e)
            finish()
        }
    }

    private fun launchFPA() {
        val fpaFragment = FullPageAdvertFragment()
        // The class name used as tag must match the tag that handleBackClick looks up.
        FragmentHelper.addFragmentToContainer(this.supportFragmentManager, fpaFragment, FullPageAdvertFragment::class.java.name, R.id.advert_container)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.compare_action_bar_button -> triggerEvent(ie.telsario.android.domain.SystemEvent.FPA_COMPARE)

            R.id.remove_action_bar_button -> triggerEvent(ie.telsario.android.domain.SystemEvent.REMOVE_ADVERT_ACTION)

            R.id.save_fpa_action_bar_button -> triggerEvent(ie.telsario.android.domain.SystemEvent.SAVE_ADVERT_ACTION)

            R.id.share_action_bar_button -> triggerEvent(ie.telsario.android.domain.SystemEvent.SHARE_ADVERT_ACTION)

            android.R.id.home -> handleBackClick()
        }

        // Matched items still reach the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is taken over; returning true stops the default back handling from
        // also running.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event)
        }

        handleBackClick()

        return true
    }

    /**
     * Shared by the system and action bar back buttons, as both must implement the same behaviour.
     */
    private fun handleBackClick() {
        val application = this.csaApplication
        val backButtonManager = application.backButtonManager

        // Registered listeners take priority over fragment navigation.
        if (backButtonManager.hasListeners()) {
            backButtonManager.back()
        } else {
            val fragmentManager = this.supportFragmentManager

            if (fragmentManager.backStackEntryCount > 0) {
                FragmentHelper.popBackStack(fragmentManager)
                // After a pop, the advert fragment, if still present, refreshes its action bar
                // configuration.
                val fragment = this.supportFragmentManager.findFragmentByTag(FullPageAdvertFragment::class.java.getName()) as BaseFragment?

                if (fragment != null) {
                    fragment.updateActionBarConfig()
                }
            } else {
                // With nothing left to pop, back leaves the activity.
                finish()
            }
        }
    }

    private fun triggerEvent(event: ie.telsario.android.domain.SystemEvent) {
        this.eventBus.activateSystemEvent(event)
    }
}
