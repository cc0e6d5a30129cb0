/*
 * Shows a signed-in user's saved-search alert settings as email and push toggles, and shows a
 * not-logged-in view to anyone else. postNavResume calls showAlertsPage, which asks for the
 * preferences through the event bus when none are held; the NOTIFICATIONS_PREFERENCES_RETRIEVED
 * answer stores them and calls showAlertsPage again. The toggles are then built against a clone of
 * the loaded preferences, and the toggle listeners edit that clone. On pause the pending action
 * runs, the clone is sent for saving when it differs, and the device is registered for push when
 * needed. The loaded preferences, the clone, its saved-search entry and the action survive
 * recreation through the instance-state bundle.
 */
package ie.telsario.android.ui.garage.alerts;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.user.UserPreferences;
import ie.telsario.android.domain.user.UserPreferences.UserPreference;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.page.PageTracker;
import ie.telsario.android.ui.BaseNavigationFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.ui.garage.alerts.AlertPreferenceToggleListener.AlertPreference;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;
import ie.telsario.android.ui.widget.buttons.ATToggleButton.TogglePosition;
import ie.telsario.android.util.AndroidUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class ManageAlertsFragment extends BaseNavigationFragment implements SurfaceHolder.Callback {

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String KEY_USER_PREFS = "keyUserPrefs";
    private static final String KEY_USER_PREFS_CHANGES = "keyUserPrefsChanges";
    private static final String KEY_CLONED_PREFERENCE = "keyClonedPreference";
    private static final String KEY_ACTION = "keyAction";
    /**
     * Id of the saved-search entry in UserPreferences. The toggles, the edited copy and the
     * saved-search notification flag all look the entry up by this id.
     */
    private static final String ALERTS_ID = "saved_searches";

    /**
     * Preferences as delivered by NOTIFICATIONS_PREFERENCES_RETRIEVED. Null means showAlertsPage
     * must still request them.
     */
    private UserPreferences userPreferences;
    /**
     * Clone of userPreferences that takes the user's edits. doPause compares it with the loaded
     * copy to decide whether a save request is fired.
     */
    private UserPreferences userPreferencesAfterChanges;
    /**
     * The saved-search entry inside userPreferencesAfterChanges, not inside userPreferences. Both
     * toggle listeners are handed this entry.
     */
    private UserPreference clonedUserPreference;
    private ATToggleButton saveSearchEmailToggle;
    /**
     * When the screen was opened from a dialog during a save, a click finishes the host activity
     * with a result code instead of opening the saved-search pages.
     */
    private OnClickListener manageIndividualAlertsListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {

            if (fromDialogDuringSave) {
                getActivity().setResult(2015);
                getActivity().finish();
            } else {
                openRelevantSavedSearchesPages();
            }
        }

    };
    /**
     * Set through setFromDialogDuringSave and read only by the click listener above.
     */
    private boolean fromDialogDuringSave;
    /**
     * Non-null when the screen was opened for a specific feature. executePendingAction runs it on
     * pause.
     */
    private ManageAlertsAction action;
    /**
     * The media player and its surface exist only while the not-logged-in view is set up;
     * clearMedia releases them.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;

    @Override
    protected NavigationRoute getNavigationRoute() {
        return NavigationRoute.MANAGE_ALERTS;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment takes back its unsaved edits. Because userPreferences is restored,
        // showAlertsPage does not request the preferences again.
        if (savedInstanceState != null) {
            userPreferences = (UserPreferences) savedInstanceState.getSerializable(KEY_USER_PREFS);
            userPreferencesAfterChanges = (UserPreferences) savedInstanceState.getSerializable(KEY_USER_PREFS_CHANGES);
            clonedUserPreference =
                    (UserPreference) savedInstanceState.getSerializable(KEY_CLONED_PREFERENCE);
            action =
                   (ManageAlertsAction) savedInstanceState.getSerializable(KEY_ACTION);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_manage_alerts, container, false);
        // The listener is attached before any data arrives. It only reads fromDialogDuringSave
        // when clicked.
        view.findViewById(R.id.manage_individual_alerts).setOnClickListener(manageIndividualAlertsListener);
        return view;
    }

    @Override
    protected void postNavResume() {
        // Runs on every resume, so the page follows any change in login state since the last
        // visit.
        if (userIsLoggedIn()) {
            showAlertsPage();
        } else {
            showNotLoggedInView();
        }
    }

    // EVENT PROCESSING

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        // The only events onEvent acts on; anything else falls through to its empty default.
        return Arrays.asList(SystemEvent.NOTIFICATIONS_PREFERENCES_RETRIEVED,
                SystemEvent.EMAIL_NOT_VERIFIED,
                SystemEvent.USER_PROFILE_RETRIEVED,
                SystemEvent.POSITIVE_BUTTON_CLICKED
        );
    }

    @Override
    public void onEvent(final SystemEvent event, final Map<EventKey, Object> params) {
        switch (event) {
            case NOTIFICATIONS_PREFERENCES_RETRIEVED:
                handlePreferencesRetrieved(params);
                break;
            // Re-applies the toggle positions from the saved-search entry.
            case EMAIL_NOT_VERIFIED:
                setSaveSearchPreferenceToggles();
                break;
            case USER_PROFILE_RETRIEVED:
                handleUserProfileRetrieved(params);
                break;
            // Asks for the profile again. The answer arrives as USER_PROFILE_RETRIEVED, which
            // checks email verification once more.
            case POSITIVE_BUTTON_CLICKED:
                fireEvent(SystemEvent.REQUEST_USER_PROFILE);
                break;
            default:
                break;
        }
    }

    /**
     * A non-blank network error only shows a popup. A verified address turns the email toggle and
     * the edited copy on. An unverified one prompts the user to send a verification email.
     */
    private void handleUserProfileRetrieved(final Map<EventKey, Object> params) {
        final String error = (String) EventBus.getParameter(EventKey.NETWORK_ERROR, params);

        if (StringUtils.isNotBlank(error)) {
            AndroidUtils.displayPopUpMessage(getActivity(), error, true);
        } else {
            if (getApplication().getApplicationPreferences().isEmailAddressVerified()) {
                // The toggle is only assigned by initialiseToggles, so it is null if the profile
                // arrives first.
                if (saveSearchEmailToggle != null) {
                    saveSearchEmailToggle.toggleButton(TogglePosition.LEFT);
                }
                // Turns saved-search emails on in the edited copy so the change is saved on pause.
                // Skipped until the toggles are set up, since the copy is created there.
                if (userPreferencesAfterChanges != null) {
                    userPreferencesAfterChanges.findUserPreferenceById(ALERTS_ID).setEmail(true);
                }
                AndroidUtils.displayPopUpMessage(getActivity(), "Email notifications enabled", true);

            } else {
                final Resources resources = getResources();
                // The dialog's buttons fire REQUEST_SEND_CONFIRMATION_EMAIL or NOT_RIGHT_NOW. No
                // handler for either is in this class.
                ATDialogFactory.showPromptDialog(R.string.account_not_verified,
                        resources.getString(R.string.verification_email_dialog_message),
                        resources.getString(R.string.send_email),
                        resources.getString(R.string.cancel),
                        SystemEvent.REQUEST_SEND_CONFIRMATION_EMAIL,
                        SystemEvent.NOT_RIGHT_NOW,
                        null,
                        getFragmentManager());
                // Tracking is skipped until the toggles have created the edited copy.
                if (userPreferencesAfterChanges != null) {
                    PageTracker.trackEmailNotVerifiedDialog(getEventBus(), userPreferencesAfterChanges.getUserPreferences());
                }
            }
        }
    }

    /**
     * A blank or absent error counts as success. Showing the page again then finds userPreferences
     * set and builds the toggles.
     */
    private void handlePreferencesRetrieved(final Map<EventKey, Object> params) {
        final String error = (String) EventBus.getParameter(EventKey.NETWORK_ERROR, params);

        if (StringUtils.isBlank(error)) {
            userPreferences = (UserPreferences) EventBus.getParameter(EventKey.USER_PREFERENCES, params);
            showAlertsPage();
        } else {
            AndroidUtils.displayPopUpMessage(getActivity(), error, true);
        }
    }

    private void setSaveSearchPreferenceToggles() {
        // Does nothing until preferences have been loaded or restored.
        if (userPreferences != null) {

            try {
                // Keeps an existing copy, such as one restored from the bundle, so edits survive
                // recreation and repeat calls.
                if (userPreferencesAfterChanges == null || clonedUserPreference == null) {
                    // Work on a copy so changes can be compared with the loaded preferences
                    userPreferencesAfterChanges = (UserPreferences) userPreferences.clone();
                }
                // Re-read on each call so the entry always belongs to the current copy.
                clonedUserPreference = userPreferencesAfterChanges.findUserPreferenceById(ALERTS_ID);
            } catch (CloneNotSupportedException e) {
                // A failed clone is only logged; the toggles are still initialised afterwards.
                LogFactory.e("Preference clone failed");
            }

            initialiseToggles();
        }
    }

    /**
     * Each preference row includes a toggle with the same id, multi_select_toggle, so each toggle
     * is found inside its own row.
     */
    private void initialiseToggles() {
        final ATToggleButton saveSearchPushToggle =
                (ATToggleButton) findViewById(R.id.saved_search_push_notifications).findViewById(R.id.multi_select_toggle);
        saveSearchEmailToggle =
                (ATToggleButton) findViewById(R.id.saved_search_emails).findViewById(R.id.multi_select_toggle);

        // Left means on. For example, a record with email false gives RIGHT; no record with an
        // unverified address also gives RIGHT; no record with a verified address gives LEFT.
        final TogglePosition emailPosition;

        // With no stored preference, emails default to on when the address is verified
        if ((!clonedUserPreference.hasPreferenceRecord()
                && getApplication().getApplicationPreferences().isEmailAddressVerified()) || clonedUserPreference.isEmail()) {
            emailPosition = TogglePosition.LEFT;
        } else {
            emailPosition = TogglePosition.RIGHT;
        }

        saveSearchEmailToggle.toggleButton(emailPosition);
        // Push is offered only when Google Play is available. Otherwise its row and divider are
        // hidden, but the push toggle still gets a listener below.
        if (getApplication().isGooglePlayAvailable()) {
            final TogglePosition pushPosition =
                    clonedUserPreference.isPush() ? TogglePosition.LEFT : TogglePosition.RIGHT;
            saveSearchPushToggle.toggleButton(pushPosition);
        } else {
            findViewById(R.id.saved_search_push_notifications).setVisibility(View.GONE);
            findViewById(R.id.push_divider).setVisibility(View.GONE);
        }

        // Each listener gets the edited entry to change and the loaded preferences.
        saveSearchEmailToggle.initialise(new AlertPreferenceToggleListener(AlertPreference.EMAIL,
                getEventBus(),
                clonedUserPreference,
                userPreferences,
                getApplication().getApplicationPreferences(),
                getFragmentManager()));

        saveSearchPushToggle.initialise(new AlertPreferenceToggleListener(AlertPreference.PUSH,
                getEventBus(),
                clonedUserPreference,
                userPreferences,
                getApplication().getApplicationPreferences(),
                getFragmentManager()));
    }

    @Override
    protected void doPause() {
        // A signed-out user's pause changes nothing. The pending action runs before the save
        // request is fired, and device registration comes last.
        if (userIsLoggedIn()) {
            executePendingAction();
            updateNotificationPreferences();
            updateNotificationDeviceSettings();
        }
    }

    private void executePendingAction() {
        // Runs the action this screen was opened for, passing whether its alerts are now on
        if (isFromAlertsDialog() && userPreferencesAfterChanges != null) {
            // Looks up the entry for the action's feature key. The action is told true when either
            // email or push is on for it.
            final UserPreference preference = userPreferencesAfterChanges.findUserPreferenceById(action.getFeatureKey());
            action.execute(getEventBus(), preference.isEmail() || preference.isPush());
        }
    }

    private void updateNotificationDeviceSettings() {

        // Fires only when push is on for some feature and the device is not yet registered with
        // the notification service.
        if (shouldRegisterDeviceOnNotifications()) {
            fireEvent(SystemEvent.REQUEST_ADD_NOTIFICATION_DEVICE);
        }
    }

    private void updateNotificationPreferences() {
        // Nothing was loaded, so there is nothing to compare or save.
        if (userPreferences == null) {
            return;
        }

        // Saves when the copy differs from what was loaded. It also saves when no feature has
        // alerts on, even if nothing changed. Either way the saved-search flag is updated to
        // match.
        if (!userPreferences.equals(userPreferencesAfterChanges)
                || !userPreferencesAfterChanges.isAlertsEnabledForAnyFeature()) {
            final Map<EventKey, Object> params = EventBus.createEventParam(EventKey.USER_PREFERENCES, userPreferencesAfterChanges);
            fireEvent(SystemEvent.REQUEST_SAVE_NOTIFICATIONS_PREFERENCES, params);
            setSavedSearchNotificationOn();
        }

        // The tooltip check runs only on a real change, not on the unchanged all-off save.
        if (!userPreferences.equals(userPreferencesAfterChanges)) {
            configureToolTip();
        }
    }

    private void configureToolTip() {
        // isTrue treats a null flag as false, so the tooltip is turned on unless the flag is
        // explicitly true.
        if (!BooleanUtils.isTrue(getApplication().getApplicationPreferences().isSavedSearchNotificationOn())) {
            getApplication().getApplicationPreferences().setTooltipVisible(true);
        }
    }

    private void setSavedSearchNotificationOn() {
        // The flag is the OR of email and push for saved searches. For example, email false and
        // push true stores true.
        boolean savedSearchesEnabled = userPreferencesAfterChanges
                .findUserPreferenceById(ALERTS_ID).isEmail();
        savedSearchesEnabled =
                userPreferencesAfterChanges.findUserPreferenceById(ALERTS_ID).isPush() || savedSearchesEnabled;
        getApplication().getApplicationPreferences().setSavedSearchNotification(savedSearchesEnabled);
    }

    private boolean shouldRegisterDeviceOnNotifications() {
        // A missing copy means push cannot be on, so no registration is requested.
        final boolean alertsEnabled = userPreferencesAfterChanges != null
                && userPreferencesAfterChanges.isPushEnabledForAnyFeature();
        return alertsEnabled && !getApplication().getApplicationPreferences().isDeviceRegisteredOnNotificationService();

    }

    private void openRelevantSavedSearchesPages() {
        // The saved-search page follows the current search channel. Any channel not listed opens
        // the cars page.
        final Channel channel = getApplication().getSearchManager().getSearchCriteria().getChannel();
        final SystemEvent event;

        switch (channel) {
            case CARS:
                event = SystemEvent.OPEN_SAVED_CARS_SEARCHES_PAGE;
                break;
            case BIKES:
                event = SystemEvent.OPEN_SAVED_BIKES_SEARCHES_PAGE;
                break;
            case VANS:
                event = SystemEvent.OPEN_SAVED_VANS_SEARCHES_PAGE;
                break;
            default:
                event = SystemEvent.OPEN_SAVED_CARS_SEARCHES_PAGE;
                break;
        }

        fireEvent(event);
    }

    private void handleSignOut() {
        // Clears the held preferences and shows the not-logged-in view.
        clearData();
        showNotLoggedInView();
    }

    private void showNotLoggedInView() {
        findViewById(R.id.alerts_not_logged_in_view).setVisibility(View.VISIBLE);
        findViewById(R.id.alerts_container).setVisibility(View.GONE);
        // Releases any earlier player and callback first, so repeated calls do not pile up players
        // or callbacks.
        clearMedia();
        mediaPlayer = new MediaPlayer();
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceView.getHolder().addCallback(this);
    }

    private void showAlertsPage() {
        final String userEmailAddress = getApplication().getApplicationPreferences().getUserEmailAddress();
        // The user's email address is inserted into an HTML string resource and rendered styled.
        final Spanned styledText = Html.fromHtml(getResources().getString(R.string.alerts_email_address, userEmailAddress));
        getTextView(R.id.alerts_email_address).setText(styledText);
        getPreferenceView(R.id.saved_search_push_notifications).setText("Receive push notifications");
        getPreferenceView(R.id.saved_search_emails).setText("Receive emails");

        // With preferences held, the page is shown at once. Otherwise it requests them and shows
        // the spinner; handlePreferencesRetrieved calls back here when they arrive.
        if (userPreferences != null) {
            findViewById(R.id.alerts_not_logged_in_view).setVisibility(View.GONE);
            findViewById(R.id.alerts_container).setVisibility(View.VISIBLE);
            findViewById(R.id.manage_alerts_spinner).setVisibility(View.GONE);
            setSaveSearchPreferenceToggles();
        } else {
            fireEvent(SystemEvent.REQUEST_NOTIFICATIONS_PREFERENCES);
            findViewById(R.id.manage_alerts_spinner).setVisibility(View.VISIBLE);
            findViewById(R.id.alerts_not_logged_in_view).setVisibility(View.GONE);
            findViewById(R.id.alerts_container).setVisibility(View.GONE);
        }
    }

    /**
     * Each preference row has its own label with the id alerts_preference, looked up inside that
     * row.
     */
    private TextView getPreferenceView(final int viewId) {
        return (TextView) findViewById(viewId).findViewById(R.id.alerts_preference);
    }

    private boolean isFromAlertsDialog() {
        return action != null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four restorable fields go into the bundle, including the action, so a pending action
        // still runs after recreation.
        outState.putSerializable(KEY_USER_PREFS, userPreferences);
        outState.putSerializable(KEY_USER_PREFS_CHANGES,userPreferencesAfterChanges);
        outState.putSerializable(KEY_CLONED_PREFERENCE, clonedUserPreference);
        outState.putSerializable(KEY_ACTION, action);
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        final ActionBarConfiguration configuration = new ActionBarConfiguration();
        // The action bar's save is disabled; changes are saved on pause instead.
        configuration.saveEnabled = false;
        return configuration;
    }

    /**
     * Must be called before the fragment pauses for the action to run then.
     */
    public void setAction(final ManageAlertsAction manageAlertsAction) {
        this.action = manageAlertsAction;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Media is tied to the view, so it is released with the view rather than in onDestroy.
        clearMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the data and listener references are cleared here; the media was already released
        // in onDestroyView.
        clearData();
    }

    private void clearData() {
        clonedUserPreference = null;
        userPreferences = null;
        saveSearchEmailToggle = null;
        manageIndividualAlertsListener = null;
    }

    /**
     * The callback is removed before the player is released. Both fields are then nulled, so a
     * second call does nothing.
     */
    private void clearMedia() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        surfaceView = null;
        mediaPlayer = null;
    }

    /**
     * Decides whether the manage-individual-alerts click closes the activity or opens the
     * saved-search pages.
     */
    public void setFromDialogDuringSave(final boolean fromDialogDuringSave) {
        this.fromDialogDuringSave = fromDialogDuringSave;
    }

    /**
     * The bodies are empty, so the surface callback registered in showNotLoggedInView does nothing
     * on these events.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int i, final int i2, final int i3) {

    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {

    }

}
