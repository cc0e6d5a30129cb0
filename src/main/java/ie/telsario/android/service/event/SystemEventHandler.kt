package ie.telsario.android.service.event

import ie.telsario.android.domain.SystemEvent

/**
 * Called for each triggered event. Parameter values may be null.
 */
interface SystemEventHandler {

    /**
     * Whenever an event is triggered, the [EventBus] will inform the
     * event handler via this onEvent function
     */
    fun onEvent(event: SystemEvent, eventParams: Map<EventKey, @JvmSuppressWildcards Any>?)
}
