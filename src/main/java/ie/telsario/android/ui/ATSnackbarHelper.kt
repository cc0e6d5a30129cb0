/*
 * Builds, styles and shows a Material Snackbar in one call, and returns it so callers can dismiss
 * it later. Both public overloads go through one builder, which adds an action only when one is
 * supplied.
 */
@file:JvmName("ATSnackbarHelper")

package ie.telsario.android.ui

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import merlin.search.android.R
import org.apache.commons.lang3.StringUtils

fun showSnackbar(view: View, message: String, displayLength: Int): Snackbar {
    return buildSnackbar(view, message, displayLength)
}

fun showSnackbar(view: View, message: String, displayLength: Int, actionTitle: String, action: () -> Unit) : Snackbar {
    return buildSnackbar(view, message, displayLength, actionTitle, action)
}

private fun buildSnackbar(
    view: View, message: String, displayLength: Int,
    actionTitle: String? = null, action: (() -> Unit)? = null) : Snackbar {

    val snackbar = Snackbar.make(view, message, displayLength)

    snackbar.setActionTextColor(ContextCompat.getColor(view.context, R.color.navy))
    snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.navy_bright))

    // A blank or null title, or a null action, leaves the snackbar without an action button.
    if (StringUtils.isNotBlank(actionTitle) && action != null) {
        snackbar.setAction(actionTitle) {
            action()
            snackbar.dismiss()
        }
    }

    snackbar.show()
    return snackbar
}
