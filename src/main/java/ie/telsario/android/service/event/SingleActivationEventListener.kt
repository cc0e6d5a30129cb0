package ie.telsario.android.service.event

/**
 * Marker interface for listeners that should only have [SystemEvent]s
 * activated once
 */
interface SingleActivationEventListener : SystemEventListener
