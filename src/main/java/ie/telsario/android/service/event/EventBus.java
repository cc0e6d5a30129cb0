/*
 * Dispatches SystemEvent notifications, with optional parameter maps, to registered listeners.
 * Listeners are kept in one ConcurrentLinkedQueue per event, and registering a listener drops an
 * earlier one of the same class for that event. activateSystemEvent first asks the
 * EventInterceptor whether to intercept; if so, the interceptor receives the event instead of the
 * listeners. Otherwise each listener is notified in queue order, and any
 * SingleActivationEventListener among them is then unregistered from all its events.
 */
package ie.telsario.android.service.event;

import ie.telsario.android.domain.SystemEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventBus {
    private final EventInterceptor interceptor;
    private final Set<SingleActivationEventListener> singleEventListeners;

    /**
     * The constructor fills this with an empty queue for every SystemEvent, so get never returns
     * null for an enum value. ConcurrentLinkedQueue iteration does not throw if listeners register
     * or unregister while an event is being dispatched.
     */
    private final Map<SystemEvent, ConcurrentLinkedQueue<SystemEventListener>> activeEventListeners;

    @SuppressWarnings("unchecked")
    public static <T> T getParameter(EventKey key, Map<EventKey, Object> parameters) {
        if (parameters != null && parameters.containsKey(key)) {
            return (T) parameters.get(key);
        }
        return null;
    }

    public static Map<EventKey, Object> createEventParam(EventKey key, Object value) {
        Map<EventKey, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    public EventBus(EventInterceptor interceptor) {
        this.interceptor = interceptor;
        activeEventListeners = new HashMap<>();
        singleEventListeners = new HashSet<>();
        for (SystemEvent eventType : SystemEvent.values()) {
            activeEventListeners.put(eventType, new ConcurrentLinkedQueue<SystemEventListener>());
        }
    }

    public void registerEventListener(SystemEventListener listener) {
        Collection<SystemEvent> events = listener.getEventsToListenFor();
        if (events != null) {
            for(SystemEvent event: events) {
                registerEventListener(event, listener);
            }
        }
    }

    public void registerEventListener(SystemEvent event, SystemEventListener listener) {
        ConcurrentLinkedQueue<SystemEventListener> listeners = activeEventListeners.get(event);

        // Only one listener per class is kept for each event
        Class<?> clazz = listener.getClass();
        Iterator<SystemEventListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // isInstance also matches subclasses of the new listener's class, and only the first
            // match is removed; registering the same object again replaces itself and moves it to
            // the tail.
            if(clazz.isInstance(iterator.next())) {
                iterator.remove();
                break;
            }
        }
        listeners.add(listener);
    }

    public void removeEventListener(SystemEventListener listener) {
        Collection<SystemEvent> events = listener.getEventsToListenFor();
        if(events != null) {
            for(SystemEvent event: events) {
                removeEventListener(event, listener);
            }
        }
    }

    public void removeEventListener(SystemEvent eventType, SystemEventListener listener) {
        ConcurrentLinkedQueue<SystemEventListener> listeners = activeEventListeners.get(eventType);
        listeners.remove(listener);
    }

    public void activateSystemEvent(SystemEvent eventType) {
        activateSystemEvent(eventType, null);
    }

    public void activateSystemEvent(SystemEvent eventType, Map<EventKey, Object> parameters) {
        if (interceptor.shouldIntercept(eventType)) {
            interceptor.eventIntercept(eventType, parameters, this);
        } else {
            ConcurrentLinkedQueue<SystemEventListener> listeners = activeEventListeners.get(eventType);
            for (SystemEventListener listener : listeners) {
                listener.onEvent(eventType, parameters);

                // Collected rather than removed here, so removal happens only after the whole
                // queue has been notified.
                if (listener instanceof SingleActivationEventListener) {
                    singleEventListeners.add((SingleActivationEventListener) listener);
                }
            }

            if (!singleEventListeners.isEmpty()) {
                for (SingleActivationEventListener singleActivationEventListener : singleEventListeners) {
                    removeEventListener(singleActivationEventListener);
                }
                singleEventListeners.clear();
            }
        }
    }
}
