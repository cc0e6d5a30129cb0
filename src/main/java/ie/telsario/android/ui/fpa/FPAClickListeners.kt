/*
 * Exposes an optional callback that takes two strings and a Channel.
 */
package ie.telsario.android.ui.fpa

import ie.telsario.android.domain.search.Channel

interface FPAClickListeners {

    fun launchTooltipDialog(): ((String, String, Channel) -> Unit)?
}
