/*
 * Gives access to the application's shared AppPreferences.
 */
package ie.telsario.android.service;

import ie.telsario.android.preferences.AppPreferences;

public interface PreferencesProvider {

    public AppPreferences getApplicationPreferences();
}
