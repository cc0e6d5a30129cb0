/*
 * Captures the package name, the screen density and the secure device identifier once, at
 * construction, while the orientation is worked out on every call from the display it holds. All
 * platform inputs arrive as the adapter interfaces Resources, Secure and Display, so nothing here
 * touches the platform classes directly apart from the Application and the settings key.
 */
package ie.telsario.android.domain.adapters;

import android.app.Application;

public class SystemConfig implements TraderSystemConfig {

    private final String packageName;
    private final Float density;
    private final String phoneId;
    private final Display display;

    public SystemConfig(Application application, Resources resources, Secure secure, Display display) {
        this.packageName = application.getPackageName();
        this.density = resources.getDisplayMetrics().getDensity();
        this.phoneId = secure.getString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        this.display = display;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Float getDensity() {
        return density;
    }

    @Override
    public String getPhoneId() {
        // A missing device id is reported as the literal "unknown", so callers never receive null.
        return phoneId == null ? "unknown" : phoneId;
    }

    @Override
    public String getScreenOrientation() {
        // A square screen, where width equals height, counts as portrait; only a strictly wider
        // screen is landscape.
        return display.getWidth() > display.getHeight() ? "landscape" : "portrait";
    }
}
