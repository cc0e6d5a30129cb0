/*
 * Lets EventBus divert an event: when shouldIntercept returns true, eventIntercept receives it
 * instead of the listeners.
 */
package ie.telsario.android.service.event;

import ie.telsario.android.domain.SystemEvent;

import java.util.Map;

public interface EventInterceptor {
    boolean shouldIntercept(SystemEvent event);
    void eventIntercept(SystemEvent event, Map<EventKey, Object> parameters, EventBus eventBus);
}
