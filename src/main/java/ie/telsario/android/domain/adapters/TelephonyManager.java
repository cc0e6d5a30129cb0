/*
 * Exposes the device phone number as a string through a small interface.
 */
package ie.telsario.android.domain.adapters;

public interface TelephonyManager {

    String getPhoneNumber();
}
