/*
 * Optional view-creation, state-saving and resume hooks on top of system-event listening; each
 * defaults to a no-op, so implementers override only what they need.
 */
package ie.telsario.android.ui.widget

import android.os.Bundle
import android.view.View
import ie.telsario.android.service.event.EventBus
import ie.telsario.android.service.event.SystemEventListener

interface FragmentDelegate : SystemEventListener {

    fun onViewCreated(view: View, savedInstanceState: Bundle?, eventBus: EventBus?) { /*NoOp*/ }

    fun onSaveInstanceState(outState: Bundle) { /*NoOp*/ }

    fun onResume() { /*NoOp*/ }
}
