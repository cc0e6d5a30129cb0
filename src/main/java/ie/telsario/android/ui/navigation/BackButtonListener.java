package ie.telsario.android.ui.navigation;

/**
 * Callback for fragments that handle the back button press themselves.
 */
public interface BackButtonListener {

    /**
     * This is an implementation of the back button listener. Implement this in a fragment to
     * handle the case when the back button is pressed.
     */
    void onBack();
}
