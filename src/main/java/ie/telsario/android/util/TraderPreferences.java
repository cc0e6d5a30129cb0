/*
 * Declares a key-value preference store for strings, longs, booleans and integers, with save, read
 * and remove operations. Each read type except integer comes in two forms, one taking a default
 * value and one without.
 */
package ie.telsario.android.util;

public interface TraderPreferences {

	public abstract String getString(String key, String defaultValue);

	public abstract void remove(String prefColName);

	public abstract void saveString(String key, String value);

	public abstract String getString(String key);

	public abstract long getLong(String key, long defaultValue);

	public abstract void saveLong(String key, long value);

	public abstract long getLong(String key);

	public abstract boolean getBoolean(String key, boolean defaultValue);

	public abstract void saveBoolean(String key, boolean value);

	public abstract boolean getBoolean(String key);

	public abstract int getInteger(String prefColName, int defaultValue);
	
	public abstract void saveInteger(String prefColName, int saveMe);

}
