package ie.telsario.android.ui.signin;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;

/**
 * Manages the events that need to fire once the sign-in activity has completed.
 */
public class PostSignInHandler {

    /**
     * Result codes mapped by setOnResumeEvent; any other value is ignored.
     */
    public static final int SIGN_IN_COMPLETE = 666;
    public static final int SIGN_IN_CANCELLED = 777;

    /**
     * This represents the event that will fire once the application resumes for the UI to react to.
     */
    private SystemEvent onResumeEvent;

    /**
     * Application-wide event bus for firing any system event that is required after a sign-in event.
     */
    private EventBus eventBus;

    public PostSignInHandler(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Handles the onResume life-cycle event of the single activity and will activate any event
     * on the event-bus that is required.
     */
    public void onResume() {
        // Fires at most once per sign-in result. Clearing the event stops a later resume from
        // firing it again.
        if (onResumeEvent != null) {
            eventBus.activateSystemEvent(onResumeEvent);
            onResumeEvent = null;
        }
    }

    /**
     * An unknown result code leaves any earlier pending event in place, so that event still fires
     * on the next resume.
     */
    public void setOnResumeEvent(int resultCode) {
        switch (resultCode) {
            case SIGN_IN_COMPLETE:
                onResumeEvent = SystemEvent.SIGN_IN_COMPLETED;
                break;
            case SIGN_IN_CANCELLED:
                onResumeEvent = SystemEvent.SIGN_IN_CANCELLED;
                break;
        }
    }
}
