/*
 * Declares the device facts the app reports: package name, screen density, device id and
 * orientation text.
 */
package ie.telsario.android.domain.adapters;

public interface TraderSystemConfig {

    String getPackageName();

    Float getDensity();

    String getPhoneId();

    String getScreenOrientation();
}
