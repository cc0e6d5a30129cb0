/*
 * Copies the database id and user token out of AppPreferences once, at construction. Preference
 * changes made afterwards do not reach an existing instance.
 */
package ie.telsario.android.domain.user;

import ie.telsario.android.preferences.AppPreferences;

public class UserCredentials {

	private String ursDatabaseId;
	private String userToken;

	public UserCredentials(AppPreferences preferences) {
		this.ursDatabaseId = preferences.getURSDatabaseId();
		this.userToken = preferences.getUserToken();
	}

	public String getUrsDatabaseId() {
		return ursDatabaseId;
	}

	public String getUserToken() {
		return userToken;
	}
}
