package ie.telsario.android.service;

import ie.telsario.android.ui.navigation.BackButtonListener;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A service that passes back press events on to its listeners.
 */
public class BackButtonManager {

    /**
     * The concurrent queue lets a listener remove itself inside onBack without a
     * ConcurrentModificationException; the same listener added twice is notified twice.
     */
    private ConcurrentLinkedQueue<BackButtonListener> listeners = new ConcurrentLinkedQueue<BackButtonListener>();

    /**
     * Adds the given listener to {@link BackButtonManager#listeners}
     *
     * @param listener listener to listen to back button presses.
     */
    public void addListener(BackButtonListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the given listener from {@link BackButtonManager#listeners}.
     *
     * @param listener listener to remove from the listeners collection.
     */
    public void removeListener(BackButtonListener listener) {
        // Removes one occurrence of the listener only.
        listeners.remove(listener);
    }

    /**
     * Has the service got possible listeners for back button presses.
     *
     * @return true if there are listeners in the listeners collection.
     */
    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /**
     * The system back button has been pressed. Inform any listeners of this back button press.
     *
     * @return true back button press is handled successfully. False otherwise
     */
    public boolean back() {
        if (hasListeners()) {
            for (BackButtonListener backButtonListener : listeners) {
                backButtonListener.onBack();
            }
            // True means at least one listener was told, not that any of them handled the press.
            return true;
        }
        return false;
    }
}
