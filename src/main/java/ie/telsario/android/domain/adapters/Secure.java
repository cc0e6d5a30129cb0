/*
 * Reads a named string from secure settings through a content resolver; SystemConfig uses it for
 * the device identifier.
 */
package ie.telsario.android.domain.adapters;

import android.content.ContentResolver;

public interface Secure {

    String getString(ContentResolver contentResolver, String android_id);
}
