package ie.telsario.android.host;

import ie.telsario.android.TelsarioSearchApplication;

/**
 * The app as on a device with Google Play services (for @Config(application = ...)). The host has
 * none (the library's own check fails without Google's signed package), so only the answer changes.
 */
public class PlayServicesDevice extends TelsarioSearchApplication {

    @Override
    public boolean isGooglePlayAvailable() {
        return true;
    }
}
