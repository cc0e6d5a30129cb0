/*
 * Maps each loading phase to the visibility of the spinner and the no-results message: LOADING
 * shows only the spinner, NO_RESULTS only the message, HAS_RESULTS neither. Hidden views use GONE,
 * so they take no layout space.
 */
package ie.telsario.android.ui.results;

import android.view.View;

public enum LoadingState {
    LOADING(true, false),
    HAS_RESULTS(false, false),
    NO_RESULTS(false, true);

    private final boolean showSpinner;
    private final boolean showNoResultsMessage;

    LoadingState(final boolean showSpinner, final boolean showNoResultsMessage) {
        this.showSpinner = showSpinner;
        this.showNoResultsMessage = showNoResultsMessage;
    }

    public int getSpinnerVisibility() {
        return showSpinner ? View.VISIBLE : View.GONE;
    }

    public int getNoResultsMessageVisibility() {
        return showNoResultsMessage ? View.VISIBLE : View.GONE;
    }
}
