package ie.telsario.android.service.event

import ie.telsario.android.domain.SystemEvent

/**
 * A handler that names which events it wants delivered to onEvent.
 */
interface SystemEventListener : SystemEventHandler {

    /**
     * Collection of events that the event handler is interested
     * in and would like to have informed of
     */
    fun getEventsToListenFor(): Collection<SystemEvent>?
}
