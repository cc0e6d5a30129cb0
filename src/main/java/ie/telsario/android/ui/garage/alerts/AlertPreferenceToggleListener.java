package ie.telsario.android.ui.garage.alerts;

import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;

import merlin.search.android.R;

/**
 * Listener for the alert toggle slider that depicts if an alert has been switched on or off
 */
public class AlertPreferenceToggleListener implements ATToggleButton.OnToggleListener {
    /**
     * The event bus
     */
    private final EventBus eventBus;

    /**
     * The user preferences
     */
    private UserPreferences userPreferences;

    /**
     * The application preferences
     */
    private AppPreferences appPreferences;

    /**
     * The fragment manager used to show dialogs
     */
    private FragmentManager fragmentManager;

    /**
     * The user preference after this listener has completed its event
     */
    private final UserPreferences.UserPreference userPreferenceAfterChanges;

    /**
     * The preference request, email or push
     */
    private final AlertPreference preference;

    /**
     * Basic constructor to init this listener
     *
     * @param preference:                  The preference that the user is changing, email or push
     * @param eventBus:                    The event bus
     * @param userPreferenceAfterChanges:  The user preference a user will have after they switch on or off their toggles
     * @param userPreferences:             The user preferences
     * @param appPreferences:              The application preferences
     * @param fragmentManager:             The class that will be able to load dialogs for us
     */
    public AlertPreferenceToggleListener(final AlertPreference preference,
                                         final EventBus eventBus,
                                         final UserPreferences.UserPreference userPreferenceAfterChanges,
                                         final UserPreferences userPreferences,
                                         final AppPreferences appPreferences,
                                         final FragmentManager fragmentManager) {
        this.preference = preference;
        this.eventBus = eventBus;
        this.userPreferenceAfterChanges = userPreferenceAfterChanges;
        this.userPreferences = userPreferences;
        this.appPreferences = appPreferences;
        this.fragmentManager = fragmentManager;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void onToggle(final ATToggleButton.TogglePosition position) {
        // LEFT means on, and any other position counts as off.
        final boolean on = position == ATToggleButton.TogglePosition.LEFT;
        switch (preference) {
            case EMAIL:
                // Switching on needs a verified email. Without one, the preference stays as it
                // was, a prompt is shown, and no toggle click is tracked.
                if (on) {
                    if (appPreferences.isEmailAddressVerified()) {
                        userPreferenceAfterChanges.setEmail(true);
                        LinkTracker.trackSavedSearchEmailToggleClick(eventBus, true);
                    } else {
                        showEmailNotVerifiedDialog();
                    }
                } else {
                    // Switching off needs no verification and is always applied and tracked.
                    userPreferenceAfterChanges.setEmail(false);
                    LinkTracker.trackSavedSearchEmailToggleClick(eventBus, false);
                }
                break;
            case PUSH:
                if (on) {
                    // Push alerts are gated on email verification too, the same as email alerts.
                    if (appPreferences.isEmailAddressVerified()) {
                        userPreferenceAfterChanges.setPush(true);
                        LinkTracker.trackSavedSearchPushToggleClick(eventBus, true);
                    } else {
                        showEmailNotVerifiedDialog();
                    }
                } else {
                    userPreferenceAfterChanges.setPush(false);
                    LinkTracker.trackSavedSearchPushToggleClick(eventBus, false);
                }
                break;
            default:
        }
    }

    /**
     * If the email needs to be verified before this functionality can work, dispatch the email not verified event,
     * show the dialog and track the page view
     */
    private void showEmailNotVerifiedDialog() {
        // Raises the event, shows the prompt, then records the page view, once for each refused
        // switch-on.
        eventBus.activateSystemEvent(SystemEvent.EMAIL_NOT_VERIFIED);
        ATDialogFactory.showPromptDialog(R.string.verify_account,
                "We're just doing a quick check to see if your Auto Trader account has been verified.",
                "OK", null, fragmentManager);
        PageTracker.trackVerifyEmailDialog(eventBus, userPreferences.getUserPreferences());
    }


    /**
     * The enum that depicts what sort of alert is being changed, email or push
     */
    public enum AlertPreference {
        /**
         * Email an alert
         */
        EMAIL,

        /**
         * Push an alert
         */
        PUSH;
    }
}
