/*
 * Holds in-memory, unpersisted user state: a saved-search notification flag that stays null until
 * set, and a session counter that starts at zero and only increments.
 */
package ie.telsario.android.preferences;

public class UserData {
    private Boolean savedSearchNotificationOn;
    private int sessionFPACount;

    public Boolean isSavedSearchNotificationOn() {
        return savedSearchNotificationOn;
    }

    public void setSavedSearchNotificationOn(boolean isOn) {
        this.savedSearchNotificationOn = isOn;
    }

    public int getSessionFPACount() {
        return sessionFPACount;
    }

    public void incrementSessionFPACount() {
        this.sessionFPACount++;
    }

}
