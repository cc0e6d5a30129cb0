/*
 * Holds back login-required events while no user is logged in and replays them after sign-in. An
 * intercepted event and its parameters are stored in a PostSignInListener registered for
 * SIGN_IN_COMPLETED and SIGN_IN_CANCELLED. On completion it fires the stored event again through
 * the bus; on cancellation the event is dropped. As a single-activation listener, it is removed
 * after either event.
 */
package ie.telsario.android.service.event;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.PreferencesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignInEventInterceptor implements EventInterceptor {
    private final PreferencesProvider provider;

    public SignInEventInterceptor(PreferencesProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean shouldIntercept(SystemEvent event) {
        return event.isLoginRequired() && !provider.getApplicationPreferences().isUserLoggedIn();
    }

    @Override
    public void eventIntercept(SystemEvent event, Map<EventKey, Object> parameters, EventBus eventBus) {
        registerPostSignInListener(event, parameters, eventBus);
    }

    private void registerPostSignInListener(SystemEvent event, Map<EventKey, Object> parameters, EventBus eventBus) {
        // The bus keeps one listener per class per event, so a new PostSignInListener replaces a
        // pending one, and only the latest intercepted event is replayed.
        eventBus.registerEventListener(new PostSignInListener(event, parameters, eventBus));
    }

    private static class PostSignInListener implements SingleActivationEventListener {
        private final SystemEvent eventType;
        private final Map<EventKey, Object> eventParams;
        private final EventBus eventBus;

        private PostSignInListener(SystemEvent eventType, Map<EventKey, Object> eventParams, EventBus eventBus) {
            this.eventType = eventType;
            this.eventParams = eventParams;
            this.eventBus = eventBus;
        }

        @Override
        public List<SystemEvent> getEventsToListenFor() {
            List<SystemEvent> events = new ArrayList<>();
            events.add(SystemEvent.SIGN_IN_COMPLETED);
            events.add(SystemEvent.SIGN_IN_CANCELLED);
            return events;
        }

        @Override
        public void onEvent(SystemEvent eventType, Map<EventKey, Object> parameters) {
            // The replay passes through shouldIntercept again, so the stored event reaches its
            // listeners only if the user is now logged in.
            if (eventType.equals(SystemEvent.SIGN_IN_COMPLETED)) {
                //Fire original event
                eventBus.activateSystemEvent(this.eventType, eventParams);
            }
        }
    }
}
