/*
 * Wraps a list of per-feature notification settings, each with an id and push and email flags.
 * Lookups and the "any enabled" checks read through getUserPreferences, so an unset list behaves
 * as empty. Equality and hashing go by list contents, and clone copies every entry so that the
 * copy can be edited independently.
 */
package ie.telsario.android.domain.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserPreferences implements Serializable, Cloneable {
    /**
     * Stays null until setUserPreferences is called.
     */
    List<UserPreference> userPreferences;

    /**
     * When the field is null this returns a new empty list each time, so anything added to that
     * list is not kept.
     */
    public List<UserPreference> getUserPreferences() {
        return userPreferences == null ? new ArrayList<UserPreference>() : userPreferences;
    }

    /**
     * Returns the first entry whose id equals the given id, or null when no entry matches or the
     * list is empty.
     */
    public UserPreference findUserPreferenceById(final String id) {
        for (UserPreference userPreference : getUserPreferences()) {
            if (userPreference.getId().equals(id)) {
                return userPreference;
            }
        }
        return null;
    }

    /**
     * True as soon as one entry has push on. An empty or unset list gives false.
     */
    public boolean isPushEnabledForAnyFeature() {
        for (UserPreference userPref : getUserPreferences()) {
            if (userPref.isPush()) {
                return true;
            }
        }
        return false;
    }

    public void setUserPreferences(List<UserPreference> userPreferences) {
        this.userPreferences = userPreferences;
    }

    /**
     * After the shallow super.clone, the list is rebuilt with a clone of each entry. Without this
     * step both objects would share the same UserPreference instances and toggles made on one
     * would show in the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        UserPreferences prefs = (UserPreferences) super.clone();

        List<UserPreference> userPreferencesCopy = new ArrayList<UserPreference>();
        for (UserPreference pref : userPreferences) {
            userPreferencesCopy.add((UserPreference) pref.clone());
        }

        prefs.setUserPreferences(userPreferencesCopy);
        return prefs;
    }

    /**
     * Unlike the push-only check, this counts an entry that has email on even when push is off.
     */
    public boolean isAlertsEnabledForAnyFeature() {
        for (UserPreference userPref : getUserPreferences()) {
            if (userPref.isPush() || userPref.isEmail()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the settings for one feature. The display name and the preferences-record flag are set
     * only through setters.
     */
    public static class UserPreference implements Serializable, Cloneable {
        private boolean push;
        private boolean email;
        private String id;
        private String displayName;
        /**
         * Defaults to false. It is part of equals and hashCode, so two entries with the same flags
         * can still differ on this field.
         */
        private boolean hasPreferencesRecord;

        public UserPreference(final String id,
                              final boolean push,
                              final boolean email) {
            this.id = id;
            this.push = push;
            this.email = email;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public boolean isPush() {
            return push;
        }

        public void setPush(boolean push) {
            this.push = push;
        }

        public boolean isEmail() {
            return email;
        }

        public void setEmail(boolean email) {
            this.email = email;
        }

        /**
         * A shallow copy is enough here because every field is a primitive or an immutable String.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Compares id, push, email and the record flag but ignores displayName, so entries that
         * differ only in display name are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UserPreference that = (UserPreference) o;

            if (email != that.email) return false;
            if (push != that.push) return false;
            if (hasPreferencesRecord != that.hasPreferencesRecord) return false;
            return id != null ? id.equals(that.id) : that.id == null;

        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (push ? 1 : 0);
            result = 31 * result + (email ? 1 : 0);
            result = 31 * result + (hasPreferencesRecord ? 1 : 0);
            return result;
        }

        public boolean hasPreferenceRecord() {
            return hasPreferencesRecord;
        }

        public void setHasPreferenceRecord(boolean hasPreferencesRecord) {
            this.hasPreferencesRecord = hasPreferencesRecord;
        }
    }

    /**
     * Delegates to List.equals, which compares entries in order using UserPreference.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserPreferences prefs = (UserPreferences) o;
        return userPreferences != null ? userPreferences.equals(prefs.userPreferences) : prefs.userPreferences == null;
    }

    @Override
    public int hashCode() {
        return userPreferences != null ? userPreferences.hashCode() : 0;
    }
}
