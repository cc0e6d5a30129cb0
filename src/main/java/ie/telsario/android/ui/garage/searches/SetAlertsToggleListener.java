/*
 * Reacts to an alert toggle on a saved search by prompting the user to set notification
 * preferences. The prompt appears only when the toggle moves to LEFT and the saved-search
 * notification preference is explicitly false. Its positive button fires
 * OPEN_MANAGE_ALERTS_FROM_DIALOG, and the other two outcomes fire SAVE_SEARCH_CANCELLED. The event
 * bus, fragment manager and preferences all come from the constructor.
 */
package ie.telsario.android.ui.garage.searches;

import androidx.fragment.app.FragmentManager;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;

import merlin.search.android.R;

import org.apache.commons.lang3.BooleanUtils;

public class SetAlertsToggleListener implements ATToggleButton.OnToggleListener {

    private EventBus eventBus;
    private FragmentManager fragmentManager;
    private AppPreferences appPreferences;

    public SetAlertsToggleListener(EventBus eventBus, FragmentManager fragmentManager, AppPreferences appPreferences) {
        this.eventBus = eventBus;
        this.fragmentManager = fragmentManager;
        this.appPreferences = appPreferences;
    }


    @Override
    public void onToggle(ATToggleButton.TogglePosition position) {
        // A null preference counts as not false here, so no prompt is shown; moving to any other
        // position never prompts.
        if(position == ATToggleButton.TogglePosition.LEFT && BooleanUtils.isFalse(appPreferences.isSavedSearchNotificationOn())){
            ATDialogFactory.showPromptDialog(R.string.notification_preferences, "You have no communication preferences - please tell us how you want to be notified of new vehicles that match your criteria",
                    "Manage alert settings", "No, thanks", SystemEvent.OPEN_MANAGE_ALERTS_FROM_DIALOG, SystemEvent.SAVE_SEARCH_CANCELLED, SystemEvent.SAVE_SEARCH_CANCELLED, fragmentManager);
            PageTracker.trackPreferencesDialog(eventBus);
        }
    }
}
