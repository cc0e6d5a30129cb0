package ie.telsario.android.ui.keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Keyboard helper
 */
object KeyboardHelper {

    /**
     * Closes the keyboard
     *
     * @param view view attached to the window(`android.R.id.content`) - maybe the view that has input or the root view
     */
    fun closeKeyboard(view: View) {
        // Passing `false` hides the keyboard through the view's window token.
        toggleKeyboard(view, false)
    }

    /**
     * Shows the keyboard
     *
     * @param view view to which focus will be given
     */
    fun showKeyboard(view: View) {
        toggleKeyboard(view, true)
    }

    /**
     * Opens or hides keyboard
     *
     * @param view view to which focus will be given or view attached to the window(`android.R.id.content`) -
     * maybe the view that has input or the root view
     * @param show `true` to show keyboard, `false` to hide
     */
    private fun toggleKeyboard(view: View, show: Boolean) {
        view.context?.let { context ->
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager?.let { manager ->
                if (show) {
                    // SHOW_IMPLICIT marks the request as not made explicitly by the user. The view
                    // should already hold focus for the keyboard to appear.
                    manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                } else {
                    // The window token is null if the view is not attached, and then nothing is
                    // hidden.
                    manager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
    }
}
