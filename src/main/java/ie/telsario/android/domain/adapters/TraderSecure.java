/*
 * Reads secure settings through the platform's static Settings.Secure lookup, forwarding the
 * resolver and key unchanged; the result is null when the setting is absent.
 */
package ie.telsario.android.domain.adapters;

import android.content.ContentResolver;

public class TraderSecure implements Secure {
    @Override
    public String getString(ContentResolver contentResolver, String android_id) {
        return android.provider.Settings.Secure.getString(contentResolver, android_id);
    }
}
