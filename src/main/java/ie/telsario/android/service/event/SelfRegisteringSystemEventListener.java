/*
 * A SystemEventListener that itself declares, through getEventsToListenFor, the events it is
 * registered for.
 */
package ie.telsario.android.service.event;

import ie.telsario.android.domain.SystemEvent;

import java.util.Collection;

public interface SelfRegisteringSystemEventListener extends SystemEventListener {
    @Override
    Collection<SystemEvent> getEventsToListenFor();
}
