/*
 * Entry screen with no layout that runs start-up work and then hands off. It starts a garage sync
 * for a logged-in user and creates a new session id. It checks purchases when billing is supported
 * and asks for any waiting VPC downloads. It then turns the launching intent into a system event
 * and broadcasts it before finishing itself.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.util.launch.LaunchAction;
import ie.telsario.android.util.launch.LaunchIntentHandler;

public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPreferences applicationPreferences = getCSAApplication().getApplicationPreferences();

        if (applicationPreferences.isUserLoggedIn()) {
            getCSAApplication().getEventBus().activateSystemEvent(SystemEvent.START_GARAGE_SYNC);
        }

        applicationPreferences.generateSessionUID();

        finalSetup();
    }

    private void finalSetup() {
        checkPurchases();
        checkForVpcWaitingDownload();
        launchMainActivity();
    }

    private void checkForVpcWaitingDownload() {
        getCSAApplication().getEventBus().activateSystemEvent(SystemEvent.CHECK_WAITING_VPC_DOWNLOADS);
    }

    private void checkPurchases() {

        if (getCSAApplication().isBillingSupported()) {
            getCSAApplication().getGooglePlayService().checkPurchases();
        }
    }

    private void launchMainActivity() {

        TelsarioSearchApplication csaApplication = getCSAApplication();

        csaApplication.setCurrentActivity(this);

        LaunchIntentHandler launchActionFactory = new LaunchIntentHandler(csaApplication);

        // The launching intent decides which event and parameters are broadcast next.
        LaunchAction launchAction = launchActionFactory.configureAppFromLaunchingIntent(this.getIntent());

        csaApplication.getEventBus().activateSystemEvent(launchAction.getSystemEvent(), launchAction.getEventParams());

        // Finishes right after broadcasting, so this screen does not stay on the back stack.
        finish();
    }
}
