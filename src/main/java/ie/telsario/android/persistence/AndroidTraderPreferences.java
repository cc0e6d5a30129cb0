/*
 * Reads and writes app settings through Android SharedPreferences, giving each typed getter a
 * fixed fallback. Every write tells the BackupManager that data has changed. Reads go straight to
 * the preferences. Each save or remove opens an editor, commits that one change synchronously and
 * then calls dataChanged, so the backup request always follows the committed write.
 */
package ie.telsario.android.persistence;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;

import ie.telsario.android.util.TMGLog;
import ie.telsario.android.util.TraderPreferences;

public class AndroidTraderPreferences implements TraderPreferences {

	private final SharedPreferences preferences;
	private final BackupManager backupManager;

	/**
	 * Wraps the given preferences and notifies the backup manager whenever they change
	 *
	 * @param preferences the preferences to read and write
	 * @param backupManager the backup manager told about every change
	 */
	public AndroidTraderPreferences(final SharedPreferences preferences, final BackupManager backupManager) {
		this.preferences = preferences;
		this.backupManager = backupManager;
	}

	@Override
	public boolean getBoolean(final String key) {
		// With no default given, a missing key reads as false.
		return getBoolean(key, false);
	}

	@Override
	public boolean getBoolean(final String key, final boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	@Override
	public String getString(final String key) {
		// A missing key yields the empty string rather than null.
		return getString(key, "");
	}

	@Override
	public String getString(final String key, final String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

    @Override
    public int getInteger(final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
	public long getLong(final String key) {
		// A missing key reads as 0.
		return getLong(key, 0L);
	}

	@Override
	public long getLong(final String key, final long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

    @Override
    public void remove(final String key) {
        // commit writes before returning, so the backup notice in dataChanged comes after the
        // removal is stored.
        preferences.edit().remove(key).commit();
        dataChanged();
    }

	@Override
	public void saveBoolean(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).commit();
        dataChanged();
	}

	@Override
	public void saveString(final String key, final String value) {
        preferences.edit().putString(key, value).commit();
        dataChanged();
	}

    @Override
    public void saveInteger(final String key, final int value) {
        preferences.edit().putInt(key, value).commit();
        dataChanged();
    }

	@Override
	public void saveLong(final String key, final long value) {
        preferences.edit().putLong(key, value).commit();
        dataChanged();
	}

    /**
     * Shared by every save and remove path; it logs the change and asks the backup manager to
     * schedule a backup of the preferences.
     */
    private void dataChanged() {
        TMGLog.i("Data changed.");
        backupManager.dataChanged();
    }
}
